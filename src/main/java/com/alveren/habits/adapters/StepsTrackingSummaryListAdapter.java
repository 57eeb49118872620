/*
 * Shows activity sessions as rows that cannot be clicked, each with the start time, a value and
 * the activity name. The value is the session's description for activities whose physical activity
 * mode is 0 and its step count for the rest, both put through the same format string.
 * updateStepsTrackingSummaryList refills the list object given to the constructor, which
 * ArrayAdapter also holds, then calls notifyDataSetChanged to redraw.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;
import com.alveren.habits.models.ActivitySession;
import com.alveren.habits.persistence.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class StepsTrackingSummaryListAdapter extends
    ArrayAdapter<ActivitySession> {

  Context mContext;
  int mLayoutResourceId;
  /**
   * The constructor replaces this initial ArrayList with the caller's list, which must be mutable
   * because the update method clears it and adds to it.
   */
  List<ActivitySession> mStepsList = new ArrayList<>();
  DBHelper helper;

  public StepsTrackingSummaryListAdapter(Context mContext, int mLayoutResourceId,
                                         List<ActivitySession> stepsList) {
    super(mContext, mLayoutResourceId, stepsList);
    this.mContext = mContext;
    this.mStepsList = stepsList;
    this.mLayoutResourceId = mLayoutResourceId;
    this.helper = DBHelper.getInstance(mContext);
  }

  @Override
  public int getCount() {
    return mStepsList.size();
  }

  /**
   * Changes the existing list instead of replacing it, so ArrayAdapter's reference stays valid;
   * passing this same list object in would clear it before addAll, leaving it empty.
   */
  public void updateStepsTrackingSummaryList(List<ActivitySession> list) {
    mStepsList.clear();
    mStepsList.addAll(list);
    this.notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View row = convertView;
    StepsTrackingSummaryItemHolder holder = null;
    if (row == null) {
      holder = new StepsTrackingSummaryItemHolder();
      // The context must be an Activity for this cast; other contexts throw ClassCastException.
      LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
      row = inflater.inflate(mLayoutResourceId, parent, false);

      holder.tvTrackedStepsItemTime = (TextView) row.findViewById(
          R.id.tvTrackedStepsItemTime);
      holder.tvTrackedStepsItemValue = (TextView) row.findViewById(
          R.id.tvTrackedStepsItemValue);
      holder.tvTrackedStepsItemType = (TextView) row.findViewById(
          R.id.tvTrackedStepsItemType);

      row.setTag(holder);
    } else {
      holder = (StepsTrackingSummaryItemHolder) row.getTag();
    }

    ActivitySession session = mStepsList.get(position);
    // Formats the start time given as epoch milliseconds; DateFormat.format accepts a Number and
    // reads it as milliseconds.
    String s = HabitsConstants.timeFormatter.format(
            Long.valueOf(session.getStartTime().getTime()));
    holder.tvTrackedStepsItemTime.setText(s);
    // mode 0 activities show their description instead of a step count
    if (session.getType().getPhysicalActivityMode() == 0) {
        holder.tvTrackedStepsItemValue.setText(String.format(
                getContext().getResources().getString(
                        R.string.activity_summary_list_display_format),
                session.getDescription()));
    }
    else{
        // For modes other than 0, the step count is turned into text and put into the same format
        // string the description uses.
        holder.tvTrackedStepsItemValue.setText(String.format(
                getContext().getResources().getString(
                        R.string.activity_summary_list_display_format),
                String.valueOf(session.getSteps())));
    }
    holder.tvTrackedStepsItemType.setText(session.getType().getPhysicalActivityName());

    return row;
  }

  @Override
  public boolean isEnabled(int position) {
    // Returning false for every position makes the rows non-clickable and non-selectable, so the
    // list is display-only.
    return false;
  }

  static class StepsTrackingSummaryItemHolder {

    TextView tvTrackedStepsItemTime;
    TextView tvTrackedStepsItemValue;
    TextView tvTrackedStepsItemType;
  }
}
