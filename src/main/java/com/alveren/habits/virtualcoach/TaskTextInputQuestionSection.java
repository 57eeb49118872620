/*
 * Extends the text-input question with a set of entries the user chose or typed, stored in shared
 * preferences as a string set under the answer key. The set is replaced through setSelectedInputs,
 * and validate requires it to be non-empty. save writes and reports it only when there is at least
 * one entry.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.HashSet;
import java.util.Set;

public class TaskTextInputQuestionSection extends TextInputQuestionSection {
    /**
     * A set, so repeated entries collapse to one before saving.
     */
    private Set<String> selectedInputs;
    private String answerKey;

    public TaskTextInputQuestionSection(String question, String[] inputOptions, String answerKey) {
        super(question, inputOptions);
        sectionType = Section.SectionType.TASK_TEXT_INPUT_QUESTION;
        this.answerKey = answerKey;
        this.selectedInputs = new HashSet<>();

    }

    public String getAnswerKey() {
        return this.answerKey;
    }

    public void setSelectedInputs(Set<String> selectedInputs) {  this.selectedInputs = selectedInputs; }

    @Override
    public void save(Context c) {
        if (this.selectedInputs != null && this.selectedInputs.size() > 0){
            Utils.writeStringSetToSharedPrefs(c, answerKey, this.selectedInputs);
            Utils.trackGoogleAnalyticsEvent("Tasks", "Save", "TaskTextInputQuestion- question " + getQuestion() + " answer " + this.selectedInputs.toString(), 1);
        }
    }

    @Override
    public boolean validate() { return this.selectedInputs != null && this.selectedInputs.size() != 0; }

    public Set<String> getSelectedInputs() {
        return this.selectedInputs;
    }

}
