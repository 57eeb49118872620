/*
 * Shows ketone readings as read-only rows, each with the recorded date and the value formatted by
 * a string resource plus the ketone unit. The list passed in is the backing list.
 * updateKetoneSummaryList refills it in place and redraws, and getView fills recycled rows through
 * a holder stored in the view tag.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;
import com.alveren.habits.models.Ketone;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KetoneTrackingSummaryListAdapter extends ArrayAdapter<Ketone>{

	private Context mContext;
	private int mLayoutResourceId;
	private List<Ketone> mKetoneList = new ArrayList<Ketone>();

	public KetoneTrackingSummaryListAdapter(Context context, int layoutResourceId, List<Ketone> ketinoeList) {
		super(context, layoutResourceId, ketinoeList);
        this.mKetoneList = ketinoeList;
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
	}

	@Override
    public int getCount() {
        return mKetoneList.size();
    }

	@Override
	public boolean isEnabled(int position) {
		// Disable the click effect of list item
		return false;
	}

	/**
	 * Mutates the same list instance the ArrayAdapter base holds, so both report the same count
	 * after the redraw.
	 */
	public void updateKetoneSummaryList(List<Ketone> list) {
		mKetoneList.clear();
		mKetoneList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		KetoneSummaryItemHolder holder = null;

		if (itemView == null) {
			// Inflate the item layout
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			// Inflation casts mContext, so the context must be an Activity.
			itemView = inflater.inflate(mLayoutResourceId, parent, false);
			holder = new KetoneSummaryItemHolder();

			// Views are looked up by the glucose row ids, so the layout passed in must declare
			// tvTrackedGlucoseItemTime, tvTrackedGlucoseItemValue and ivDeleteGlucoseItem.
			holder.tvTrackedKetoneItemTime = (TextView) itemView.findViewById(R.id.tvTrackedGlucoseItemTime);
			holder.tvTrackedKetoneItemValue = (TextView) itemView.findViewById(R.id.tvTrackedGlucoseItemValue);
			holder.ivDeleteKetoneItem = (ImageView)itemView.findViewById(R.id.ivDeleteGlucoseItem);
			// The delete button is hidden
			holder.ivDeleteKetoneItem.setVisibility(View.GONE);

			itemView.setTag(holder);
		} else {
			holder = (KetoneSummaryItemHolder)itemView.getTag();
		}
		
		// Set item views based on your views and data model
		holder.ivDeleteKetoneItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the item from the list only
				mKetoneList.remove(position);
				// The redraw calls getView again with shifted positions, so each row's listener is
				// rebound to its current index.
				notifyDataSetChanged();
			}
		});
		holder.tvTrackedKetoneItemTime.setText(HabitsConstants.dateFormatter12h.format(mKetoneList.get(position).getDateRecorded().getTime()));
		// Locale.US fixes number formatting regardless of the device locale, so any decimals in
		// the resource format use a period. The unit string is appended after a space.
		holder.tvTrackedKetoneItemValue.setText(String.format(Locale.US, mContext.getString(R.string.ketone_reading_format), mKetoneList.get(position).getValue()) + " " + mContext.getString(R.string.ketone_units));
		
		return itemView;

	}

	/**
	 * Caches the three row views found at inflation so recycled rows skip findViewById.
	 */
	static class KetoneSummaryItemHolder{
		
		TextView tvTrackedKetoneItemTime;
		TextView tvTrackedKetoneItemValue;
		ImageView ivDeleteKetoneItem;
	}
}
