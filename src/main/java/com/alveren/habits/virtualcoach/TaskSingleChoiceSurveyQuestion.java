/*
 * Holds a single-choice task question, its options and the answer key under which the chosen text
 * is kept. A caller sets the chosen string with setSelectedFormatString, validate passes once it
 * is non-empty, and save writes it to shared preferences and logs an analytics event.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class TaskSingleChoiceSurveyQuestion extends Section {
    private String question;
    private String answerKey;
    private String selectedFormatString;
    private List<SingleChoiceSurveyOption> options;

    public TaskSingleChoiceSurveyQuestion(String question, List<SingleChoiceSurveyOption> options, String answerKey) {
        super(SectionType.TASK_SINGLE_CHOICE_SURVEY_QUESTION);
        this.question = question;
        this.options = options;
        this.answerKey = answerKey;
        // An empty string means nothing is chosen yet. validate calls equals on this field, so
        // setSelectedFormatString must not be given null.
        this.selectedFormatString = "";
    }

    public void setSelectedFormatString(String selectedFormatString) {
        this.selectedFormatString = selectedFormatString;
    }

    @Override
    public void save(Context c) {
        // save does not check validate itself, so an empty selection is written as an empty string
        // unless the caller validated first.
        Utils.writeStringToSharedPrefs(c, this.answerKey, this.selectedFormatString);
        Utils.trackGoogleAnalyticsEvent("Tasks", "Save", "TaskSingleChoiceQuestion- question " + getQuestion() + " answer " + this.selectedFormatString, 1);
    }

    @Override
    public boolean validate() {
        return !this.selectedFormatString.equals("");
    }

    public String getQuestion() {
        return question;
    }

    public List<SingleChoiceSurveyOption> getOptions() {
        return options;
    }

    public String getAnswerKey() {
        return this.answerKey;
    }
}
