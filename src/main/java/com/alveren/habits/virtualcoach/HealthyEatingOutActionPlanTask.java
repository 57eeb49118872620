/*
 * Task that shows the user's plan for the eating-out obstacle they picked. The constructor
 * receives three title and answer-key pairs plus the key of the stored decision. getDisplayString
 * reads that decision, picks the matching pair, and joins its title with the answer saved under
 * that pair's key. Only the three decision strings listed in the switch produce text; anything
 * else gives null.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class HealthyEatingOutActionPlanTask extends Task {

    private String cravingSolveProblemTitle;
    private String cravingSolveProblemKey;
    private String eatingWithFriendsSolveProblemTitle;
    private String eatingWithFriendsSolveProblemKey;
    private String inconvenienceSolveProblemTitle;
    private String inconvenienceSolveProblemKey;
    private String decisionKey;

    public HealthyEatingOutActionPlanTask(int id, List<String> tags, String cravingSolveProblemTitle, String cravingSolveProblemKey, String eatingWithFriendsSolveProblemTitle, String eatingWithFriendsSolveProblemKey, String inconvenienceSolveProblemTitle, String inconvenienceSolveProblemKey, String decisionKey) {
        super(id, TaskType.HEALTHY_EATING_OUT_ACTION_PLAN_TASK, tags);
        this.cravingSolveProblemTitle = cravingSolveProblemTitle;
        this.cravingSolveProblemKey = cravingSolveProblemKey;
        this.eatingWithFriendsSolveProblemTitle = eatingWithFriendsSolveProblemTitle;
        this.eatingWithFriendsSolveProblemKey = eatingWithFriendsSolveProblemKey;
        this.inconvenienceSolveProblemTitle = inconvenienceSolveProblemTitle;
        this.inconvenienceSolveProblemKey = inconvenienceSolveProblemKey;
        this.decisionKey = decisionKey;
    }

    @Override
    public String getDisplayString(Context context) {

        // The decision is read with null as its default, so a missing entry and an empty string
        // both skip the switch and return null.
        String decision = Utils.readStringFromSharedPrefs(context,decisionKey,null);

        if(decision!=null && decision.length()>0){
            // Matching is exact and case-sensitive. "craving" gives cravingSolveProblemTitle + " "
            // + the saved craving answer, while "Craving" reaches default and returns null.
            switch (decision) {
                case "craving":
                    // "" is passed as the default for the answer, so when none is stored the title
                    // is still returned, followed by a trailing space.
                    return cravingSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context,cravingSolveProblemKey,"");
                case "eating-with-friends":
                    return eatingWithFriendsSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context,eatingWithFriendsSolveProblemKey,"");
                case "inconvenience":
                    return inconvenienceSolveProblemTitle + " " + Utils.readStringFromSharedPrefs(context,inconvenienceSolveProblemKey,"");
                default:
                    return null;
            }
        }

        return null;
    }
}
