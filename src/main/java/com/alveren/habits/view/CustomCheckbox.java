/*
 * A CheckBox that keeps the listener it is given, so that setChecked(checked, false) can change
 * the state without firing it. It does this by detaching the listener, setting the state and
 * reattaching the stored one.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CustomCheckbox extends CheckBox {
    /**
     * Only listeners set through the overridden setter are kept here; they are restored after a
     * silent change.
     */
    private CompoundButton.OnCheckedChangeListener _listener;

    public CustomCheckbox(Context context) {
        super(context);
    }

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomCheckbox(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        _listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * With notifyListener false, the listener is removed for the duration of the change and then
     * reinstated, so it is not called for this change.
     */
    public void setChecked(boolean checked, boolean notifyListener) {
        if (notifyListener) {
            super.setChecked(checked);
        } else {
            super.setOnCheckedChangeListener(null);
            super.setChecked(checked);
            super.setOnCheckedChangeListener(_listener);

        }
    }

}
