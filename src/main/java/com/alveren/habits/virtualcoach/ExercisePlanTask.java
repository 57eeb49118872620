/*
 * Builds an exercise-plan sentence by reading three saved answers, for days, hour and duration,
 * from SharedPreferences and placing them into formatString. The constructor's title argument is
 * not stored.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class ExercisePlanTask extends Task {
  private String formatString;
  private String exercisePlanHourKey;
  private String exercisePlanDaysKey;
  private String exercisePlanDurationKey;

  public ExercisePlanTask(int id, List<String> dependsOn, String title,
      String formatString,
      String exercisePlanHourKey, String exercisePlanDaysKey, String exercisePlanDurationKey) {
      super(id, TaskType.EXERCISE_PLAN_TASK, dependsOn);
      this.formatString = formatString;
      this.exercisePlanHourKey = exercisePlanHourKey;
      this.exercisePlanDaysKey = exercisePlanDaysKey;
      this.exercisePlanDurationKey = exercisePlanDurationKey;
  }


  public String getDisplayString (Context context) {
    String exercisePlanDays, exercisePlanHour, exercisePlanDuration;
    exercisePlanHour = Utils.readStringFromSharedPrefs(context, exercisePlanHourKey, null);
    exercisePlanDays = Utils.readStringFromSharedPrefs(context, exercisePlanDaysKey, null);
    exercisePlanDuration = Utils.readStringFromSharedPrefs(context, exercisePlanDurationKey, null);

    // Only null counts as missing; empty strings pass and are formatted as they are.
    if (exercisePlanHour == null || exercisePlanDays == null || exercisePlanDuration == null) {
      return null;
    }

    // Arguments go in days, hour, duration order, unlike the constructor's key order. With "%s at
    // %s for %s", "Mon", "7am" and "30 min" give "Mon at 7am for 30 min".
    return String.format(formatString, exercisePlanDays, exercisePlanHour, exercisePlanDuration);
  }
}
