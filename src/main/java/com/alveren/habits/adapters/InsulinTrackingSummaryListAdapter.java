/*
 * Lists insulin doses as read-only rows showing the recorded date, whether the dose is basal or
 * bolus, its type's display string and the number of units. Callers replace the rows through
 * updateInsulinSummaryList, which refills the shared list and redraws. getView reads each field
 * straight from mInsulinList at the bound position and reuses inflated rows through a holder kept
 * in the view tag.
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
import com.alveren.habits.models.Insulin;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.persistence.HabitsContract;

import java.util.ArrayList;
import java.util.List;

public class InsulinTrackingSummaryListAdapter extends ArrayAdapter<Insulin>{
	
	
	// Declare Variables
	Context mContext;
	int mLayoutResourceId;
	List<Insulin> mInsulinList = new ArrayList<Insulin>();
	DBHelper helper;

	public InsulinTrackingSummaryListAdapter(Context context, int layoutResourceId,
                                             List<Insulin> insulineList) {
		super(context, layoutResourceId, insulineList);
        this.mContext = context;
        this.mInsulinList = insulineList;
        this.mLayoutResourceId = layoutResourceId;
        helper = DBHelper.getInstance(mContext);
	}

	@Override
    public int getCount() {
        return mInsulinList.size();
    }

	@Override
	public boolean isEnabled(int position) {
		// Disable the click effect of list item
		return false;
	}

	/**
	 * Clears and refills the list instance handed to the constructor, which is also the
	 * ArrayAdapter's backing list, then triggers a redraw.
	 */
	public void updateInsulinSummaryList(List<Insulin> list) {
		mInsulinList.clear();
		mInsulinList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		InsulinSummaryItemHolder holder = null;

		// Inflation casts mContext, so it must be an Activity or a ClassCastException is thrown.
		if (itemView == null) {
			// Inflate the item layout
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			itemView = inflater.inflate(mLayoutResourceId, parent, false);
			
			holder = new InsulinSummaryItemHolder();

			holder.tvTrackedInsulinItemTime = (TextView) itemView.findViewById(R.id.tvTrackedInsulinItemTime);
			holder.tvTrackedInsulinItemValue = (TextView) itemView.findViewById(R.id.tvTrackedInsulinItemValue);
			holder.ivDeleteInsulinItem = (ImageView)itemView.findViewById(R.id.ivDeleteInsulinItem);
			// The delete button is hidden
			holder.ivDeleteInsulinItem.setVisibility(View.GONE);

			itemView.setTag(holder);
		} else {
			holder = (InsulinSummaryItemHolder)itemView.getTag();
		}
		
		// Set item views based on your views and data model
		holder.ivDeleteInsulinItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the dose through the model first, then removes it from the list at the
				// position bound by the last getView call.
				mInsulinList.get(position).delete(mContext);
				mInsulinList.remove(position);
				notifyDataSetChanged();
			}
		});

        // Any insulin type other than BASAL is labelled "Bolus".
        String usageType = mInsulinList.get(position).getInsulinType() == HabitsContract.Insulin.InsulinType.BASAL ? "Basal" : "Bolus";
        String type = mInsulinList.get(position).getType().getDisplayString();
        // Produces text of the form "<date> , Basal (<type>)", using the 12-hour date formatter.
        holder.tvTrackedInsulinItemTime.setText(HabitsConstants.dateFormatter12h.format(mInsulinList.get(position).getDateRecorded().getTime()) + " , " + usageType + " (" + type + ")");
        // The value becomes text through String.valueOf, with " units" appended.
        holder.tvTrackedInsulinItemValue.setText(String.valueOf(mInsulinList.get(position).getValue()) + " units");
		
		return itemView;

	}

	static class InsulinSummaryItemHolder{
		
		TextView tvTrackedInsulinItemTime;
		TextView tvTrackedInsulinItemValue;
		ImageView ivDeleteInsulinItem;
	}

}
