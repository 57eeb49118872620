/*
 * Task whose text names the user's saved healthy snacks by putting the stored string into a format
 * pattern given at construction.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class HealthySnackTask extends Task {
    private String formatString;
    private String healthySnacksKey;

    public HealthySnackTask(int id, List<String> tags, String formatString, String healthySnacksKey) {
        super(id, TaskType.HEALTHY_SNACK_TASK, tags);
        this.formatString = formatString;
        this.healthySnacksKey = healthySnacksKey;
    }

    @Override
    public String getDisplayString(Context context) {

        String foods = Utils.readStringFromSharedPrefs(context,healthySnacksKey,null);
        if(foods!=null && foods.length()>0){
            // foods is the single format argument, so "Eat %s" with "apples" gives "Eat apples".
            // Null or empty foods give null instead.
            return String.format(formatString,foods);
        }
        return null;
    }
}
