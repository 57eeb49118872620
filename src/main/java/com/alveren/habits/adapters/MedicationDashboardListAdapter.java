/*
 * Shows today's medication entries, each with the name and formatted time, the dosage with its
 * unit, and the instruction text. Entries whose time is earlier than the moment of binding get a
 * highlight background, and all others are transparent. Rows always use the medication dashboard
 * layout, whatever resource id was given to the constructor.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alveren.habits.AddMedicationReminderActivity;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;
import com.alveren.habits.models.MedicationToday;

import java.util.Date;
import java.util.List;

public class MedicationDashboardListAdapter extends ArrayAdapter<MedicationToday> {
    private Activity mActivity;
    private List<MedicationToday> reminderList;

    public MedicationDashboardListAdapter(Activity context, int resId, List<MedicationToday> medicationReminderList) {
        super(context, resId, medicationReminderList);

        reminderList = medicationReminderList;
        new Intent(getContext(), AddMedicationReminderActivity.class);
        mActivity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedicationReminderListItemHolder itemHolder;

        if (convertView == null) {
            // The cast holds because the constructor accepts only an Activity as context.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.medication_dasboard_list_item, parent, false);

            // create the view holder..
            itemHolder = new MedicationReminderListItemHolder();

            itemHolder.tvNameTime = (TextView) convertView.findViewById(R.id.tvNameTime);
            itemHolder.tvDosage = (TextView) convertView.findViewById(R.id.tvDosage);
            itemHolder.tvInstruction = (TextView) convertView.findViewById(R.id.tvInstruction);
            itemHolder.llView = (LinearLayout) convertView.findViewById(R.id.llView);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (MedicationReminderListItemHolder) convertView.getTag();
        }


        MedicationToday historyItem = reminderList.get(position);

        // The name is followed by the time in parentheses, formatted with
        // HabitsConstants.timeFormatter.
        itemHolder.tvNameTime.setText(historyItem.getMedicationName()+" ("+ HabitsConstants.timeFormatter.format(historyItem.getTime())+")");
        itemHolder.tvDosage.setText(historyItem.getDosageValue()+" "+historyItem.getDosageUnitType().getDisplayText());
        itemHolder.tvInstruction.setText(historyItem.getInstructionsType().getDisplayTypeText());

        // highlight medications whose time has already passed
        if(historyItem.getTime().before(new Date()))
        {
            itemHolder.llView.setBackgroundColor(mActivity.getResources().getColor(R.color.dairy_consumed));
        }
        else
        {
            itemHolder.llView.setBackgroundColor(Color.TRANSPARENT);
        }


        return convertView;
    }

    /**
     * The views are looked up once per inflated row and reused whenever the row is recycled.
     */
    static class MedicationReminderListItemHolder {
        TextView tvNameTime;
        TextView tvDosage;
        TextView tvInstruction;
        LinearLayout llView;
    }


}
