package com.alveren.habits.virtualcoach;

import java.io.Serializable;

/**
 * An option of a single-choice question and the explanation shown when it is picked.
 */
public class AnswerWithExplanation implements Serializable {

    private String answer;
    private String explanation;

    public AnswerWithExplanation(String answer, String explanation) {
        this.answer = answer;
        this.explanation = explanation;
    }

    public String getAnswer() {
        return answer;
    }

    public String getExplanation() {
        return explanation;
    }
}
