// Stand-in for the customfonts library (com.github.browep.customfonts), which no registry serves: a EditText in the font named by the layout attribute fontName.
package com.github.browep.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.github.browep.customfonts.util.UiUtil;

public class FontableEditText extends EditText {

    public FontableEditText(Context context) {
        super(context);
    }

    public FontableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        UiUtil.setCustomFont(this, context, attrs);
    }

    public FontableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        UiUtil.setCustomFont(this, context, attrs);
    }
}
