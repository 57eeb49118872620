/*
 * Serializable option for a single-choice image question that holds only its text.
 */
package com.alveren.habits.virtualcoach;

import java.io.Serializable;

public class SingleChoiceWithImageSurveyOption implements Serializable {
    private String text;

    public SingleChoiceWithImageSurveyOption(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
