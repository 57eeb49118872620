/*
 * Icon variant of the multi-choice survey section. It has the same question-and-options shape but
 * is typed MULTI_CHOICE_ICON_SURVEY_QUESTION and holds options that carry icons. The list is
 * stored as passed.
 */
package com.alveren.habits.virtualcoach;

import java.util.List;

public class MultiChoiceWithIconSurveyQuestionSection extends Section {

    String mQuestion;
    List<MultiChoiceWithIconSurveyOption> options;

    public MultiChoiceWithIconSurveyQuestionSection(String mQuestion, List<MultiChoiceWithIconSurveyOption> options) {
        super(SectionType.MULTI_CHOICE_ICON_SURVEY_QUESTION);
        this.options = options;
        this.mQuestion = mQuestion;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public List<MultiChoiceWithIconSurveyOption> getOptions() {
        return options;
    }
}
