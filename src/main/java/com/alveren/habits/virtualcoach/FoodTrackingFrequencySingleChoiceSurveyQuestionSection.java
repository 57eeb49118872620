/*
 * Single-choice survey question that records the chosen frequency as an int in SharedPreferences
 * under answerKey. The caller sets value, validate checks it, and save writes it and logs an
 * analytics event.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class FoodTrackingFrequencySingleChoiceSurveyQuestionSection extends SingleChoiceSurveyQuestionSection {
  private String answerKey;
  private String value;

  public FoodTrackingFrequencySingleChoiceSurveyQuestionSection(
      String question, List<SingleChoiceSurveyOption> singleChoiceSurveyOption, String answerKey) {
    super(question, singleChoiceSurveyOption);
    // Reassigned after the parent constructor, so this subclass reports its own section type.
    this.sectionType = SectionType.FOOD_TRACKING_FREQUENCY_SINGLE_CHOICE_SURVEY_QUESTION;
    this.answerKey = answerKey;
    // Starts empty, so validate fails until setValue supplies an answer.
    value = "";
  }

  @Override
  public void save(Context context) {
    // value must be a decimal integer string such as "3"; Integer.valueOf throws
    // NumberFormatException for anything else, including "".
    Utils.writeIntToSharedPrefs(context, answerKey, Integer.valueOf(value));
    Utils.trackGoogleAnalyticsEvent("Tasks", "Save", "FoodTrackingFrequency question " + getQuestion()+" answer  " +value, 1);
  }

  @Override
  public boolean validate(){
    // Only null or empty is rejected; numeric format is checked only when save parses the value.
    if(value==null || value.equals(""))
      return false;
    return true;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
