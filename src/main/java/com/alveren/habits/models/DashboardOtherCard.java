/*
 * Wraps one item for the secondary dashboard cards, with view types 0 to 5. These values overlap
 * the DashboardCard numbers but are a separate set.
 */
package com.alveren.habits.models;

public class DashboardOtherCard<T> {

    public @interface ViewType {
    }

    public static final int INSULIN = 0;
    public static final int LIPIDS = 1;
    public static final int BP = 2;
    public static final int HBA1C = 3;
    public static final int WEIGHT = 4;
    public static final int KETONE = 5;

    public T object;
    public int viewType;

    public DashboardOtherCard(T object, int viewType) {
        this.object = object;
        this.viewType = viewType;
    }
}
