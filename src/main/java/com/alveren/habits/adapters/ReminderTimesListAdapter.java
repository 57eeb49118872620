/*
 * Lists reminder times as formatted rows and lets the user change one by tapping it. A tap opens a
 * TimePickerDialog in 12-hour mode, set to that item's hour and minute. Picking a time rewrites
 * the shown text and changes the Date in datesList in place, so the caller's own list holds the
 * new time without any notify call. Both inflation and formatting rely on
 * HabitsConstants.timeFormatter and an Activity context.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderTimesListAdapter extends ArrayAdapter<Date> {

	private Context mContext;
	/**
	 * The caller's list of Date objects, changed in place when the user picks a new time.
	 */
	private List<Date> datesList;
	private int mLayoutResourceId;

	public ReminderTimesListAdapter(Context mContext, int mLayoutResourceId,
			List<Date> datesList) {

		super(mContext, mLayoutResourceId, datesList);
		this.mContext = mContext;
		this.datesList = datesList;
		this.mLayoutResourceId = mLayoutResourceId;

	}

	@Override
	public int getCount() {
		return this.datesList.size();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		View row = convertView;

		ReminderTimesListItemHolder holder = null;

		if (row == null) {

			holder = new ReminderTimesListItemHolder();
			// The context must be an Activity; any other Context makes this cast throw
			// ClassCastException.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);

			holder.tvTimeValue = (TextView) row.findViewById(R.id.tvMedicationTimeListItem);
			row.setTag(holder);

		} else {

			holder = (ReminderTimesListItemHolder) row.getTag();
		}

		holder.tvTimeValue.setText(HabitsConstants.timeFormatter.format(
				datesList.get(position)));

		// A final copy so the anonymous listener can write the new time into this row's text view.
		final ReminderTimesListItemHolder finalHolder = holder;
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Seeded from the item's own date, so only the hour and minute change: 08:30:45 on
				// a day, with 21:15 picked, becomes 21:15:45 on the same day.
				final Calendar cal = Calendar.getInstance();
				cal.setTime(datesList.get(position));
				new TimePickerDialog(getContext(), R.style.DialogThemeBugFix,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
								cal.set(Calendar.HOUR_OF_DAY, selectedHour);
								cal.set(Calendar.MINUTE, selectedMinute);
								finalHolder.tvTimeValue.setText(
										HabitsConstants.timeFormatter.format(cal.getTime()));
								// setTime changes the Date object itself rather than replacing the
								// list element, so anyone holding the same Date sees the change.
								datesList.get(position).setTime(
										cal.getTimeInMillis());
							}
						}, cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE), false).show();
			}
		});

		return row;
	}

	static class ReminderTimesListItemHolder {

		TextView tvTimeValue;
	}

}
