/*
 * Shows the user's saved medication reminders in a list and lets them open the add-reminder
 * screen. onCreateView inflates the layout, wires both add controls to onClick and fills the list
 * through setupMedicationReminderListData. When the add or edit screen returns RESULT_OK,
 * onActivityResult reloads the list, queues the alarm-scheduling work again and passes RESULT_OK
 * on to the host activity.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.browep.customfonts.view.FontableButton;
import com.alveren.habits.AddMedicationReminderActivity;
import com.alveren.habits.BaseTrackingActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.adapters.MedicationReminderListAdapter;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.service.MedicationReminderSetAlarmService;

import java.util.List;

public class MedicationListFragment extends CustomFragment implements View.OnClickListener {
    private FontableButton btnAddMedicationReminder;
    private ListView lvExistingRemindersList;
    /**
     * Set to the host activity in onCreateView, so it is null until the view has been created.
     */
    private Context mContext;

    @Override
    public void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("medication_list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_medication_lists, container, false);
        mContext = getActivity();
        LinearLayout llMedicationReminderAdd = (LinearLayout) rootView.findViewById(R.id.llMedicationReminderAdd);
        lvExistingRemindersList = (ListView) rootView.findViewById(R.id.lvExistingRemindersList);
        // The empty-state text replaces the list whenever the adapter has no rows.
        lvExistingRemindersList.setEmptyView(rootView.findViewById(R.id.tvExistingRemindersListEmptyView));
        llMedicationReminderAdd.setOnClickListener(this);
        btnAddMedicationReminder = (FontableButton) rootView.findViewById(R.id.btnAddMedicationReminder);
        btnAddMedicationReminder.setOnClickListener(this);
        setupMedicationReminderListData();
        BaseTrackingActivity.trackScreenView(getActivity().getIntent(), "medication_tracker", "open_medication_activity");
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Consumes the Home/Up press without doing anything, so the superclass never sees
                // it.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button and its surrounding row both open the same screen, so a tap anywhere on the
        // row works.
        if (id == R.id.btnAddMedicationReminder || id == R.id.llMedicationReminderAdd) {
            Intent intent = new Intent(mContext, AddMedicationReminderActivity.class);
            intent.putExtra("isEditScreen", false);
            // Request code 58 marks an add; onActivityResult checks for it.
            startActivityForResult(intent, 58);
        }
    }

    /**
     * Builds a new adapter over a fresh query each time instead of updating the old one, so edits
     * made elsewhere show up after a reload.
     */
    public void setupMedicationReminderListData() {
        List<MedicationReminder> medicationReminders = MedicationReminder.getAllMedications(mContext);

        MedicationReminderListAdapter medicationReminderAdapter = new MedicationReminderListAdapter(getActivity(), 0, medicationReminders);
        lvExistingRemindersList.setAdapter(medicationReminderAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 54: edit reminder, 58: add reminder
        if (requestCode == 54 || requestCode == 58) {
            // A cancelled or failed add/edit leaves the list and the alarms as they were.
            if (resultCode == Activity.RESULT_OK) {

                setupMedicationReminderListData();
                Intent serviceIntent = new Intent(getActivity(), MedicationReminderSetAlarmService.class);
                // Alarms are queued again after any change, so added or edited times get
                // scheduled.
                MedicationReminderSetAlarmService.enqueueMedicationReminderWork(getActivity(), serviceIntent);
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
    }

}
