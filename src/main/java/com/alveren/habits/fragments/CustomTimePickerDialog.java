package com.alveren.habits.fragments;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker dialog of the appointment screen.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
