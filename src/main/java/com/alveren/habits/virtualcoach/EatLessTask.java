/*
 * Builds an eat-less plan line in which the saved plan text is itself the format string and the
 * saved high-calorie items fill it.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class EatLessTask extends Task {
  private String eatLessPlanKey;
  private String highCalorieItemsKey;

  public EatLessTask(int id, List<String> dependsOn, String eatLessPlanKey, String highCalorieItemsKey) {
    super(id, TaskType.EAT_LESS_TASK, dependsOn);
    this.eatLessPlanKey = eatLessPlanKey;
    this.highCalorieItemsKey = highCalorieItemsKey;
  }

  public String getDisplayString (Context context) {
    String highCalorieItems = Utils.readStringFromSharedPrefs(context, highCalorieItemsKey, null);
    String eatLessPlan = Utils.readStringFromSharedPrefs(context, eatLessPlanKey, null);

    // Both values must be present and non-empty, else null. For example, plan "Swap %s for fruit"
    // and items "chips" give "Swap chips for fruit"; a plan with no %s returns the plan unchanged.
    if (highCalorieItems == null || highCalorieItems.length() <= 0 || eatLessPlan == null || eatLessPlan.length() <= 0){
      return null;
    } else {
      return String.format(eatLessPlan, highCalorieItems);
    }
  }
}
