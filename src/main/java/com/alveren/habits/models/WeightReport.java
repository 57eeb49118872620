/*
 * Gathers a user's weight data for a report: the oldest and newest readings, the target weight
 * from the goal preferences, and every reading newest first. makeReport delegates to
 * makeWeightReport, and the getters only return values set there, so it must run first.
 */
package com.alveren.habits.models;

import android.content.Context;
import android.util.Log;

import com.alveren.habits.persistence.DBHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeightReport extends Report {

    private Weight latestWeight, initialWeight;
    private float targetWeight;
    private List<Weight> weightList;

    public WeightReport(Date start, Date end) {
        super(start, end);
    }

    @Override
    public void makeReport(Context context, User user) throws Exception {
        makeWeightReport(context, user);
    }

    public void makeWeightReport(Context context, User user){

        DBHelper dbHelper = DBHelper.getInstance(context);

        Weight ancient = dbHelper.getMostAncientWeight(user);
        Weight recent = dbHelper.getMostRecentWeight(user);

        // Target stays 0 when the user has no reading at all.
        targetWeight = 0;
        if(ancient != null) {
            targetWeight = Weight.getWeightGoal(context);
        }

        initialWeight = ancient;
        latestWeight = recent;

        Log.d("WeightReport", ancient+ " " +recent);

        Calendar cal = Calendar.getInstance();
        if(ancient != null) {
            cal.setTime(ancient.getDateRecorded());
        }

        // -1 removes the limit, so the list holds all readings, not only those between start and
        // end.
        weightList = Weight.getAllWeigths(context, -1);
    }

    public float getTargetWeight() {
        return targetWeight;
    }

    public Weight getLatestWeight() {
        return latestWeight;
    }

    public Weight getInitialWeight() {
        return initialWeight;
    }

    public List<Weight> getWeightList() {
        return weightList;
    }

}
