/*
 * Collects the options chosen for a weight-tracking schedule and saves them as a string set in
 * shared preferences under the answer key. The set is replaced through setSelectedOptions, and
 * validate requires it to be non-empty.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WeightTrackingScheduleMultiChoiceQuestionSection extends MultiChoiceSurveyQuestionSection {

    private Set<String> selectedOptions;
    private String answerKey;

    public WeightTrackingScheduleMultiChoiceQuestionSection(String question, List<MultiChoiceSurveyOption> options, String answerKey) {
        super(question, options);
        sectionType = SectionType.WEIGHT_TRACKING_SCHEDULE_MULTI_CHOICE_SURVEY_QUESTION;
        this.answerKey = answerKey;
        this.selectedOptions = new HashSet<>();
    }

    @Override
    public void save(Context c) {
        // Unlike the task multi-choice question, save writes even an empty set, so callers should
        // run validate first; a null set would throw at the toString call below.
        Utils.writeStringSetToSharedPrefs(c, this.answerKey, this.selectedOptions);
        Utils.trackGoogleAnalyticsEvent("Tasks", "Save", "WeightTrackingSchedule- question " + getQuestion() + " answer " + this.selectedOptions.toString(), 1);
    }

     @Override
     public boolean validate() {
         return this.selectedOptions != null && this.selectedOptions.size() != 0;
     }

    public Set<String> getSelectedOptions() {
        return this.selectedOptions;
    }

    public void setSelectedOptions(Set<String> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

}
