/*
 * Shows all of one medication's timings for today as a grid of tick boxes inside the dialog opened
 * from MedicationLoggerListAdapter. Each bound box shows the formatted dose time and whether the
 * dose was taken. Toggling a box saves the status through MedicationToday.updateMedicationStatus
 * and sends the same taken or not-taken analytics events as the list rows.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.MedicationToday;

import java.util.List;

class MedicationLoggerRecyclerViewAdapter extends RecyclerView.Adapter<MedicationLoggerRecyclerViewAdapter.MedicationLoggerRecyclerViewHolder> {

    /**
     * The dose list as given by the caller; getItemCount follows its size.
     */
    private List<MedicationToday> itemList;
    private Context context;

    MedicationLoggerRecyclerViewAdapter(Context context, List<MedicationToday> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public MedicationLoggerRecyclerViewAdapter.MedicationLoggerRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.medication_logger_unit, null);
        return new MedicationLoggerRecyclerViewAdapter.MedicationLoggerRecyclerViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(MedicationLoggerRecyclerViewHolder holder, final int position) {
        holder.checkBox.setText(HabitsConstants.timeFormatter.format(itemList.get(position).getTime()));
        // The old listener is removed before the saved state is restored, so that setChecked on a
        // reused holder does not fire the previous binding's listener and rewrite that dose's
        // status.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(itemList.get(position).isMedicationTaken(context));

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {

                // Null entries are skipped, so no status is saved and no event is sent for them.
                if (MedicationLoggerRecyclerViewAdapter.this.itemList.get(position) != null) {
                    MedicationToday.updateMedicationStatus(checked, MedicationLoggerRecyclerViewAdapter.this.itemList.get(position), context);

                    if (checked) {
                        Utils.trackGoogleAnalyticsEvent("Medication", "logger_medication_taken", itemList.get(position).getMedicationName(), 1);
                    } else {
                        Utils.trackGoogleAnalyticsEvent("Medication", "logger_medication_not_taken", itemList.get(position).getMedicationName(), 1);
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    /**
     * Holds the single tick box of one grid cell, found once when the cell is created.
     */
    class MedicationLoggerRecyclerViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;

        MedicationLoggerRecyclerViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
