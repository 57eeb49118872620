/*
 * Computes a weekly weight-tracking target and counts the days with weight logged. The baseline is
 * the number of days in a stored set, two by default. When last week reached the baseline, the
 * target grows to one more than last week's count, up to seven.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Utils;
import com.alveren.habits.models.Weight;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WeeklyWeightTrackingScheduleTask extends Task {
    public WeeklyWeightTrackingScheduleTask(int week, List<String> dependsOn) {
        super(week, TaskType.WEEKLY_WEIGHT_TRACKING_SCHEDULE_TYPE, dependsOn);
        super.setIconURL("weight.png");

    }

    public int getWeeklyWeightTrackingDaysTarget(Context c, Date referenceDate){

        // The default of two days applies when no dependency key yields a stored set; each read
        // passes the set gathered so far as its fallback.
        Set<String> baselineTrackingDays = new HashSet<>();
        baselineTrackingDays.add("mon");
        baselineTrackingDays.add("thu");

        for (String key : this.dependsOn){
            baselineTrackingDays = Utils.readStringSetFromSharedPrefs(c, key, baselineTrackingDays);
        }
        int weightTrackedLastWeek = getWeightTrackedDaysLastWeek(c, referenceDate);
        int baselineTrackingDaysTarget = baselineTrackingDays.size();

        int target = baselineTrackingDaysTarget;

        // With a baseline of 2 days: 2 tracked last week gives 3, 6 tracked gives 7, and 1 tracked
        // keeps the target at 2.
        if (weightTrackedLastWeek >= baselineTrackingDaysTarget){
            weightTrackedLastWeek += 1;
            int maxTarget = 7;
            target = Math.min(weightTrackedLastWeek, maxTarget);
        }

        return target;

    }

    public int getWeightTrackedDays(Context c, Date referenceDate){

        // The reference date is taken as the week's start and the current time as its end.
        Date startOfWeek = referenceDate;
        Date endOfWeek = new Date();

        return getCountOfWeightTrackedDays(c, startOfWeek, endOfWeek);
    }

    private int getWeightTrackedDaysLastWeek(Context c, Date referenceDate){
        Date startOfLastWeek = DateUtils.getStartOfLastWeek(referenceDate);
        Date endOfLastWeek = DateUtils.getEndOfLastWeek(referenceDate);
        return getCountOfWeightTrackedDays(c, startOfLastWeek, endOfLastWeek);
    }

    private int getCountOfWeightTrackedDays(Context c, Date start, Date end){
        List<Date> weightTrackedDays = Weight.getDatesWeightTracked(c, start, end);

        if (weightTrackedDays != null && weightTrackedDays.size() > 0) {
            return weightTrackedDays.size();
        } else {
            return 0;
        }

    }

}
