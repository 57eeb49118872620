/*
 * Shows meal types as a single-choice radio list. Only the row at mSelectedPosition is checked and
 * shows its time row. Checking a button records the new position, clears any chosen time, asks the
 * hosting GlucoseTrackingActivity to validate input, and redraws so the other rows uncheck.
 * Tapping the time row asks the activity to show its time picker. setmSelectedTime stores a string
 * that the selected row shows in place of the current time.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alveren.habits.GlucoseTrackingActivity;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;

import java.util.Calendar;

public class GlucoseMealTypeAdapter extends ArrayAdapter<String>{

	String [] mObjects;
	int mLayoutResourceId;
	Context mContext;
	/**
	 * Index into mObjects of the checked row. A value outside the array's range leaves every row
	 * unchecked.
	 */
	int mSelectedPosition;
	String mSelectedTime;


	public GlucoseMealTypeAdapter(Context context, int textViewResId,
			String[] list, int selectedPosition) {
		super(context,textViewResId,list);
		mObjects = list;
		mLayoutResourceId = textViewResId;
		mContext = context;
		mSelectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return mObjects.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		GlucoseItemHolder holder = null;
		final int clickedPosition = position;

		if(row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);

			holder = new GlucoseItemHolder();
			holder.tvMealyType   = (RadioButton) row.findViewById(R.id. radio);
			holder.tvTime = (TextView)row.findViewById(R.id.tvTime);
			holder.llGlucoseTimePickerInputLayout = (LinearLayout) row.findViewById(R.id.llGlucoseTimePickerInputLayout);
			row.setTag(holder);
		} else {
			holder = (GlucoseItemHolder)row.getTag();
		}
		String mealType = mObjects[position];

		holder.tvMealyType.setText(mealType);

		Calendar calendar = Calendar.getInstance();
		// Every row first shows the current time. Only the selected row, and only when
		// mSelectedTime is non-empty, replaces it.
		holder.tvTime.setText(HabitsConstants.timeFormatter.format(calendar.getTime()));
		// The old listener must be removed before setChecked. Otherwise a recycled row would
		// report the state change for the position it showed before and move the selection.
		holder.tvMealyType.setOnCheckedChangeListener(null);
		if(mSelectedPosition == position) {
			holder.tvMealyType.setChecked(true);
			holder.llGlucoseTimePickerInputLayout.setVisibility(View.VISIBLE);
			if(mSelectedTime != null && !mSelectedTime.isEmpty()) {
				holder.tvTime.setText(mSelectedTime);
			} 
		} else {
			holder.tvMealyType.setChecked(false);
			holder.llGlucoseTimePickerInputLayout.setVisibility(View.GONE);
		}

		holder.tvMealyType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					// Picking another meal type drops the previously chosen time, so the newly
					// selected row falls back to the current time.
					mSelectedPosition = clickedPosition;
					mSelectedTime = null;
					((GlucoseTrackingActivity)mContext).validateUserInput();
					GlucoseMealTypeAdapter.this.notifyDataSetChanged();
				}
			}
		});

		holder.llGlucoseTimePickerInputLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlucoseTrackingActivity)mContext).showTimePickerDialog();
			}
		});

		return row;

	}

	static class GlucoseItemHolder {
		RadioButton tvMealyType;
		TextView tvTime;
		LinearLayout llGlucoseTimePickerInputLayout;
	}

	public String getmSelectedTime() {
		return mSelectedTime;
	}

	/**
	 * Does not redraw. Call notifyDataSetChanged so the selected row shows the new time.
	 */
	public void setmSelectedTime(String mSelectedTime) {
		this.mSelectedTime = mSelectedTime;
	}

	public int getmSelectedPosition() {
		return mSelectedPosition;
	}

	public void setmSelectedPosition(int mSelectedPosition) {
		this.mSelectedPosition = mSelectedPosition;
	}
}
