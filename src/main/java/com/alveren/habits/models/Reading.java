package com.alveren.habits.models;

import android.content.Context;
import android.net.Uri;

import com.alveren.habits.SinocareTrackingActivity;

import java.util.Date;

/**
 * A value read from a glucose meter. It is kept in the meter log (habits_aina_log, in mg/dL);
 * the glucose entry itself is saved once the user picks before or after meal.
 */
public class Reading {

    private Date date;
    private float reading;
    private SinocareTrackingActivity.TestType testType;

    public Reading(Date date, float reading, SinocareTrackingActivity.TestType testType) {
        this.date = date;
        this.reading = reading;
        this.testType = testType;
    }

    public Uri save(Context context) {
        return new AinaLog(String.valueOf(testType), reading, 0, null, null, 0, null, null,
                "habits", date, date, null, null).save(context);
    }
}
