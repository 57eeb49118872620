package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alveren.habits.HabitsConstants;
import com.alveren.habits.InsulinTrackingActivity;
import com.alveren.habits.R;

import java.util.Calendar;

/**
 * Radio-style list of meal types. Only the row at mSelectedPosition counts as chosen and shows its
 * time picker. mContext must be an InsulinTrackingActivity, since the row callbacks cast it.
 */
public class InsulinMealTypeAdapter extends ArrayAdapter<String> {
    String mObjects[];
    /**
     * Time the user picked for the selected row. When it is null or empty, the current time is
     * shown instead.
     */
    String mSelectedTime;
    int mSelectedPosition;
    Context mContext;
    int mLayoutResourceId;

 
    public InsulinMealTypeAdapter(Context context, int layoutResourceId, String[] data, int selectedRadioPosition) {
        super(context, layoutResourceId, data);
        this.mObjects = data;
        this.mLayoutResourceId = layoutResourceId;
        this.mContext = context;
        this.mSelectedPosition = selectedRadioPosition;
    }

    public int getCount() {
        return mObjects.length;
    }

    //Builds the row for the given position, reusing convertView when possible.

    public View getView(final int position, View convertView, ViewGroup parent) {

        //This is holder object which contain reference to the views of the row layout.
        InsulinMealTypeAdapter.InsulinItemHolder itemHolder = null;
        if (convertView == null) {

            //Inflate the row layout.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(mLayoutResourceId, parent, false);

            itemHolder = new InsulinMealTypeAdapter.InsulinItemHolder();
            itemHolder.tvMealyType = (RadioButton) convertView.findViewById(R.id.radio);
            itemHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            itemHolder.llInsulinTimePickerInputLayout = (LinearLayout) convertView.findViewById(R.id.llInsulinTimePickerInputLayout);

            convertView.setTag(itemHolder);
        } else {

            //Container view is already created, just retrieved it.
            itemHolder = (InsulinMealTypeAdapter.InsulinItemHolder) convertView.getTag();
        }

        String meal = this.mObjects[position];
        itemHolder.tvMealyType.setText(meal);

        //Get Current Time and set it on time picker textview
        Calendar calendar = Calendar.getInstance();
        // Every row starts with the current time. Only the selected row may replace it with
        // mSelectedTime below.
        itemHolder.tvTime.setText(HabitsConstants.timeFormatter.format(calendar.getTime()));

        //Show time picker for the selected position
        if (mSelectedPosition == position) {
            itemHolder.tvMealyType.setOnCheckedChangeListener(null);
            itemHolder.tvMealyType.setChecked(true);
            itemHolder.llInsulinTimePickerInputLayout.setVisibility(View.VISIBLE);

            //Set last selected time on time picker
            if (mSelectedTime != null && !mSelectedTime.isEmpty()) {
                itemHolder.tvTime.setText(mSelectedTime);
            }
        } else {
            // A recycled row may still be checked from its earlier position, so unselected rows
            // are unchecked explicitly.
            itemHolder.tvMealyType.setChecked(false);
            itemHolder.llInsulinTimePickerInputLayout.setVisibility(View.GONE);
        }

        itemHolder.tvMealyType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a check acts. The setChecked(false) above can reach the old listener of a
                // recycled row, and that call is ignored here.
                if (b) {
                    mSelectedPosition = position;
                    mSelectedTime = null;    //Reset selected time if radio button is changed
                    ((InsulinTrackingActivity)mContext).validateUserInput();
                    // Redraw so the previously selected row unchecks and hides its picker.
                    notifyDataSetChanged();
                }
            }
        });

        //Show time picker dialog if user clicks on time picker layout
        itemHolder.llInsulinTimePickerInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InsulinTrackingActivity)mContext).showTimePickerDialog();
            }
        });

        return convertView;
    }

    //This class is used to define these views to be presented in each row of the listview.
    static class InsulinItemHolder {
        LinearLayout llInsulinTimePickerInputLayout;
        RadioButton tvMealyType;
        TextView tvTime;
    }

    public String getmSelectedTime() {
        return mSelectedTime;
    }

    /**
     * The setters only store the value. The caller must call notifyDataSetChanged for rows to show
     * it.
     */
    public void setmSelectedTime(String mSelectedTime) {
        this.mSelectedTime = mSelectedTime;
    }

    public int getmSelectedPosition() {
        return mSelectedPosition;
    }

    public void setmSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
    }
}
