package com.alveren.habits.virtualcoach;

import java.io.Serializable;

/**
 * An option of a multiple-choice survey question, with whether the user has ticked it.
 */
public class MultiChoiceSurveyOption implements Serializable {

    private String text;
    private boolean checked;

    public MultiChoiceSurveyOption(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
