/*
 * Records a blood glucose reading and then shows feedback graded by range. The reading is either
 * typed in with one of six meal slots and an optional test time, or returned by a separate reading
 * activity. Typed input goes through validateUserInput and the save button into saveGlucoseData;
 * device results come through onActivityResult into one of two result handlers; every path ends in
 * insertGlucoseData. That method builds the record time from selectedDate and the time picker,
 * saves the row, schedules or cancels a delayed smart-message alarm, sets the activity result and
 * opens showGlucoseNotificationDialogNew. That dialog's follow-ups can write symptom metadata back
 * onto the saved row.
 */
package com.alveren.habits;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.github.browep.customfonts.view.FontableTextView;
import com.alveren.habits.adapters.GlucoseMealTypeAdapter;
import com.alveren.habits.adapters.GlucoseTrackingSummaryListAdapter;
import com.alveren.habits.fragments.TimePickerFragment;
import com.alveren.habits.models.AinaLog;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.GlucoseFeedbackRange;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.GlucoseRangeValues;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.models.therapy.InsulinTherapy;
import com.alveren.habits.models.therapy.InsulinTherapyRecommendation;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.realm.models.MessageFlowQueue;
import com.alveren.habits.service.GlucoseSmartMessageService;
import com.alveren.habits.view.CustomSeekBar;
import com.alveren.habits.view.ExpandableHeightListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the save label, the date label and the device-test button in its own onClick,
 * switching on view id. setupToolbar and trackScreenView are inherited methods.
 */
public class GlucoseTrackingActivity extends BaseTrackingActivity implements View.OnClickListener {

    private static final String TAG = GlucoseTrackingActivity.class.getSimpleName();
    private Context mContext;

    /**
     * Labels for the meal list, in the order that saveGlucoseData maps to glucose types: position
     * 0 is before breakfast and position 5 is after dinner. Reordering this array changes what
     * gets stored unless that switch changes with it.
     */
    private String mealType[] = {
            "Before breakfast",
            "After breakfast",
            "Before lunch",
            "After lunch",
            "Before dinner",
            "After dinner"
    };

    private Toolbar toolbar;
    private TextView tvGlucoseTrackingSave;
    private TextView tvGlucoseTrackingDatePicker;
    private GlucoseMealTypeAdapter mAdapter;
    private Animation mAnimation;
    private EditText etGlucoseInput;
    private LinearLayout llGoalLayout;
    private LinearLayout llMealLayout;
    private ToggleButton historyToggleButton;
    private LinearLayout llGlucoseHistory;
    private LinearLayout llGlucoseHistoryHolder;
    private TextView tvGlucoseSummary;
    private ExpandableHeightListView lvGlucoseTrackedItems;
    /**
     * Readings shown in the history list for selectedDate. setUpSummaryView replaces this list on
     * every date or time change.
     */
    private List<Glucose> glucoseList = new ArrayList<>();
    /**
     * Passed into each log written by insertAinaLog. The first device-result handler sets the end
     * time to the moment its result arrives.
     */
    private Date ainaStartTime, ainaEndTime;
    private DBHelper helper;
    private User mUser;
    /**
     * The day the history list shows, and the base of each saved record's timestamp in
     * insertGlucoseData. It starts as the current moment and is replaced by a clone in
     * setUpSummaryView whenever a date or time is picked.
     */
    private Calendar selectedDate;
    /**
     * Stays set after the first time pick. Its hour and minute are therefore applied to every
     * later save and every received time broadcast until a new fragment replaces it.
     */
    private TimePickerFragment timePickerFragment;
    private SharedPreferences mPreferences;
    /**
     * Read from the "mmolToMgdl" preference, default 1.0. It is applied to typed values before
     * storing and before grading; device readings skip it.
     */
    private float glucoseConversionFactor;
    /**
     * Read from the "mgdlToMmol" preference, default 1.0. It is used only for display: the goal
     * ranges, the ideal-range text, and device readings when the unit is mmol/L.
     */
    private float mgdlToMmol;
    private TextView tvGlucoseUnit;
    private String glucoseUnit;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps reacting while the
     * activity is paused or stopped but not yet destroyed.
     */
    private ContentObserver mGlucoseContentObserver;
    private ContentResolver mContentResolver;


    @Override
    public void onDestroy() {
        // Unregisters after super. The null check refetches the resolver so the unregister call
        // never runs on a null field.
        super.onDestroy();
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        mContentResolver.unregisterContentObserver(mGlucoseContentObserver);
    }

    @Override
    public void onStart() {
        // Reports a screen view each time the activity becomes visible, on top of the open event
        // sent once from onCreate.
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("glucose");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs in a fixed order. Preferences and conversion factors come first, since the
        // goal texts and the hint below depend on them. Then come observer registration,
        // notification extras, view wiring and today's history. Last is any reading handed in with
        // the launch intent, which needs the views and adapter ready.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.glucose_tracking_layout);
        // Every preference read and write in this activity uses the private "Habits" file.
        // glucoseUnit falls back to the glucose_units string resource, the same resource later
        // compared against to choose the mg-style texts.
        mPreferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        glucoseUnit = mPreferences.getString("glucoseUnit", mContext.getResources().getString(R.string.glucose_units));
        glucoseConversionFactor = mPreferences.getFloat("mmolToMgdl", 1.0f);
        mgdlToMmol = mPreferences.getFloat("mgdlToMmol", 1.0f);

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so onChange can call setResult and edit preferences directly.
        // notifyForDescendants is true, so changes to single row URIs under the glucose URI are
        // reported too, such as the update from the symptoms dialog.
        mGlucoseContentObserver = new GlucoseContentObserver(new Handler());
        mContentResolver = getContentResolver();
        mContentResolver.registerContentObserver(HabitsContentProvider.GLUCOSE_CONTENT_URI, true, mGlucoseContentObserver);

        trackScreenView(getIntent(), "glucose_tracker", "open_track_glucose");
        TextView tvGoal1 = (TextView) findViewById(R.id.tvGoal1);
        TextView tvGoal2 = (TextView) findViewById(R.id.tvGoal2);
        llGoalLayout = (LinearLayout) findViewById(R.id.llGoalLayout);
        llMealLayout = (LinearLayout) findViewById(R.id.llMealLayout);
        tvGlucoseUnit = (TextView)findViewById(R.id.tvGlucoseUnit);
        tvGlucoseTrackingDatePicker = (TextView) findViewById(R.id.tvTrackingDatePicker);
        ListView mealTypeList = (ListView) findViewById(R.id.mealTypeList);
        historyToggleButton = (ToggleButton) findViewById(R.id.toggleButton);

        llGlucoseHistory = (LinearLayout) findViewById(R.id.llGlucoseHistory);

        LinearLayout llGlucoseHistoryHeader = (LinearLayout) findViewById(R.id.llGlucoseHistoryHeader);
        llGlucoseHistoryHolder = (LinearLayout) findViewById(R.id.llGlucoseHistoryHolder);
        tvGlucoseSummary = (TextView) findViewById(R.id.tvGlucoseSummary);
        lvGlucoseTrackedItems = (ExpandableHeightListView) findViewById(R.id.lvGlucoseTrackedItems);
        lvGlucoseTrackedItems.setExpanded(true);

        mAdapter = new GlucoseMealTypeAdapter(mContext, R.layout.glucose_meal_row_item, mealType, -1);
        mealTypeList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mealTypeList.setAdapter(mAdapter);
        llGoalLayout.setVisibility(View.VISIBLE);
        llMealLayout.setVisibility(View.GONE);

        // Each extra is removed as soon as it is read. This keeps them out of the intent that
        // insertGlucoseData and the observer later hand back through setResult, and keeps the
        // dialog from being shown again off the same intent object.
        if (getIntent().hasExtra("notification_dialog")) {
            String message = getIntent().getStringExtra("notification_dialog");
            getIntent().removeExtra("notification_dialog");

            if (getIntent().hasExtra("notification_11_glucose")) {
                Utils.trackGoogleAnalyticsEvent("PushNotificationLocal",
                        "read_notification",
                        "daily_morning_11",
                        1);
                getIntent().removeExtra("notification_11_glucose");
            }
            Utils.showNotificationContextualDialog(this, message);
        }

        tvGlucoseUnit.setText(glucoseUnit);

        // The date label and selectedDate both start at the current moment, time of day included.
        // insertGlucoseData keeps that time when no test time is picked.
        String dateString = Utils.dateFormat.format(Calendar.getInstance().getTime());
        tvGlucoseTrackingDatePicker.setText(dateString);

        selectedDate = Calendar.getInstance();

        // Hide keyboard when scrolling listview.
        mealTypeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });

        // Goal thresholds are stored as integers on the scale the feedback dialog grades stored
        // values against, with defaults 80, 130 and 180. Here they are only converted with the
        // "mgdlToMmol" factor for display.
        float preMealHyper = (float) Utils.readIntFromSharedPrefs(mContext, "pre_meal_hyper", 130);
        float preMealHypo = (float)Utils.readIntFromSharedPrefs(mContext, "pre_meal_hypo", 80);
        float postMealHyper = (float)Utils.readIntFromSharedPrefs(mContext, "post_meal_hyper", 180);
        float postMealConversionFactor = mPreferences.getFloat("mgdlToMmol", 1.0f);
        float preMealHyperValue = Utils.getGlucoseConvertedValue(preMealHyper,postMealConversionFactor);
        float preMealHypoValue = Utils.getGlucoseConvertedValue(preMealHypo,postMealConversionFactor);
        float postMealHyperValue = Utils.getGlucoseConvertedValue(postMealHyper,postMealConversionFactor);
        String goalMessagePreMeal, goalMessagePostMeal;
        // The pre-meal string receives low bound, high bound and unit in that order, and the
        // post-meal string receives high bound and unit. Both resource variants must accept those
        // arguments.
        if(getResources().getString(R.string.glucose_units).equals(glucoseUnit)) {
            goalMessagePreMeal = getResources().getString(R.string.preMealRange);
            goalMessagePostMeal = getResources().getString(R.string.postMealrange);
        } else {
            goalMessagePreMeal = getResources().getString(R.string.preMealRangeMmol);
            goalMessagePostMeal = getResources().getString(R.string.postMealrangeMmol);
        }
        tvGoal1.setText(String.format(goalMessagePreMeal, preMealHypoValue, preMealHyperValue, glucoseUnit));
        tvGoal2.setText(String.format(goalMessagePostMeal, postMealHyperValue,glucoseUnit));

        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.textview_scale_animation);
        tvGlucoseTrackingSave = (TextView) findViewById(R.id.tvTrackingSave);
        tvGlucoseTrackingSave.setText(getResources().getString(R.string.text_glucose_tracking_menu_save));
        // Starts disabled; validateUserInput enables it once the input is positive and a meal slot
        // is chosen.
        tvGlucoseTrackingSave.setEnabled(false);
        tvGlucoseTrackingSave.setOnClickListener(this);

        TextView testWithAinaMiniButton = (TextView) findViewById(R.id.testWithAinaMini);
		testWithAinaMiniButton.setOnClickListener(this);
        
        tvGlucoseTrackingDatePicker.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.tbTrackingActionBar);
        setupToolbar(toolbar, getResources().getColor(R.color.glucose));
        etGlucoseInput = (EditText) findViewById(R.id.etGlucoseInput);
        if (mPreferences.getString("glucoseUnit","mg/dL").equals("mg/dL")) {
        	etGlucoseInput.setHint(getResources().getString(R.string.hint_etv_Glucose_Input_mgdl));
        } else {
        	etGlucoseInput.setHint(getResources().getString(R.string.hint_etv_Glucose_Input_mmol));
        }

        final Animation bottomUp = AnimationUtils.loadAnimation(mContext,
                R.anim.bottom_up);

        final Animation bottomDown = AnimationUtils.loadAnimation(mContext,
                R.anim.bottom_down);

        // Expanding animates the holder upward and shows the panel at once. Collapsing animates it
        // downward and hides the panel only when that animation ends, so the panel stays visible
        // while it slides out.
        historyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llGlucoseHistoryHolder.startAnimation(bottomUp);
                    llGlucoseHistory.setVisibility(View.VISIBLE);
                } else {
                    llGlucoseHistoryHolder.startAnimation(bottomDown);
                    // A listener is attached on each collapse. setAnimationListener replaces any
                    // earlier one on the same Animation, so only one ever stays attached.
                    bottomDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            llGlucoseHistory.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });

        // Tapping the header flips the toggle, which runs the listener above, so the header and
        // the button share one code path.
        llGlucoseHistoryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyToggleButton.setChecked(!historyToggleButton.isChecked());
            }
        });

        // Set tracking summary.
        Calendar today = Calendar.getInstance();
        // setUpSummaryView also rewrites the date label and selectedDate, so it must run after
        // both are first set above.
        setUpSummaryView(today);

        // Validate input to enable the save button.
        etGlucoseInput.addTextChangedListener(new TextWatcher() {
            // Any edit collapses the history panel. After each change, the goal text gives way to
            // the meal list and unit label, and the save state is rechecked. Clearing the field
            // does not bring the goals back.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                historyToggleButton.setChecked(false);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                historyToggleButton.setChecked(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                tvGlucoseUnit.setVisibility(View.VISIBLE);
                llGoalLayout.setVisibility(View.GONE);
                llMealLayout.setVisibility(View.VISIBLE);
                validateUserInput();
            }
        });

        // Focusing the input also collapses the history, which may be open before any text is
        // typed.
        etGlucoseInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    historyToggleButton.setChecked(false);
                }
            }
        });

        // Hide keyboard when mealtype is selected. Show the Time Picker dialog.
        mealTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hideSoftKeyboard();
                // The time picker opens only if the tapped row's radio is checked at click time.
                // The adapter's selected position is what validateUserInput and saveGlucoseData
                // read.
                if (((RadioButton) view.findViewById(R.id.radio)).isChecked()) {
                    showTimePickerDialog();
                }
            }
        });

        // A device reading passed in with the launch intent.
        if(savedInstanceState == null && getIntent().getIntExtra("device_id", 0) > 0) {
            // Calls onResume directly so the time receiver is registered before the launch
            // intent's reading is handled. The null savedInstanceState check keeps a recreated
            // activity from handling the same reading twice. The framework's own onResume still
            // follows later.
            onResume();
            glucoseResultHandler(Activity.RESULT_OK, getIntent());
        }

        // Clears the last stored value on each creation. insertGlucoseData writes the new value
        // here after a save.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat("glucose_latest_value", 0);
        editor.apply();


    }

    /**
     * Enables and animates the save label only when the input's integer part is above zero and a
     * meal slot is chosen; otherwise it disables the label and stops the animation. It runs on
     * each text change and after each time pick. Example: "5.9" truncates to 5 and passes when a
     * slot is selected, while "0.5" truncates to 0 and disables the label.
     */
    public void validateUserInput() {
        String glucoseValue = etGlucoseInput.getText().toString();
        // An empty field or a lone "." returns before parsing, since Double.parseDouble throws on
        // both. The label keeps whatever state it had.
        if(glucoseValue.equals(".") || glucoseValue.equals(""))
            return;
        int glucose = 0;
            glucose = (int) Double.parseDouble(glucoseValue);
        if ((glucose) > 0 && mAdapter.getmSelectedPosition() != -1) {
            tvGlucoseTrackingSave.setEnabled(true);
            tvGlucoseTrackingSave.startAnimation(mAnimation);
        } else {
            tvGlucoseTrackingSave.setEnabled(false);
            tvGlucoseTrackingSave.clearAnimation();
        }
    }

    /**
     * A new fragment replaces the field each time, so the receiver and insertGlucoseData read the
     * latest pick. The receiver registered for the local "onTimeSelected" action reads its hour
     * and minute.
     */
    public void showTimePickerDialog() {
        timePickerFragment = TimePickerFragment.newInstance("When did you test?");
        timePickerFragment.show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    protected void onPause() {
        // Unregisters the time receiver that onResume registers, pairing registration with the
        // resumed state. The transition override sets the animation used when leaving.
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        if (onTimeSelected != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onTimeSelected);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume, matching the unregister in onPause.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(onTimeSelected, new IntentFilter("onTimeSelected"));
    }

    /**
     * Merges the picked hour and minute into a copy of selectedDate and shows that time in the
     * meal list. It then reloads the summary with the copy, which also moves selectedDate to the
     * new time. Seconds stay as they were until insertGlucoseData zeroes them on save. Example: a
     * selectedDate of 2:15:40 with a pick of 8:05 gives 8:05:40 here.
     */
    private BroadcastReceiver onTimeSelected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            Calendar temp = Calendar.getInstance();
            temp.setTime(selectedDate.getTime());
            if (timePickerFragment != null) {
                // A negative hour or minute skips the update, but validation still runs below.
                if (timePickerFragment.getHour() >= 0 && timePickerFragment.getMins() >= 0) {
                    temp.set(Calendar.HOUR_OF_DAY, timePickerFragment.getHour());
                    temp.set(Calendar.MINUTE, timePickerFragment.getMins());
                    mAdapter.setmSelectedTime(HabitsConstants.timeFormatter.format(temp.getTime()));
                    mAdapter.notifyDataSetChanged();
                    setUpSummaryView(temp);
                }
            }
            validateUserInput();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like back, including the keyboard hiding in
        // onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveGlucoseData() {
        // BEFORE_MEAL remains only if no case matches. The save check rejects position -1, so a
        // typed save normally has one of the six slots.
        HabitsContract.Glucose.GlucoseType glucoseType = HabitsContract.Glucose.GlucoseType.BEFORE_MEAL;
        switch (mAdapter.getmSelectedPosition()) {
            case 0:
                glucoseType = HabitsContract.Glucose.GlucoseType.BEFORE_BREAKFAST;
                break;
            case 1:
                glucoseType = HabitsContract.Glucose.GlucoseType.AFTER_BREAKFAST;
                break;
            case 2:
                glucoseType = HabitsContract.Glucose.GlucoseType.BEFORE_LUNCH;
                break;
            case 3:
                glucoseType = HabitsContract.Glucose.GlucoseType.AFTER_LUNCH;
                break;
            case 4:
                glucoseType = HabitsContract.Glucose.GlucoseType.BEFORE_DINNER;
                break;
            case 5:
                glucoseType = HabitsContract.Glucose.GlucoseType.AFTER_DINNER;
                break;
        }
        // Typed values are saved with convertToMg true, so insertGlucoseData applies
        // glucoseConversionFactor. The "user_input_glucose" tag later drives the app tag and the
        // display format.
        insertGlucoseData(Float.parseFloat(etGlucoseInput.getText().toString()), glucoseType, true, "user_input_glucose");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 35 finishes the activity unless it returns RESULT_OK with extras whose
        // "switch_to_lessons_fragment" is true. Requests 10 and 100 pass their data to the two
        // reading handlers. The check for 35 sits apart from the 10/100 chain, so it never blocks
        // them.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 35) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    boolean mSwitchToLessonsFragment = bundle.getBoolean("switch_to_lessons_fragment", false);
                    if (!mSwitchToLessonsFragment)
                        finish();
                } else
                    finish();
            } else {
                finish();
            }
        }
        if (requestCode == 10) {
            glucoseResultHandler(resultCode, data);
        } else if (requestCode == 100){
            sinocareGlucoseResultHandler(resultCode, data);
        }
    }

    private void setUpSummaryView(Calendar onDate) {
        // Shows the readings for the day of onDate and makes onDate the new selectedDate, its time
        // of day included.
        String dateString = Utils.dateFormat.format(onDate.getTime());
        tvGlucoseTrackingDatePicker.setText(dateString);
        // Cloning keeps later edits to the caller's Calendar from moving selectedDate.
        selectedDate = (Calendar) onDate.clone();

        helper = DBHelper.getInstance(mContext);
        glucoseList.clear();
        if (mUser == null)
            mUser = User.getDefaultUser(mContext);
        // If the query throws, glucoseList keeps the cleared list, so the history holder hides
        // just as for an empty day.
        try {
            glucoseList = helper.getGlucoseInRange(mUser, selectedDate, selectedDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (glucoseList.size() <= 0) {
            llGlucoseHistoryHolder.setVisibility(View.GONE);
        } else {
            llGlucoseHistoryHolder.setVisibility(View.VISIBLE);
        }


        // The list is reversed in place before the adapter is built. On an empty day the previous
        // adapter and summary text stay, but the holder was hidden above so they are not visible.
        Collections.reverse(glucoseList);
        GlucoseTrackingSummaryListAdapter adapter = new GlucoseTrackingSummaryListAdapter(mContext, R.layout.tracked_glucose_list_item, glucoseList);

        if (glucoseList.size() > 0) {
            lvGlucoseTrackedItems.setAdapter(adapter);
            tvGlucoseSummary.setText(getResources().getString(R.string.glucose_history));
        }
    }

    private void insertGlucoseData(float mGlucoseValue, HabitsContract.Glucose.GlucoseType glucoseType, boolean convertToMg, String source) {
        // Stores one reading and starts the follow-ups. convertToMg applies
        // glucoseConversionFactor to typed values; device readings pass false and are stored
        // unchanged. The row must be saved before the feedback dialog, because the dialog and the
        // symptoms update take the row id from the returned URI.
        float mConvertedGlucoseValue;
        if(convertToMg) {
            mConvertedGlucoseValue = Utils.getGlucoseConvertedValue(mGlucoseValue, glucoseConversionFactor);
        } else {
            mConvertedGlucoseValue = mGlucoseValue;
        }

        Calendar trackingTime = Calendar.getInstance();
        trackingTime.setTime(selectedDate.getTime());

        // Without a time pick, the record keeps selectedDate's own time of day and seconds. With a
        // pick, hour and minute are replaced and seconds set to 0. Example: a selectedDate of
        // 9:42:17 with a pick of 7:30 stores 7:30:00 on that day.
        if (timePickerFragment != null) {
            if (timePickerFragment.getHour() >= 0 && timePickerFragment.getMins() >= 0) {
                trackingTime.setTime(selectedDate.getTime());
                trackingTime.set(Calendar.HOUR_OF_DAY, timePickerFragment.getHour());
                trackingTime.set(Calendar.MINUTE, timePickerFragment.getMins());
                trackingTime.set(Calendar.SECOND, 0);
            }
        }

        Glucose tempGlucose;
        // The source string picks the app tag saved with the record; any source other than
        // "aina_input_glucose" gets the other tag.
        if (source.equals("aina_input_glucose")) {
            tempGlucose = new Glucose(trackingTime.getTime(), mConvertedGlucoseValue, User.getDefaultUser(mContext).getId(), glucoseType, "ainahabitsandroid");
        } else {
            tempGlucose = new Glucose(trackingTime.getTime(), mConvertedGlucoseValue, User.getDefaultUser(mContext).getId(), glucoseType, "habitsandroid");
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        // Writes the record's value, which is the converted one for typed input, not the text as
        // entered.
        editor.putFloat("glucose_latest_value", tempGlucose.getValue());
        editor.apply();

        Uri glucoseUri = tempGlucose.save(this, true);
        // The URI's last segment is the new row id. It is parsed as an int below and carried
        // through the feedback dialog to the symptoms update.
        Log.d(TAG, "glucose id " + glucoseUri.getLastPathSegment() + " " + glucoseUri.toString());

        // Reuses the launch intent as the result and adds "animate_glucose", so the caller
        // receives the flag along with the intent's remaining extras.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("animate_glucose", true);

        Log.d(TAG, "insertGlucoseData: "+mPreferences.getBoolean("is_diabetic", false));
        // The alarm is set or cancelled before any dialog appears, so it does not depend on how
        // the user leaves the dialogs.
        scheduleSmartMessageflow(tempGlucose);

        setResult(Activity.RESULT_OK, returnIntent);

        Utils.trackGoogleAnalyticsEvent("glucose_tracker",
                "add_glucose_value", source, (int) mConvertedGlucoseValue);
        // Passes the value as entered rather than the converted one, together with the source. The
        // dialog converts again for grading and picks its display format by source.
        showGlucoseNotificationDialogNew(mGlucoseValue, Integer.parseInt(glucoseUri.getLastPathSegment()), glucoseType, source);
        Utils.requestSync(mContext, true);
    }

    private void hideSoftKeyboard() {
        // Acts only when a view has focus, since the window token comes from that view.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.testWithAinaMini:
                // Requests the audio permission when missing, then starts the reading activity
                // with request 100 in the same call. Its result reaches the matching handler
                // through onActivityResult.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    BaseActivity.setupPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO});
                }
                startActivityForResult(new Intent(mContext, SinocareTrackingActivity.class), 100);
                break;
            case R.id.tvTrackingSave:
                hideSoftKeyboard();
                // Rejects empty input, a lone ".", no meal selected, or values of 1000 and above.
                // 999.9 passes.
                if (etGlucoseInput.getText().length() == 0 || etGlucoseInput.getText().toString().equals(".") || mAdapter.getmSelectedPosition() == -1 || Float.parseFloat(etGlucoseInput.getText().toString()) >= 1000) {
                    Toast.makeText(mContext, getResources().getString(R.string.text_glucose_tracking_invalid_input), Toast.LENGTH_LONG).show();
                } else {
                    Calendar temp = Calendar.getInstance();
                    temp.setTime(selectedDate.getTime());
                    saveGlucoseData();
                }
                break;
            case R.id.tvTrackingDatePicker:
                // The picker opens on today's date. Its latest selectable day is now, so future
                // days cannot be chosen.
                Calendar currentDate = Calendar.getInstance();
                int year = currentDate.get(Calendar.YEAR);
                int month = currentDate.get(Calendar.MONTH);
                int day = currentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dob = new DatePickerDialog(mContext, R.style.DialogThemeBugFix, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int mYear, int mMonth, int mDay) {
                        // The new Calendar keeps the current time of day and takes only the picked
                        // year, month and day. setUpSummaryView then makes it selectedDate; an
                        // earlier time pick still applies on save through timePickerFragment.
                        Calendar temp = Calendar.getInstance();
                        temp.set(mYear, mMonth, mDay);
                        setUpSummaryView(temp);
                    }
                }, year, month, day);
                dob.getDatePicker().setMaxDate(new Date().getTime());
                dob.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideSoftKeyboard();
    }

    /**
     * Schedules a delayed message for a value in the hyper band (250 to 350 inclusive) or the hypo
     * band (below 60), at most one of each kind per 7 days as counted by MessageFlowQueue.
     * Otherwise it cancels any pending message. Values are compared as stored, after any
     * conversion.
     */
    private void scheduleSmartMessageflow(Glucose tempGlucose) {
        // Returning here skips both scheduling and cancelling, so an alarm set earlier still
        // fires.
        if (Utils.isNotificationCountExhausted()){
            return;
        }

        int messageFlowType = 0;
        MessageFlowQueueType messageType = null;
        Boolean valueSatisfiesCondition = false;
        // Example: 300 with no hyper flow in the last 7 days selects the hyper flow. 351 and 60
        // select nothing. 59.5 selects the hypo flow if none ran in 7 days. Values that select
        // nothing leave type 0 in the intent.
        if (tempGlucose.getValue() >= 250 && tempGlucose.getValue()<=350 &&
                MessageFlowQueue.numberOfMessageFlowsInLastNDays(MessageFlowQueueType.HYPER_MESSAGE_FLOW.getCode(), 7) < 1) {
            messageFlowType = MessageFlowQueueType.HYPER_MESSAGE_FLOW.getCode();
            messageType = MessageFlowQueueType.HYPER_MESSAGE_FLOW;
            valueSatisfiesCondition = true;
        } else if (tempGlucose.getValue() < 60 && MessageFlowQueue.numberOfMessageFlowsInLastNDays(MessageFlowQueueType.HYPO_MESSAGE_FLOW.getCode(), 7) < 1) {
            messageFlowType = MessageFlowQueueType.HYPO_MESSAGE_FLOW.getCode();
            messageType = MessageFlowQueueType.HYPO_MESSAGE_FLOW;
            valueSatisfiesCondition = true;
        }

        // The delay counts from the save, not from the recorded time, so a back-dated reading
        // still triggers 20 minutes from now.
        Calendar allowSmartMessageTime = Calendar.getInstance();
        allowSmartMessageTime.add(Calendar.MINUTE, 20);
        Intent smartMsgIntent = new Intent(this, GlucoseSmartMessageService.class);
        smartMsgIntent.putExtra("glucose_value", tempGlucose.getValue());
        smartMsgIntent.putExtra("glucose_type", tempGlucose.getType());
        smartMsgIntent.putExtra("type", messageFlowType);


        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The request code is fixed and the intent's component never changes, so every call yields
        // the same PendingIntent. FLAG_UPDATE_CURRENT swaps in the new extras, a new alarm
        // replaces the earlier one, and the cancel below removes it.
        PendingIntent pIntent = PendingIntent.getService(getApplicationContext(), 6000, smartMsgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The save time and glucose type are stored only when a message is actually scheduled.
        if (valueSatisfiesCondition) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putLong("glucose_recorded_at", new Date().getTime());
            editor.putString("glucose_type", tempGlucose.getType().toString());
            editor.apply();
            // setExactAndAllowWhileIdle fires even in Doze from API 23. setExact keeps exact
            // timing from API 19, where plain set became inexact. Older versions use set, which is
            // exact there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, allowSmartMessageTime.getTimeInMillis(), pIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, allowSmartMessageTime.getTimeInMillis(), pIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, allowSmartMessageTime.getTimeInMillis(), pIntent);
            }
        } else {
            // Reached when the value is outside both bands or a flow of its kind already ran in 7
            // days; only the second case reports the skipped message. In every case the pending
            // alarm is cancelled. So a 120 saved ten minutes after a 300 stops the message
            // scheduled for the 300.
            if (tempGlucose.getValue() >= 250 && tempGlucose.getValue() <= 350) {
                messageType = MessageFlowQueueType.HYPER_MESSAGE_FLOW;
            } else if (tempGlucose.getValue() < 60) {
                messageType = MessageFlowQueueType.HYPO_MESSAGE_FLOW;
            }
            if (messageType != null && MessageFlowQueue.numberOfMessageFlowsInLastNDays(messageType.getCode(), 7) >= 1){
                Utils.notTrackedAnalytics(messageType, 10);
            }
            Log.d(TAG, "scheduleSmartMessageflow: cancel ");
            alarmManager.cancel(pIntent);
        }

    }

    private Uri insertAinaLog(String api_name, double value, int alt_unit, String version, String code_entered, int device_id, String uiStates, String uiStatesData, String app_name, Date ainaStartTime, Date ainaEndTime, String source_lat, String source_long) {
        // Builds a log record from the device result fields and the two timing dates, saves it and
        // returns the URI that save gives back.
        AinaLog aLog = new AinaLog(api_name,
                value,
                alt_unit,
                version,
                code_entered,
                device_id,
                uiStates,
                uiStatesData,
                app_name,
                ainaStartTime,
                ainaEndTime,
                source_lat,
                source_long);
        return aLog.save(this);
    }

    /**
     * Handles results for request 10 and readings passed in with the launch intent. The reading is
     * checked before the result code, so a negative reading logs and shows the error toast even
     * with RESULT_OK. A missing "reading" extra counts as 0 and, with RESULT_OK, opens the confirm
     * dialog showing 0.
     */
    private void glucoseResultHandler(int resultCode, Intent data) {

        if (data == null) {
            Toast.makeText(mContext, "No data received", Toast.LENGTH_SHORT).show();
            return;
        }

        ainaEndTime = new Date();
        // Ends as 1 when the "alt_unit" extra is true and as 0 otherwise, a missing extra
        // included; the starting -1 is always overwritten.
        int alt_unit = -1;
        if (data.getBooleanExtra("alt_unit", false))
            alt_unit = 1;
        else if (data.getBooleanExtra("alt_unit", false) == false)
            alt_unit = 0;
        int device_id = data.getIntExtra("device_id", 0);
        String version = data.getStringExtra("version");
        String code_entered = data.getStringExtra("code_entered");
        // A missing "ui_states_data_list" extra becomes the text "null", since Arrays.toString
        // accepts a null array.
        String uiStatesData = Arrays.toString(data.getDoubleArrayExtra("ui_states_data_list"));
        ArrayList<String> uiStates = data.getStringArrayListExtra("ui_states_list");
        int mGlucoseReading = data.getIntExtra("reading", 0);
        String regionId = mPreferences.getString("region_id", Region.US.getRegionId());
        if (mGlucoseReading < 0) {
            insertAinaLog("glucose", mGlucoseReading, alt_unit, version, code_entered, device_id, uiStates.toString(), uiStatesData, "habits", ainaStartTime, ainaEndTime, mPreferences.getString("latitude", null), mPreferences.getString("longitude", null));
            Toast.makeText(this, "An error occured. Please try agin.", Toast.LENGTH_LONG).show();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancellation logs the fixed -10.0 in place of the reading and shows nothing to the
            // user.
            insertAinaLog("glucose", -10.0, alt_unit, version, code_entered, device_id, uiStates.toString(), uiStatesData, "habits", ainaStartTime, ainaEndTime, mPreferences.getString("latitude", null), mPreferences.getString("longitude", null));
        } else if (resultCode == Activity.RESULT_OK) {
            View aboutDialog = LayoutInflater.from(mContext).inflate(R.layout.glucose_aina_dialog, null);
            final Dialog dialog = new Dialog(mContext, R.style.HabitsDialog);

            final TextView glucoseReadingTextView = (TextView) aboutDialog.findViewById(R.id.tvGlucoseReading);

            // Copied into finals for the button listeners. The dialog cannot be cancelled, so
            // nothing is saved or logged until one of the two buttons is tapped. Each button saves
            // with convertToMg false and then writes the log.
            final int glucoseReading = mGlucoseReading;
            final int altUnitValue = alt_unit;

            // The reading is shown with the glucose_units resource, whatever unit the user
            // prefers.
            glucoseReadingTextView.setText(mGlucoseReading + " " + getResources().getString(R.string.glucose_units));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(aboutDialog);
            dialog.show();


            aboutDialog.findViewById(R.id.btnBeforeMeal).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            insertGlucoseData(glucoseReading, HabitsContract.Glucose.GlucoseType.BEFORE_MEAL, false, "aina_input_glucose");
                            insertAinaLog("glucose", glucoseReading, altUnitValue, version, code_entered, device_id, uiStates.toString(), uiStatesData, "habits", ainaStartTime, ainaEndTime, mPreferences.getString("latitude", null), mPreferences.getString("longitude", null));
                        }
                    }
            );
            aboutDialog.findViewById(R.id.btnAfterMeal).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            insertGlucoseData(glucoseReading, HabitsContract.Glucose.GlucoseType.AFTER_MEAL, false, "aina_input_glucose");
                            insertAinaLog("glucose", glucoseReading, altUnitValue, version, code_entered, device_id, uiStates.toString(), uiStatesData, "habits", ainaStartTime, ainaEndTime, mPreferences.getString("latitude", null), mPreferences.getString("longitude", null));
                        }
                    }
            );
        } else {
            // Any other result code logs the raw reading without saving it.
            insertAinaLog("glucose", mGlucoseReading, alt_unit, version, code_entered, device_id, uiStates.toString(), uiStatesData, "habits", ainaStartTime, ainaEndTime, mPreferences.getString("latitude", null), mPreferences.getString("longitude", null));
        }
    }

    /**
     * Handles request 100. Unlike the handler above, it writes no log and ignores any result other
     * than RESULT_OK. It shows the reading in the user's unit, then saves it unconverted after a
     * before-meal or after-meal choice.
     */
    private void sinocareGlucoseResultHandler(int resultCode, Intent data) {

        if (data == null) {
            Toast.makeText(mContext, "No data received", Toast.LENGTH_SHORT).show();
            return;
        }

        ainaEndTime = new Date();
        int alt_unit = -1;
        if (data.getBooleanExtra("alt_unit", false))
            alt_unit = 1;
        else if (data.getBooleanExtra("alt_unit", false) == false)
            alt_unit = 0;
        int device_id = data.getIntExtra("device_id", 0);

        int mGlucoseReading = data.getIntExtra("reading", 0);
        String glucoseUnit = mPreferences.getString("glucoseUnit", "mg/dL");
        if (mGlucoseReading < 0) {
            Toast.makeText(this, "An error occured. Please try agin.", Toast.LENGTH_LONG).show();
        } else if (resultCode == Activity.RESULT_OK) {
            View aboutDialog = LayoutInflater.from(mContext).inflate(R.layout.glucose_aina_dialog, null);
            final Dialog dialog = new Dialog(mContext, R.style.HabitsDialog);
            final TextView glucoseReadingTextView = (TextView) aboutDialog.findViewById(R.id.tvGlucoseReading);

            final int glucoseReading = mGlucoseReading;
            // With mmol/L chosen, the reading is converted with mgdlToMmol and printed to one
            // decimal only for display. The saved value stays the raw reading.
            if(glucoseUnit.equals("mmol/L")) {
                float glucoseInmMol = Utils.getGlucoseConvertedValue(mGlucoseReading , mgdlToMmol );
                glucoseReadingTextView.setText(String.format("%.1f", glucoseInmMol) +" " + getResources().getString(R.string.glucose_units_mol));
            } else {
                glucoseReadingTextView.setText(mGlucoseReading + " " + getResources().getString(R.string.glucose_units));
            }

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(aboutDialog);
            dialog.show();


            aboutDialog.findViewById(R.id.btnBeforeMeal).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            insertGlucoseData(glucoseReading, HabitsContract.Glucose.GlucoseType.BEFORE_MEAL, false, "aina_input_glucose");
                        }
                    }
            );
            aboutDialog.findViewById(R.id.btnAfterMeal).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            insertGlucoseData(glucoseReading, HabitsContract.Glucose.GlucoseType.AFTER_MEAL, false, "aina_input_glucose");
                        }
                    }
            );
        }
    }

    /**
     * Grades a saved reading and shows one feedback dialog, adding an insulin-therapy message when
     * a therapy is set. The converted value is cut to an int for grading, so a result of 129.9
     * grades as 129. Every done, close and cancel path across this dialog and its follow-ups
     * finishes the activity.
     */
    public void showGlucoseNotificationDialogNew(float glucoseReading, int glucoseId, HabitsContract.Glucose.GlucoseType glucoseType, String source) {

        // Device readings are already in mg/dL; user input may need conversion
        int value = (source.equals("aina_input_glucose") ? (int) Utils.getGlucoseConvertedValue(glucoseReading, 1) :  (int) Utils.getGlucoseConvertedValue(glucoseReading, glucoseConversionFactor));

        Log.d(TAG, "showGlucoseNotificationDialogNew: " + value);

        // Selects pre-meal or post-meal bounds for the range chain, the seekbar scale and the
        // ideal-range text.
        boolean isBeforeMealTracking = HabitsContract.Glucose.GlucoseType.isBeforeMeal(glucoseType);

        String message = "";
        // Therapy advice applies only when the "insulin_therapy_id" preference is set and
        // non-empty.
        String insulinTherapyId = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE).getString("insulin_therapy_id", null);
        InsulinTherapy therapy;
        if (insulinTherapyId != null && insulinTherapyId.length() > 0) {
            therapy = InsulinTherapy.getInsulinTherapy(mContext, insulinTherapyId);
            // The pre_meal_hypo threshold (default 80) picks the below-range rule for both meal
            // types. The above-range rule uses pre_meal_hyper (130) before a meal and
            // post_meal_hyper (180) after. With defaults, 150 after a meal takes the in-range
            // rule, 150 before a meal the above-range rule, and 80 the below-range rule, since
            // that test is inclusive.
            if (value <= Utils.readIntFromSharedPrefs(mContext, "pre_meal_hypo", 80)) {
                InsulinTherapyRecommendation recommendation = therapy.getBelowRangeRule().getInsulinTherapyRecommendation(glucoseType);
                if (recommendation != null)
                    message = recommendation.getMessage();
            } else if ((isBeforeMealTracking && value >= Utils.readIntFromSharedPrefs(mContext, "pre_meal_hyper", 130))
                    || (!isBeforeMealTracking && value >= Utils.readIntFromSharedPrefs(mContext, "post_meal_hyper", 180))) {
                InsulinTherapyRecommendation recommendation = therapy.getAboveRangeRule().getInsulinTherapyRecommendation(glucoseType);
                if (recommendation != null)
                    message = recommendation.getMessage();
            } else {
                InsulinTherapyRecommendation recommendation = therapy.getInRangeRule().getInsulinTherapyRecommendation(glucoseType);
                if (recommendation != null)
                    message = recommendation.getMessage();
            }
        }
        Date currentDateTime = new Date();
        Date lastGlucoseEntryTime = null;
        Calendar currentDateCalendar = Calendar.getInstance();
        helper = DBHelper.getInstance(mContext);
        if (mUser == null)
            mUser = User.getDefaultUser(mContext);
        List<Glucose> dbGlucose = null;
        try {
            dbGlucose = helper.getGlucoseInRange(mUser, currentDateCalendar, currentDateCalendar);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The gap to the second-to-last of today's readings is computed only when today holds more
        // than one reading. A ParseException leaves the list null and skips this block.
        if (dbGlucose != null && dbGlucose.size() > 1) {
            Glucose g = dbGlucose.get(dbGlucose.size() - 2);
            lastGlucoseEntryTime = g.getDateRecorded();

            long diff = currentDateTime.getTime() - lastGlucoseEntryTime.getTime();
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        }


        //variables for dialog views
        FontableTextView tvRecheckText;
        LinearLayout llLowAndHighImages;
        LinearLayout lowGlucoseImages;
        LinearLayout highGlucoseImages;
        TextView header;
        TextView tvGlucoseValue;
        TextView tvGlucoseUnit;
        TextView tvInsuline;
        TextView tvSuggestion;
        TextView tvIdeal;
        TextView nextButton;
        TextView doneButton;
        TextView highGlucoseText;
        TextView inRangeText;
        View greatJobSeparator;


        // The dialog is built once with all of its views. The matching range branch below only
        // changes visibility, texts and the footer button.
        View aboutDialog = LayoutInflater.from(mContext).inflate(R.layout.hypoglycemia_warning_dialog_new, null);
        CustomSeekBar custom_seekbar = (CustomSeekBar) aboutDialog.findViewById(R.id.sbGlucoseValueIndicator);
        final Dialog dialog = new Dialog(mContext, R.style.newWeekDialogStyle);
        dialog.setContentView(aboutDialog);
        dialog.setCancelable(true);
        // Cancelling by back or an outside touch finishes the activity instead of returning to the
        // entry form.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });


        // Set up the seekbar and place its thumb on the reading
        custom_seekbar.initData(GlucoseFeedbackRange.getProgressItemList(isBeforeMealTracking));
        Drawable thumb_with_space1 = mContext.getResources().getDrawable(R.drawable.triangle_2_resized);
        thumb_with_space1.setBounds(new Rect(0, 0, thumb_with_space1.getIntrinsicWidth(), thumb_with_space1.getIntrinsicHeight()));
        custom_seekbar.setPadding(0, 0, 0, 15);
        custom_seekbar.setThumb(thumb_with_space1);
        custom_seekbar.invalidate();
        custom_seekbar.setEnabled(false);
        // The seekbar is disabled, so it only displays. The value's percentage on the scale is
        // rounded to the nearest step; for example, 42.6 becomes 43.
        float x = GlucoseFeedbackRange.getGlucoseSeekbarPercentage(value, isBeforeMealTracking);
        int position = Math.round(x);
        custom_seekbar.setProgress(position);

        //layouts for headers and images
        tvRecheckText = (FontableTextView) dialog.findViewById(R.id.tvRecheckText);
        llLowAndHighImages = (LinearLayout) dialog.findViewById(R.id.llLowAndHighImages);
        lowGlucoseImages = (LinearLayout) dialog.findViewById(R.id.feedbackImagesLowGlucose);
        highGlucoseImages = (LinearLayout) dialog.findViewById(R.id.feedbackImagesHighGlucose);
        header = (TextView) dialog.findViewById(R.id.tvHypoglycemiaWarningMessageHeader);
        tvGlucoseValue = (TextView) dialog.findViewById(R.id.tvHypoglycemiaGlucoseValue);
        tvGlucoseUnit = (TextView) dialog.findViewById(R.id.tvGlucoseUnit);
        tvInsuline = (TextView) dialog.findViewById(R.id.tvInsulinTherapySuggestion);
        tvSuggestion = (TextView) dialog.findViewById(R.id.tvHypoglycemiaWarningGlucoseSuggestion);
        tvIdeal = (TextView) dialog.findViewById(R.id.tvHypoglycemiaWarningGlucoseIdealRangeMessage);
        nextButton = (TextView) dialog.findViewById(R.id.tvHypoglycemiaWarningFooterButton);
        doneButton = (TextView) dialog.findViewById(R.id.doneButton);
        highGlucoseText = (TextView) dialog.findViewById(R.id.tvHighGlucoseText);
        inRangeText = (TextView) dialog.findViewById(R.id.tvInRangeText);
        greatJobSeparator = (View) dialog.findViewById(R.id.greatJobSeparator);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        //obtain the units of glucose entered by the user and show it on dialog
        Log.d(TAG, "showGlucoseNotificationDialogNew: " +glucoseUnit);
        // Device readings print as whole numbers in mg/dL, or to one decimal after mgdlToMmol in
        // mmol/L. Typed readings go through factor 1, so they print in the form entered. The int
        // cast before %d drops any fraction.
        if(source.equals("aina_input_glucose")) {
            if(glucoseUnit.equals(getResources().getString(R.string.glucose_units))) {
                tvGlucoseValue.setText(String.format("%d", (int) Utils.getGlucoseConvertedValue(glucoseReading, 1)));
                tvGlucoseUnit.setText(" " + glucoseUnit);
            } else {
                tvGlucoseValue.setText(String.format("%.1f", Utils.getGlucoseConvertedValue(glucoseReading, mgdlToMmol)));
                tvGlucoseUnit.setText(" " + glucoseUnit);
            }
        } else {
            if(glucoseUnit.equals(getResources().getString(R.string.glucose_units))) {
                tvGlucoseValue.setText(String.format("%d", (int) Utils.getGlucoseConvertedValue(glucoseReading, 1)));
                tvGlucoseUnit.setText(" " + glucoseUnit);
            } else {
                tvGlucoseValue.setText(String.format("%.1f", Utils.getGlucoseConvertedValue(glucoseReading, 1)));
                tvGlucoseUnit.setText(" " + glucoseUnit);
            }
        }

        // The therapy text shows only when a recommendation gave a non-empty message; otherwise
        // tvInsuline keeps its layout visibility.
        if (message != null && message.length() > 0) {

            tvInsuline.setVisibility(View.VISIBLE);
            tvInsuline.setText(message);
        }

        String idealRangeText = "";
        // The ideal-range bounds come from the same preferences as the grading checks and are
        // converted with mgdlToMmol for display only. The format arguments are low, high, unit
        // before meals and high, unit after.
        if (isBeforeMealTracking) {
            float pre_meal_hyper_val = (float)Utils.readIntFromSharedPrefs(mContext, "pre_meal_hyper", 130);
            float pre_meal_hypo_val = (float)Utils.readIntFromSharedPrefs(mContext, "pre_meal_hypo", 80);
            pre_meal_hyper_val = Utils.getGlucoseConvertedValue(pre_meal_hyper_val,mgdlToMmol);
            pre_meal_hypo_val = Utils.getGlucoseConvertedValue(pre_meal_hypo_val,mgdlToMmol);
            if(glucoseUnit.equals(getResources().getString(R.string.glucose_units)))
                idealRangeText = mContext.getResources().getString(R.string.preMealIdealRange);
            else
                idealRangeText = mContext.getResources().getString(R.string.preMealIdealRangeMmol);
            idealRangeText = String.format(idealRangeText, pre_meal_hypo_val, pre_meal_hyper_val, glucoseUnit);
        } else {
            float post_meal_hyper_val = (float)Utils.readIntFromSharedPrefs(mContext, "post_meal_hyper", 180);
            post_meal_hyper_val = Utils.getGlucoseConvertedValue(post_meal_hyper_val,mgdlToMmol);
            if(glucoseUnit.equals(getResources().getString(R.string.glucose_units)))
                idealRangeText = mContext.getResources().getString(R.string.postMealIdealRange);
            else
                idealRangeText = mContext.getResources().getString(R.string.postMealIdealRangeMmol);
            idealRangeText = String.format(idealRangeText, post_meal_hyper_val, glucoseUnit);
        }

        // The chain runs top to bottom and the first match wins. LOW_4 is open-ended below, and
        // LOW_3 and LOW_2 use their pre-meal bounds for both meal types. LOW_1 upward use bounds
        // chosen by meal type, and HIGH_5 is open-ended above. A value that matches no band shows
        // no dialog and leaves the activity open.
        if (value <= GlucoseRangeValues.LOW_4.getPreMealEndValue()) {
            header.setText(GlucoseRangeValues.LOW_4.getTitleDescription());
            tvSuggestion.setText(GlucoseRangeValues.LOW_4.getSuggestionMessage());
            tvRecheckText.setVisibility(View.VISIBLE);
            lowGlucoseImages.setVisibility(View.GONE);
            tvIdeal.setText(idealRangeText);
            doneButton.setVisibility(View.GONE);
            nextButton.setText(mContext.getResources().getString(R.string.glucose_tracking_footer_button_next));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The text uses HTML line breaks that Html.fromHtml turns into newlines.
                    // String.valueOf then keeps those breaks but drops any styling spans.
                    String detailsMessage = "- When left untreated, low blood sugar may lead to a seizure or unconsciousness. Tell friends and family what to do in case this happens.<br/><br/>- Take you to emergency room<br/>- Do not force food or drink<br/>- Do not inject insulin<br/><br/>Glucagon may be administered if prescribed by your doctor.";
                    View aboutDialog;
                    final Dialog detailedInfoDialog;
                    aboutDialog = LayoutInflater.from(mContext).inflate(R.layout.hyperglycemia_recommendation_dialog, null);
                    detailedInfoDialog = new Dialog(mContext, R.style.newWeekDialogStyle);
                    detailedInfoDialog.setContentView(aboutDialog);
                    detailedInfoDialog.setCancelable(true);
                    detailedInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });

                    TextView header;
                    TextView bodyMessage;
                    TextView footerMessage;
                    ImageView close;
                    TextView doneButtonForComa;

                    header = (TextView) detailedInfoDialog.findViewById(R.id.tvRecommendationsHeader);
                    bodyMessage = (TextView) detailedInfoDialog.findViewById(R.id.tvRecommendationsMessage);
                    footerMessage = (TextView) detailedInfoDialog.findViewById(R.id.tvRecommendationsFooterButton);
                    close = (ImageView) detailedInfoDialog.findViewById(R.id.ivClose);
                    doneButtonForComa = (TextView) detailedInfoDialog.findViewById(R.id.doneButton);

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailedInfoDialog.dismiss();
                            finish();
                        }

                    });
                    doneButtonForComa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailedInfoDialog.dismiss();
                            finish();
                        }

                    });
                    header.setText(mContext.getResources().getString(R.string.coma_awareness));
                    bodyMessage.setText(String.valueOf(Html.fromHtml(detailsMessage)));
                    footerMessage.setVisibility(View.GONE);
                    doneButtonForComa.setVisibility(View.VISIBLE);
                    detailedInfoDialog.show();
                }
            });
            dialog.show();
        } else if (value >= GlucoseRangeValues.LOW_3.getPreMealStartValue() && value <= GlucoseRangeValues.LOW_3.getPreMealEndValue()) {
            // LOW_3, LOW_2 and LOW_1 all show the recheck text, hide the low-glucose images and
            // end the flow with the done button.
            header.setText(GlucoseRangeValues.LOW_3.getTitleDescription());
            tvIdeal.setText(idealRangeText);
            tvSuggestion.setText(GlucoseRangeValues.LOW_3.getSuggestionMessage());
            tvRecheckText.setVisibility(View.VISIBLE);
            lowGlucoseImages.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            dialog.show();
        } else if (value >= GlucoseRangeValues.LOW_2.getPreMealStartValue() && value <= GlucoseRangeValues.LOW_2.getPreMealEndValue()) {
            header.setText(GlucoseRangeValues.LOW_2.getTitleDescription());
            tvIdeal.setText(idealRangeText);
            tvRecheckText.setVisibility(View.VISIBLE);
            lowGlucoseImages.setVisibility(View.GONE);
            tvSuggestion.setText(GlucoseRangeValues.LOW_2.getSuggestionMessage());
            nextButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            dialog.show();
        } else if ((value >= GlucoseRangeValues.LOW_1.getPreMealStartValue() && value <= GlucoseRangeValues.LOW_1.getPreMealEndValue() && isBeforeMealTracking)
                || (value >= GlucoseRangeValues.LOW_1.getPostMealStartValue() && value <= GlucoseRangeValues.LOW_1.getPostMealEndValue() && !isBeforeMealTracking)) {
            header.setText(GlucoseRangeValues.LOW_1.getTitleDescription());
            tvIdeal.setText(idealRangeText);
            tvSuggestion.setText(GlucoseRangeValues.LOW_1.getSuggestionMessage());
            tvRecheckText.setVisibility(View.VISIBLE);
            lowGlucoseImages.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            dialog.show();
        } else if ((value >= GlucoseRangeValues.IN_RANGE.getPreMealStartValue() && value <= GlucoseRangeValues.IN_RANGE.getPreMealEndValue() && isBeforeMealTracking)
                || (value >= GlucoseRangeValues.IN_RANGE.getPostMealStartValue() && value <= GlucoseRangeValues.IN_RANGE.getPostMealEndValue() && !isBeforeMealTracking)) {

            // In range hides the low and high images and shows the praise text and separator. Next
            // is hidden, so done is the visible way out, and next's listener would also finish.
            header.setText(GlucoseRangeValues.IN_RANGE.getTitleDescription());
            llLowAndHighImages.setVisibility(View.GONE);
            inRangeText.setVisibility(View.VISIBLE);
            greatJobSeparator.setVisibility(View.VISIBLE);
            tvSuggestion.setText(GlucoseRangeValues.IN_RANGE.getSuggestionMessage());
            tvIdeal.setText(idealRangeText);
            doneButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            nextButton.setText(getResources().getString(R.string.glucose_tracking_footer_button_done));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else if ((value >= GlucoseRangeValues.HIGH_1.getPreMealStartValue() && value <= GlucoseRangeValues.HIGH_1.getPreMealEndValue() && isBeforeMealTracking)
                || (value >= GlucoseRangeValues.HIGH_1.getPostMealStartValue() && value <= GlucoseRangeValues.HIGH_1.getPostMealEndValue() && !isBeforeMealTracking)) {
            // HIGH_1 and HIGH_2 show the high-glucose images and end with done. HIGH_3 and above
            // swap done for next, which leads to further dialogs.
            header.setText(GlucoseRangeValues.HIGH_1.getTitleDescription());
            tvSuggestion.setText(GlucoseRangeValues.HIGH_1.getSuggestionMessage());
            tvIdeal.setText(idealRangeText);
            highGlucoseImages.setVisibility(View.VISIBLE);
            highGlucoseText.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            dialog.show();
        } else if ((value >= GlucoseRangeValues.HIGH_2.getPreMealStartValue() && value <= GlucoseRangeValues.HIGH_2.getPreMealEndValue() && isBeforeMealTracking)
                || (value >= GlucoseRangeValues.HIGH_2.getPostMealStartValue() && value <= GlucoseRangeValues.HIGH_2.getPostMealEndValue() && !isBeforeMealTracking)) {
            header.setText(GlucoseRangeValues.HIGH_2.getTitleDescription());
            tvSuggestion.setText(GlucoseRangeValues.HIGH_2.getSuggestionMessage());
            tvIdeal.setText(idealRangeText);
            highGlucoseImages.setVisibility(View.VISIBLE);
            highGlucoseText.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            dialog.show();
        } else if ((value >= GlucoseRangeValues.HIGH_3.getPreMealStartValue() && value <= GlucoseRangeValues.HIGH_3.getPreMealEndValue() && isBeforeMealTracking)
                || (value >= GlucoseRangeValues.HIGH_3.getPostMealStartValue() && value <= GlucoseRangeValues.HIGH_3.getPostMealEndValue() && !isBeforeMealTracking)) {
            header.setText(GlucoseRangeValues.HIGH_3.getTitleDescription());
            tvSuggestion.setText(GlucoseRangeValues.HIGH_3.getSuggestionMessage());
            tvIdeal.setText(idealRangeText);
            highGlucoseImages.setVisibility(View.VISIBLE);
            highGlucoseText.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            nextButton.setText(mContext.getResources().getString(R.string.glucose_tracking_footer_button_next));
            // For HIGH_3 and HIGH_4, next goes straight to the symptoms picker for this row id.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showHyperglycemiaSymptomsDialog(glucoseId);

                }
            });
            dialog.show();
        } else if ((value >= GlucoseRangeValues.HIGH_4.getPreMealStartValue() && value <= GlucoseRangeValues.HIGH_4.getPreMealEndValue() && isBeforeMealTracking)
                || (value >= GlucoseRangeValues.HIGH_4.getPostMealStartValue() && value <= GlucoseRangeValues.HIGH_4.getPostMealEndValue() && !isBeforeMealTracking)) {
            header.setText(GlucoseRangeValues.HIGH_4.getTitleDescription());
            tvSuggestion.setText(GlucoseRangeValues.HIGH_4.getSuggestionMessage());
            tvIdeal.setText(idealRangeText);
            highGlucoseImages.setVisibility(View.VISIBLE);
            highGlucoseText.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            nextButton.setText(mContext.getResources().getString(R.string.glucose_tracking_footer_button_next));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showHyperglycemiaSymptomsDialog(glucoseId);
                }
            });
            dialog.show();
        } else if ((value >= GlucoseRangeValues.HIGH_5.getPreMealStartValue() && isBeforeMealTracking)
                || (value >= GlucoseRangeValues.HIGH_5.getPostMealStartValue() && !isBeforeMealTracking)) {
            // HIGH_5 has no upper bound, so any value at or above its start for the meal type
            // lands here. Next shows the ketoacidosis warning before the symptoms picker.
            header.setText(GlucoseRangeValues.HIGH_5.getTitleDescription());
            tvSuggestion.setText(GlucoseRangeValues.HIGH_5.getSuggestionMessage());
            tvIdeal.setText(idealRangeText);
            highGlucoseImages.setVisibility(View.VISIBLE);
            highGlucoseText.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            nextButton.setText(mContext.getResources().getString(R.string.glucose_tracking_footer_button_next));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    String detailsMessage = "Prolonged very high blood sugar may cause ketoacidosis, which is a life-threatening situation and requires immediate medical attention.<br/><br/>Danger signs include:<br/>- Shortness of breath<br/>- Breath that smells fruity<br/>- Nausea and vomiting<br/>- Very dry mouth";
                    View aboutDialog;
                    final Dialog detailedInfoDialog;
                    aboutDialog = LayoutInflater.from(mContext).inflate(R.layout.hyperglycemia_recommendation_dialog, null);
                    detailedInfoDialog = new Dialog(mContext, R.style.newWeekDialogStyle);
                    detailedInfoDialog.setContentView(aboutDialog);
                    detailedInfoDialog.setCancelable(true);
                    detailedInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });

                    TextView header;
                    TextView bodyMessage;
                    TextView footerMessage;
                    ImageView close;

                    header = (TextView) detailedInfoDialog.findViewById(R.id.tvRecommendationsHeader);
                    bodyMessage = (TextView) detailedInfoDialog.findViewById(R.id.tvRecommendationsMessage);
                    footerMessage = (TextView) detailedInfoDialog.findViewById(R.id.tvRecommendationsFooterButton);
                    close = (ImageView) detailedInfoDialog.findViewById(R.id.ivClose);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailedInfoDialog.dismiss();
                            finish();
                        }

                    });
                    header.setText(mContext.getResources().getString(R.string.coma_awareness));
                    bodyMessage.setText(String.valueOf(Html.fromHtml(detailsMessage)));
                    footerMessage.setText(mContext.getResources().getString(R.string.glucose_tracking_footer_button_next));
                    // The footer continues to the symptoms picker, while closing or cancelling
                    // this warning finishes the activity.
                    footerMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailedInfoDialog.dismiss();
                            showHyperglycemiaSymptomsDialog(glucoseId);
                        }

                    });
                    detailedInfoDialog.show();

                }
            });
            dialog.show();
        }

    }

    /**
     * Lets the user tag the saved reading with symptoms and writes them as JSON into the row's
     * meta_data. Done, close and cancel all finish the activity, but only done writes.
     */
    public void showHyperglycemiaSymptomsDialog(final int glucoseId) {

        // The two icon arrays and the names array are index-aligned, eight entries each, so entry
        // i of each describes one symptom. Adding a symptom means adding to all three.
        final int[] symptomsIconSelected = {R.drawable.hyper_symp_thirsty_0, R.drawable.hyper_symp_mouth_0, R.drawable.hyper_symp_urine_0, R.drawable.hyper_symp_blur_0, R.drawable.hyper_symp_tired_0,
                R.drawable.hyper_symp_nausea_0, R.drawable.hyper_symp_belly_0, R.drawable.hyper_symp_confused_0};

        final int[] symptomsIconNotSelected = {R.drawable.hyper_symp_thirsty_1, R.drawable.hyper_symp_mouth_1, R.drawable.hyper_symp_urine_1, R.drawable.hyper_symp_blur_1, R.drawable.hyper_symp_tired_1,
                R.drawable.hyper_symp_nausea_1, R.drawable.hyper_symp_belly_1, R.drawable.hyper_symp_confused_1};

        //symptoms names
        final String[] names = {"Thirsty", "Dry Mouth", "Frequent Urination", "Blurred Vision", "Tired", "Nausea/Vomiting", "Belly Pain", "Confused"};

        //dialog for selecting symptoms
        View aboutDialog = LayoutInflater.from(mContext).inflate(R.layout.symptoms_potential_cause_dialog_layout, null);
        final Dialog dialog = new Dialog(mContext, R.style.newWeekDialogStyle);
        dialog.setContentView(aboutDialog);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        //setting in text and header

        TextView symptomsMessageHeader = (TextView) dialog.findViewById(R.id.tvSymptomsHeader);
        TextView symptomsMessageFooter = (TextView) dialog.findViewById(R.id.tvSymptomsFooterButton);
        ImageView close = (ImageView) dialog.findViewById(R.id.ivClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        GridView symptomsGridView = (GridView) dialog.findViewById(R.id.gvSymptomsIconGrid);
        final SymptomsAndPotentialCauseGridIconAdapter symptomsAdapter = new SymptomsAndPotentialCauseGridIconAdapter(mContext, symptomsIconSelected, symptomsIconNotSelected, names);
        symptomsGridView.setAdapter(symptomsAdapter);

        symptomsMessageHeader.setText(getResources().getString(R.string.choose_your_symptoms));
        symptomsMessageFooter.setText(mContext.getResources().getString(R.string.glucose_tracking_footer_button_done));

        symptomsMessageFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected set is copied into the "symptoms" array in its iteration order. An
                // empty selection still writes metadata with an empty array.
                Set<String> symptomsSelected = symptomsAdapter.getSelectedPotentialCause();
                Log.d(TAG, "symptoms " + symptomsSelected.toString());

                try {
                    JSONArray potentialCAuse = new JSONArray();
                    JSONArray symptoms = new JSONArray();

                    Iterator<String> iterator = symptomsSelected.iterator();
                    while (iterator.hasNext()) {
                        symptoms.put(iterator.next());
                    }

                    JSONObject metadata = new JSONObject();
                    // "potential_cause" is written as an empty array in every case here.
                    metadata.put("potential_cause", potentialCAuse);
                    metadata.put("symptoms", symptoms);

                    Log.d(TAG, "metadata " + metadata.toString());

                    ContentValues cv = new ContentValues();
                    cv.put("meta_data", metadata.toString());
                    // The row is marked NEVER_SYNCED and not deleted along with the new metadata.
                    // A JSONException skips the update, but the dialog still closes and the
                    // activity finishes.
                    cv.put("sync_status", SyncStatus.NEVER_SYNCED.getCode());
                    cv.put("is_deleted", 0);

                    Glucose.update(mContext, cv, glucoseId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Declared as an inner class so it can reach this activity's getIntent, setResult and
     * mPreferences.
     */
    class GlucoseContentObserver extends ContentObserver {


        public GlucoseContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Routes the older one-argument callback into the two-argument one so both callback
            // paths behave alike.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri contentUri) {
            // Any change under the glucose URI while the activity is registered sets
            // "is_glucose_tracked" and returns RESULT_OK with "animate_glucose". That includes
            // this activity's own save and symptoms update.
            Intent glucoseIntent = getIntent();
            glucoseIntent.putExtra("animate_glucose", true);

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("is_glucose_tracked", true);
            editor.apply();

            setResult(Activity.RESULT_OK, glucoseIntent);
        }

    }



}
