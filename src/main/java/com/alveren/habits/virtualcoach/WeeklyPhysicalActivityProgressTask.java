/*
 * Gives the weekly step goal and the steps walked from a reference date up to now for the weekly
 * activity progress task.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.models.PhysicalActivity;

import java.util.Date;
import java.util.List;

public class WeeklyPhysicalActivityProgressTask extends Task {


    public WeeklyPhysicalActivityProgressTask(int week, List<String> dependsOn) {
        super(week, TaskType.WEEKLY_PHYSICAL_ACTIVITY_PROGRESS_TYPE, dependsOn);
        super.setIconURL("activity.png");

    }

    public int getWeeklyStepGoal(Context c){
        // Seven times the daily goal, so a daily goal of 8000 gives 56000.
        return PhysicalActivity.getDailyStepsGoal(c) * 7;
    }

    public int getStepsWalkedInCurrentWeek(Context c, Date referenceDate){

        return PhysicalActivity.getStepsInInterval(c, referenceDate, new Date());
    }

}
