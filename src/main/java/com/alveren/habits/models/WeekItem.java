package com.alveren.habits.models;

/**
 * A row of the coach's week picker; status 2 is the selected week, 1 an earlier and 0 a later one.
 */
public class WeekItem {

    private String title, description;
    private int status;

    public WeekItem(String title, String description, int status) {
        this.title = title;
        this.description = description;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }
}
