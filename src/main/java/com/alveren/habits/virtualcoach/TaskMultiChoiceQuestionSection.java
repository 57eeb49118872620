/*
 * Collects the options a user ticks in a multi-choice task question and, on save, stores them in
 * shared preferences under the answer key as one lowercase readable phrase. The selection list is
 * filled through setSelectedOptions. validate gates saving on a non-empty list, and save also
 * sends an analytics event.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.ArrayList;
import java.util.List;

public class TaskMultiChoiceQuestionSection extends MultiChoiceSurveyQuestionSection {
    /**
     * Starts as an empty list, so validate returns false until a non-empty list is set; a null
     * list also fails validation.
     */
    private List<String> selectedOptions;
    private String answerKey;

    private String answerFormatString;

    public TaskMultiChoiceQuestionSection(String question, List<MultiChoiceSurveyOption> options, String answerKey) {
        super(question, options);
        sectionType = SectionType.TASK_MULTI_CHOICE_SURVEY_QUESTION;
        this.answerKey = answerKey;
        this.selectedOptions = new ArrayList<>();
    }

    public String getAnswerKey() {
        return this.answerKey;
    }

    @Override
    public void save(Context c) {
        // Joins the choices with ", " and " and " as separators; a null or empty result skips both
        // the write and the analytics event.
        String answer = Utils.concatenateReadableString(selectedOptions, " and ", ", ");
        if (answer != null && answer.length() > 0) {
            Utils.writeStringToSharedPrefs(c, answerKey, answer.toLowerCase());
            Utils.trackGoogleAnalyticsEvent("Tasks", "Save", "PhysicalActivityBaseline- question " + getQuestion() + " answer " + answer, 1);
        }
    }

    public List<String> getSelectedOptions() {
        return this.selectedOptions;
    }

    public void setSelectedOptions(List<String> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    @Override
    public boolean validate() {
        return this.selectedOptions != null && this.selectedOptions.size() != 0;
    }

}
