/*
 * Section that holds a question and its image-choice options, typed
 * SINGLE_CHOICE_WITH_IMAGE_SURVEY_QUESTION.
 */
package com.alveren.habits.virtualcoach;

import java.util.List;

public class SingleChoiceWithImageSurveyQuestionSection extends Section {
    private String question;
    private String imageResId;
    private List<SingleChoiceWithImageSurveyOption> options;

    public SingleChoiceWithImageSurveyQuestionSection(String question, List<SingleChoiceWithImageSurveyOption> options) {
        // The enum flags this type as needing user interaction, and save and validate keep
        // Section's defaults.
        super(SectionType.SINGLE_CHOICE_WITH_IMAGE_SURVEY_QUESTION);
        this.question = question;
        this.options = options;
    }

    public String getQuestion() {
        return question;
    }

    public String getImageResId() {
        return imageResId;
    }

    public List<SingleChoiceWithImageSurveyOption> getOptions() {
        return options;
    }
}
