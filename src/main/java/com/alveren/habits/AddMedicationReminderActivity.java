/*
 * Collects a medication reminder from a form, checks it, stores it through MedicationReminder and
 * sends it to the server with the connected account's credentials. The form covers the name,
 * generated dose times, start date and duration, which days, dosage, meal instructions and
 * optional refill counts. onCreate wires the views, builds a pop-up of frequency and interval
 * choices and the save handler; in edit mode it then fills every control and field from the stored
 * reminder whose id came in the intent. Clicks on headers, radio buttons and labels all arrive in
 * one onClick, which opens number, date, day and dosage dialogs. Those dialogs write into the
 * activity's fields, and the save handler reads those fields rather than the controls.
 */
package com.alveren.habits;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alveren.habits.adapters.MedicalReminderDaysSelectionAdapter;
import com.alveren.habits.adapters.ReminderTimesListAdapter;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.enums.DosageUnitType;
import com.alveren.habits.models.enums.InstructionsType;
import com.alveren.habits.models.enums.ScheduleDaysType;
import com.alveren.habits.models.enums.SyncStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the click listener for every form control and pop-up item registered in setupViews and
 * setupReminderTimesPopupListItems, so each click is dispatched by view id in onClick.
 */
public class AddMedicationReminderActivity extends BaseTrackingActivity implements View.OnClickListener {

    /**
     * Selector values for setupReminderTimesList: 1 spreads N doses over a twelve-hour span, 2
     * steps through the day every N hours.
     */
    private static final int REMINDER_TYPE_FREQUENCY = 1;
    private static final int REMINDER_TYPE_INTERVALS = 2;

    // Layout
    private LinearLayout llRefillReminderDataInputLayout;
    /**
     * Shows the generated reminder times; on save its adapter's items, not any field, are the
     * source of the stored times.
     */
    private ListView lvReminderTimesList;
    /**
     * Save label in the toolbar; its click listener, set in onCreate, runs all validation and
     * persistence.
     */
    private TextView tvActionbarSave;
    private Toolbar toolbar;
    /**
     * Drop-down holding the frequency and interval choices; shown under the times label and
     * dismissed once a choice is made or the user touches outside it.
     */
    private PopupWindow popupWindow;
    private Context mContext;

    // inputs
    private CheckedTextView ctvRefillReminderSelect;
    private EditText etMedicationName;
    private RadioButton rbScheduleDurationContinuous, rbScheduleDurationNumOfDays, rbScheduleDaysEveryday, rbScheduleDaysSpecificDays, rbScheduleDaysInterval;
    private RadioButton rbFoodInstructionBeforeFood, rbFoodInstructionWithFood, rbFoodInstructionAfterFood, rbFoodInstructionNoInstructions;
    private TextView tvMedicationReminderTimeFrequencyOnce, tvMedicationReminderTimeFrequencyTwice, tvMedicationReminderTimeFrequency3Times, tvMedicationReminderTimeFrequency4Times,
            tvMedicationReminderTimeFrequency5Times, tvMedicationReminderTimeFrequency6Times, tvMedicationReminderTimeFrequency7Times, tvMedicationReminderTimeFrequency8Times,
            tvMedicationReminderTimeFrequency9Times, tvMedicationReminderTimeFrequency10Times, tvMedicationReminderTimeFrequency11Times, tvMedicationReminderTimeFrequency12Times;
    private TextView tvMedicationReminderTimeIntervalEveryHour, tvMedicationReminderTimeIntervalEvery2Hours, tvMedicationReminderTimeIntervalEvery3Hours, tvMedicationReminderTimeIntervalEvery4Hours,
            tvMedicationReminderTimeIntervalEvery6Hours, tvMedicationReminderTimeIntervalEvery8Hours, tvMedicationReminderTimeIntervalEvery12Hours;

    /**
     * 24-hour pattern that turns each reminder time into the strings stored on the reminder, e.g.
     * a time of 08:00 becomes 08:00:00.
     */
    private SimpleDateFormat reminderTimeFormatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Times read back from a stored reminder in edit mode and handed to the list adapter;
     * setupReminderTimesList builds its own local list instead of touching this one.
     */
    private List<Date> reminderTimingsListDate = new ArrayList<Date>();
    /**
     * Rebuilt from the list view at every save attempt, so it never carries times from an earlier
     * attempt.
     */
    private List<String> reminderTimingsList = new ArrayList<String>();
    /**
     * Days picked in the specific-days dialog, in Monday-to-Sunday order; cleared whenever another
     * schedule-days option is chosen.
     */
    private List<String> reminderSpecificDaysList = new ArrayList<String>();
    /**
     * Label of the pop-up choice last picked, saved with the reminder; stays null until a choice
     * is made, and the save handler then falls back to a default or to the stored value.
     */
    private String reminderTimesDataSelectedTime;

    // Text views
    private TextView tvReminderTimesDataSelectedTime, tvScheduleStartDate, tvRefillReminderSelectNextReminder, tvRefillReminderSelectInitialValue, tvDosageSelect;

    // Dates
    private Date scheduleStartDate = null;
    /**
     * A null end date means the schedule runs continuously; otherwise it is the start date plus
     * the chosen number of days.
     */
    private Date scheduleEndDate = null;
    /**
     * Zero means no interval has been chosen; the save handler rejects zero while the interval
     * option is checked.
     */
    private int daysInterval = 0;
    /**
     * Starts at 1 with unit PILLS, set in onCreate; the dosage dialog's picker starts at 1, so a
     * confirmed amount is never zero.
     */
    private int dosageValue = 0;
    /**
     * Both refill counts stay zero while refill is off; turning refill off resets them, and the
     * save handler requires both to be non-zero while it is on.
     */
    private int repeatingDaysToRefill = 0;
    private int daysToRefillInitial = 0;
    private DosageUnitType dosageUnitType = null;

    /**
     * Stored reminder being edited, set only in edit mode; the edit branch of the save handler
     * copies its id, creation date and server id.
     */
    private MedicationReminder reminder = null;
    /**
     * Boxed flag, always assigned in onCreate before any use, so the == false comparisons unbox a
     * non-null value.
     */
    private Boolean isEditScreen;

    /**
     * Shared calendar: the start-date picker and setupReminderTimesList both replace and change
     * it, so its value only matters within the call that just set it.
     */
    private Calendar cal;

    private int logger_id = 55669;


    /**
     * Reports a screen view to analytics each time the activity becomes visible, not only on first
     * creation.
     */
    @Override
    public void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("add_medication");
    }

    /**
     * Setup order matters: setupViews must run before any label is written, the pop-up items must
     * be wired before their clicks can reach onClick, and the default once-a-day list is built
     * before edit mode replaces it with the stored times.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_medication);
        Intent extras = getIntent();
        isEditScreen = false;

        // Edit mode needs both the flag and the unique id of an existing reminder under the
        // medication_reminder extra; without the flag the screen starts blank with defaults.
        if (extras.getBooleanExtra("isEditScreen", false)) {
            isEditScreen = extras.getBooleanExtra("isEditScreen", false);
            reminder = MedicationReminder.getMedicationReminderByUniqueId(extras.getStringExtra("medication_reminder"), this);
        }

        mContext = this;
        toolbar = (Toolbar) findViewById(R.id.tbActionBar1);
        toolbar.setTitle("Add Medication");
        toolbar.setTitleTextColor(getResources().getColor(R.color.dark_gray_borders));
        tvActionbarSave = (TextView) findViewById(R.id.tvTrackingMedicationSave);
        setupToolbar(toolbar, getResources().getColor(R.color.medication));

        ActionBar actionbar = getSupportActionBar();

        // Add the ActionBar's Up button
        actionbar.setDisplayHomeAsUpEnabled(true);
        if (isEditScreen == false)
            actionbar.setTitle(R.string.add_reminder);
        else
            actionbar.setTitle(R.string.edit_reminder);

        setupViews();
        // New reminders start today, so the number-of-days option can be used without first
        // picking a date.
        scheduleStartDate = new Date();
        // The mask drops the alpha byte of the colour so it prints as six hex digits, e.g.
        // 0xFF112233 becomes #112233, the form the font tag takes.
        tvScheduleStartDate.setText(Html.fromHtml("Start date: <font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.medication)) + "'>" + HabitsConstants.appointmentDateFormatter.format(scheduleStartDate) + "</font>"));
        dosageValue = 1;
        dosageUnitType = DosageUnitType.PILLS;
        tvDosageSelect.setText(Html.fromHtml("Medication dose: <font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.medication)) + "'>" + dosageValue + " " + dosageUnitType.toString() + "</font>"));

        // creating reminder times popup
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popUpView = layoutInflater.inflate(R.layout.medication_reminder_time_popup, null);
        // Wires the pop-up's option labels to this activity's onClick before the window is built
        // around the view.
        setupReminderTimesPopupListItems(popUpView);

        // handle the popup window
        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        // Together with outside-touchable above, a touch outside the pop-up closes it and is
        // consumed here instead of reaching the form; other touches pass through to the pop-up.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Checks run in order and stop at the first failure with a toast, so only one problem is
        // reported per tap. On success the reminder is stored locally, the result is set to
        // RESULT_OK, the server sync is started and the activity finishes.
        tvActionbarSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cleared first because the list is filled from the adapter on each tap; otherwise
                // a failed attempt followed by a retry would add the times twice.
                reminderTimingsList.clear();

                // Username and password come from the connected account and are only used for the
                // sync call after the local save.
                final Account account = Utils.getConnectedAccount(mContext);
                final String username = account.name;
                String userpwd = AccountManager.get(mContext).getPassword(account);

                // Each adapter item is a Date; only its clock part survives formatting, e.g. a
                // Date at 14:00 today becomes 14:00:00.
                for (int i = 0; i < lvReminderTimesList.getAdapter().getCount(); i++) {
                    reminderTimingsList.add(reminderTimeFormatter.format((Date) lvReminderTimesList.getAdapter().getItem(i)));
                }

                // The trimmed-length test also rejects names made only of spaces.
                if (etMedicationName.getText().toString().isEmpty() || etMedicationName.getText().toString().trim().length() == 0) {
                    Toast.makeText(mContext, "Invalid name", Toast.LENGTH_LONG).show();
                } else if (reminderTimingsList.isEmpty()) {
                    Toast.makeText(mContext, "Invalid reminder times", Toast.LENGTH_LONG).show();
                } else if (scheduleStartDate == null) {
                    Toast.makeText(mContext, "Invalid start date", Toast.LENGTH_LONG).show();
                } else if (rbScheduleDurationNumOfDays.isChecked() && scheduleEndDate == null) {
                    Toast.makeText(mContext, "Invalid number of days", Toast.LENGTH_LONG).show();
                } else if (rbScheduleDaysSpecificDays.isChecked() && reminderSpecificDaysList.isEmpty()) {
                    Toast.makeText(mContext, "Invalid specific days of week", Toast.LENGTH_LONG).show();
                } else if (rbScheduleDaysInterval.isChecked() && daysInterval == 0) {
                    Toast.makeText(mContext, "Invalid days interval", Toast.LENGTH_LONG).show();
                } else if (dosageValue == 0 || dosageUnitType == null) {
                    Toast.makeText(mContext, "Invalid dosage", Toast.LENGTH_LONG).show();
                } else if (ctvRefillReminderSelect.isChecked() && (daysToRefillInitial == 0 || repeatingDaysToRefill == 0)) {
                    Toast.makeText(mContext, "Invalid refill reminder data", Toast.LENGTH_LONG).show();
                } else if (isEditScreen == false) {

                    // The default matches the list onCreate builds for frequency 1, so a user who
                    // never opened the pop-up still saves a label that fits the times.
                    if (reminderTimesDataSelectedTime == null)
                        reminderTimesDataSelectedTime = "Once a day";

                    // A fresh random id and creation and modification times of now mark a new
                    // record, which starts as never synced.
                    MedicationReminder reminder = new MedicationReminder(UUID.randomUUID(),
                            etMedicationName.getText().toString().trim(),
                            reminderTimingsList,
                            scheduleStartDate,
                            scheduleEndDate,
                            getSelectedScheduleType(),
                            reminderSpecificDaysList,
                            daysInterval,
                            dosageUnitType,
                            dosageValue,
                            ctvRefillReminderSelect.isChecked(),
                            true,
                            getSelectedInstructionType(),
                            repeatingDaysToRefill,
                            daysToRefillInitial,
                            new Date(),
                            new Date(),
                            SyncStatus.NEVER_SYNCED,
                            reminderTimesDataSelectedTime,
                            0);

                    // Stored on the device before the server sync is started.
                    reminder.save(mContext, true);

                    setResult(Activity.RESULT_OK);
                    NetworkUtilities.syncMedicationReminderServer(reminder, (Activity) mContext, username, userpwd);

                    Toast.makeText(mContext, "Reminder saved", Toast.LENGTH_LONG).show();
                    finish();

                } else {

                    // In edit mode an untouched pop-up keeps the stored label instead of the
                    // new-reminder default.
                    if (reminderTimesDataSelectedTime == null)
                        reminderTimesDataSelectedTime = reminder.getReminderTimesDataSelectedTime();

                    // Keeps the existing unique id and creation date so the edit updates the same
                    // record; the modification time is now and the status goes back to never
                    // synced.
                    MedicationReminder reminder1 = new MedicationReminder(reminder.getUniqueId(),
                            etMedicationName.getText().toString().trim(),
                            reminderTimingsList,
                            scheduleStartDate,
                            scheduleEndDate,
                            getSelectedScheduleType(),
                            reminderSpecificDaysList,
                            daysInterval,
                            dosageUnitType,
                            dosageValue,
                            ctvRefillReminderSelect.isChecked(),
                            true,
                            getSelectedInstructionType(),
                            repeatingDaysToRefill,
                            daysToRefillInitial,
                            reminder.getDateCreated(),
                            new Date(),
                            SyncStatus.NEVER_SYNCED,
                            reminderTimesDataSelectedTime,
                            0);

                    // The server id is copied because this object is built from scratch and would
                    // otherwise not carry the link to the server copy.
                    reminder1.setServerId(reminder.getServerId());
                    reminder1.edit(mContext, true);

                    setResult(Activity.RESULT_OK);
                    Toast.makeText(mContext, "Reminder saved", Toast.LENGTH_LONG).show();
                    finish();
                    // finish only schedules the activity's end, so this sync call still runs
                    // afterwards within the same click.
                    NetworkUtilities.syncUpdatedMedicationReminderServer(reminder1, (Activity) mContext, username, userpwd);

                }


            }
        });

        // Default list for a new reminder: one time at 08:00; edit mode replaces the adapter just
        // below.
        setupReminderTimesList(REMINDER_TYPE_FREQUENCY, 1);

        if (isEditScreen) {
            etMedicationName.setText(reminder.getMedicationName());
            scheduleStartDate = reminder.getScheduleStartDate();
            dosageValue = reminder.getDosageValue();
            dosageUnitType = reminder.getDosageUnitType();
            tvDosageSelect.setText(Html.fromHtml("Medication dose: <font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.medication)) + "'>" + reminder.getDosageValue() + " " + reminder.getDosageUnitType().toString() + "</font>"));

            // Stored times are strings and each is parsed back into a Date for the adapter; a
            // parse error stops the loop, leaving only the times parsed before it.
            try {
                reminderTimingsListDate.clear();
                for (int i = 0; i < reminder.getReminderTimings().size(); i++)
                    reminderTimingsListDate.add(Utils.reminderTimeFormatterDate.parse((String) reminder.getReminderTimings().get(i)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            tvReminderTimesDataSelectedTime.setText(reminder.getReminderTimesDataSelectedTime());
            lvReminderTimesList.setAdapter(new ReminderTimesListAdapter(mContext, R.layout.medication_reminder_time_list_item, reminderTimingsListDate));
            // Resizes the list to its rows after swapping the adapter, as setupReminderTimesList
            // does.
            setListViewHeightBasedOnChildren(lvReminderTimesList);
            tvScheduleStartDate.setText(Html.fromHtml("Start date: <font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.medication)) + "'>" + HabitsConstants.appointmentDateFormatter.format(reminder.getScheduleStartDate()) + "</font>"));

            // Any other stored type, including EVERYDAY, checks the everyday option.
            if (reminder.getScheduleDaysType() == ScheduleDaysType.SPECIFIC_DAYS)
                rbScheduleDaysSpecificDays.setChecked(true);
            else if (reminder.getScheduleDaysType() == ScheduleDaysType.DAYS_INTERVAL)
                rbScheduleDaysInterval.setChecked(true);
            else
                rbScheduleDaysEveryday.setChecked(true);

            // A stored end date means a fixed-length schedule; the day count is shown again by
            // dividing both timestamps by the day length, truncating each and taking the absolute
            // difference, e.g. day numbers 100 and 130 show 30.
            if (reminder.getScheduleEndDate() != null) {
                scheduleEndDate = reminder.getScheduleEndDate();
                int days = Math.abs((int) ((reminder.getScheduleStartDate().getTime() / HabitsConstants.TWENTY_FOUR_HOURS_IN_MS) - (int) (reminder.getScheduleEndDate().getTime() / HabitsConstants.TWENTY_FOUR_HOURS_IN_MS)));
                rbScheduleDurationNumOfDays.setChecked(true);
                rbScheduleDurationNumOfDays.setText(Html.fromHtml("number of days: <font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.medication)) + "'>" + (days) + "</font>"));
            } else {
                rbScheduleDurationContinuous.setChecked(true);
            }

            // The interval is restored only when non-zero, keeping zero's meaning of no interval.
            if (reminder.getDaysInterval() != 0) {
                rbScheduleDaysInterval.setText(Html.fromHtml("days interval: <font color='#e63a34'>every " + reminder.getDaysInterval() + " days</font>"));
                daysInterval = reminder.getDaysInterval();
            }

            // Copied into a new list so later clears and adds on this screen act on the copy
            // rather than on the reminder's own list.
            if (reminder.getSpecificDays() != null)
                reminderSpecificDaysList = new ArrayList<String>(reminder.getSpecificDays());

            // The stored days are joined with commas and no space, unlike the ", " used by the
            // days dialog.
            rbScheduleDaysSpecificDays.setText(Html.fromHtml("specific days of week: <font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.medication)) + "'>" + TextUtils.join(",", reminder.getSpecificDays()) + "</font>"));


            // Either non-zero refill count turns the refill option on and shows its inputs; each
            // of the two blocks restores its own count.
            if (reminder.getRepeatingDaysToRefill() != 0) {
                ctvRefillReminderSelect.setChecked(true);
                repeatingDaysToRefill = reminder.getRepeatingDaysToRefill();
                llRefillReminderDataInputLayout.setVisibility(View.VISIBLE);
                tvRefillReminderSelectNextReminder.setText(reminder.getRepeatingDaysToRefill() + " days");
            }

            if (reminder.getDaysToRefillInitial() != 0) {
                ctvRefillReminderSelect.setChecked(true);
                daysToRefillInitial = reminder.getDaysToRefillInitial();
                llRefillReminderDataInputLayout.setVisibility(View.VISIBLE);
                tvRefillReminderSelectInitialValue.setText(reminder.getDaysToRefillInitial() + " days");
            }

            // NO_INSTRUCTIONS and any other value fall through to the no-instructions option.
            if (reminder.getInstructionsType() == InstructionsType.BEFORE_MEAL)
                rbFoodInstructionBeforeFood.setChecked(true);
            else if (reminder.getInstructionsType() == InstructionsType.AFTER_MEAL)
                rbFoodInstructionAfterFood.setChecked(true);
            else if (reminder.getInstructionsType() == InstructionsType.WITH_MEAL)
                rbFoodInstructionWithFood.setChecked(true);
            else
                rbFoodInstructionNoInstructions.setChecked(true);

            tvReminderTimesDataSelectedTime.setText(reminder.getReminderTimesDataSelectedTime());

        }

    }

    /**
     * Looks up the form's views and registers this activity as click listener on the section
     * headers, value labels and radio buttons; it must run before anything reads these fields.
     */
    private void setupViews() {

        etMedicationName = ((EditText) findViewById(R.id.etMedicationName));
        lvReminderTimesList = ((ListView) findViewById(R.id.lvReminderTimesList));
        tvReminderTimesDataSelectedTime = ((TextView) findViewById(R.id.tvReminderTimesDataSelectedTime));
        tvScheduleStartDate = ((TextView) findViewById(R.id.tvScheduleStartDate));
        tvDosageSelect = ((TextView) findViewById(R.id.tvDosageSelect));
        tvRefillReminderSelectNextReminder = ((TextView) findViewById(R.id.tvRefillReminderSelectNextReminder));
        tvRefillReminderSelectInitialValue = ((TextView) findViewById(R.id.tvRefillReminderSelectInitialValue));

        rbScheduleDurationContinuous = ((RadioButton) findViewById(R.id.rbScheduleDurationContinuous));
        rbScheduleDurationNumOfDays = ((RadioButton) findViewById(R.id.rbScheduleDurationNumOfDays));
        rbScheduleDaysEveryday = ((RadioButton) findViewById(R.id.rbScheduleDaysEveryday));
        rbScheduleDaysSpecificDays = ((RadioButton) findViewById(R.id.rbScheduleDaysSpecificDays));
        rbScheduleDaysInterval = ((RadioButton) findViewById(R.id.rbScheduleDaysInterval));
        rbFoodInstructionBeforeFood = ((RadioButton) findViewById(R.id.rbFoodInstructionBeforeFood));
        rbFoodInstructionWithFood = ((RadioButton) findViewById(R.id.rbFoodInstructionWithFood));
        rbFoodInstructionAfterFood = ((RadioButton) findViewById(R.id.rbFoodInstructionAfterFood));
        rbFoodInstructionNoInstructions = ((RadioButton) findViewById(R.id.rbFoodInstructionNoInstructions));

        ctvRefillReminderSelect = ((CheckedTextView) findViewById(R.id.ctvRefillReminderSelect));

        llRefillReminderDataInputLayout = (LinearLayout) findViewById(R.id.llRefillReminderDataInputLayout);
        LinearLayout llMedicationNameHeader = (LinearLayout) findViewById(R.id.llMedicationNameHeader);
        LinearLayout llReminderTimesHeader = (LinearLayout) findViewById(R.id.llReminderTimesHeader);
        LinearLayout llScheduleHeader = (LinearLayout) findViewById(R.id.llScheduleHeader);
        LinearLayout llDosageHeader = (LinearLayout) findViewById(R.id.llDosageHeader);
        LinearLayout llRefillReminderSelectInitial = (LinearLayout) findViewById(R.id.llRefillReminderSelectInitial);
        LinearLayout llRefillReminderSelectNextReminder = (LinearLayout) findViewById(R.id.llRefillReminderSelectNextReminder);
        LinearLayout llRefillReminderHeader = (LinearLayout) findViewById(R.id.llRefillReminderHeader);
        LinearLayout llInstructionsHeader = (LinearLayout) findViewById(R.id.llInstructionsHeader);

        llMedicationNameHeader.setOnClickListener(this);
        llReminderTimesHeader.setOnClickListener(this);
        llScheduleHeader.setOnClickListener(this);
        llDosageHeader.setOnClickListener(this);
        llRefillReminderHeader.setOnClickListener(this);
        llInstructionsHeader.setOnClickListener(this);

        tvReminderTimesDataSelectedTime.setOnClickListener(this);
        ctvRefillReminderSelect.setOnClickListener(this);
        tvScheduleStartDate.setOnClickListener(this);
        tvDosageSelect.setOnClickListener(this);
        llRefillReminderSelectInitial.setOnClickListener(this);
        llRefillReminderSelectNextReminder.setOnClickListener(this);

        // The radio buttons keep their own checked state; the listener only reacts to it, clearing
        // or asking for the data that goes with each option.
        rbScheduleDurationNumOfDays.setOnClickListener(this);
        rbScheduleDurationContinuous.setOnClickListener(this);
        rbScheduleDaysSpecificDays.setOnClickListener(this);
        rbScheduleDaysInterval.setOnClickListener(this);
        rbScheduleDaysEveryday.setOnClickListener(this);
        rbFoodInstructionBeforeFood.setOnClickListener(this);
        rbFoodInstructionWithFood.setOnClickListener(this);
        rbFoodInstructionAfterFood.setOnClickListener(this);

    }

    /**
     * Installs the toolbar as the support action bar and turns on its Up arrow.
     */
    @Override
    void setupToolbar(Toolbar toolbar, int color) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Up leaves the screen without saving and without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the schedule-days radio buttons to the enum; when neither specific days nor interval is
     * checked the result is EVERYDAY.
     */
    private ScheduleDaysType getSelectedScheduleType() {

        if (rbScheduleDaysSpecificDays.isChecked())
            return ScheduleDaysType.SPECIFIC_DAYS;
        else if (rbScheduleDaysInterval.isChecked())
            return ScheduleDaysType.DAYS_INTERVAL;
        else
            return ScheduleDaysType.EVERYDAY;
    }

    /**
     * Maps the meal radio buttons to the enum, testing before, after and with in that order; none
     * checked yields NO_INSTRUCTIONS.
     */
    private InstructionsType getSelectedInstructionType() {

        if (rbFoodInstructionBeforeFood.isChecked())
            return InstructionsType.BEFORE_MEAL;
        else if (rbFoodInstructionAfterFood.isChecked())
            return InstructionsType.AFTER_MEAL;
        else if (rbFoodInstructionWithFood.isChecked())
            return InstructionsType.WITH_MEAL;
        else
            return InstructionsType.NO_INSTRUCTIONS;
    }

    /**
     * Single dispatcher for every registered control, including the pop-up items; radio buttons
     * arrive here after their checked state has already changed, so isChecked reflects the new
     * choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvScheduleStartDate:

                // A fresh calendar at the current time supplies the dialog's initial day; the
                // callback then sets the picked day on this same object, keeping the current time
                // of day.
                cal = Calendar.getInstance();

                DatePickerDialog dpd = new DatePickerDialog(AddMedicationReminderActivity.this, R.style.DialogThemeBugFix, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                        cal.set(year, monthOfYear, dayOfMonth);
                        // With a fixed duration already set, the end date moves by the same amount
                        // as the start, keeping the length: start day 1 and end day 11, moved to
                        // day 5, give end day 15.
                        if (scheduleEndDate != null && scheduleStartDate != null)
                            scheduleEndDate = new Date(cal.getTime().getTime() + (scheduleEndDate.getTime() - scheduleStartDate.getTime()));
                        // The start is replaced only after the shift because the shift needs the
                        // old start.
                        scheduleStartDate = cal.getTime();

                        tvScheduleStartDate.setText(Html.fromHtml("Start date: <font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.medication)) + "'>" + HabitsConstants.appointmentDateFormatter.format(cal.getTime()) + "</font>"));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                dpd.show();

                break;

            case R.id.tvDosageSelect:


                showDosagePickerDialog();

                break;

            case R.id.tvReminderTimesDataSelectedTime:
                // Offsets place the pop-up 50 px right of and 30 px above the label's lower-left
                // corner.
                popupWindow.showAsDropDown(tvReminderTimesDataSelectedTime, 50, -30);
                break;

            // The number passed to showNumberPickerDialog picks the field the chosen value goes
            // to: 3 the recurring refill count, 2 the first refill count, 4 the duration, 5 the
            // days interval.
            case R.id.llRefillReminderSelectNextReminder:

                showNumberPickerDialog("Set number of days for recurring RX reminder", 3);
                break;

            case R.id.llRefillReminderSelectInitial:

                showNumberPickerDialog("Set number of days for first RX reminder", 2);
                break;

            case R.id.ctvRefillReminderSelect:

                // CheckedTextView does not toggle on its own, so the state is flipped here;
                // turning refill off also zeroes both counts so the saved reminder carries none.
                ctvRefillReminderSelect.setChecked(!ctvRefillReminderSelect.isChecked());
                if (ctvRefillReminderSelect.isChecked())
                    llRefillReminderDataInputLayout.setVisibility(View.VISIBLE);
                else {
                    llRefillReminderDataInputLayout.setVisibility(View.GONE);
                    daysToRefillInitial = 0;
                    repeatingDaysToRefill = 0;
                }

                break;

            // Each pop-up item passes its own label, the reminder type and its count or hour step;
            // the label becomes the stored text describing the chosen times.
            case R.id.tvMedicationReminderTimeFrequencyOnce:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequencyOnce.getText().toString(), REMINDER_TYPE_FREQUENCY, 1);
                break;
            case R.id.tvMedicationReminderTimeFrequencyTwice:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequencyTwice.getText().toString(), REMINDER_TYPE_FREQUENCY, 2);
                break;
            case R.id.tvMedicationReminderTimeFrequency3Times:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequency3Times.getText().toString(), REMINDER_TYPE_FREQUENCY, 3);
                break;
            case R.id.tvMedicationReminderTimeFrequency4Times:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequency4Times.getText().toString(), REMINDER_TYPE_FREQUENCY, 4);
                break;
            case R.id.tvMedicationReminderTimeFrequency5Times:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequency5Times.getText().toString(), REMINDER_TYPE_FREQUENCY, 5);
                break;
            case R.id.tvMedicationReminderTimeFrequency6Times:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequency6Times.getText().toString(), REMINDER_TYPE_FREQUENCY, 6);
                break;
            case R.id.tvMedicationReminderTimeFrequency7Times:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequency7Times.getText().toString(), REMINDER_TYPE_FREQUENCY, 7);
                break;
            case R.id.tvMedicationReminderTimeFrequency8Times:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequency8Times.getText().toString(), REMINDER_TYPE_FREQUENCY, 8);
                break;
            case R.id.tvMedicationReminderTimeFrequency9Times:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequency9Times.getText().toString(), REMINDER_TYPE_FREQUENCY, 9);
                break;
            case R.id.tvMedicationReminderTimeFrequency10Times:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequency10Times.getText().toString(), REMINDER_TYPE_FREQUENCY, 10);
                break;
            case R.id.tvMedicationReminderTimeFrequency11Times:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequency11Times.getText().toString(), REMINDER_TYPE_FREQUENCY, 11);
                break;
            case R.id.tvMedicationReminderTimeFrequency12Times:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeFrequency12Times.getText().toString(), REMINDER_TYPE_FREQUENCY, 12);
                break;
            case R.id.tvMedicationReminderTimeIntervalEveryHour:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeIntervalEveryHour.getText().toString(), REMINDER_TYPE_INTERVALS, 1);
                break;
            case R.id.tvMedicationReminderTimeIntervalEvery2Hours:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeIntervalEvery2Hours.getText().toString(), REMINDER_TYPE_INTERVALS, 2);
                break;
            case R.id.tvMedicationReminderTimeIntervalEvery3Hours:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeIntervalEvery3Hours.getText().toString(), REMINDER_TYPE_INTERVALS, 3);
                break;
            case R.id.tvMedicationReminderTimeIntervalEvery4Hours:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeIntervalEvery4Hours.getText().toString(), REMINDER_TYPE_INTERVALS, 4);
                break;
            case R.id.tvMedicationReminderTimeIntervalEvery6Hours:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeIntervalEvery6Hours.getText().toString(), REMINDER_TYPE_INTERVALS, 6);
                break;
            case R.id.tvMedicationReminderTimeIntervalEvery8Hours:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeIntervalEvery8Hours.getText().toString(), REMINDER_TYPE_INTERVALS, 8);
                break;
            case R.id.tvMedicationReminderTimeIntervalEvery12Hours:

                updateReminderTimesDataSelectedTimeText(tvMedicationReminderTimeIntervalEvery12Hours.getText().toString(), REMINDER_TYPE_INTERVALS, 12);
                break;

            // Choosing continuous clears the end date and restores the plain label, so the save
            // stores no end date.
            case R.id.rbScheduleDurationContinuous:
                if (rbScheduleDurationContinuous.isChecked()) {

                    scheduleEndDate = null;
                    rbScheduleDurationNumOfDays.setText(getResources().getString(R.string.number_of_days));
                }
                break;

            case R.id.rbScheduleDurationNumOfDays:

                // A duration is counted from the start date, so without one the continuous option
                // is checked again instead of opening the dialog.
                if (scheduleStartDate == null) {
                    Toast.makeText(mContext, "Select start date first", Toast.LENGTH_LONG).show();
                    rbScheduleDurationContinuous.setChecked(true);
                } else if (rbScheduleDurationNumOfDays.isChecked())
                    showNumberPickerDialog("Set number of days", 4);

                break;

            // Each schedule-days option clears the data of the other options and resets their
            // labels, so only the chosen option's data reaches the save.
            case R.id.rbScheduleDaysEveryday:
                rbScheduleDaysSpecificDays.setText(getResources().getString(R.string.specific_days_of_week));
                rbScheduleDaysInterval.setText(getResources().getString(R.string.days_interval));
                reminderSpecificDaysList.clear();
                daysInterval = 0;
                break;

            case R.id.rbScheduleDaysSpecificDays:
                rbScheduleDaysInterval.setText(getResources().getString(R.string.days_interval));
                daysInterval = 0;
                // The dialog opens only while the option is checked; Done there fills the day
                // list.
                if (rbScheduleDaysSpecificDays.isChecked())
                    showDaysSelectorDialog();

                break;

            case R.id.rbScheduleDaysInterval:
                rbScheduleDaysSpecificDays.setText(getResources().getString(R.string.specific_days_of_week));
                reminderSpecificDaysList.clear();
                // Confirming the dialog sets the interval; cancelling leaves it at zero, which the
                // save then rejects.
                if (rbScheduleDaysInterval.isChecked())
                    showNumberPickerDialog("Set days interval", 5);
                break;

        }
    }

    /**
     * Closes the pop-up, records the chosen label for saving and display, then rebuilds the time
     * list, replacing any times shown before.
     */
    private void updateReminderTimesDataSelectedTimeText(String s, int reminderType, int d) {

        popupWindow.dismiss();
        reminderTimesDataSelectedTime = s;
        tvReminderTimesDataSelectedTime.setText(s);
        setupReminderTimesList(reminderType, d);
    }

    /**
     * Shows a picker from 1 to 1000; on Ok the value goes to the field chosen by d, and Cancel
     * changes nothing. The dialog cannot be dismissed with back, so one of the two buttons must be
     * pressed.
     */
    private void showNumberPickerDialog(String title, final int d) {

        RelativeLayout rlNumberPicker = new RelativeLayout(mContext);
        final NumberPicker aNumberPicker = new NumberPicker(mContext);
        // A minimum of 1 means every confirmed value is non-zero, which the save checks on refill
        // counts and interval rely on.
        aNumberPicker.setMinValue(1);
        aNumberPicker.setMaxValue(1000);
        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(50, 50);
        RelativeLayout.LayoutParams numPicerParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        numPicerParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlNumberPicker.setLayoutParams(numPicerParams);
        rlNumberPicker.addView(aNumberPicker, numPicerParams1);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.DialogThemeBugFix);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder.setView(rlNumberPicker);

        alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // The dialog closes first; the picker stays readable afterwards through the
                // captured final reference.
                dialog.cancel();

                switch (d) {
                    case 1:
                        tvDosageSelect.setText(Html.fromHtml("Medication dose: <font color='#e63a34'>" + aNumberPicker.getValue() + " units</font>"));
                        break;
                    case 2:
                        daysToRefillInitial = aNumberPicker.getValue();
                        tvRefillReminderSelectInitialValue.setText(aNumberPicker.getValue() + " days");
                        break;
                    case 3:
                        repeatingDaysToRefill = aNumberPicker.getValue();
                        tvRefillReminderSelectNextReminder.setText(aNumberPicker.getValue() + " days");
                        break;
                    // The end date is the start date plus the chosen days on the calendar, e.g. 30
                    // gives an end 30 days after the start; the label shows the count, which edit
                    // mode later recomputes from the dates.
                    case 4:

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(scheduleStartDate);
                        calendar.add(Calendar.DAY_OF_MONTH, aNumberPicker.getValue());
                        scheduleEndDate = calendar.getTime();
                        rbScheduleDurationNumOfDays.setText(Html.fromHtml("number of days: <font color='#e63a34'>" + aNumberPicker.getValue() + "</font>"));
                        break;

                    case 5:

                        daysInterval = aNumberPicker.getValue();
                        rbScheduleDaysInterval.setText(Html.fromHtml("days interval: <font color='#e63a34'>every " + aNumberPicker.getValue() + " days</font>"));
                        break;

                }


            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Builds times starting at 08:00 today. Frequency d adds d-1 further times, each 12/d hours
     * (integer division) after the one before: d=3 gives 08:00, 12:00, 16:00, and d=5 steps by 2
     * hours from 08:00 to 16:00. Interval d adds 12/d times d hours apart: d=3 gives 08:00, 11:00,
     * 14:00, 17:00, 20:00, and d=8 gives 08:00 and 16:00.
     */
    private void setupReminderTimesList(int reminderType, int d) {
        // Local list, separate from the field of the same name, so building a new list never
        // alters the times loaded in edit mode.
        List<Date> reminderTimingsListDate = new ArrayList<Date>();
        switch (reminderType) {
            case REMINDER_TYPE_FREQUENCY:
                cal = Calendar.getInstance();
                // Only hour, minute and second are set; the date stays today and the milliseconds
                // keep the current value, which HH:mm:ss formatting ignores.
                cal.set(Calendar.HOUR_OF_DAY, 8);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                reminderTimingsListDate.add(cal.getTime());
                // With d of 1 only the single 08:00 entry is kept.
                if (d > 1) {
                    for (int i = 1; i < d; i++) {
                        cal.add(Calendar.HOUR_OF_DAY, 12 / d);
                        reminderTimingsListDate.add(cal.getTime());
                    }
                }

                break;

            case REMINDER_TYPE_INTERVALS:
                cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 8);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                reminderTimingsListDate.add(cal.getTime());
                // For d=1 this runs 12 times, giving 13 hourly times from 08:00 to 20:00.
                for (int i = 0; i < 12 / d; i++) {
                    cal.add(Calendar.HOUR_OF_DAY, d);
                    reminderTimingsListDate.add(cal.getTime());
                }

                break;

            default:
                // unknown type: only the first reminder time at 08:00
                cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 8);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                reminderTimingsListDate.add(cal.getTime());
                break;

        }
        // The new adapter replaces the previous one, and the list is resized because it is sized
        // to show every row.
        ReminderTimesListAdapter reminderTimesListAdapter = new ReminderTimesListAdapter(mContext, R.layout.medication_reminder_time_list_item, reminderTimingsListDate);
        lvReminderTimesList.setAdapter(reminderTimesListAdapter);
        setListViewHeightBasedOnChildren(lvReminderTimesList);

    }

    /**
     * Finds the nineteen option labels inside the pop-up view and routes their clicks to onClick,
     * where each id maps to a reminder type and a count.
     */
    private void setupReminderTimesPopupListItems(View popUpView) {
        // setup textviews
        tvMedicationReminderTimeFrequencyOnce = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequencyOnce);
        tvMedicationReminderTimeFrequencyTwice = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequencyTwice);
        tvMedicationReminderTimeFrequency3Times = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequency3Times);
        tvMedicationReminderTimeFrequency4Times = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequency4Times);
        tvMedicationReminderTimeFrequency5Times = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequency5Times);
        tvMedicationReminderTimeFrequency6Times = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequency6Times);
        tvMedicationReminderTimeFrequency7Times = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequency7Times);
        tvMedicationReminderTimeFrequency8Times = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequency8Times);
        tvMedicationReminderTimeFrequency9Times = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequency9Times);
        tvMedicationReminderTimeFrequency10Times = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequency10Times);
        tvMedicationReminderTimeFrequency11Times = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequency11Times);
        tvMedicationReminderTimeFrequency12Times = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeFrequency12Times);
        tvMedicationReminderTimeIntervalEveryHour = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeIntervalEveryHour);
        tvMedicationReminderTimeIntervalEvery2Hours = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeIntervalEvery2Hours);
        tvMedicationReminderTimeIntervalEvery3Hours = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeIntervalEvery3Hours);
        tvMedicationReminderTimeIntervalEvery4Hours = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeIntervalEvery4Hours);
        tvMedicationReminderTimeIntervalEvery6Hours = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeIntervalEvery6Hours);
        tvMedicationReminderTimeIntervalEvery8Hours = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeIntervalEvery8Hours);
        tvMedicationReminderTimeIntervalEvery12Hours = (TextView) popUpView.findViewById(R.id.tvMedicationReminderTimeIntervalEvery12Hours);

        // setup onclick listeners for the list items
        tvMedicationReminderTimeFrequencyOnce.setOnClickListener(this);
        tvMedicationReminderTimeFrequencyTwice.setOnClickListener(this);
        tvMedicationReminderTimeFrequency3Times.setOnClickListener(this);
        tvMedicationReminderTimeFrequency4Times.setOnClickListener(this);
        tvMedicationReminderTimeFrequency5Times.setOnClickListener(this);
        tvMedicationReminderTimeFrequency6Times.setOnClickListener(this);
        tvMedicationReminderTimeFrequency7Times.setOnClickListener(this);
        tvMedicationReminderTimeFrequency8Times.setOnClickListener(this);
        tvMedicationReminderTimeFrequency9Times.setOnClickListener(this);
        tvMedicationReminderTimeFrequency10Times.setOnClickListener(this);
        tvMedicationReminderTimeFrequency11Times.setOnClickListener(this);
        tvMedicationReminderTimeFrequency12Times.setOnClickListener(this);
        tvMedicationReminderTimeIntervalEveryHour.setOnClickListener(this);
        tvMedicationReminderTimeIntervalEvery2Hours.setOnClickListener(this);
        tvMedicationReminderTimeIntervalEvery3Hours.setOnClickListener(this);
        tvMedicationReminderTimeIntervalEvery4Hours.setOnClickListener(this);
        tvMedicationReminderTimeIntervalEvery6Hours.setOnClickListener(this);
        tvMedicationReminderTimeIntervalEvery8Hours.setOnClickListener(this);
        tvMedicationReminderTimeIntervalEvery12Hours.setOnClickListener(this);


    }

    /**
     * Sets the list's height to fit every row so it shows all items inside the form: each row is
     * measured at unspecified height and the heights are added to the dividers between them, e.g.
     * three 40 px rows with 2 px dividers give 124 px. Returns without change when there is no
     * adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The width spec carries the list's current width in UNSPECIFIED mode, so rows measure at
        // their natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the recycled view, so the adapter may reuse
            // one view for all measurements.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows, hence count minus one.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();


    }

    /**
     * Shows a dialog listing Monday to Sunday with check marks; Done replaces the selected days
     * and the option's label, while Close leaves both unchanged.
     */
    private void showDaysSelectorDialog() {

        final Dialog dialog = new Dialog(mContext, R.style.InfoDialog);

        final List<String> daysOfWeekList = new ArrayList<String>();
        daysOfWeekList.add("Monday");
        daysOfWeekList.add("Tuesday");
        daysOfWeekList.add("Wednesday");
        daysOfWeekList.add("Thursday");
        daysOfWeekList.add("Friday");
        daysOfWeekList.add("Saturday");
        daysOfWeekList.add("Sunday");

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.medication_reminder_days_selector_layout, null);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        // get views
        TextView tvMedicalReminderDaysSelectorClose = (TextView) dialogView.findViewById(R.id.tvMedicalReminderDaysSelectorClose);
        TextView tvMedicalReminderDaysSelectorDone = (TextView) dialogView.findViewById(R.id.tvMedicalReminderDaysSelectorDone);
        final ListView lvMedicalReminderDaysSelectorList = (ListView) dialogView.findViewById(R.id.lvMedicalReminderDaysSelectorList);

        // setup views

        MedicalReminderDaysSelectionAdapter adapter = new MedicalReminderDaysSelectionAdapter(mContext, R.layout.multi_choice_survey_section_list_item, daysOfWeekList);
        lvMedicalReminderDaysSelectorList.setAdapter(adapter);

        tvMedicalReminderDaysSelectorClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        tvMedicalReminderDaysSelectorDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Rebuilds the day list from scratch from the checked rows, reading each row's
                // check state from its view by position, and joins the names for the label, e.g.
                // Monday and Friday checked give Monday, Friday.
                StringBuffer s = new StringBuffer();
                int numberOfNotesListItems = lvMedicalReminderDaysSelectorList.getAdapter().getCount();
                reminderSpecificDaysList.clear();

                for (int i = 0; i < numberOfNotesListItems; i++) {
                    View parentView = lvMedicalReminderDaysSelectorList.getChildAt(i);
                    CheckedTextView itemText = (CheckedTextView) parentView.findViewById(R.id.ctvMultiChoiceSurveySectionItemText);

                    if (itemText.isChecked()) {
                        String item = (String) lvMedicalReminderDaysSelectorList.getAdapter().getItem(i);
                        reminderSpecificDaysList.add(item);
                        // separate from the previously selected day
                        if (s.length() > 0)
                            s.append(", ");
                        s.append(item);
                    }
                }

                // The label is updated after the dialog closes, showing the same days just stored
                // in the list.
                dialog.dismiss();
                rbScheduleDaysSpecificDays.setText(Html.fromHtml("specific days of week: <font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.medication)) + "'>" + s.toString() + "</font>"));

            }
        });

        dialog.show();
    }

    /**
     * Asks for an amount from 1 to 1000 and a unit from every DosageUnitType value; Ok stores both
     * and updates the label, Cancel keeps the previous dosage.
     */
    private void showDosagePickerDialog() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.medication_reminder_dosage_selector_layout, null);

        final NumberPicker npDosageUnits = (NumberPicker) dialogView.findViewById(R.id.npDosageUnits);
        npDosageUnits.setMinValue(1);
        npDosageUnits.setMaxValue(1000);

        final Spinner spDosageType = (Spinner) dialogView.findViewById(R.id.spDosageType);
        // The spinner lists the enum constants in declaration order and shows each by its toString
        // text.
        spDosageType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, DosageUnitType.values()));


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.DialogThemeBugFix);

        // set title
        alertDialogBuilder.setTitle("Set Dosage");

        // set dialog message
        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                dosageValue = npDosageUnits.getValue();
                // The spinner holds the enum constants themselves, so the selected item casts
                // straight back to DosageUnitType.
                dosageUnitType = (DosageUnitType) spDosageType.getSelectedItem();
                tvDosageSelect.setText(Html.fromHtml("Medication dose: <font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.medication)) + "'>" + npDosageUnits.getValue() + " " + spDosageType.getSelectedItem().toString() + "</font>"));

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Inflates the screen's menu resource, then returns whatever the superclass returns.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.medication_reminder_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
