/*
 * Serializable option for a single-choice question: its text and an optional format string.
 */
package com.alveren.habits.virtualcoach;

import java.io.Serializable;

public class SingleChoiceSurveyOption implements Serializable {
    private String text;
    private String formatString;

    public SingleChoiceSurveyOption(String text, String formatString) {
        this.text = text;
        this.formatString = formatString;
    }

    public SingleChoiceSurveyOption(String text) {
        // Leaves the format string null, so getformatString returns null for plain options.
        this(text, null);
    }

    public String getText() {
        return text;
    }

    public String getformatString() {
        return formatString;
    }
}
