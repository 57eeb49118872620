/*
 * Feeds a spinner with insulin type names. It uses the caller's layout for the closed spinner and
 * a fixed drop-down layout for the open list. Both views look up the name by position in the
 * supplied list and reuse rows through the same holder class kept in the view tag.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.alveren.habits.R;
import com.alveren.habits.models.InsulinType;

import java.util.List;

public class InsulinTypeAdapter extends BaseAdapter implements SpinnerAdapter {
	
	// Declare Variables
	private Context mContext;
	private List<InsulinType>  mInsulinType;
	private int mLayoutResourceId;
    public InsulinTypeAdapter(Context context, int layoutResourceId, List<InsulinType> activityArrayList) {
        this.mContext = context;
        this.mInsulinType = activityArrayList;
        this.mLayoutResourceId = layoutResourceId;
    }
    
    @Override
	public int getCount() {
		return mInsulinType.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the InsulinType itself, so callers cast the Object back to InsulinType.
		return mInsulinType.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id identifies an entry only while the list order stays
		// unchanged.
		return position;
	}

	// This view is used to display drop down options
	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
    	View itemView = convertView;
		InsulinTypeItemHolder holder = null;
		
		if (itemView == null) {
			// Inflate the drop down item layout
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			// This layout is fixed, not the one given to the constructor, and it must contain a
			// TextView with id tvInsulinType.
			itemView = inflater.inflate(R.layout.insulin_type_dropdown_item, parent, false);
			
			holder = new InsulinTypeItemHolder();
			holder.tvActivityType = (TextView)itemView.findViewById(R.id.tvInsulinType);
			itemView.setTag(holder);
		} else {
			holder = (InsulinTypeItemHolder)itemView.getTag();
		}
		holder.tvActivityType.setText(mInsulinType.get(position).getInsulinTypeName());
		return itemView;
	}

	// This is the default display view of the spinner
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This implementation of the view is similar to that of the dropdown view
		
		View itemView = convertView;
		InsulinTypeItemHolder holder = null;
		
		if (itemView == null) {
			// Inflate the item layout
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			// The constructor's layout must contain a TextView with id android.R.id.text1, which
			// is looked up below.
			itemView = inflater.inflate(mLayoutResourceId, parent, false);
			
			holder = new InsulinTypeItemHolder();
			holder.tvActivityType = (TextView)itemView.findViewById(android.R.id.text1);
			itemView.setTag(holder);
		} else {
			holder = (InsulinTypeItemHolder)itemView.getTag();
		}
		holder.tvActivityType.setText(mInsulinType.get(position).getInsulinTypeName());
		return itemView;
	}
	
	/**
	 * Holds the single name TextView for both layouts so recycled views skip findViewById.
	 */
	static class InsulinTypeItemHolder{
		
		TextView tvActivityType;
	}

}
