package com.alveren.habits.virtualcoach;

import java.io.Serializable;

/**
 * An option of a question with one correct answer; options are compared by key.
 */
public class AnswerOption implements Serializable {

    private String text;
    private String key;

    public AnswerOption(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }
}
