package com.alveren.habits.models;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Base of the food, glucose, weight and physical activity reports, computed over fromCal..toCal.
 */
public abstract class Report {

    protected Calendar fromCal, toCal;

    public Report() {
    }

    public Report(Date from, Date to) {
        fromCal = Calendar.getInstance();
        fromCal.setTime(from);
        toCal = Calendar.getInstance();
        toCal.setTime(to);
    }

    public abstract void makeReport(Context context, User user) throws Exception;
}
