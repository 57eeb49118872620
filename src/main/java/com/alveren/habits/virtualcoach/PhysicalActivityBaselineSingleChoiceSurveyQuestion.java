/*
 * Holds a single-choice physical activity baseline question whose chosen answer is written to
 * shared preferences under answerKey. A step goal is written too: it is read from the array that
 * PhysicalActivityBaselineContentSection.getTargetSteps returns for that answer. validate must
 * pass before save is useful, because value starts empty and is filled only by setValue.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class PhysicalActivityBaselineSingleChoiceSurveyQuestion extends SingleChoiceSurveyQuestionSection {
    private String value;
    private String answerKey;

    public PhysicalActivityBaselineSingleChoiceSurveyQuestion(String question, List<SingleChoiceSurveyOption> options, String answerKey) {
        super(question, options);
        // Replaces the type that the parent constructor set, so this section is handled as the
        // baseline variant and not as a plain single-choice question.
        this.sectionType = SectionType.PHYSICAL_ACTIVITY_BASELINE_SINGLE_CHOICE_SURVEY_QUESTION;
        this.answerKey = answerKey;
        this.value = "";
    }

    public String getAnswerKey() {
        return answerKey;
    }

    public void save(Context context) {
        Utils.writeStringToSharedPrefs(context, answerKey, value);
        // Stores element 1 of the array that getTargetSteps returns for the chosen answer as the
        // goal value.
        Utils.writeIntToSharedPrefs(context, "physical_activity_baseline_goal", PhysicalActivityBaselineContentSection.getTargetSteps(value)[1]);

        Utils.trackGoogleAnalyticsEvent("Tasks", "Save", "PhysicalActivityBaseline- question " + this.getQuestion() + " answer " + value, 1);
    }

    public boolean validate(){
        // value starts as an empty string, so validate fails until setValue supplies a non-empty
        // answer.
        if(value.equals("")){
            return false;
        }
        return true;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
