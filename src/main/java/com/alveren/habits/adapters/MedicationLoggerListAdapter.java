/*
 * Binds each MedicationListAdapterInput, a group of today's doses of one medication, into a list
 * row that shows the name, the dosage and up to three tick boxes for dose times. getView reuses
 * rows through a holder kept in the view tag, clears every field, then shows one box per timing.
 * With four or more timings, the third box is replaced by a button that opens
 * showAllTimingsDialog, which lists all timings in a grid through
 * MedicationLoggerRecyclerViewAdapter. Ticking a box saves that dose's status with
 * MedicationToday.updateMedicationStatus and sends an analytics event through updateAnalytics.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.MedicationListAdapterInput;
import com.alveren.habits.models.MedicationToday;
import com.alveren.habits.view.CustomCheckbox;

import java.util.List;

public class MedicationLoggerListAdapter extends ArrayAdapter<MedicationListAdapterInput> {
    private static final String TAG = MedicationLoggerListAdapter.class.getSimpleName();
    /**
     * The same list object given to the ArrayAdapter superclass, so a position in getView indexes
     * the same item the adapter itself counts.
     */
    private List<MedicationListAdapterInput> reminderList;
    /**
     * Used to read each dose's taken state and to inflate the timings dialog.
     */
    private Activity mActivity;

    public MedicationLoggerListAdapter(Activity activity, int layoutResourceId, List<MedicationListAdapterInput> data) {
        super(activity, layoutResourceId, data);
        this.reminderList = data;
        this.mActivity = activity;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MedicationReminderListItemHolder holder = null;
        if (row == null) {
            // The cast holds because the context handed to the superclass is the Activity from the
            // constructor.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            row = inflater.inflate(R.layout.medication_logger_entry, parent, false);

            holder = new MedicationReminderListItemHolder();
            holder.tvMedicationName = (TextView) row.findViewById(R.id.tvMedicationName);
            holder.tvDosage = (TextView) row.findViewById(R.id.tvDosage);
            holder.btnMore = (Button) row.findViewById(R.id.btnMore);
            holder.checkBox1 = (CustomCheckbox) row.findViewById(R.id.checkbox1);
            holder.checkBox2 = (CustomCheckbox) row.findViewById(R.id.checkbox2);
            holder.checkBox3 = (CustomCheckbox) row.findViewById(R.id.checkbox3);

            // Caching the holder in the tag lets a reused row skip the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (MedicationReminderListItemHolder) row.getTag();
        }

        // Declared final so the click and checked listeners created below can capture this row's
        // data.
        final MedicationListAdapterInput adapterInput = reminderList.get(position);

        // A reused convertView still shows the previous row's text and boxes, so everything is
        // blanked and hidden before this row's data is applied; without this, a row with fewer
        // timings would show stale boxes.
        holder.tvMedicationName.setText("");
        holder.tvDosage.setText("");
        holder.checkBox1.setVisibility(View.GONE);
        holder.checkBox2.setVisibility(View.GONE);
        holder.checkBox3.setVisibility(View.GONE);
        holder.btnMore.setVisibility(View.GONE);

        // Name and dosage come from the first dose, e.g. a dosage value of 500 and a unit whose
        // display text is "mg" give "500 mg".
        if (adapterInput.getMedicationTodayList() != null) {
            MedicationToday medicationToday = adapterInput.getMedicationTodayList().get(0);
            holder.tvMedicationName.setText(medicationToday.getMedicationName());
            holder.tvDosage.setText(medicationToday.getDosageValue() + " " + medicationToday.getDosageUnitType().getDisplayText());

            holder.checkBox1.setVisibility(View.GONE);
            holder.checkBox2.setVisibility(View.GONE);
            holder.checkBox3.setVisibility(View.GONE);
            holder.btnMore.setVisibility(View.GONE);

            // The nested checks reveal boxes by count: size 1 shows box 1, size 2 shows boxes 1
            // and 2, size 3 shows all three, and size 4 or more shows boxes 1 and 2 plus the
            // button.
            int size = adapterInput.getMedicationTodayList().size();
            if (size >= 1) {
                holder.checkBox1.setVisibility(View.VISIBLE);
                // Each box is labelled with its dose time, formatted by the shared
                // HabitsConstants.timeFormatter, and is ticked when that dose is recorded as
                // taken.
                holder.checkBox1.setText(HabitsConstants.timeFormatter.format(adapterInput.getMedicationTodayList().get(0).getTime()));
                holder.checkBox1.setChecked(adapterInput.getMedicationTodayList().get(0).isMedicationTaken(mActivity), false);

                if (size >= 2) {
                    holder.checkBox2.setVisibility(View.VISIBLE);
                    holder.checkBox2.setText(HabitsConstants.timeFormatter.format(adapterInput.getMedicationTodayList().get(1).getTime()));
                    holder.checkBox2.setChecked(adapterInput.getMedicationTodayList().get(1).isMedicationTaken(mActivity), false);

                    if (size >= 3) {
                        holder.checkBox3.setVisibility(View.VISIBLE);
                        holder.checkBox3.setText(HabitsConstants.timeFormatter.format(adapterInput.getMedicationTodayList().get(2).getTime()));
                        holder.checkBox3.setChecked(adapterInput.getMedicationTodayList().get(2).isMedicationTaken(mActivity), false);

                        // With four or more timings the third slot gives way to a button that lists them all
                        if (size >= 4) {
                            holder.checkBox3.setVisibility(View.GONE);

                            // The button counts every timing not shown in the first two boxes,
                            // e.g. 5 timings give "+3" above "More".
                            int moreSize = adapterInput.getMedicationTodayList().size() - 2;
                            holder.btnMore.setText("+" + moreSize + "\nMore");
                            holder.btnMore.setVisibility(View.VISIBLE);
                            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The position is passed so the dialog can read the full
                                    // timing list for this row from reminderList.
                                    showAllTimingsDialog(adapterInput, position);
                                }
                            });
                        }
                    }
                }
            }


        }

        // Listeners are set again on every bind so they capture this row's adapterInput. The size
        // check makes sure the dose index exists before it is used.
        holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (adapterInput.getMedicationTodayList().size() >= 1) {
                    MedicationToday.updateMedicationStatus(checked, adapterInput.getMedicationTodayList().get(0), getContext());
                    updateAnalytics(checked, adapterInput.getMedicationTodayList().get(0).getMedicationName());
                }
            }
        });

        holder.checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (adapterInput.getMedicationTodayList().size() >= 2) {
                    MedicationToday.updateMedicationStatus(checked, adapterInput.getMedicationTodayList().get(1), getContext());
                    updateAnalytics(checked, adapterInput.getMedicationTodayList().get(1).getMedicationName());
                }

            }
        });

        holder.checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (adapterInput.getMedicationTodayList().size() >= 3) {
                    MedicationToday.updateMedicationStatus(checked, adapterInput.getMedicationTodayList().get(2), getContext());
                    updateAnalytics(checked, adapterInput.getMedicationTodayList().get(2).getMedicationName());
                }
            }
        });

        return row;
    }

    /**
     * Opens a dialog with the medication's name as its title and every timing for that row as a
     * tick box in a three-column grid. Changes made there are saved by
     * MedicationLoggerRecyclerViewAdapter, not by this list.
     */
    private void showAllTimingsDialog(MedicationListAdapterInput adapterInput, int position) {
        final Dialog dialog = new Dialog(getContext(), R.style.InfoDialog);
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.medication_logger_entry_dialog, null);
        dialog.setContentView(dialogView);
        TextView dialogText = (TextView) dialogView.findViewById(R.id.dialogText);

        ImageView close = (ImageView) dialogView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Three timings per grid row.
        GridLayoutManager llm = new GridLayoutManager(getContext(), 3);
        RecyclerView mRecyclerView = (RecyclerView) dialogView.findViewById(R.id.loggerRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(llm);

        MedicationLoggerRecyclerViewAdapter adapter = new MedicationLoggerRecyclerViewAdapter(this.getContext(), reminderList.get(position).getMedicationTodayList());
        mRecyclerView.setAdapter(adapter);
        dialogText.setText(adapterInput.getMedicationTodayList().get(0).getMedicationName());

        // The dialog closes on a touch outside it as well as through the close icon.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Sends a "Medication" event with the action logger_medication_taken or
     * logger_medication_not_taken, depending on the new box state. The medication name is the
     * label and the value is 1.
     */
    private void updateAnalytics(boolean checked, String medicationName) {
        if (checked) {
            Utils.trackGoogleAnalyticsEvent("Medication", "logger_medication_taken", medicationName, 1);
        } else {
            Utils.trackGoogleAnalyticsEvent("Medication", "logger_medication_not_taken", medicationName, 1);
        }
    }

    /**
     * Row views for one list entry, found once per inflated row and reused through the view tag.
     */
    private static class MedicationReminderListItemHolder {
        TextView tvMedicationName;
        TextView tvDosage;
        CustomCheckbox checkBox1;
        CustomCheckbox checkBox2;
        CustomCheckbox checkBox3;

        Button btnMore;

    }
}
