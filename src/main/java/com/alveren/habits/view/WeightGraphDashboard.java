/*
 * Keeps only the weights recorded zero to six calendar days ago and hands them to WeightGraph,
 * which sets the y range and draws. The overrides change only positions: x comes from each
 * weight's day rather than its list index, and a label width of zero starts the plot at the left
 * edge and stops drawLevel from drawing value text.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alveren.habits.models.Weight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dashboard card version of WeightGraph: the last seven days only, one column per day with today
 * at the right, and no value labels.
 */
public class WeightGraphDashboard extends WeightGraph {

    private static final int NUM_PLOT_DAYS = 7;

    public WeightGraphDashboard(Context context) {
        super(context);
    }

    public WeightGraphDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeightGraphDashboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWeightValues(float initialWeight, float goal, List<Weight> weights) {
        List<Weight> lastWeek = new ArrayList<>();
        for (Weight weight : weights) {
            int daysAgo = getDaysAgo(weight.getDateRecorded());
            if (daysAgo >= 0 && daysAgo < NUM_PLOT_DAYS) {
                lastWeek.add(weight);
            }
        }
        setWeightValues(initialWeight, goal, lastWeek, 1f);
    }

    @Override
    float getLabelWidth() {
        return 0;
    }

    @Override
    float getX(int index, Weight weight) {
        float spacing = mWidth / (float) NUM_PLOT_DAYS;
        // Width 700 gives spacing 100: today lands at 50 + 6 * 100 = 650 and six days ago at 50,
        // each centred in its column.
        return spacing / 2 + (NUM_PLOT_DAYS - 1 - getDaysAgo(weight.getDateRecorded())) * spacing;
    }

    /** Whole calendar days from the date to today: 0 for today, 1 for yesterday. */
    private static int getDaysAgo(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        for (Calendar c : new Calendar[] {day, today}) {
            // Setting both to noon means a daylight-saving day of 23 or 25 hours still gives a gap
            // that rounds to exactly one day.
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000f);
    }
}
