/*
 * Lists how a schedule repeats: every day, on specific days of the week, or at a days interval,
 * with codes 0 to 2 and a display text that toString returns.
 */
package com.alveren.habits.models.enums;

import java.util.ArrayList;
import java.util.Collections;

public enum ScheduleDaysType {

    EVERYDAY(0,"every day"),
    SPECIFIC_DAYS(1,"specific days of week"),
    DAYS_INTERVAL(2,"days interval");

    private String displayText;
    private int code;

    ScheduleDaysType(int code, String text) {
        this.displayText = text;
        this.code = code;
    }

    public String getDisplayText(){
        return displayText;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns a new array of all three types in declaration order, copied from values() through a
     * list.
     */
    public static ScheduleDaysType[] getDisplayValues(){
        ArrayList<ScheduleDaysType> typeList = new ArrayList<>();
        Collections.addAll(typeList, ScheduleDaysType.values());
        return typeList.toArray(new ScheduleDaysType[typeList.size()]);
    }

    /**
     * An unknown code such as 3 falls back to EVERYDAY.
     */
    public static ScheduleDaysType getScheduleDaysType(int code) {
        for (ScheduleDaysType scheduleDaysType : ScheduleDaysType.values()) {
            if (scheduleDaysType.getCode() == code) {
                return scheduleDaysType;
            }
        }

        return EVERYDAY;
    }

    public String toString(){
        return displayText;
    }

}
