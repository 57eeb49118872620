/*
 * Shows a time picker dialog and reports its outcome by local broadcast rather than a callback.
 * onTimeSet records hour and minute and marks the time as set; onDismiss then sends
 * "onTimeSelected" or "onTimeCancelled". Receivers read the result through getHour, getMins or
 * getSelectedTime, which formats hour and min with HabitsConstants.timeFormatter.
 */
package com.alveren.habits.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TimePicker;

import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener {

	/**
	 * Minus one marks "not chosen" until onTimeSet or the setters run.
	 */
	private int hour = -1, min = -1;
	private boolean isTimeSet = false;
	private static String TIME_PICKER_DIALOG_TITLE = "title";

	public static TimePickerFragment newInstance(String title) {
		TimePickerFragment frag = new TimePickerFragment();
		Bundle b = new Bundle();
		// The title travels in the arguments bundle so the fragment can be recreated with it.
		b.putString(TIME_PICKER_DIALOG_TITLE, title);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = Calendar.getInstance();
		int hr = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		// Starts at the current time, with false selecting 12-hour mode; this min is a local and
		// does not touch the field.
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.DialogThemeBugFix, this, hr, min, false);
		String title = getArguments().getString(TIME_PICKER_DIALOG_TITLE);
		if (title != null && title.length() > 0) {
			dialog.setTitle(title);
		}
		return dialog;
	}

	@Override
	public void onTimeSet(TimePicker arg0, int hour, int min) {
		this.hour = hour;
		this.min = min;
		isTimeSet = true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Skips the broadcast when there is no activity, or when the dismissal comes from a
		// configuration change such as rotation rather than from the user.
		if (getActivity() == null || getActivity().isChangingConfigurations()) {
			return;
		}
		Intent intent;
		if (isTimeSet) {
			intent = new Intent("onTimeSelected");
		} else {
			intent = new Intent("onTimeCancelled");
		}
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		localBroadcastManager.sendBroadcast(intent);
	}

	public int getHour() {
		return hour;
	}

	public String getSelectedTime() {
		Calendar time = Calendar.getInstance();
		// If no time was chosen, the -1 values are rolled back by the lenient Calendar (hour -1
		// becomes 23 of the previous day) rather than rejected.
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, min);
		return HabitsConstants.timeFormatter.format(time.getTime());
	}

	public int getMins() {
		return min;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMin(int min) {
		this.min = min;
	}

}
