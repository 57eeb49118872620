/*
 * Binds blood-pressure readings into non-clickable summary rows that show the recording time and a
 * "systolic/diastolic mmHg" value. It works like the A1C summary adapter: the layout must contain
 * the glucose-summary view IDs, a holder cached in each row's tag avoids repeat lookups, and the
 * reading list is the caller's own object. updateBloodPressureSummaryList replaces that list's
 * contents and redraws. A DBHelper instance is also obtained at construction.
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
import com.alveren.habits.models.BloodPressure;
import com.alveren.habits.persistence.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureTrackingSummaryListAdapter extends ArrayAdapter<BloodPressure> {
    /**
     * Replaced in the constructor by the caller's list, so changes made here are visible to the
     * caller.
     */
    private List<BloodPressure> mBloodPressureList = new ArrayList<BloodPressure>();
    private Context mContext;
    private int mLayoutResourceId;
    private DBHelper helper;

    public BloodPressureTrackingSummaryListAdapter(Context mContext, int mLayoutResourceId, List<BloodPressure> bloodPressureList) {
        super(mContext, mLayoutResourceId,bloodPressureList);
        this.mContext = mContext;
        this.mBloodPressureList = bloodPressureList;
        this.mLayoutResourceId = mLayoutResourceId;
        helper = DBHelper.getInstance(mContext);
    }

    @Override
    public int getCount() {
        return mBloodPressureList.size();
    }

    /**
     * Clears the shared list, adds every element of newList, then asks the list view to redraw.
     */
    public void updateBloodPressureSummaryList(List<BloodPressure> newList){
        mBloodPressureList.clear();
        mBloodPressureList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = view;
        final BloodPressureSummaryItemHolder holder;
        if(row == null){
            // The context must be an Activity, or this cast throws.
            LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
            row = layoutInflater.inflate(mLayoutResourceId, parent, false);

            holder = new BloodPressureSummaryItemHolder();
            // These glucose-named IDs must exist in the layout passed in, because all three
            // lookups depend on them.
            holder.tvTrackedBPItemTime = (TextView) row.findViewById(R.id.tvTrackedGlucoseItemTime);
            holder.tvTrackedBPItemValue = (TextView) row.findViewById(R.id.tvTrackedGlucoseItemValue);
            holder.ivDeleteBPItem = (ImageView) row.findViewById(R.id.ivDeleteGlucoseItem);
            // Hidden once when the row is built. Recycled rows keep it hidden.
            holder.ivDeleteBPItem.setVisibility(View.GONE);
            row.setTag(holder);
        }else{
            holder = (BloodPressureSummaryItemHolder)row.getTag();
        }

        // Set again on each bind, so the captured position always matches the reading the row
        // currently shows.
        holder.ivDeleteBPItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBloodPressureList.remove(position);
                notifyDataSetChanged();
            }
        });
        holder.tvTrackedBPItemTime.setText(HabitsConstants.dateFormatter12h.format(mBloodPressureList.get(position).getDateRecorded().getTime()));
        // The concatenation runs before String.valueOf. For example, systolic 120 and diastolic 80
        // give "120/80 mmHg".
        holder.tvTrackedBPItemValue.setText((String.valueOf(mBloodPressureList.get(position).getSystolicBP() + "/" + mBloodPressureList.get(position).getDiastolicBP())) + " mmHg");
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // False for every position, so rows cannot be selected or clicked as list items.
        return false;
    }

    static class BloodPressureSummaryItemHolder{
        TextView tvTrackedBPItemTime;
        TextView tvTrackedBPItemValue;
        ImageView ivDeleteBPItem;
    }

}
