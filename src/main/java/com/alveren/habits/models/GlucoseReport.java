package com.alveren.habits.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.persistence.HabitsContract;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Glucose Report class is used to generate data required for a glucose report between two given
 * dates.
 * The function used is makeGlucoseReport, which takes a Context and a user as parameter, and
 * generates the list of glucose values (from the database between fromCal and toCal)
 * and then categorizes it in pre-meal and post-meal categories, and also generates
 * basic statistics such as the average value before and after meals, and the percentage of glucoses
 * that fall within the in-range values.
 */
public class GlucoseReport extends Report {
    private List<Glucose> glucoseList;
    private List<Insulin> insulinList;
    private List<Glucose> preMealGlucoseList;
    private List<Glucose> postMealGlucoseList;
    private int preMealGlucoseAverage;
    private int postMealGlucoseAverage;
    private int glucoseInRangePercent;

    /**
     * Public constructor for this object
     * @param fromCal Start date of the report
     * @param toCal End date of the report
     */
    public GlucoseReport(Date fromCal, Date toCal) {
        super(fromCal, toCal);
    }

    /**
     * This method has been overridden from the base class
     * It generates the Glucose Report, using the private method makeGlucoseReport
     * @param context The Activity Context
     * @param user The user for whom the report is to be generated
     * @throws Exception Might throw Exception if the makeGlucoseReport method throws an Exception
     * @see Report
     */
    @Override
    public void makeReport(Context context, User user) throws Exception {
        makeGlucoseReport(context, user);
    }

    /**
     * This method generates the Glucose Report values
     *
     * @param context The calling Activity's context
     * @param user The user whom the Glucose report is being generated for
     * @throws ParseException Might throw Parse Exception while parsing date values
     */
    private void makeGlucoseReport(Context context, User user) throws ParseException {
        DBHelper dbHelper = DBHelper.getInstance(context);

        List<Glucose> glucoseListInRange = dbHelper.getGlucoseInRange(user, fromCal, toCal);
        List<Insulin> insulinListInRange = dbHelper.getInsulinInRange(fromCal, toCal);

        preMealGlucoseList = new ArrayList<Glucose>();
        postMealGlucoseList = new ArrayList<Glucose>();

        int preMealSum = 0;
        int postMealSum = 0;
        int glucoseInRangeCount = 0;
        for (Glucose glucose : glucoseListInRange) {
            float glucoseValue = glucose.getValue().floatValue();
            // Every reading that is not before a meal is counted as post-meal, so the two lists
            // together hold all readings.
            if (HabitsContract.Glucose.GlucoseType.isBeforeMeal(glucose.getType())) {
                preMealGlucoseList.add(glucose);
                // The sums are ints, so each compound assignment casts back to int and drops the
                // fraction. Adding 120.6 and then 100.7 leaves 120 and then 220.
                preMealSum += glucoseValue;
            } else {
                postMealGlucoseList.add(glucose);
                postMealSum += glucoseValue;
            }

            // Mode 0 is Context.MODE_PRIVATE. The thresholds default to 150 and 80 and both bounds
            // are exclusive, so readings of exactly 80 or 150 are not counted as in range.
            // Pre-meal and post-meal readings share the same thresholds.
            SharedPreferences prefs = context.getSharedPreferences("Habits", 0);
            int hyper = prefs.getInt("random_hyper", 150);
            int hypo = prefs.getInt("random_hypo", 80);
            if ((glucoseValue < hyper) && (glucoseValue > hypo))
                glucoseInRangeCount++;

        }
        if (preMealGlucoseList.size() > 0) {
            // Integer division truncates, so a sum of 221 over 2 readings gives 110. An average
            // stays 0 when its list is empty, which also avoids dividing by zero.
            preMealGlucoseAverage = preMealSum / preMealGlucoseList.size();
        }
        if (postMealGlucoseList.size() > 0) {
            postMealGlucoseAverage = postMealSum / postMealGlucoseList.size();
        }
        if (glucoseListInRange.size() > 0) {
            // The percentage is rounded to the nearest integer: 2 in range out of 3 readings gives
            // 66.67, reported as 67.
            glucoseInRangePercent =
                    Math.round(glucoseInRangeCount*100f / glucoseListInRange.size());
        }
        // These fields are set only here. getGlucoseList and getInsulinList return null until
        // makeReport has run, and getDatewiseGlucoseMap throws NullPointerException before then.
        glucoseList = glucoseListInRange;
        insulinList = insulinListInRange;
    }

    /**
     * This method returns a Map that maps dates to the glucose for that particular day
     * @return The Map object generated from the Glucose list
     */
    public Map<Date, List<Glucose>> getDatewiseGlucoseMap() {
        Map<Date, List<Glucose>> dateWiseGlucoseMap =
                new HashMap<Date, List<Glucose>>();
        for (Glucose glucose : glucoseList) {
            // Keys are compared with Date.equals. Readings share a list only when their
            // dateRecorded values match to the millisecond.
            if (dateWiseGlucoseMap.containsKey(glucose.getDateRecorded())) {
                List<Glucose> subList = dateWiseGlucoseMap.get(glucose.getDateRecorded());
                subList.add(glucose);
                dateWiseGlucoseMap.put(glucose.getDateRecorded(), subList);
            } else {
                List<Glucose> subList = new ArrayList<Glucose>();
                subList.add(glucose);
                dateWiseGlucoseMap.put(glucose.getDateRecorded(), subList);
            }
        }
        return dateWiseGlucoseMap;
    }

    /**
     * @return The integer percentage of glucose values that were within the in-range values
     */
    public int getGlucoseInRangePercent() {
        return glucoseInRangePercent;
    }

    /**
     * @return The integer average of glucose values that were Pre-Meal values
     */
    public int getPreMealGlucoseAverage() {
        return preMealGlucoseAverage;
    }

    /**
     * @return The integer average of glucose values that were Post-Meal values
     */
    public int getPostMealGlucoseAverage() {
        return postMealGlucoseAverage;
    }

    /**
     * @return The list of Glucose values for the given period
     */
    public List<Glucose> getGlucoseList() {
        return glucoseList;
    }

    /**
     * @return The list of Insulin values for the given period
     */
    public List<Insulin> getInsulinList() {
        return insulinList;
    }

    /**
     * @return The list of Pre-Meal Glucose values for the given period
     */
    public List<Glucose> getPreMealGlucoseList() {
        return preMealGlucoseList;
    }

    /**
     * @return The list of Post-Meal Glucose values for the given period
     */
    public List<Glucose> getPostMealGlucoseList() {
        return postMealGlucoseList;
    }
}
