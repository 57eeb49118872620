/*
 * Auto-complete field that behaves like a spinner. A click, or gaining focus, runs filtering with
 * empty text, hides the soft keyboard and opens the drop-down.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

public class SpinnerAutoCompleteTextView extends AutoCompleteTextView {
    public SpinnerAutoCompleteTextView(Context context) {
        super(context);
        setupOnClickListener();
    }

    public SpinnerAutoCompleteTextView(Context context, AttributeSet set) {
        super(context, set);
        setupOnClickListener();
    }

    public SpinnerAutoCompleteTextView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        setupOnClickListener();
    }

    private void setupOnClickListener() {
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                performFiltering("", 0);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SpinnerAutoCompleteTextView.this.getWindowToken(), 0);
                showDropDown();
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Sends focus gain through the click listener, so focus from the keyboard or
                    // from code opens the list as well.
                    v.performClick();
                }
            }
        });
    }

    /**
     * Always true, so filtering and the drop-down run at any text length, including empty text.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
