/*
 * Shows stored glucose readings as read-only rows, each with the reading's time, its type's
 * display string and the value in the unit chosen in preferences. The constructor reads the unit
 * and conversion factor from the "Habits" preferences once. getView formats each row from
 * mGlucoseList, and updateGlucoseSummaryList swaps the contents and redraws. Rows are inflated
 * once and then recycled through a holder kept in the view tag.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.persistence.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class GlucoseTrackingSummaryListAdapter extends ArrayAdapter<Glucose>{
	
	
	// Declare Variables
	Context mContext;
	int mLayoutResourceId;
	List<Glucose> mGlucoseList = new ArrayList<Glucose>();
	DBHelper helper;
	SharedPreferences mPreferences;
	/**
	 * Read once at construction, so a unit change in preferences shows only in an adapter created
	 * afterwards. The resource string is the fallback when no unit is stored.
	 */
	String glucoseUnit;
	float glucoseConversionFactor;

	public GlucoseTrackingSummaryListAdapter(Context context, int layoutResourceId,
			List<Glucose> glucoseList) {
		super(context, layoutResourceId, glucoseList);
        this.mContext = context;
        this.mGlucoseList = glucoseList;
        this.mLayoutResourceId = layoutResourceId;
        helper = DBHelper.getInstance(mContext);
		mPreferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
		glucoseUnit = mPreferences.getString("glucoseUnit", mContext.getResources().getString(R.string.glucose_units));
		// Defaults to 1 when "mgdlToMmol" has never been saved.
		glucoseConversionFactor = mPreferences.getFloat("mgdlToMmol", 1);
	}

	@Override
    public int getCount() {
        return mGlucoseList.size();
    }

	@Override
	public boolean isEnabled(int position) {
		// Disable the click effect of list item
		return false;
	}

	/**
	 * Copies the new readings into the existing list object rather than replacing it, so this
	 * field and the ArrayAdapter base keep holding the same instance before the redraw.
	 */
	public void updateGlucoseSummaryList(List<Glucose> list) {
		mGlucoseList.clear();
		mGlucoseList.addAll(list);
		Log.d("ppp","mGlucoseList size: " + mGlucoseList.size());
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		GlucoseSummaryItemHolder holder = null;

		// A null convertView means there is no row to recycle. Inflation casts mContext, so the
		// context must be an Activity or a ClassCastException is thrown.
		if (itemView == null) {
			// Inflate the item layout
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			itemView = inflater.inflate(mLayoutResourceId, parent, false);
			
			holder = new GlucoseSummaryItemHolder();

			holder.tvTrackedGlucoseItemTime = (TextView) itemView.findViewById(R.id.tvTrackedGlucoseItemTime);
			holder.tvTrackedGlucoseItemValue = (TextView) itemView.findViewById(R.id.tvTrackedGlucoseItemValue);
			holder.ivDeleteGlucoseItem = (ImageView)itemView.findViewById(R.id.ivDeleteGlucoseItem);
			// The delete button is hidden
			holder.ivDeleteGlucoseItem.setVisibility(View.GONE);

			// Storing the holder lets recycled rows skip findViewById. The delete icon's GONE
			// state is set only at inflation and carries over when the row is recycled.
			itemView.setTag(holder);
		} else {
			holder = (GlucoseSummaryItemHolder)itemView.getTag();
		}

		// Get glucose reading for position
		Glucose glucose = mGlucoseList.get(position);
		
		// Set item views based on your views and data model
		holder.ivDeleteGlucoseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the reading captured for this row through the model, then drops the same
				// index from the list. The index is the position bound when the row was last
				// drawn.
				glucose.delete(mContext);
				mGlucoseList.remove(position);
				notifyDataSetChanged();
			}
		});
		
		String type = glucose.getType().getDisplayString();
		holder.tvTrackedGlucoseItemTime.setText(HabitsConstants.timeFormatter.format(glucose.getDateRecorded().getTime()) + ", " + type);
		String formattedReading;
		// For "mg/dL" the converted value is cast to int, which truncates, so a converted 99.7
		// shows as "99 mg/dL". Any other unit gets one decimal in the default locale, so 5.56
		// shows as "5.6" followed by the unit.
		if(glucoseUnit.equals("mg/dL"))
			formattedReading = String.format("%d", (int)Utils.getGlucoseConvertedValue(glucose.getValue().floatValue(), glucoseConversionFactor)) + " " + glucoseUnit;
		else
			formattedReading = String.format("%.1f", Utils.getGlucoseConvertedValue(glucose.getValue().floatValue(), glucoseConversionFactor)) + " " + glucoseUnit;
		holder.tvTrackedGlucoseItemValue.setText(formattedReading);
		
		return itemView;

	}

	static class GlucoseSummaryItemHolder{
		
		TextView tvTrackedGlucoseItemTime;
		TextView tvTrackedGlucoseItemValue;
		ImageView ivDeleteGlucoseItem;
	}

}
