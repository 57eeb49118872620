/*
 * Wraps one dashboard item with an int view type that selects how the card is shown. The constants
 * 0 to 11 are the possible types, and the object's type follows the card kind.
 */
package com.alveren.habits.models;

public class DashboardCard<T>{

    /**
     * Declares no members; it only names the view type as a concept.
     */
    public @interface ViewType {
    }

    public static final int TASK_LIST_CARD = 0;
    public static final int GLUCOSE = 1;
    public static final int FOOD = 2;
    public static final int WEIGHT= 3;
    public static final int ACTIVITY = 4;
    public static final int MEDICATION_REMINDER = 5;
    public static final int MEDICATION_NOTIFICATION = 6;
    public static final int OTHER = 7;
    public static final int PEDOMETER_OFF = 8;
    public static final int OTHER_NOTIFICATION = 9;
    public static final int PRESCRIPTION = 10;
    public static final int KETONE = 11;

    public int viewType;
    T object;

    public DashboardCard(T object, int viewType) {
        this.object = object;
        this.viewType = viewType;
    }

    public T getObject() {
        return object;
    }
}
