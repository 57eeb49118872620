/*
 * Shows physical-activity types by name, using the same row layout for both the closed spinner and
 * its drop-down. The layout must contain tvActivityType, and the context must be an Activity
 * because rows are inflated through its LayoutInflater. A holder stored in each row's tag keeps
 * the TextView lookup to once per inflated row.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alveren.habits.R;
import com.alveren.habits.models.PhysicalActivityType;

import java.util.List;

public class ActivityTypeAdapter extends ArrayAdapter<PhysicalActivityType> {
    private List<PhysicalActivityType> mPhysicalActivityType;
    private Context mContext;
    private int mLayoutResourceId;

    /**
     * The layout resource is used both for the superclass and for inflating rows here.
     */
    public ActivityTypeAdapter(Context mContext,int mLayoutResourceId, int mLayoutViewId, List<PhysicalActivityType> PhysicalActivityType) {
        super(mContext,mLayoutResourceId, PhysicalActivityType);
        this.mContext = mContext;
        this.mPhysicalActivityType = PhysicalActivityType;
        this.mLayoutResourceId = mLayoutResourceId;
    }

    @Override
    public int getCount() {
        return mPhysicalActivityType.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        ActivityTypeItemHolder holder;

        if(row == null){
            // Throws ClassCastException if the context passed in is not an Activity.
            LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
            row = layoutInflater.inflate(mLayoutResourceId, parent, false);

            holder = new ActivityTypeItemHolder();
            holder.tvActivityType = (TextView) row.findViewById(R.id.tvActivityType);
            row.setTag(holder);
        }else{
            holder = (ActivityTypeItemHolder)row.getTag();
        }

        // Only the activity name is shown. The row's text is replaced on every bind, so recycled
        // rows never show a stale name.
        holder.tvActivityType.setText(mPhysicalActivityType.get(position).getPhysicalActivityName());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down entries are built by getView, so they look the same as the selected item.
        return getView(position, convertView, parent);
    }

    
    private static class ActivityTypeItemHolder{
        TextView tvActivityType;
    }
}
