/*
 * Feeds a spinner of weeks. The closed view shows a week title with the completion percentage for
 * the current week, and each drop-down row shows the title, description and a status icon. Rows
 * come from the WeekItem list given at construction. Inflated views are reused through holders
 * stored as view tags, so findViewById runs only once per new view. The drop-down reads the
 * upgrade flag and region from the "Habits" shared preferences on every call, so changes there
 * appear on the next redraw. setmCurrentWeek changes which week's progress is reported and
 * refreshes the views.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.alveren.habits.R;
import com.alveren.habits.models.WeekItem;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.virtualcoach.VirtualCoachController;

import java.util.List;

public class WeekSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Backing list, held by reference as passed in; count, item and title lookups index straight
     * into it.
     */
    private List<WeekItem> mValues;
    private Context mContext;
    private int mLayoutResourceId;
    /**
     * Week whose completion percentage the closed view reports; set at construction and by
     * setmCurrentWeek.
     */
    private int mCurrentWeek;
    private SharedPreferences mPreferences;

    public WeekSpinnerAdapter( Context c, int resource, List<WeekItem> items, int currentWeek) {

        mValues=items;
        mContext=c;
        mLayoutResourceId=resource;
        mCurrentWeek=currentWeek;

        mPreferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Object getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only keeps meaning while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        WeekHolder mHolder;

        // A view is inflated only when no recycled one is offered; the cast requires the context
        // to be an Activity, otherwise it throws ClassCastException.
        if(rowView == null){
            LayoutInflater mInflater = ((Activity) mContext).getLayoutInflater();
            rowView = mInflater.inflate(mLayoutResourceId, parent, false);
            mHolder= new WeekHolder();
            mHolder.tvWeekTitle=(TextView)rowView.findViewById(R.id.tvWeekTitle);
            mHolder.tvWeekPercentage=(TextView)rowView.findViewById(R.id.tvWeekPercentage);
            rowView.setTag(mHolder);
        }else{
            mHolder=(WeekHolder) rowView.getTag();
        }

        mHolder.tvWeekTitle.setText(mValues.get(position).getTitle());
        // Progress is looked up for mCurrentWeek, not for the row at position, so every
        // closed-view row shows the same figure; a new controller is built on each call.
        int progress = new VirtualCoachController(mContext).getLauncherMessagesCompletionPercent(mContext,mCurrentWeek, VirtualCoachController.Language.ENGLISH);

        mHolder.tvWeekPercentage.setText(progress+"% Completed");
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        WeekItemHolder mHolder;

        // Both settings are read fresh for each row; missing values default to not upgraded and
        // the US region id.
        boolean upgraded_user = mPreferences.getBoolean("is_user_upgraded", false);
        String regionId = mPreferences.getString("region_id", Region.US.getRegionId());

        if(rowView == null){
            LayoutInflater mInflater = ((Activity) mContext).getLayoutInflater();
            rowView = mInflater.inflate(R.layout.week_spinner_item, parent, false);

            mHolder= new WeekItemHolder();
            mHolder.tvWeekTitle=(TextView)rowView.findViewById(R.id.tvWeekTitle);
            mHolder.tvWeekDescription=(TextView)rowView.findViewById(R.id.tvWeekDescription);
            mHolder.ivWeekStatus=(ImageView)rowView.findViewById(R.id.ivWeekStatus);
            rowView.setTag(mHolder);

        }else{
            mHolder=(WeekItemHolder) rowView.getTag();
        }

        mHolder.tvWeekTitle.setText(mValues.get(position).getTitle());
        mHolder.tvWeekDescription.setText(mValues.get(position).getDescription());

        // Weeks after the fourth stay locked for non-upgraded users in the IND_ENG region
        if(position > 3 && regionId.equals ("IND_ENG")
                && (mValues.get(position).getStatus() == 1 || mValues.get(position).getStatus() == 2 )
                && !upgraded_user) {
            // Example: position 4, the fifth week, with status 2 for a non-upgraded IND_ENG user
            // gets the lock icon and light text, even though status 2 alone would show
            // weekselector_2; positions 0 to 3 never take this branch.
            mHolder.ivWeekStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.lock));
            mHolder.tvWeekTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_light));
            mHolder.tvWeekDescription.setTextColor(mContext.getResources().getColor(R.color.text_color_light));
        } else {
            // Outside the forced lock, status 1 and status 2 each get their own icon and text
            // colour, and any other status value falls through to the locked look.
            if(mValues.get(position).getStatus() == 1) {
                mHolder.ivWeekStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.weekselector_1));
                mHolder.tvWeekTitle.setTextColor(mContext.getResources().getColor(R.color.text_color));
                mHolder.tvWeekDescription.setTextColor(mContext.getResources().getColor(R.color.text_color));
            }else if(mValues.get(position).getStatus() == 2){
                mHolder.ivWeekStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.weekselector_2));
                mHolder.tvWeekTitle.setTextColor(mContext.getResources().getColor(R.color.black));
                mHolder.tvWeekDescription.setTextColor(mContext.getResources().getColor(R.color.black));
            } else {
                mHolder.ivWeekStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.lock));
                mHolder.tvWeekTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_light));
                mHolder.tvWeekDescription.setTextColor(mContext.getResources().getColor(R.color.text_color_light));
            }
        }

        return rowView;
    }

    /**
     * notifyDataSetChanged makes the spinner redraw, so the closed view picks up the new week's
     * percentage.
     */
    public void setmCurrentWeek(int mCurrentWeek) {
        this.mCurrentWeek = mCurrentWeek;
        notifyDataSetChanged();
    }

    /**
     * Caches the closed view's two text views and is stored as that row's tag.
     */
    static class WeekHolder
    {
        TextView tvWeekTitle,tvWeekPercentage;
    }

    /**
     * Kept separate from WeekHolder because the drop-down always inflates week_spinner_item rather
     * than the layout passed to the constructor.
     */
    static class WeekItemHolder
    {
        TextView tvWeekTitle,tvWeekDescription;
        ImageView ivWeekStatus;

    }
}
