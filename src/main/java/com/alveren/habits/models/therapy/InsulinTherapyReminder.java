/*
 * One daily reminder: its clock time, message and alarm id. It is Serializable so it can travel as
 * an Intent extra.
 */
package com.alveren.habits.models.therapy;

import java.io.Serializable;
import java.util.Date;

public class InsulinTherapyReminder implements Serializable{

    /**
     * Only the hour and minute are used when scheduling; the date part is whatever parsing
     * produced.
     */
    Date time;
    String message;
    int alarmId;

    public InsulinTherapyReminder(Date time, String message, int alarmId) {
        this.time = time;
        this.message = message;
        this.alarmId = alarmId;
    }

    public Date getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public int getAlarmId() {
        return alarmId;
    }

    @Override
    public String toString() {
        return "time " + time.toString() + "\n message " + message + "\n alarmID " + alarmId;
    }
}
