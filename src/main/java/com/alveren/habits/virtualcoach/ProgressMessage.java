/*
 * Message of type PROGRESS that carries display text and a percent value, along with the id, week
 * number and dismissable flag passed to Message.
 */
package com.alveren.habits.virtualcoach;

public class ProgressMessage extends Message {
    private String text;
    private int percent;

    public ProgressMessage(String id, String text, int percent, int weekNo, Boolean dismissable) {
        super(id, Type.PROGRESS, weekNo, dismissable);
        this.text = text;
        // The percent is stored as given, with no range check here.
        this.percent = percent;
    }

    public String getText() {
        return text;
    }

    public int getPercent() {
        return percent;
    }
}
