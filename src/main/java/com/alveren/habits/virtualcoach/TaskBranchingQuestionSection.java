/*
 * Branching question that also writes the selected option to shared preferences under answerKey
 * and records an analytics event. BranchingQuestionSection keeps the options and branches.
 * setSelectedOption must be called before save for anything to be stored.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;
import java.util.Map;

public class TaskBranchingQuestionSection extends BranchingQuestionSection {
    public String getAnswerKey() {
        return answerKey;
    }

    /**
     * Stays null until setSelectedOption is called.
     */
    private String selectedOption;
    private String answerKey;

    public TaskBranchingQuestionSection(String question, List<BranchingQuestionOption> options, Map<String, List<Section>> branches, String answerKey) {
        super(question, options, branches);
        // Overrides the type that the parent constructor set.
        this.sectionType = SectionType.TASK_BRANCHING_QUESTION;
        this.answerKey = answerKey;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    public void save(Context context) {
        // Writes nothing when no option is set or the option is empty, so any answer already
        // stored under answerKey stays.
        if (this.selectedOption != null && selectedOption.length() > 0) {
            Utils.writeStringToSharedPrefs(context, this.answerKey, this.selectedOption);
            Utils.trackGoogleAnalyticsEvent("Tasks", "Save", "PhysicalActivityBaseline- question " + this.getQuestion() + " answer " + this.selectedOption, 1);
        }
    }
}
