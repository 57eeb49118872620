/*
 * Shows a list of day names as checkable rows, and tapping a row toggles its check mark. The
 * checked state is held only by each row's CheckedTextView, not in the adapter's data.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.alveren.habits.R;

import java.util.List;

public class MedicalReminderDaysSelectionAdapter extends ArrayAdapter<String> {
    private Context mContext;
    List<String> daysList;

    public MedicalReminderDaysSelectionAdapter(Context context, int resId, List<String> list) {
        super(context, resId, list);

        mContext = context;
        daysList = list;
    }

    @Override
    public int getCount() {
        // The count comes from the same list that was passed to the superclass.
        return daysList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the view;
        MedicalReminderDaysSelectionItemHolder viewHolder = null;
        if (convertView == null) {
            // Always inflates the multi-choice survey item layout; the resId given to the
            // constructor is used only by the superclass.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = (View) inflater.inflate(R.layout.multi_choice_survey_section_list_item, parent, false);
            viewHolder = new MedicalReminderDaysSelectionItemHolder();

            // The day text goes into the survey layout's checked text view.
            viewHolder.ctvMedicalReminderDaysSelectionItemText = (CheckedTextView) convertView.findViewById(R.id.ctvMultiChoiceSurveySectionItemText);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MedicalReminderDaysSelectionItemHolder) convertView.getTag();
        }

        viewHolder.ctvMedicalReminderDaysSelectionItemText.setText(daysList.get(position));

        // Copied to a final variable so the anonymous click listener can capture this row's
        // holder.
        final MedicalReminderDaysSelectionItemHolder finalViewHolder = viewHolder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalViewHolder.ctvMedicalReminderDaysSelectionItemText.setChecked(
                        !finalViewHolder.ctvMedicalReminderDaysSelectionItemText.isChecked()
                );
            }
        });

        return convertView;
    }

    static class MedicalReminderDaysSelectionItemHolder {
        CheckedTextView ctvMedicalReminderDaysSelectionItemText;
    }
}
