/*
 * Section that presents a question with a list of single-choice options. Subclasses such as the
 * physical activity baseline question reuse it and replace its type.
 */
package com.alveren.habits.virtualcoach;

import java.util.List;

public class SingleChoiceSurveyQuestionSection extends Section {
    private String question;
    private List<SingleChoiceSurveyOption> options;

    public SingleChoiceSurveyQuestionSection(String question, List<SingleChoiceSurveyOption> options) {
        // Set here, and overwritten by subclasses after super returns.
        super(SectionType.SINGLE_CHOICE_SURVEY_QUESTION);
        this.question = question;
        this.options = options;
    }

    public String getQuestion() {
        return question;
    }

    public List<SingleChoiceSurveyOption> getOptions() {
        return options;
    }
}
