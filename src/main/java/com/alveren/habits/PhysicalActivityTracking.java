/*
 * Lets the user log a physical activity for a chosen day and shows that day's total and logged
 * sessions; input is either a step count or minutes that a per-type factor turns into steps. Input
 * flows from the text field and the activity-type spinner through the static mode, factor and
 * position fields into saveActivityData. saveActivityData stores an ActivitySession, adds the
 * converted steps to the day's PhysicalActivity record, requests a sync and rebuilds the summary
 * through setUpSummaryView. setUpSummaryView also sets selectedDate, the day both save paths use,
 * and onCreate calls it before any save can run. A separate path turns on the pedometer:
 * requestFitConnection queues work on GoogleFitService, mFitStatusReceiver handles the local
 * broadcast that comes back, and failures go through a resolution activity whose result returns
 * under request code 47003.
 */
package com.alveren.habits;

import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.github.browep.customfonts.view.FontableSpinner;
import com.github.browep.customfonts.view.FontableTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.alveren.habits.adapters.ActivityTypeAdapter;
import com.alveren.habits.adapters.StepsTrackingSummaryListAdapter;
import com.alveren.habits.fragments.TimePickerFragment;
import com.alveren.habits.models.ActivitySession;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.PhysicalActivityType;
import com.alveren.habits.models.User;
import com.alveren.habits.models.Weight;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.view.ExpandableHeightListView;
import com.alveren.habits.walkmeter.GoogleFitService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * An activity tracking activity (Physical activity)
 */
public class PhysicalActivityTracking extends BaseTrackingActivity implements
        View.OnClickListener {

    private static final String TAG = PhysicalActivityTracking.class.getSimpleName();

    /**
     * Registered in onCreate on the physical activity URI, including descendant URIs, and
     * unregistered in onDestroy; each change it sees sets this screen's result to RESULT_OK.
     */
    private ContentObserver mActivityContentObserver;
    private ContentResolver mContentResolver;

    /**
     * Failed connection result kept by fitHandleFailedConnection; handleConnectButton starts its
     * resolution, and fitActivityResult relaunches it on an unexpected result code.
     */
    private ConnectionResult mFitResultResolution;
    private Context mContext;

    /**
     * Scale animation played on the Done button each time validateUserInput re-enables it.
     */
    private Animation mAnimation;
    /**
     * The "Habits" preferences: is_walkmeter_on hides the pedometer button and is set to false
     * when Fit consent is cancelled, and ActivityContentObserver sets is_activity_tracked to true.
     */
    private SharedPreferences mPreferences;
    private Button btnEnablePedometer;

    private EditText etvStepsInput;
    private TextView tvStepUnit;
    private LinearLayout llEquivalentData;
    private TextView tvEquivalentStepsValue;
    private ToggleButton historyToggleButton;
    private LinearLayout llActivityHistory, llActivityHistoryHolder, llGoalLayout;
    private ExpandableHeightListView lvActivityTrackedItems;
    private FontableSpinner spActivityType;
    private FontableTextView tvEquivalentStepsText;

    /**
     * Static, so it is shared by every instance of this screen; it is set from the first activity
     * type in onCreate and then from each spinner selection, and 0 means the input is a step
     * count.
     */
    private static int mode; // to track mode of activity selected - 0 : steps; 1 : time
    /**
     * Multiplier from the typed number to steps, used for the preview and for the day total; the
     * spinner listener forces it to 1 in steps mode, so 2500 typed steps add 2500, while 30
     * minutes with a factor of 100 add 3000.
     */
    private static int currentMinToStepsConversionFactor;
    /**
     * Index into activityTypeValues of the selected spinner item; saveActivityData reads the
     * session type and the analytics label from it.
     */
    private static int currentActivityTypePosition;
    private TextView tvActivitySummary;
    private TextView tvStepsTrackingDatePicker;
    private TextView tvStepsTrackingDone;

    /**
     * Copy of the date last passed to setUpSummaryView; both save paths start from it, so new
     * entries land on the day the summary is showing.
     */
    private Calendar selectedDate;
    private List<PhysicalActivityType> activityTypeValues;
    private ProgressDialog mProgressDialog;
    /**
     * Label prefix for the second analytics event; that event concatenates another "_", so a type
     * named Walking is reported as "from__Walking".
     */
    String from = "from_";
    /**
     * True while a resolution activity started by handleConnectButton or fitActivityResult is
     * pending; fitHandleFailedConnection starts nothing while it is set, and fitActivityResult
     * clears it when request 47003 returns.
     */
    private boolean authInProgress = false;

    /**
     * Set by showTimePickerDialog; onTimeSelected reads its hour and minutes.
     */
    private TimePickerFragment timePickerFragment;

    /**
     * Registered for the local "onTimeSelected" action only between onResume and onPause. It
     * copies selectedDate so the stored date is not changed, and it replaces the hour and minute
     * only when the picker holds non-negative values. Otherwise the entry keeps selectedDate's
     * time of day.
     */
    private BroadcastReceiver onTimeSelected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar activityDateTime = Calendar.getInstance();
            activityDateTime.setTime(selectedDate.getTime());

            if(timePickerFragment != null && timePickerFragment.getHour() >= 0 && timePickerFragment.getMins() >= 0) {
                activityDateTime.set(Calendar.HOUR_OF_DAY, timePickerFragment.getHour());
                activityDateTime.set(Calendar.MINUTE, timePickerFragment.getMins());
            }

            saveActivityData(activityDateTime);
        }
    };

    public PhysicalActivityTracking() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reports another screen view.
        Utils.trackGoogleAnalyticsScreenView("physical_activity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress dialog from requestFitConnection is dismissed here, because its status
        // broadcast cannot arrive once the receiver is unregistered below.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // Sets the animation pair used for this screen's exit transition.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        // Both receivers are dropped while paused and registered again in onResume, so time-picker
        // and Fit status broadcasts are handled only while this screen is in the foreground.
        if (onTimeSelected != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onTimeSelected);
        Log.d(TAG, "onPause: ");
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFitStatusReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: herer");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(onTimeSelected, new IntentFilter("onTimeSelected"));
        // requestFitConnection may already have registered this receiver. Unregistering first
        // keeps a single registration, so each status broadcast is handled once;
        // LocalBroadcastManager ignores the unregister when nothing is registered.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFitStatusReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mFitStatusReceiver,
                new IntentFilter("fitStatusUpdateIntent"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Falls back to a fresh resolver if the field was never set, so the unregister call has a
        // resolver to use.
        if (null == mContentResolver) {
            mContentResolver = getContentResolver();
        }
        mContentResolver.unregisterContentObserver(mActivityContentObserver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow hides the keyboard first and then behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            hideSoftKeyboard();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry transition; onPause sets the matching exit pair.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.steps_tracking_layout);
        mContext = this;

        mPreferences = mContext.getSharedPreferences("Habits",
                Context.MODE_PRIVATE);

        trackScreenView(getIntent(), "activity_tracker", "open_track_activity");

        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.textview_scale_animation);
        // The Handler is created on the main thread, so onChange runs there and may call setResult
        // directly.
        mActivityContentObserver = new ActivityContentObserver(new Handler());
        mContentResolver = getContentResolver();
        // Passing true also reports changes to URIs below the physical activity URI.
        mContentResolver.registerContentObserver(HabitsContentProvider.PHYSICAL_ACTIVITY_CONTENT_URI,
                true,
                mActivityContentObserver);
        etvStepsInput = (EditText) findViewById(R.id.etvStepsInput);
        tvStepUnit = (TextView) findViewById(R.id.tvStepUnit);
        llEquivalentData = (LinearLayout) findViewById(R.id.llEquivalentData);
        tvEquivalentStepsValue = (TextView) findViewById(R.id.tvEquivalentStepsValue);
        historyToggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        llActivityHistory = (LinearLayout) findViewById(R.id.llActivityHistory);
        LinearLayout llActivityHistoryHeader = (LinearLayout) findViewById(R.id.llActivityHistoryHeader);
        llActivityHistoryHolder = (LinearLayout) findViewById(R.id.llActivityHistoryHolder);
        llGoalLayout = (LinearLayout) findViewById(R.id.llGoalLayout);
        tvActivitySummary = (TextView) findViewById(R.id.tvActivitySummary);
        lvActivityTrackedItems = (ExpandableHeightListView) findViewById(R.id.lvActivityTrackedItems);
        lvActivityTrackedItems.setExpanded(true);
        TextView tvGoal = (TextView) findViewById(R.id.tvGoal);

        // Builds the goal line as the goal label, the daily steps goal and the steps unit,
        // separated by spaces.
        tvGoal.setText(getResources().getString(R.string.steps_goal) + " " + PhysicalActivity.getDailyStepsGoal(mContext) + " " + getResources().getString(R.string.steps_unit));
        tvEquivalentStepsText = (FontableTextView) findViewById(R.id.tvEquivalentStepsText);

        tvStepsTrackingDone = (TextView) findViewById(R.id.tvTrackingSave);
        tvStepsTrackingDone.setOnClickListener(this);
        tvStepsTrackingDone.setText(getResources().getString(R.string.glucose_tracking_footer_button_done));
        // Placeholder hint; the spinner listener replaces it with the steps or minutes hint for
        // the selected type.
        etvStepsInput.setHint("Enter duration");
        Utils.setUpPastWeekCalenderData();
        Utils.setUpPastWeekStringData();

        tvStepsTrackingDatePicker = (TextView) findViewById(R.id.tvTrackingDatePicker);
        tvStepsTrackingDatePicker.setOnClickListener(this);

        btnEnablePedometer = (Button) findViewById(R.id.btnEnablePedometer);
        btnEnablePedometer.setOnClickListener(this);
        // A pedometer already switched on leaves no reason to show the enable button.
        if (mPreferences.getBoolean("is_walkmeter_on", false))
            btnEnablePedometer.setVisibility(View.GONE);

        // Indeterminate dialog that an outside touch cannot dismiss; requestFitConnection shows
        // it, and mFitStatusReceiver or onPause dismisses it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // The code below reads index 0, so this list must hold at least one type; an empty list
        // throws IndexOutOfBoundsException.
        activityTypeValues = PhysicalActivityType.getDisplayValues(mContext);

        PhysicalActivityType currentActivityType = activityTypeValues.get(0);

        // Seeds the shared state from the first type; this factor is taken even when that type is
        // in steps mode, until the spinner listener sets it.
        currentMinToStepsConversionFactor = activityTypeValues.get(0).getPhysicalActivityConversionFactor();
        currentActivityTypePosition = 0;
        mode = activityTypeValues.get(0).getPhysicalActivityMode();

        // With the field still empty, updateEquivalentSteps hides the value text and resets it to
        // the zero-steps string.
        llEquivalentData.setVisibility(View.VISIBLE);
        updateEquivalentSteps();

        // Screens opened from a local notification log which notification it was and show its
        // contextual dialog. Only the first key that matches in the chain is logged. Each handled
        // extra is removed, so the intent that ActivityContentObserver hands back as the result no
        // longer carries it.
        if (getIntent().hasExtra("notification_dialog")) {
            String activityTitle = getIntent().getStringExtra("notification_dialog");
            getIntent().removeExtra("notification_dialog");
            if (getIntent().hasExtra("notification_phone_call")) {
                Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "read_notification", "call_physical_activity", 1);
                getIntent().removeExtra("notification_phone_call");
            } else if (getIntent().hasExtra("notification_11_physical")) {
                Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "read_notification", "daily_morning_11", 1);
                getIntent().removeExtra("notification_11_physical");
            } else if (getIntent().hasExtra("notification_17_physical")) {
                Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "read_notification", "daily_evening_17", 1);
                getIntent().removeExtra("notification_17_physical");
            } else if (getIntent().hasExtra("nofication_idle")) {
                Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "read_notification", "go_for_walk", 1);
                getIntent().removeExtra("nofication_idle");
            }
            // The dialog is shown for any notification title, even if none of the four keys
            // matched.
            Utils.showNotificationContextualDialog(this, activityTitle);
        }

        spActivityType = (FontableSpinner) findViewById(R.id.spActivityType);
        ActivityTypeAdapter adapter = new ActivityTypeAdapter(mContext, R.layout.activity_type_dropdown_item, R.id.tvActivityType, activityTypeValues);
        spActivityType.setAdapter(adapter);

        Toolbar tbTrackingActionBar = (Toolbar) findViewById(R.id.tbTrackingActionBar);
        setupToolbar(tbTrackingActionBar, getResources().getColor(R.color.activity));

        final Animation bottomUp = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
        final Animation bottomDown = AnimationUtils.loadAnimation(mContext, R.anim.bottom_down);

        // Checking the toggle slides the history panel up and shows it. Unchecking plays the
        // slide-down with the panel still visible and hides it only when that animation ends.
        historyToggleButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {
                            llActivityHistoryHolder.startAnimation(bottomUp);
                            llActivityHistory.setVisibility(View.VISIBLE);
                        } else {
                            llActivityHistoryHolder.startAnimation(bottomDown);
                            bottomDown.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    llActivityHistory.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    llActivityHistory.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    }
                });

        // Tapping the header flips the toggle, so it runs the same show and hide path as the
        // toggle itself.
        llActivityHistoryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyToggleButton.setChecked(!historyToggleButton.isChecked());
            }
        });

        // Shows today's summary and sets selectedDate, which the save paths need before any entry
        // is made.
        setUpSummaryView(Calendar.getInstance());

        spActivityType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                currentActivityTypePosition = position;

                // A number typed for one mode means something else in the other, for example 30
                // steps versus 30 minutes, so the field is cleared only when the mode changes.
                if(mode != activityTypeValues.get(position).getPhysicalActivityMode()) {
                    mode = activityTypeValues.get(position).getPhysicalActivityMode();
                    etvStepsInput.setText("");
                }

                // In steps mode the typed value is already steps, so the factor is 1 and the
                // equivalent-steps row and unit label are hidden.
                if (mode == 0) {
                    currentMinToStepsConversionFactor = 1;
                    etvStepsInput.setHint(mContext.getResources().getString(R.string.add_steps));
                    llEquivalentData.setVisibility(View.GONE);
                    tvStepUnit.setVisibility(View.GONE);
                } else {
                    currentMinToStepsConversionFactor = activityTypeValues.get(position).getPhysicalActivityConversionFactor();
                    etvStepsInput.setHint(mContext.getResources().getString(R.string.add_minutes));
                    llEquivalentData.setVisibility(View.VISIBLE);
                    tvStepUnit.setVisibility(View.VISIBLE);
                }

                // Refreshes the preview with the new factor, for example 20 minutes that were 2000
                // steps at 100 become 2400 at 120.
                updateEquivalentSteps();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spActivityType.setPrompt(mContext.getResources().getString(R.string.select_activity));
            }
        });

        etvStepsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input collapses the history panel so it does not cover the field.
                if (hasFocus) {
                    Log.d(TAG, "onClick: etvStepsInput");
                    if (historyToggleButton.isChecked()) {
                        Log.d(TAG, "onClick: etvStepsInput here");
                        historyToggleButton.setChecked(false);
                    }
                }
            }
        });

        etvStepsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // The unit label is hidden during each edit and shown again in afterTextChanged
                // for minutes mode only.
                tvStepUnit.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateEquivalentSteps();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit disables Done first; validateUserInput turns it back on only when the
                // field is non-empty, so clearing the field leaves it disabled.
                tvStepsTrackingDone.setEnabled(false);
                if (mode == 0) {
                    tvStepUnit.setVisibility(View.GONE);
                } else {
                    tvStepUnit.setVisibility(View.VISIBLE);
                }
                validateUserInput();
            }
        });
    }

    /**
     * Looks up the default user's weights from seven days ago until now. It returns false only
     * when the query returns null; an empty list gives true, and so does a ParseException, which
     * leaves the initial empty list in place.
     */
    private boolean isWeightRecorded() {
        User user = User.getDefaultUser(mContext);
        Calendar now = Calendar.getInstance();
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_YEAR, -7);
        List<Weight> weights = new ArrayList<>();
        try {
            weights = DBHelper.getInstance(mContext).getWeightInRange(user, weekAgo, now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(weights == null)
            return Boolean.FALSE;
        else
            return Boolean.TRUE;
    }

    private void validateUserInput() {
        // Enables Done and plays its scale animation whenever the field holds any text.
        if(etvStepsInput.getText().toString().length() > 0) {
            tvStepsTrackingDone.setEnabled(true);
            tvStepsTrackingDone.startAnimation(mAnimation);
        }
    }

    /**
     * The picker opens with the "when did you start" title; onTimeSelected uses its hour and
     * minutes to time the saved entry.
     */
    public void showTimePickerDialog() {
        timePickerFragment = TimePickerFragment.newInstance(mContext.getResources().getString(R.string.when_did_you_start));
        timePickerFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Saves one entry starting at the given time and folds its steps into that day's total. The
     * caller must make sure the field is non-empty; Integer.parseInt throws NumberFormatException
     * on text that is not an integer or is out of int range.
     */
    private void saveActivityData(Calendar now) {
        hideSoftKeyboard();
        int inputData = Integer.parseInt(etvStepsInput.getText().toString());
        // Cloned so the end time can move without changing the start time that is stored below.
        Calendar endActivityTime = (Calendar) now.clone();
        if (mode == 0) {
            // Step sessions last one minute per 100 steps, computed with integer division before
            // rounding: 250 steps gives 2 minutes and 99 steps gives 0, so start and end can be
            // equal. The step count goes into the session's description.
            endActivityTime.add(Calendar.MINUTE, Math.round(inputData / 100));
            new ActivitySession(now.getTime(),
                    endActivityTime.getTime(),
                    activityTypeValues.get(currentActivityTypePosition),
                    String.valueOf(inputData),
                    UUID.randomUUID(),
                    new Date()).save(mContext, true);
        } else {
            // Timed sessions end the typed number of minutes after the start and carry no
            // description.
            endActivityTime.add(Calendar.MINUTE, inputData);
            new ActivitySession(now.getTime(),
                    endActivityTime.getTime(),
                    activityTypeValues.get(currentActivityTypePosition),
                    null,
                    UUID.randomUUID(),
                    new Date()).save(mContext, true);
        }

        // Both events report the raw typed number as their value, whether it is steps or minutes.
        Utils.trackGoogleAnalyticsEvent("activity_tracker", "add_activity",
                activityTypeValues.get(currentActivityTypePosition).getPhysicalActivityName(), inputData);

        Utils.trackGoogleAnalyticsEvent("activity_tracker", "add_activity", from + "_" + activityTypeValues.get(currentActivityTypePosition).getPhysicalActivityName(), inputData);

        // Day-level aggregate: the first entry of a day creates the record with the converted
        // steps, and later entries add to its value; for example 3000 on record plus 30 minutes at
        // a factor of 100 gives 6000.
        PhysicalActivity physicalActivity = PhysicalActivity.getPhysicalActivityForDay(mContext, now.getTime());
        if (null == physicalActivity) {
            // A new daily record is always created with this fixed Walking type, whatever type was
            // chosen for the session.
            PhysicalActivity activity = new PhysicalActivity(now.getTime(),
                    inputData * currentMinToStepsConversionFactor,
                    User.getDefaultUser(mContext).getId(),
                    new PhysicalActivityType("WALKING","Walking", 10, 1, "walking.png", 0));
            activity.save(mContext, true);
        } else {
            physicalActivity.setValue(physicalActivity.getValue() + (inputData* currentMinToStepsConversionFactor));
            physicalActivity.save(mContext, true);
        }
        Utils.requestSync(mContext, true);
        // Clearing the field fires the TextWatcher, which disables Done, so Done is re-enabled
        // after the summary is rebuilt.
        etvStepsInput.setText("");
        setUpSummaryView(now);
        tvStepsTrackingDone.setEnabled(true);
    }

    /**
     * Shows the typed number times the current factor, for example "45" at a factor of 100 shows
     * "4500 steps". An empty field hides the value and resets it to the zero-steps string. A
     * number past int range makes parseInt throw.
     */
    private void updateEquivalentSteps() {
        if(etvStepsInput.getText().toString().length() > 0) {
            int enteredNumberofMins = Integer.parseInt(etvStepsInput.getText().toString());
                tvEquivalentStepsValue.setVisibility(View.VISIBLE);
                tvEquivalentStepsText.setVisibility(View.VISIBLE);
                tvEquivalentStepsValue.setText(enteredNumberofMins * currentMinToStepsConversionFactor + " steps");
        } else if(etvStepsInput.getText().toString().equals("")) {
            tvEquivalentStepsValue.setVisibility(View.GONE);
            tvEquivalentStepsValue.setText(getResources().getString(R.string.zero_steps));
        }
    }

    /**
     * Rebuilds the summary for the given day and records that day in selectedDate. The list holds
     * the day's logged sessions and, when the day total exceeds their step count, one extra
     * Walking row for the difference. For example, a total of 5000 with 3000 from sessions adds a
     * 2000-step row. The goal layout replaces the history when the total plus the session steps is
     * zero or less.
     */
    private void setUpSummaryView(Calendar date) {
        String todayDate = Utils.dateFormat.format(date.getTime());
        tvStepsTrackingDatePicker.setText(todayDate);
        selectedDate = (Calendar) date.clone();
        int totalTodaySteps = 0;

        PhysicalActivity physicalActivity = PhysicalActivity.getPhysicalActivityForDay(mContext, date.getTime());
        if (physicalActivity != null) {
            totalTodaySteps = physicalActivity.getValue();
        }

        Log.d(TAG, "totalTodaySteps " + totalTodaySteps);

        List<ActivitySession> todayActivitySessions = ActivitySession.getActivitySessionsForDay(mContext, date.getTime());
        List<ActivitySession> activitySessions = new ArrayList<>();
        // The extra row goes into a separate list, so the list returned by the query is left
        // unchanged.
        activitySessions.addAll(todayActivitySessions);
        int sessionsTotalSteps = ActivitySession.getTotalStepCountFromList(todayActivitySessions);

        if (totalTodaySteps + sessionsTotalSteps <= 0) {
            llActivityHistoryHolder.setVisibility(View.GONE);
            llGoalLayout.setVisibility(View.VISIBLE);
        } else {
            llGoalLayout.setVisibility(View.GONE);
            llActivityHistoryHolder.setVisibility(View.VISIBLE);
        }

        int pedometerCountSubtractedTotal = totalTodaySteps - sessionsTotalSteps;

        if (pedometerCountSubtractedTotal > 0) {
            // The extra row starts and ends at the given date's time and carries the step
            // difference as its description.
            ActivitySession activitySession = new ActivitySession(date.getTime(),
                    date.getTime(),
                    new PhysicalActivityType("WALKING",
                            "Walking",
                            10,
                            1,
                            "walking.png",
                            0),
                    String.valueOf(pedometerCountSubtractedTotal),
                    UUID.randomUUID(),
                    new Date());

            activitySessions.add(activitySession);
            Log.d(TAG, activitySession.getType().getPhysicalActivityName() + " " + activitySession.getDescription());
        }

        lvActivityTrackedItems.setAdapter(new StepsTrackingSummaryListAdapter(mContext, R.layout.tracked_steps_list_item, activitySessions));
        // The headline shows the day's stored total, not the sum of the listed rows.
        tvActivitySummary.setText(getResources().getString(R.string.total_steps_today) + " " + totalTodaySteps);
    }

    private void hideSoftKeyboard() {
        // Only a focused view supplies the window token the input method needs, so nothing is done
        // when no view has focus.
        if (null != getCurrentFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Date picker for tracking screen
            case R.id.tvTrackingDatePicker:
                // The picker opens on today and setMaxDate blocks future days. The chosen date
                // keeps the current time of day, because only year, month and day are set on a
                // fresh Calendar, and saves for that day use that time.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.DialogThemeBugFix,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar c = Calendar.getInstance();
                                c.set(year, monthOfYear, dayOfMonth);
                                setUpSummaryView(c);
                            }
                        }, year, month, day);
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
                break;

            case R.id.btnEnablePedometer:
                // Logs the tap, then starts the connection flow, which shows the progress dialog
                // until a status broadcast arrives.
                Utils.trackGoogleAnalyticsEvent("activity_tracker", "clicked_enable_pedometer", "", 1);
                requestFitConnection();
                break;

            case R.id.tvTrackingSave:
                // The activity finishes with RESULT_OK only after a save; empty input shows a
                // toast and keeps the screen open.
                if(etvStepsInput.getText().toString().equals("")) {
                    Toast.makeText(mContext, "Invalid input", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    // A copy of selectedDate is passed, so saveActivityData cannot change the day
                    // the summary and later saves rely on.
                    Calendar now =  Calendar.getInstance();
                    now.setTime(selectedDate.getTime());
                    saveActivityData(now);
                }
                hideSoftKeyboard();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Handles "fitStatusUpdateIntent" broadcasts from the Fit work. Any broadcast dismisses the
     * progress dialog. A failure status code, defaulting to 0 when absent, is rebuilt into a
     * ConnectionResult with the sent PendingIntent and handled. A first-connection flag hides the
     * enable button.
     */
    private BroadcastReceiver mFitStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mFitStatusReceiver");

            mProgressDialog.dismiss();

            if (intent.hasExtra("fitExtraFailedStatusCode")
                    && intent.hasExtra("fitExtraFailedStatusCode")) {

                int statusCode = intent.getIntExtra("fitExtraFailedStatusCode", 0);
                PendingIntent pendingIntent = intent.getParcelableExtra("fitExtraFailedIntent");
                ConnectionResult connResult = new ConnectionResult(statusCode, pendingIntent);
                fitHandleFailedConnection(connResult);
            }

            if (intent.hasExtra("fitFirstConnection")) {
                Utils.trackGoogleAnalyticsEvent("activity_tracker", "enabled_pedometer", "", 1);
                btnEnablePedometer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Without a resolution, the user gets the Play services error dialog for the code. With a
     * resolution and no consent flow pending, error code 5000 goes straight to
     * startResolutionForResult without setting authInProgress. Any other code is stored and
     * started through handleConnectButton. Either way the outcome returns to onActivityResult
     * under request code 47003.
     */
    protected void fitHandleFailedConnection(ConnectionResult result) {

        Log.d(TAG, "fitHandleFailedConnection Activity Thread " +
                        "Google Fit Connection failed. Cause: " + result.toString()
        );

        if (!result.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 47003, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Log.d(TAG, "cancelled");
                }
            }).show();
        } else {
            if (!authInProgress) {
                if (result.getErrorCode() == 5000) {
                    try {
                        Log.d(TAG, "Google Fit connection failed with OAuth failure.  Trying to ask for consent (again)");
                        result.startResolutionForResult(this, 47003);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "Activity Thread Google Fit Exception while starting resolution activity", e);
                    }
                } else {
                    Log.d(TAG, "Activity Thread Google Fit Attempting to resolve failed connection");
                    mFitResultResolution = result;
                    handleConnectButton();
                }
            }
        }
    }

    /**
     * Sets authInProgress before launching the stored resolution, so failures that arrive
     * meanwhile start nothing new. mFitResultResolution must be set beforehand, as
     * fitHandleFailedConnection does.
     */
    private void handleConnectButton() {
        try {
            Log.d(TAG, "in handleConnectButton");
            authInProgress = true;
            mFitResultResolution.startResolutionForResult(this, 47003);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Activity Thread Google Fit Exception while starting resolution activity", e);
        }
    }

    /**
     * Re-registers the status receiver (unregister first, so it is never registered twice), shows
     * the progress dialog and queues request type 2 on GoogleFitService. The reply comes back as a
     * "fitStatusUpdateIntent" broadcast.
     */
    private void requestFitConnection() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFitStatusReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mFitStatusReceiver,
                new IntentFilter("fitStatusUpdateIntent"));

        mProgressDialog.setMessage("Turning ON pedometer");
        mProgressDialog.show();

        Intent i = new Intent(mContext, GoogleFitService.class);
        i.putExtra("requestType", 2);
        GoogleFitService.enqueueWork(mContext, i);
    }

    /**
     * Runs only for request 47003 and clears authInProgress first. RESULT_OK retries the
     * connection, and RESULT_CANCELED stores is_walkmeter_on as false. Any other code relaunches
     * the stored resolution's IntentSender when one exists, and falls back to a new connection
     * request if sending fails.
     */
    protected void fitActivityResult(int requestCode, int resultCode) {
        Log.d(TAG, "fit fitActivityResult");
        if (requestCode == 47003) {
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                requestFitConnection();
            } else if (resultCode == RESULT_CANCELED) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("is_walkmeter_on", false);
                editor.apply();
            } else if (mFitResultResolution != null) {
                try {
                    authInProgress = true;
                    startIntentSenderForResult(mFitResultResolution.getResolution().getIntentSender(),
                            47003, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Activity Thread Google Fit Exception while starting resolution activity", e);
                    requestFitConnection();
                }
            }
        }
    }


    /**
     * Only the Fit resolution request code is forwarded; other results are left to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 47003) {
            fitActivityResult(requestCode, resultCode);
        }
    }

    // ContentObserver to observe changes to activity
    class ActivityContentObserver extends ContentObserver {

        /**
         * The handler decides which thread onChange runs on; onCreate passes one created on the
         * main thread.
         */
        public ActivityContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Platform versions that call only the one-argument form are routed into the same
            // handling.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Runs for any change under the URI, including this screen's own saves. It reuses the
            // launch intent as the result, flags animate_activity, and records in preferences that
            // an activity was tracked.
            Intent returnIntent = getIntent();
            returnIntent.putExtra("animate_activity",true);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("is_activity_tracked", true);
            editor.apply();
            setResult(RESULT_OK, returnIntent);
        }
    }

}
