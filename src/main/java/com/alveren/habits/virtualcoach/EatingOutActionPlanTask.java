/*
 * Builds a one-line eating-out action plan from SharedPreferences. The saved decision selects one
 * of three problem kinds, and the answer stored under that kind's key is appended to its title
 * with a single space between. Nothing is cached: each getDisplayString call rereads preferences,
 * so the text always reflects the most recent answers and returns null until a decision exists.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class EatingOutActionPlanTask extends Task {
  private String overeatingSolveProblemTitle;
  private String overeatingSolveProblemKey;
  private String unhealthyFoodSolveProblemTitle;
  private String unhealthyFoodSolveProblemKey;
  private String peerPressureSolveProblemTitle;
  private String peerPressureSolveProblemKey;
  private String decisionKey;

  public EatingOutActionPlanTask(int id, List<String> dependsOn,
                                 String overeatingSolveProblemTitle, String overeatingSolveProblemKey,
                                 String unhealthyFoodSolveProblemTitle, String unhealthyFoodSolveProblemKey,
                                 String peerPressureSolveProblemTitle, String peerPressureSolveProblemKey,
                                 String decisionKey) {
    super(id, TaskType.EATING_OUT_ACTION_PLAN_TASK, dependsOn);
    this.overeatingSolveProblemTitle = overeatingSolveProblemTitle;
    this.overeatingSolveProblemKey = overeatingSolveProblemKey;
    this.unhealthyFoodSolveProblemTitle = unhealthyFoodSolveProblemTitle;
    this.unhealthyFoodSolveProblemKey = unhealthyFoodSolveProblemKey;
    this.peerPressureSolveProblemTitle = peerPressureSolveProblemTitle;
    this.peerPressureSolveProblemKey = peerPressureSolveProblemKey;
    this.decisionKey = decisionKey;
  }

  public String getDisplayString(Context context) {
    String decision = Utils.readStringFromSharedPrefs(context, decisionKey, null);
    // A missing or empty decision means no plan has been chosen yet, so there is nothing to
    // display.
    if (decision == null || decision.length() <= 0) {
      return null;
    }
    String displayString;
    // Matching is exact and case-sensitive on "overeating", "unhealthy-food" and "peer-pressure";
    // any other value, such as "peer pressure" without the hyphen, falls through to null. For
    // example, decision "overeating", title "Plan:" and stored answer "share a dish" give "Plan:
    // share a dish"; if no answer is stored the default "" gives "Plan: ".
    switch (decision) {
      case "overeating":
        displayString = overeatingSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context, overeatingSolveProblemKey, "");
        return displayString;
      case "unhealthy-food":
        displayString = unhealthyFoodSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context, unhealthyFoodSolveProblemKey, "");
        return displayString;
      case "peer-pressure":
        displayString = peerPressureSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context, peerPressureSolveProblemKey, "");
        return displayString;
    }
    return null;
  }
}
