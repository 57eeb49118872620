/*
 * Shows the medication doses due on one chosen day, sorted into morning, afternoon and evening
 * cards, and lets the user tick a whole card as taken. The day starts as today and is changed
 * through a date picker in the host activity's toolbar. The picker calls setUpViewOnDatePicker,
 * and onActivityResult calls refreshLogger. Both reload medicationReminders for selectedDate and
 * rebuild every card through setupMedicationLoggerView. Each card's "mark all" checkbox writes the
 * status of every dose in that card, logs an analytics event per dose and redraws the card's list.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.github.browep.customfonts.view.FontableButton;
import com.alveren.habits.AddMedicationReminderActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.adapters.MedicationLoggerListAdapter;
import com.alveren.habits.models.MedicationListAdapterInput;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.MedicationToday;
import com.alveren.habits.view.CustomCheckbox;
import com.alveren.habits.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicationLoggerFragment extends CustomFragment implements View.OnClickListener {
    public static final String TAG = MedicationLoggerFragment.class.getSimpleName();
    /**
     * Each adapter stays null until setupMedicationLoggerView finds at least one reminder.
     * setUpViewOnDatePicker checks the afternoon adapter for this.
     */
    private MedicationLoggerListAdapter medicationLoggerMorningListAdapter, medicationLoggerAfternoonListAdapter, medicationLoggerEveningListAdapter;
    private FontableButton btnAddMedicationReminder;
    private Context mContext;
    private TextView tvMedicationLoggerTrackingDatePicker;
    /**
     * The day whose doses are shown. setupMedicationLoggerView moves its time of day, so only its
     * date part can be relied on.
     */
    private Calendar selectedDate;
    private List<MedicationToday> medicationReminders;
    private int flag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        mContext = getActivity();
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.medication_logger_item_layout, container, false);

        selectedDate = Calendar.getInstance();

        // The date label belongs to the host activity's layout, not to this fragment's view, so
        // the activity must already have inflated it.
        tvMedicationLoggerTrackingDatePicker = (TextView) getActivity().findViewById(R.id.tvTrackingDatePicker);
        medicationReminders = MedicationReminder.getAllMedicationsForSelectedDate(mContext, selectedDate);
        setupMedicationLoggerView(rootView);
        tvMedicationLoggerTrackingDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 1;
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int date = c.get(Calendar.DATE);

                // The picker opens on today's date, not on the day shown now.
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.DialogThemeBugFix, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYears, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        // The month is zero-based, as DatePicker reports it. The hour and minute
                        // stay at the current clock time, because only the date fields are set.
                        c.set(year, monthOfYears, dayOfMonth);
                        setUpViewOnDatePicker(c, rootView);
                    }
                }, year, month, date);
                // Days after today cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
        return rootView;
    }


    /**
     * Reloads for the selected day and rebuilds into getView(), so it only works once the view
     * exists.
     */
    public void refreshLogger() {
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        medicationReminders = MedicationReminder.getAllMedicationsForSelectedDate(mContext, selectedDate);
        setupMedicationLoggerView(getView());
    }

    /**
     * Rebuilds all three cards from medicationReminders. With no reminders it only shows the add
     * prompt and returns, leaving the adapters and checkboxes as they were.
     */
    private void setupMedicationLoggerView(final View rootView) {
        final CardView morningCard = (CardView) rootView.findViewById(R.id.morningCard);
        final CardView afternoonCard = (CardView) rootView.findViewById(R.id.afternoonCard);
        final CardView eveningCard = (CardView) rootView.findViewById(R.id.eveningCard);
        ArrayList<MedicationListAdapterInput> mMorningMedicationFinalList = new ArrayList<>();
        ArrayList<MedicationListAdapterInput> mAfternoonMedicationFinalList = new ArrayList<>();
        ArrayList<MedicationListAdapterInput> mEveningMedicationFinalList = new ArrayList<>();
        if (medicationReminders.size() == 0) {
            btnAddMedicationReminder = (FontableButton) rootView.findViewById(R.id.btnAddMedicationReminder);
            btnAddMedicationReminder.setOnClickListener(this);
            rootView.findViewById(R.id.llMedicationReminderAdd).setVisibility(View.VISIBLE);
            morningCard.setVisibility(View.GONE);
            afternoonCard.setVisibility(View.GONE);
            eveningCard.setVisibility(View.GONE);
            rootView.findViewById(R.id.llMedicationReminderAdd).setOnClickListener(this);
            return;
        }
        rootView.findViewById(R.id.llMedicationReminderAdd).setVisibility(View.GONE);
        morningCard.setVisibility(View.VISIBLE);
        afternoonCard.setVisibility(View.VISIBLE);
        eveningCard.setVisibility(View.VISIBLE);
        // One map per time slot. Each map is keyed by the reminder's unique id, so several times
        // for one medication become one row with a list of times.
        Map<String, List<MedicationToday>> time_below12 = new HashMap<>();
        Map<String, List<MedicationToday>> time_afternoon = new HashMap<>();
        Map<String, List<MedicationToday>> time_evening = new HashMap<>();

        final List<MedicationToday> mMorningList = new ArrayList<>();
        final List<MedicationToday> mAfternoonList = new ArrayList<>();
        final List<MedicationToday> mEveningList = new ArrayList<>();

        for (MedicationToday medReminderToday : medicationReminders) {
            // Move the reminder time onto the selected date
            Calendar c = selectedDate;
            // c is the same object as selectedDate, not a copy, so every pass also sets
            // selectedDate's hour and minute. getTime still gives a new Date for each reminder.
            c.set(Calendar.HOUR_OF_DAY, medReminderToday.getTime().getHours());
            c.set(Calendar.MINUTE, medReminderToday.getTime().getMinutes());
            c.set(Calendar.SECOND, 0);
            medReminderToday.setTime(c.getTime());


            String medicationReminderUniqueId = medReminderToday.getUniqueId().toString();

            int currentHours = medReminderToday.getTime().getHours();

            // The hour sets the slot. 4 through 12 is morning, so 12:45 counts as morning. 13
            // through 18 is afternoon. Everything else is evening, including 0 through 3: a 02:30
            // dose lands in the evening card.
            if (currentHours >= 4 && currentHours <= 12) {
                if (!time_below12.containsKey(medicationReminderUniqueId)) {
                    time_below12.put(medicationReminderUniqueId, new ArrayList<MedicationToday>());
                }
                time_below12.get(medicationReminderUniqueId).add(medReminderToday);
                mMorningList.add(medReminderToday);
            } else if (currentHours > 12 && currentHours <= 18) {
                if (!time_afternoon.containsKey(medicationReminderUniqueId)) {
                    time_afternoon.put(medicationReminderUniqueId, new ArrayList<MedicationToday>());
                }
                time_afternoon.get(medicationReminderUniqueId).add(medReminderToday);
                mAfternoonList.add(medReminderToday);
            } else {
                if (!time_evening.containsKey(medicationReminderUniqueId)) {
                    time_evening.put(medicationReminderUniqueId, new ArrayList<MedicationToday>());
                }
                time_evening.get(medicationReminderUniqueId).add(medReminderToday);
                mEveningList.add(medReminderToday);
            }
        }
        // Turns each id group into one adapter row. HashMap order is unspecified, so rows may not
        // come out in time order.
        for (Map.Entry<String, List<MedicationToday>> medicationEntry : time_below12.entrySet()) {
            List<MedicationToday> medicationTimesList = medicationEntry.getValue();
            MedicationListAdapterInput medicationAdapterInput = new MedicationListAdapterInput(medicationTimesList, medicationEntry.getKey());
            mMorningMedicationFinalList.add(medicationAdapterInput);
        }
        for (Map.Entry<String, List<MedicationToday>> medicationEntry : time_afternoon.entrySet()) {
            List<MedicationToday> medicationTimesList = medicationEntry.getValue();
            MedicationListAdapterInput medicationAdapterInput = new MedicationListAdapterInput(medicationTimesList, medicationEntry.getKey());
            mAfternoonMedicationFinalList.add(medicationAdapterInput);
        }
        for (Map.Entry<String, List<MedicationToday>> medicationEntry : time_evening.entrySet()) {
            List<MedicationToday> medicationTimesList = medicationEntry.getValue();
            MedicationListAdapterInput medicationAdapterInput = new MedicationListAdapterInput(medicationTimesList, medicationEntry.getKey());
            mEveningMedicationFinalList.add(medicationAdapterInput);
        }

        morningCard.setVisibility(View.VISIBLE);
        afternoonCard.setVisibility(View.VISIBLE);
        eveningCard.setVisibility(View.VISIBLE);
        // A slot with no doses hides its card, overriding the VISIBLE set just above.
        if (mMorningMedicationFinalList.size() == 0) morningCard.setVisibility(View.GONE);
        if (mAfternoonMedicationFinalList.size() == 0) afternoonCard.setVisibility(View.GONE);
        if (mEveningMedicationFinalList.size() == 0) eveningCard.setVisibility(View.GONE);

        CustomCheckbox mMorningMark = (CustomCheckbox) rootView.findViewById(R.id.morningMarkAll);
        CustomCheckbox mAfternoonMark = (CustomCheckbox) rootView.findViewById(R.id.afternoonMarkAll);
        CustomCheckbox mEveningMark = (CustomCheckbox) rootView.findViewById(R.id.eveningMarkAll);
        ExpandableHeightListView lvMorningMedicationList = (ExpandableHeightListView) rootView.findViewById(R.id.lvMorningMedicationList);
        ExpandableHeightListView lvAfternoonMedicationList = (ExpandableHeightListView) rootView.findViewById(R.id.lvAfternoonMedicationList);
        ExpandableHeightListView lvEveningMedicationList = (ExpandableHeightListView) rootView.findViewById(R.id.lvEveningMedicationList);

        lvMorningMedicationList.setExpanded(true);
        lvAfternoonMedicationList.setExpanded(true);
        lvEveningMedicationList.setExpanded(true);

        medicationLoggerMorningListAdapter = new MedicationLoggerListAdapter(getActivity(), 0, mMorningMedicationFinalList);
        lvMorningMedicationList.setAdapter(medicationLoggerMorningListAdapter);
        medicationLoggerAfternoonListAdapter = new MedicationLoggerListAdapter(getActivity(), 0, mAfternoonMedicationFinalList);
        lvAfternoonMedicationList.setAdapter(medicationLoggerAfternoonListAdapter);
        medicationLoggerEveningListAdapter = new MedicationLoggerListAdapter(getActivity(), 0, mEveningMedicationFinalList);
        lvEveningMedicationList.setAdapter(medicationLoggerEveningListAdapter);


        // Resets each box before its listener is attached below, so these calls cannot trigger the
        // status updates.
        mMorningMark.setChecked(false, false);
        mAfternoonMark.setChecked(false, false);
        mEveningMark.setChecked(false, false);

        // The box ends up checked only if every dose in the slot is taken. It stops at the first
        // untaken one. For taken, taken, not taken it goes true, true, then false and stops. An
        // empty slot stays unchecked.
        for (MedicationToday m : mMorningList) {
            if (!m.isMedicationTaken(mContext)) {

                mMorningMark.setChecked(false, false);
                break;
            } else mMorningMark.setChecked(true, false);
        }
        for (MedicationToday m : mAfternoonList) {
            if (!m.isMedicationTaken(mContext)) {
                mAfternoonMark.setChecked(false, false);
                break;
            } else mAfternoonMark.setChecked(true, false);
        }
        for (MedicationToday m : mEveningList) {
            if (!m.isMedicationTaken(mContext)) {
                mEveningMark.setChecked(false, false);
                break;
            } else mEveningMark.setChecked(true, false);
        }


        // A listener is attached on every rebuild and captures that rebuild's lists and adapter.
        // Toggling applies the new state to every dose in the slot.
        mMorningMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (MedicationToday m : mMorningList) {
                    if (isChecked) {
                        MedicationToday.updateMedicationStatus(isChecked, m, getContext());
                    }
                    MedicationToday.updateMedicationStatus(isChecked, m, getContext());

                }
                updateAnalytics(isChecked, mMorningList);
                // Redraws the rows so the per-dose check marks match the new statuses.
                medicationLoggerMorningListAdapter.notifyDataSetChanged();
            }
        });
        mAfternoonMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (MedicationToday m : mAfternoonList) {
                    if (isChecked) {
                        MedicationToday.updateMedicationStatus(isChecked, m, getContext());
                    }
                    MedicationToday.updateMedicationStatus(isChecked, m, getContext());


                }
                updateAnalytics(isChecked, mAfternoonList);
                medicationLoggerAfternoonListAdapter.notifyDataSetChanged();

            }
        });
        mEveningMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (MedicationToday m : mEveningList) {
                    if (isChecked) {
                        MedicationToday.updateMedicationStatus(isChecked, m, getContext());
                    }
                    MedicationToday.updateMedicationStatus(isChecked, m, getContext());

                }
                updateAnalytics(isChecked, mEveningList);
                medicationLoggerEveningListAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * If no cards have ever been built (the adapters are still null), first builds them for the
     * old day into getView(). Only then does it apply the new day.
     */
    private void setUpViewOnDatePicker(Calendar c, ViewGroup rootView) {
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        if (medicationLoggerAfternoonListAdapter == null) {
            medicationReminders = MedicationReminder.getAllMedicationsForSelectedDate(mContext, selectedDate);
            setupMedicationLoggerView(getView());
        }

        String date = Utils.dateFormat.format(c.getTime());
        tvMedicationLoggerTrackingDatePicker.setText(date);
        // Kept as a clone so that later time changes made through selectedDate do not alter c.
        selectedDate = (Calendar) c.clone();
        setMedicationLoggerValues(c, rootView);
    }


    private void setMedicationLoggerValues(Calendar c, ViewGroup rootView) {
        // Refills the existing list object in place rather than replacing the reference.
        medicationReminders.clear();
        medicationReminders.addAll(MedicationReminder.getAllMedicationsForSelectedDate(mContext, selectedDate));
        setupMedicationLoggerView(rootView);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAddMedicationReminder || id == R.id.llMedicationReminderAdd) {
            Intent intent = new Intent(mContext, AddMedicationReminderActivity.class);
            intent.putExtra("isEditScreen", false);
            startActivityForResult(intent, 58);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 54: edit reminder, 58: add reminder
        if (requestCode == 54 || requestCode == 58) {
            if (resultCode == Activity.RESULT_OK) {
                // Reloads the logger after an add or edit so new or changed doses appear.
                refreshLogger();
            }
        }
    }

    /**
     * Sends one event per dose in the slot, named taken or not taken by the new checkbox state,
     * each with value 1.
     */
    private void updateAnalytics(boolean isChecked, List<MedicationToday> todaysMedications) {
        if (isChecked) {
            for (MedicationToday med : todaysMedications) {
                Utils.trackGoogleAnalyticsEvent("Medication", "logger_medication_taken", med.getMedicationName(), 1);
            }
        } else {
            for (MedicationToday med : todaysMedications) {
                Utils.trackGoogleAnalyticsEvent("Medication", "logger_medication_not_taken", med.getMedicationName(), 1);
            }
        }

    }
}
