/*
 * Survey section holding a question and its answer options. The list is stored as passed, so later
 * changes the caller makes to it show through getOptions().
 */
package com.alveren.habits.virtualcoach;

import java.util.List;

public class MultiChoiceSurveyQuestionSection extends Section {

    String question;
    List<MultiChoiceSurveyOption> options;

    public MultiChoiceSurveyQuestionSection(String question, List<MultiChoiceSurveyOption> options) {
        super(SectionType.MULTI_CHOICE_SURVEY_QUESTION);
        this.question = question;
        this.options = options;
    }

    public String getQuestion() {
        return question;
    }

    public List<MultiChoiceSurveyOption> getOptions() {
        return options;
    }

}
