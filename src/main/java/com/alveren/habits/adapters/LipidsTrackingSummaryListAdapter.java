/*
 * Displays tracked lipid readings as disabled rows, each showing the recorded date, the value
 * converted into the user's preferred unit, and a type label. The unit and conversion factor are
 * read from preferences once, in the constructor. Each row's delete icon is hidden, but a click
 * handler is still attached that deletes the stored record and the list entry.
 * updateLipidsSummaryList refills the list in place and redraws.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.Lipids;
import com.alveren.habits.persistence.HabitsContract;

import java.util.ArrayList;
import java.util.List;

public class LipidsTrackingSummaryListAdapter extends ArrayAdapter<Lipids> {
    Context mContext;
    SharedPreferences mPreferences;
    int mLayoutResourceId;
    /**
     * The constructor replaces this empty list with the caller's list. That list was also given to
     * the ArrayAdapter superclass, so both refer to the same object.
     */
    List<Lipids> mLipidsList = new ArrayList<>();
    float glucoseConversionFactor;
    String glucoseUnit;

    private static final String TAG = LipidsTrackingSummaryListAdapter.class.getSimpleName();

    public LipidsTrackingSummaryListAdapter(Context context, int layoutResourceId, List<Lipids> data) {
        super(context, layoutResourceId, data);
        mContext = context;
        mLipidsList = data;
        mLayoutResourceId = layoutResourceId;

        mPreferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // get the glucose unit and conversion factor if any
        glucoseUnit = mPreferences.getString("glucoseUnit", "mg/dL");
        glucoseConversionFactor = mPreferences.getFloat("mgdlToMmol", 1);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows instead of failing.
        if (null == mLipidsList) return 0;
        return mLipidsList.size();
    }

    /**
     * Clears and refills the same list object, so the superclass's view of the data stays in step.
     * Passing the adapter's own list leaves it empty, because clear runs before addAll.
     */
    public void updateLipidsSummaryList(List<Lipids> data) {
        mLipidsList.clear();
        mLipidsList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // No row can be clicked or selected.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LipidsSummaryItemHolder itemHolder;

        if(null == convertView) {
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            convertView = layoutInflater.inflate(mLayoutResourceId, parent, false);

            itemHolder = new LipidsSummaryItemHolder();
            itemHolder.tvTrackedLipidsItemDate = (TextView) convertView.findViewById(R.id.tvTrackedLipidsItemDate);
            itemHolder.tvTrackedLipidsItemValue = (TextView) convertView.findViewById(R.id.tvTrackedLipidsItemValue);
            itemHolder.tvTrackedLipidsItemType = (TextView) convertView.findViewById(R.id.tvTrackedLipidsItemType);

            itemHolder.ivDeleteLipidsItem = (ImageView) convertView.findViewById(R.id.ivDeleteLipidsItem);
            itemHolder.ivDeleteLipidsItem.setVisibility(View.GONE);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (LipidsSummaryItemHolder) convertView.getTag();
        }

        // on click of the delete icon for the view, delete from the list and notify data set changed
        itemHolder.ivDeleteLipidsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete the tracked item at the position and remove it from the list
                mLipidsList.get(position).delete(mContext);
                // The persisted record is deleted before the entry is removed, and then
                // notifyDataSetChanged redraws the rows with shifted positions.
                mLipidsList.remove(position);
                notifyDataSetChanged();
            }
        });

        itemHolder.tvTrackedLipidsItemDate.setText(HabitsConstants.dateFormatter12h.format(mLipidsList.get(position).getDateRecorded().getTime()));

        if (glucoseUnit.equals("mg/dL")) {
            // The factor passed is the reciprocal of the type's getMmolToMgdl result. The int cast
            // truncates, so a converted 187.9 shows as "187 mg/dL".
            int value = (int) Utils.getGlucoseConvertedValue(mLipidsList.get(position).getValue().floatValue(), 1 / mLipidsList.get(position).getLipidType().getMmolToMgdl(glucoseConversionFactor));
            itemHolder.tvTrackedLipidsItemValue.setText(
                    String.format("%1d",value) + " " + glucoseUnit);
        } else {
            // Other units keep one decimal: a converted 4.86 shows as "4.9" followed by the unit.
            float value = Utils.getGlucoseConvertedValue(mLipidsList.get(position).getValue().floatValue(), 1 / mLipidsList.get(position).getLipidType().getMmolToMgdl(glucoseConversionFactor));
            itemHolder.tvTrackedLipidsItemValue.setText(
                    String.format("%.1f",value) + " " + glucoseUnit);
        }

        HabitsContract.Lipids.LipidType lipidType = mLipidsList.get(position).getLipidType();
        itemHolder.tvTrackedLipidsItemType.setText(getLipidsTypeDisplayText(lipidType));

        return convertView;
    }

    private String getLipidsTypeDisplayText(HabitsContract.Lipids.LipidType lipidType) {

        // Maps each lipid type to its label; any type not listed gets an empty label.
        switch (lipidType) {
            case TDL:
                return "Total Cholesterol" ;
            case HDL:
                return "HDL" ;
            case LDL:
                return "LDL" ;
            case TRIGLYCERIDES:
                return "Triglycerides" ;
            case APOB:
                return "ApOB" ;
            default:
                return "";
        }
    }

    static class LipidsSummaryItemHolder {
        TextView tvTrackedLipidsItemDate;
        TextView tvTrackedLipidsItemValue;
        TextView tvTrackedLipidsItemType;
        ImageView ivDeleteLipidsItem;
    }
}
