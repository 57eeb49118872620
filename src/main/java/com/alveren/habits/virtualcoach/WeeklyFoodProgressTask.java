/*
 * Computes a weekly food-tracking target and this week's count of days with food logged. The
 * target starts from a baseline stored by earlier answers. When last week met the baseline, the
 * target becomes one more than last week's count, capped at seven. Counts come from the number of
 * food-tracked dates between two dates.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Utils;
import com.alveren.habits.models.FoodInfo;

import java.util.Date;
import java.util.List;

public class WeeklyFoodProgressTask extends Task {
    public WeeklyFoodProgressTask(int week, List<String> dependsOn) {
        super(week, TaskType.WEEKLY_FOOD_PROGRESS_TYPE, dependsOn);
        super.setIconURL("food.png");
    }

    /**
     * Reads each dependency key in turn, so only the last key's value survives; with no keys or no
     * stored value the baseline is 3.
     */
    private int getBaselineFoodDaysTracked(Context c){
        int baselineFoodDaysTracked = 3;
        for (String key : this.dependsOn){
            baselineFoodDaysTracked = Utils.readIntFromSharedPrefs(c, key, 3);
        }
        return baselineFoodDaysTracked;
    }

    public int getFoodTrackDaysTargetForWeek(Context c, Date referenceDate){
        int foodTrackedLastWeek = getFoodTrackedLastWeek(c, referenceDate);
        int baselineFoodDaysTracked = getBaselineFoodDaysTracked(c);
        int target = baselineFoodDaysTracked;

        // With a baseline of 3: last week 4 gives a target of 5, last week 7 gives 7, and last
        // week 2 keeps the target at 3.
        if (foodTrackedLastWeek >= baselineFoodDaysTracked) {
            foodTrackedLastWeek += 1;
            int maxTarget = 7;
            target = Math.min(foodTrackedLastWeek, maxTarget);
        }

        return target;
    }

    public int getFoodTrackedDaysThisWeek(Context c, Date referenceDate){
        // The reference date is taken as the week's start and the current time as its end.
        Date startOfWeek = referenceDate;
        Date endOfWeek = new Date();
        return getCountOfFoodTrackedDays(c, startOfWeek, endOfWeek);
    }

    private int getFoodTrackedLastWeek(Context c, Date referenceDate){
        Date startOfLastWeek = DateUtils.getStartOfLastWeek(referenceDate);
        Date endOfLastWeek = DateUtils.getEndOfLastWeek(referenceDate);

        return getCountOfFoodTrackedDays(c, startOfLastWeek, endOfLastWeek);
    }

    private int getCountOfFoodTrackedDays(Context c, Date start, Date end) {
        List <Date> datesFoodTracked= FoodInfo.getDatesFoodTracked(c, start, end);

        if (datesFoodTracked != null && datesFoodTracked.size() > 0) {
            return datesFoodTracked.size();
        } else {
            return 0;
        }
    }


}
