/*
 * Builds a one-line action-plan summary from SharedPreferences. A stored decision picks one of
 * three title and key pairs, and the answer saved under that key is appended to its title. Each
 * getDisplayString call rereads preferences, so the result follows the latest saved answers.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class ActivityActionPlanTask extends Task {
  private String lazySolveProblemTitle;
  private String lazySolveProblemKey;
  private String tiredSolveProblemTitle;
  private String tiredSolveProblemKey;
  private String boredSolveProblemTitle;
  private String boredSolveProblemKey;
  private String decisionKey;

  public ActivityActionPlanTask(int id, List<String> dependsOn,
      String lazySolveProblemTitle, String lazySolveProblemKey,
      String tiredSolveProblemTitle, String tiredSolveProblemKey,
      String boredSolveProblemTitle, String boredSolveProblemKey,
      String decisionKey
  ) {
    super(id, TaskType.ACTIVITY_ACTION_PLAN_TASK, dependsOn);
    this.lazySolveProblemTitle = lazySolveProblemTitle;
    this.lazySolveProblemKey = lazySolveProblemKey;
    this.tiredSolveProblemTitle = tiredSolveProblemTitle;
    this.tiredSolveProblemKey = tiredSolveProblemKey;
    this.boredSolveProblemTitle = boredSolveProblemTitle;
    this.boredSolveProblemKey = boredSolveProblemKey;
    this.decisionKey = decisionKey;
  }

  public String getDisplayString(Context context) {
    String decision = Utils.readStringFromSharedPrefs(context, decisionKey, null);
    // No decision saved yet, whether missing or empty, means there is no plan to show.
    if (decision == null || decision.length() <= 0) {
      return null;
    }
    String displayString;
    // The String switch is case-sensitive: only exactly "lazy", "tired" or "bored" match, and any
    // other value falls through to null. For example, decision "tired", title "When tired:" and
    // stored answer "walk" give "When tired: walk"; a missing answer defaults to "" and gives
    // "When tired: ".
    switch (decision) {
      case "lazy":
        displayString = lazySolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context, lazySolveProblemKey, "");
        return displayString;
      case "tired":
        displayString = tiredSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context, tiredSolveProblemKey, "");
        return displayString;
      case "bored":
        displayString = boredSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context, boredSolveProblemKey, "");
        return displayString;
    }
    return null;
  }
}
