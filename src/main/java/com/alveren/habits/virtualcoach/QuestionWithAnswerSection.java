/*
 * Quiz-style section that holds a question, its answer options, the option marked correct, and the
 * int recorded for the user's choice.
 */
package com.alveren.habits.virtualcoach;

import java.util.List;

public class QuestionWithAnswerSection extends Section {
    private String question;
    private List<AnswerOption> answerOptions;
    private AnswerOption correctAnswer;
    private int selectedAnswer;

    public QuestionWithAnswerSection(String question, List<AnswerOption> answerOptions, AnswerOption correctAnswer) {
        super(SectionType.QUESTION_WITH_ANSWER);
        this.question = question;
        this.answerOptions = answerOptions;
        this.correctAnswer = correctAnswer;
        // Starts at -1 until setSelectedAnswer is called, so callers can tell that nothing has
        // been recorded yet.
        this.selectedAnswer = -1;
    }

    public String getQuestion() {
        return question;
    }

    public List<AnswerOption> getAnswerOptions() {
        return answerOptions;
    }

    public AnswerOption getCorrectAnswer() {
        return correctAnswer;
    }

    public void setSelectedAnswer(int selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public int getSelectedAnswer() {
        return selectedAnswer;
    }
}
