/*
 * Task whose text depends on which eating problem the user chose to work on. The decision stored
 * under decisionKey picks one of three title and answer-key pairs. The result is that title
 * followed by the answer stored under the paired key, or null until a decision exists.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class PostiveActionPlanTask extends Task {
    private String junkFoodSolveProblemTitle;
    private String junkFoodSolveProblemKey;
    private String overeatingSolveProblemTitle;
    private String overeatingSolveProblemKey;
    private String eatingOutSolveProblemTitle;
    private String eatingOutSolveProblemKey;
    private String decisionKey;

    /**
     * Each title and key pair matches one decision string: "junk-food", "overeating" or
     * "eating-out".
     */
    public PostiveActionPlanTask(int weekNo,
                                 List<String> dependsOn,
                                 String junkFoodSolveProblemTitle,
                                 String junkFoodSolveProblemKey,
                                 String overeatingSolveProblemTitle,
                                 String overeatingSolveProblemKey,
                                 String eatingOutSolveProblemTitle,
                                 String eatingOutSolveProblemKey,
                                 String decisionKey
    ) {
        super(weekNo, TaskType.POSITIVE_ACTION_PLAN_TASK, dependsOn);

        this.junkFoodSolveProblemTitle = junkFoodSolveProblemTitle;
        this.junkFoodSolveProblemKey = junkFoodSolveProblemKey;
        this.overeatingSolveProblemTitle = overeatingSolveProblemTitle;
        this.overeatingSolveProblemKey = overeatingSolveProblemKey;
        this.eatingOutSolveProblemTitle = eatingOutSolveProblemTitle;
        this.eatingOutSolveProblemKey = eatingOutSolveProblemKey;
        this.decisionKey = decisionKey;
    }

    public String getDisplayString(Context context) {
        // The null default tells a missing decision apart from a stored one; an empty stored
        // string is also treated as missing.
        String decision = Utils.readStringFromSharedPrefs(context, this.decisionKey, null);
        if (decision == null || decision.length() <= 0) {
            return null;
        }
        switch (decision) {
            case "junk-food":
                // A missing answer reads as "", so a title "Plan:" with nothing stored gives
                // "Plan: " with a trailing space.
                return this.junkFoodSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context, this.junkFoodSolveProblemKey, "");
            case "overeating":
                return this.overeatingSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context, this.overeatingSolveProblemKey, "");
            case "eating-out":
                return this.eatingOutSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context, this.eatingOutSolveProblemKey, "");
        }

        // Any decision other than the three handled strings yields null, the same as having no
        // decision.
        return null;
    }
}
