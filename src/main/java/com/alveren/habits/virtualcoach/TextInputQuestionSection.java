/*
 * Base section for a question answered by text input, holding the question text and the array of
 * suggested inputs.
 */
package com.alveren.habits.virtualcoach;

public class TextInputQuestionSection extends Section {

    private String question;
    private String[] inputOptions;

    public TextInputQuestionSection(String question, String[] inputOptions) {
        super(SectionType.TEXT_INPUT_QUESTION);
        this.question = question;
        this.inputOptions = inputOptions;
    }

    public String getQuestion() {
        return this.question;
    }

    public String[] getInputOptions (){ return this.inputOptions; }
}
