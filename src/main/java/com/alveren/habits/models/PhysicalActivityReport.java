/*
 * Summarises step records between the report's start and end calendars. It loads the records in
 * range and totals them per day into an ordered date map that is pre-filled with zero for every
 * day. From them it derives the range total, a per-record average, the largest single record, and
 * an all-time total with its distance in kilometres. makeReport must run first; until then the
 * getters return null or zero.
 */
package com.alveren.habits.models;

import android.content.Context;

import com.alveren.habits.DateUtils;
import com.alveren.habits.persistence.DBHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class PhysicalActivityReport extends Report {

    public static final String TAG = PhysicalActivityReport.class.getSimpleName();

    private PhysicalActivity bestPhysicalActivity;

    private int physicalActivityAverage;

    private int physicalActivityWeekTotal;

    private int physicalActivityAllTimeTotal;

    private double physicalActivityAllTimeTotalInKms;

    private List<PhysicalActivity> physicalActivityList;

    private LinkedHashMap<Date,Integer> dateStepsDictionary;

    public PhysicalActivityReport(Date start, Date end) {
        super(start, end);
    }

    @Override
    public void makeReport(Context context, User user) throws Exception{
        makePhysicalActivityReport(context,user);
    }

    private void makePhysicalActivityReport(Context context, User user) throws ParseException{
        DBHelper helper = DBHelper.getInstance(context);
        List<PhysicalActivity> physicalActivityList = helper.getPhysicalActivityInRange(this.fromCal,this.toCal);

        // Filling every day first keeps the map in date order and gives days without records an
        // explicit 0. The loop advances fromCal itself, so afterwards fromCal lies one day past
        // toCal and no longer holds the start date.
        dateStepsDictionary = new LinkedHashMap<>();

        while (this.fromCal.after(toCal) == false) {
            Date date = DateUtils.removeTime(fromCal.getTime());
            dateStepsDictionary.put(date, 0);
            fromCal.add(Calendar.DATE, 1);
        }

        // maxPhysicalActivity starts at -1, so the first record becomes the best even with 0
        // steps. On a tie the earlier record is kept, because the comparison is strict.
        int weekTotal = 0, average, maxPhysicalActivity = -1, allTimeTotal;

        PhysicalActivity physicalActivityWithSteps = null;

        for (PhysicalActivity physicalActivity : physicalActivityList){
            Date date = DateUtils.removeTime(physicalActivity.getDateRecorded());
            Integer dateTotal = 0;
            // A record whose day was not pre-filled is still added, starting from 0, and goes to
            // the end of the map.
            if (dateStepsDictionary.containsKey(date)) {
                dateTotal = dateStepsDictionary.get(date);
            }
            dateStepsDictionary.put(date, dateTotal + physicalActivity.getValue().intValue());
            int value = physicalActivity.getValue().intValue();
            weekTotal += value;
            if ( value > maxPhysicalActivity ){
                physicalActivityWithSteps = physicalActivity;
                maxPhysicalActivity = value;
            }
        }

        // Averages per record, not per day, with integer division: three records totalling 10000
        // give 3333.
        average = physicalActivityList.size() > 0 ? weekTotal / physicalActivityList.size() : 0;
        allTimeTotal = helper.getTotalSteps(user);

        // steps to kilometres
        if (allTimeTotal > 0) {
            // Uses 0.000762 km per step, so 10000 steps give 7.62 km. With no steps the field
            // keeps its default of 0.0.
            this.physicalActivityAllTimeTotalInKms = allTimeTotal * 0.000762;
        }

        this.physicalActivityWeekTotal = weekTotal;
        this.bestPhysicalActivity = physicalActivityWithSteps;
        this.physicalActivityAverage = average;
        this.physicalActivityList = physicalActivityList;
        this.physicalActivityAllTimeTotal = allTimeTotal;

    }

    public PhysicalActivity getBestPhysicalActivity(){
        return this.bestPhysicalActivity;
    }

    public int getPhysicalActivityAverage(){
        return this.physicalActivityAverage;
    }

    public int getPhysicalActivityWeekTotal(){
        return this.physicalActivityWeekTotal;
    }

    public int getPhysicalActivityAllTimeTotal() {
        return physicalActivityAllTimeTotal;
    }

    public double getPhysicalActivityAllTimeTotalInKms() {
        return physicalActivityAllTimeTotalInKms;
    }


    public List<PhysicalActivity> getPhysicalActivityList(){return this.physicalActivityList;}

    public LinkedHashMap<Date,Integer> getDateStepsDictionary()
    {
        return this.dateStepsDictionary;
    }
}
