/*
 * Records one blood pressure reading, systolic and diastolic, for a chosen date and lists the
 * stored readings from the ten days up to that date. The Save label becomes enabled and animated
 * only while both fields hold non-blank text. Tapping it saves the reading with mSelectedDate's
 * date and time. A time picker fragment can also deliver an hour and minute through a local
 * "onTimeSelected" broadcast, and the receiver merges them into the selected date before saving.
 * Saving stores a BloodPressure, puts the values into the result intent and finishes. A content
 * observer also marks the result whenever blood pressure data changes.
 */
package com.alveren.habits;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alveren.habits.adapters.BloodPressureTrackingSummaryListAdapter;
import com.alveren.habits.fragments.TimePickerFragment;
import com.alveren.habits.models.BloodPressure;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BloodPressureTrackingActivity extends BaseTrackingActivity {

    private  Context mContext;

    private TextView tvBPTrackingDatePicker,tvBPTrackingSave,tvSystolicUnit,tvDiastolicUnit;
    private Animation mAnimation;

    private EditText etBPSystolicInput,etBPDiastolicInput;

    private  ToggleButton historyToggleButton;
    private ListView lvBPHistory;
    private LinearLayout llBPHistoryHolder;
    /**
     * Set only through setUpSummaryView, which onCreate calls with the current time, so it is
     * non-null before any save path reads it.
     */
    private Calendar mSelectedDate;
    private BloodPressureTrackingSummaryListAdapter mAdapter;
    /**
     * Starts empty and is replaced by each database query; the adapter is handed every new list
     * explicitly.
     */
    private List<BloodPressure> trackedBPList = new ArrayList<>();
    private ContentResolver mContentResolver;

    private ContentObserver mContentObserver;


    /**
     * Copies the selected date and overrides hour and minute only when the fragment exists and
     * both values are zero or more; otherwise the reading keeps mSelectedDate's own time of day.
     */
    private BroadcastReceiver onTimeSelected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar cal = Calendar.getInstance();

            cal.setTime(mSelectedDate.getTime());
            if(timePickerFragment !=null && (timePickerFragment.getHour() >= 0 && timePickerFragment.getMins() >=0)) {
                cal.set(Calendar.HOUR_OF_DAY, timePickerFragment.getHour());
                cal.set(Calendar.MINUTE, timePickerFragment.getMins());
            }

            insertBloodPressureData(cal.getTime());
        }
    };

    private TimePickerFragment timePickerFragment;
    /**
     * Registered alongside onTimeSelected, but its onReceive does nothing, so cancelling the
     * picker leaves the form as it was.
     */
    private BroadcastReceiver onTimeCancelled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    @Override
    public void onStart()    {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("boold_pressure");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Falls back to a fresh resolver if the field is null, so unregistering always has a
        // resolver to call on.
        if(mContentResolver== null) {
            mContentResolver = getContentResolver();
        }
        mContentResolver.unregisterContentObserver(mContentObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Plays the entry animation pair; onPause plays the matching exit pair.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        mContext = this;
        setContentView(R.layout.activity_bp_tracking);

        LinearLayout llBPHistoryHeader = (LinearLayout) findViewById(R.id.llBPHistoryHeader);

        mContentObserver = new BloodPressureContentObserver(new Handler());
        mContentResolver = getContentResolver();
        // Passing true means changes to URIs below the blood pressure URI also fire the observer.
        mContentResolver.registerContentObserver(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI, true, mContentObserver);
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.textview_scale_animation);

        TextView tvGoal  = (TextView) findViewById(R.id.tvGoal);
        tvGoal.setText(Html.fromHtml(getResources().getString(R.string.blood_pressure_goal)));

        tvDiastolicUnit = (TextView) findViewById(R.id.tvDiastolicUnit);
        tvSystolicUnit = (TextView) findViewById(R.id.tvSystolicUnit);

        tvBPTrackingSave = (TextView) findViewById(R.id.tvTrackingSave);
        tvBPTrackingSave.setText(getResources().getString(R.string.text_glucose_tracking_menu_save));
        // Save starts disabled; validateUserInput is the only place that enables it, once both
        // fields have text.
        tvBPTrackingSave.setEnabled(false);
        tvBPTrackingDatePicker = (TextView) findViewById(R.id.tvTrackingDatePicker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbTrackingActionBar);

        setupToolbar(toolbar, getResources().getColor(R.color.white));

        etBPSystolicInput = (EditText) findViewById(R.id.etBPSystolicInput);
        etBPDiastolicInput = (EditText) findViewById(R.id.etBPDiastolicInput);

        historyToggleButton  =  (ToggleButton) findViewById(R.id.toggleButton);
        llBPHistoryHolder = (LinearLayout) findViewById(R.id.llBPHistoryHolder);
        lvBPHistory = (ListView) findViewById(R.id.lvBPHistory);

        // Declared final so the toggle listener below can start these animations.
        final Animation bottomUp = AnimationUtils.loadAnimation(mContext,
                R.anim.bottom_up);
        final Animation bottomDown = AnimationUtils.loadAnimation(mContext,
                R.anim.bottom_down);

        mAdapter = new BloodPressureTrackingSummaryListAdapter(mContext,R.layout.tracked_a1c_list_item,trackedBPList);
        lvBPHistory.setAdapter(mAdapter);

        tvBPTrackingSave.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Repeats the non-blank check the button state already enforces, and shows a toast
                // instead of saving when either field is blank.
                if(etBPSystolicInput.getText().toString().trim().length() != 0 && etBPDiastolicInput.getText().toString().trim().length() != 0)
                {
                    Calendar cal = Calendar.getInstance();
                    // Saves a copy of mSelectedDate, so a reading taken with Save carries whatever
                    // time of day that Calendar holds.
                    cal.setTime(mSelectedDate.getTime());
                    insertBloodPressureData(cal.getTime());
                }
                else {
                    Toast.makeText(mContext, getResources().getString(R.string.text_glucose_tracking_invalid_input ),Toast.LENGTH_LONG).show();
                }
            }
        });

        tvBPTrackingDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                int mYear = cal.get(java.util.Calendar.YEAR);
                int mMonth = cal.get(java.util.Calendar.MONTH);
                int mDay = cal.get(java.util.Calendar.DAY_OF_MONTH);
                // The dialog always opens on today rather than on the currently selected date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,R.style.DialogThemeBugFix,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // getInstance carries the current time of day, so picking a date
                                // three days back at 14:05 yields that date at 14:05; that time
                                // reaches the saved reading.
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, month, day);
                                setUpSummaryView(cal);
                            }
                        }, mYear, mMonth, mDay);
                // Caps the picker at the current moment, so future dates cannot be chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
        // Sets the date label, mSelectedDate and the history list to today when the screen opens.
        setUpSummaryView(Calendar.getInstance());


        etBPDiastolicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the unit label once the field has been edited, even if it is cleared
                // again, and then rechecks whether Save may be used.
                tvDiastolicUnit.setVisibility(View.VISIBLE);
                validateUserInput();
            }
        });

        etBPSystolicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvSystolicUnit.setVisibility(View.VISIBLE);
                validateUserInput();
            }
        });


        // Checked slides the history panel up and shows the list; unchecked plays the slide-down
        // and hides the list only when that animation ends, so it stays visible while it moves.
        historyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    llBPHistoryHolder.startAnimation(bottomUp);
                    lvBPHistory.setVisibility(View.VISIBLE);
                }
                else
                {
                    llBPHistoryHolder.startAnimation(bottomDown);
                    bottomDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            lvBPHistory.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lvBPHistory.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });


        llBPHistoryHeader.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header flips the toggle, which runs the toggle listener above, so
                // both controls share one code path.
                historyToggleButton.setChecked(!historyToggleButton.isChecked());
            }
        });

    }

    private void validateUserInput() {
        // Trimming means fields with only spaces count as empty; when enabled, Save also runs the
        // scale animation as a cue.
        if(etBPSystolicInput.getText().toString().trim().length() > 0 && etBPDiastolicInput.getText().toString().trim().length() > 0 )
        {
            tvBPTrackingSave.setEnabled(true);
            tvBPTrackingSave.startAnimation(mAnimation);
        }
        else
        {
            tvBPTrackingSave.setEnabled(false);
            tvBPTrackingSave.clearAnimation();
        }
    }

    /**
     * The fragment is kept in a field so onTimeSelected can read the hour and minute the user
     * picked.
     */
    public void showTimePickerDialog() {
        timePickerFragment = TimePickerFragment.newInstance("When did you test?");
        timePickerFragment.show(getSupportFragmentManager(),"timePicker");
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        // Local receivers live only between onResume and onPause, so broadcasts arriving while the
        // screen is paused are not handled.
        if(onTimeSelected!=null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onTimeSelected);
        }

        if(onTimeCancelled!=null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onTimeCancelled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the keyboard before going back, so it does not stay on screen over the
                // previous activity.
                hideSoftKeyboard();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for local broadcasts whose actions are exactly "onTimeSelected" and
        // "onTimeCancelled".
        LocalBroadcastManager.getInstance(mContext).registerReceiver(onTimeSelected, new IntentFilter("onTimeSelected"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(onTimeCancelled, new IntentFilter("onTimeCancelled"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setUpSummaryView(Calendar date) {
        String dateInString = Utils.dateFormat.format(date.getTime());
        tvBPTrackingDatePicker.setText(dateInString);
        // Cloning keeps mSelectedDate independent of the caller's Calendar, so later changes to
        // that object do not move the selected date.
        mSelectedDate = (Calendar) date.clone();
        setupDailyBPValues();
    }

    private void setupDailyBPValues() {
        trackedBPList.clear();
        // The list is cleared first, so if the query throws ParseException the assignment is
        // skipped, the list stays empty and the history panel is hidden.
        Date selectedDate = mSelectedDate.getTime();

        try {
            // Asks DBHelper for readings covering the 10 days up to the selected date.
            trackedBPList = DBHelper.getInstance(mContext).getLastNDaysBloodPressureValues(selectedDate,10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(trackedBPList.size() == 0)
        {
            llBPHistoryHolder.setVisibility(View.GONE);
        }
        else
        {
            llBPHistoryHolder.setVisibility(View.VISIBLE);
        }
        // Hands the adapter the new list object, since the query replaced the one it was built
        // with.
        mAdapter.updateBloodPressureSummaryList(trackedBPList);
    }

    private void insertBloodPressureData(Date date)
    {
        // Rechecks both fields, because the time-picker broadcast can reach this method without
        // going through the Save button.
        if(etBPSystolicInput.getText().toString().trim().length() != 0 && etBPDiastolicInput.getText().toString().trim().length() != 0)
        {
            int systolic = Integer.parseInt(etBPSystolicInput.getText().toString());
            int diastolic = Integer.parseInt(etBPDiastolicInput.getText().toString());

            // Each reading gets a new random UUID and the date passed in, which holds the selected
            // day plus either a picked time or mSelectedDate's time.
            BloodPressure bloodPressure = new BloodPressure( systolic, diastolic, UUID.randomUUID(),date);
            bloodPressure.save(mContext, true);

            // Reuses the launching intent as the result, adding animate_bp and the two values so
            // the caller can show the new reading, then closes this screen.
            Intent retIntent = getIntent();
            retIntent.putExtra("animate_bp", true);
            retIntent.putExtra("bp_diastolic",diastolic);
            retIntent.putExtra("bp_systolic",systolic);
            setResult(RESULT_OK,retIntent);
            finish();
        }
        else
        {
            Toast.makeText(mContext, getResources().getString(R.string.text_glucose_tracking_invalid_input ),Toast.LENGTH_LONG).show();
        }
    }

    private void hideSoftKeyboard() {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }


    // Marks the result so the caller refreshes its blood pressure display when data changes.
    class BloodPressureContentObserver extends ContentObserver {

        public BloodPressureContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Forwards the older callback to the two-argument version, so both system entry points
            // behave the same.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only sets the result and does not finish or refresh the list; the caller receives it
            // once this activity closes.
            Intent retIntent = getIntent();
            retIntent.putExtra("animate_bp", true);
            setResult(RESULT_OK,retIntent);
        }
    }
}
