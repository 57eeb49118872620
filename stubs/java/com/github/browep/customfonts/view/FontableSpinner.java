// Stand-in for the customfonts library (com.github.browep.customfonts), which no registry serves: a Spinner usable in layouts (its rows come from the adapter).
package com.github.browep.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class FontableSpinner extends Spinner {

    public FontableSpinner(Context context) {
        super(context);
    }

    public FontableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
