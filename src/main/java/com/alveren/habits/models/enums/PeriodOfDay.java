package com.alveren.habits.models.enums;

/**
 * Part of the day a food was logged in; the name is sent as the food's periodOfTime.
 */
public enum PeriodOfDay {

    MORNING("morning"),
    AFTERNOON("afternoon"),
    NIGHT("night");

    String name;

    PeriodOfDay(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
