/*
 * Pairs a calorie count with the Date it was recorded; neither has a setter, so both stay as
 * constructed.
 */
package com.alveren.habits.models;

import java.util.Date;

public class FoodCalories {
    private int calorie;
    private Date dateRecorded;

    public FoodCalories(int calorie, Date dateRecorded) {
        this.calorie = calorie;
        this.dateRecorded = dateRecorded;
    }

    public int getCalorie() {
        return calorie;
    }

    public Date getDateRecorded() {
        return dateRecorded;
    }
}
