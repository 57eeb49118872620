/*
 * Binds a list of A1C readings into non-clickable summary rows, each showing when the reading was
 * recorded and its value with units. Rows are built from a caller-supplied layout that must
 * contain the glucose-summary view IDs, and a holder object cached in each row's tag skips repeat
 * lookups when a row is recycled. The list object is shared with the caller and the superclass.
 * updateHbA1CSummaryList swaps its contents in place and triggers a redraw.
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
import com.alveren.habits.models.HbA1c;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class A1CTrackingSummaryListAdapter extends ArrayAdapter<HbA1c> {
    /**
     * Replaced by the constructor with the caller's own list, so edits made here also show up in
     * the caller's list.
     */
    private List<HbA1c> mHbA1cList = new ArrayList<HbA1c>();
    private Context mContext;
    private int mLayoutResourceId;

    public A1CTrackingSummaryListAdapter(Context mContext, int mLayoutResourceId, List<HbA1c> hbA1cList) {
        super(mContext, mLayoutResourceId,hbA1cList);
        this.mContext = mContext;
        this.mHbA1cList = hbA1cList;
        this.mLayoutResourceId = mLayoutResourceId;
    }

    @Override
    public int getCount() {
        return mHbA1cList.size();
    }

    /**
     * Empties the shared list, copies in every element of newList, then redraws. The caller keeps
     * the same list reference throughout.
     */
    public void updateHbA1CSummaryList(List<HbA1c> newList){
        mHbA1cList.clear();
        mHbA1cList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = view;
        final HbA1cSummaryItemHolder holder;
        if(row == null){
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
            row = layoutInflater.inflate(mLayoutResourceId, parent, false);

            holder = new HbA1cSummaryItemHolder();
            // The layout must provide these glucose IDs. If a lookup returns null, the
            // setVisibility call below throws.
            holder.tvTrackedHbA1cItemTime = (TextView) row.findViewById(R.id.tvTrackedGlucoseItemTime);
            holder.tvTrackedHbA1cItemValue = (TextView) row.findViewById(R.id.tvTrackedGlucoseItemValue);
            holder.ivDeleteHbA1cItem = (ImageView) row.findViewById(R.id.ivDeleteGlucoseItem);
            // The delete icon is hidden once, when the row is first built, so recycled rows keep
            // it hidden.
            holder.ivDeleteHbA1cItem.setVisibility(View.GONE);
            row.setTag(holder);
        }else{
            holder = (HbA1cSummaryItemHolder)row.getTag();
        }

        // The listener is set again on every bind, so a recycled row removes the item at its
        // current position and not the one it held before.
        holder.ivDeleteHbA1cItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHbA1cList.remove(position);
                notifyDataSetChanged();
            }
        });

        holder.tvTrackedHbA1cItemTime.setText(HabitsConstants.dateFormatter12h.format(mHbA1cList.get(position).getDateRecorded().getTime()));
        // Locale.US fixes the number format whatever the device locale is. The units string
        // follows after a single space.
        holder.tvTrackedHbA1cItemValue.setText(String.format(Locale.US, mContext.getString(R.string.a1c_reading_format), mHbA1cList.get(position).getValue()) + " " + mContext.getString(R.string.a1c_units));
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position keeps the rows from being selected or clicked as list
        // items.
        return false;
    }

    static class HbA1cSummaryItemHolder{
        TextView tvTrackedHbA1cItemTime;
        TextView tvTrackedHbA1cItemValue;
        ImageView ivDeleteHbA1cItem;
    }

}
