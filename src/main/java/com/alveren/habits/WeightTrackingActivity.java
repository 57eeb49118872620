/*
 * Lets the user enter one weight reading for a chosen date, stores it, and reports back to the
 * caller through result extras. The typed value is multiplied by the "poundToKg" preference factor
 * before it is stored, and the goal shown on screen is multiplied by "kgToPound", while the unit
 * label comes from "weightUnit". Saving either creates a Weight for the selected day or updates
 * the one found, requests a sync, may queue a weight-recorded message flow, and then shows a
 * feedback dialog or finishes. A content observer on the weight URI marks the result for animation
 * whenever stored weights change after mIntent is set.
 */
package com.alveren.habits;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alveren.habits.models.User;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.MessageFlowQueue;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class WeightTrackingActivity extends BaseTrackingActivity implements View.OnClickListener {

    /**
     * Preferences file "Habits", which holds weightUnit and the two unit conversion factors.
     */
    private SharedPreferences preferences;
    private EditText etvWeightInput;
    private TextView tvWeightUnit;
    private TextView tvWeightTrackingSave;
    private TextView tvWeightTrackingDatePicker;
    private ContentResolver mContentResolver;
    private ContentObserver mWeightContentObserver;
    /**
     * The launching intent, set on save and reused as the result intent so extras added here reach
     * the caller; it stays null until the first save, which the observer checks.
     */
    private Intent mIntent;
    private Context mContext;
    private User mUser;
    private Animation mAnimation;
    /**
     * Day the weight is saved for; it defaults to today, is replaced by the date picker, and is
     * always held as a copy.
     */
    private Calendar selectedDate;
    private static final String TAG = "WeightTrackingActivity";

    @Override
    public void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("weight");
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        // The resolver is fetched again if missing, so unregistering the observer registered in
        // onCreate does not run on a null resolver.
        mContentResolver.unregisterContentObserver(mWeightContentObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.weight_tracking_layout);
        mContext = this;

        preferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        trackScreenView(intent, "weight_tracker", "open_track_weight");
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.textview_scale_animation);

        // The Handler is created here on the main thread, so the observer's onChange callbacks run
        // there and can touch mIntent and setResult.
        mWeightContentObserver = new WeightContentObserver(new Handler());
        mContentResolver = getContentResolver();
        mContentResolver.registerContentObserver(HabitsContentProvider.WEIGHT_CONTENT_URI, true, mWeightContentObserver);

        etvWeightInput = (EditText) findViewById(R.id.etvWeightInput);
        // Only the exact value "kg" picks the kilogram hint; any other stored unit shows the
        // pounds hint.
        String weightUnit = preferences.getString("weightUnit", "kg");
        if (weightUnit.equals("kg")) {
            etvWeightInput.setHint(getResources().getString(R.string.hint_etv_weight_input_kg));
        } else {
            etvWeightInput.setHint(getResources().getString(R.string.hint_etv_weight_input_lbs));
        }
        tvWeightUnit = (TextView) findViewById(R.id.tvWeightUnit);
        // The filter limits input to unsigned decimal numbers with at most one digit after the
        // point.
        etvWeightInput.setFilters(new InputFilter[] { new WeightTrackingDecimalFilter() });

        TextView tvGoal = (TextView) findViewById(R.id.tvGoal);
        NumberFormat format = new DecimalFormat("#.#");
        // The factor defaults to 1, so the stored goal is shown unchanged when none is saved; for
        // example, a goal of 70 with a factor of 2.2046 formats as "154.3" under the "#.#"
        // pattern.
        float weightConvert = preferences.getFloat("kgToPound", 1f);
        String goalWeightDisplay = String.valueOf(format.format(Weight.getWeightGoal(mContext) * weightConvert));
        String goalText = goalWeightDisplay + " " + weightUnit;
        tvGoal.setText(goalText);

        tvWeightUnit.setText(weightUnit);

        tvWeightTrackingSave = (TextView) findViewById(R.id.tvTrackingSave);
        tvWeightTrackingSave.setOnClickListener(this);
        tvWeightTrackingSave.setText(getResources().getString(R.string.text_weight_tracking_menu_save));
        tvWeightTrackingDatePicker = (TextView) findViewById(R.id.tvTrackingDatePicker);
        tvWeightTrackingDatePicker.setOnClickListener(this);

        Toolbar mTbActionBar = (Toolbar) findViewById(R.id.tbTrackingActionBar);
        setupToolbar(mTbActionBar);

        etvWeightInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled and animated, and the unit label shown, only while the field has
                // text; clearing the field hides and disables them again.
                if (etvWeightInput.getText().toString().length() > 0) {
                    tvWeightUnit.setVisibility(View.VISIBLE);
                    tvWeightTrackingSave.setEnabled(true);
                    tvWeightTrackingSave.startAnimation(mAnimation);
                } else {
                    tvWeightUnit.setVisibility(View.GONE);
                    tvWeightTrackingSave.setEnabled(false);
                    tvWeightTrackingSave.clearAnimation();
                }
            }
        });

        if (mUser == null) {
            mUser = User.getDefaultUser(mContext);
        }

        // Starts with today's date on the picker label and as selectedDate.
        setUpSummaryView(Calendar.getInstance());
    }

    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if(Build.VERSION.SDK_INT >= 21) {   // Lollipop
            window.setStatusBarColor(getResources().getColor(R.color.weight_status_bar));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                hideSoftKeyboard();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Formats the date for the picker label and keeps a clone, so later changes to the caller's
     * Calendar don't move selectedDate.
     */
    private void setUpSummaryView(Calendar cal) {
        String date = Utils.dateFormat.format(cal.getTime());
        tvWeightTrackingDatePicker.setText(date);
        selectedDate = (Calendar) cal.clone();
    }

    private void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTrackingDatePicker:
                // The picker opens on today rather than on selectedDate, and setMaxDate below
                // blocks future days.
                final Calendar cal = Calendar.getInstance();
                final int mYear = cal.get(Calendar.YEAR);
                final int mMonth = cal.get(Calendar.MONTH);
                final int mDay = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.DialogThemeBugFix,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                Calendar cal = Calendar.getInstance();
                                // Only year, month and day are replaced, so the time of day stays
                                // the current time.
                                cal.set(year, monthOfYear, dayOfMonth);
                                setUpSummaryView(cal);
                            }
                        }, mYear, mMonth, mDay);
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
                break;
            case R.id.tvTrackingSave:
                hideSoftKeyboard();
                mIntent = getIntent();
                if (mUser == null) {
                    mUser = User.getDefaultUser(mContext);
                }
                // A lone "." passes the decimal filter but cannot be parsed, so it is rejected
                // along with empty input by the invalid-input toast.
                if (!etvWeightInput.getText().toString().equals("") && !etvWeightInput.getText().toString().equals(".")) {
                    // Example: with a poundToKg factor of 0.4536, typing 150 stores 68.04; with no
                    // factor saved, the typed number is stored as is.
                    float weightVal = Float.parseFloat(etvWeightInput.getText().toString()) * preferences.getFloat("poundToKg", 1f);
                    // Looking up the selected day decides between creating a new record and
                    // overwriting the one already stored for that day.
                    Weight weight = Weight.getWeightForDay(mContext, selectedDate.getTime());
                    if (weight == null) {
                        new Weight(selectedDate.getTime(), Float.valueOf(weightVal), User.getDefaultUser(mContext).getId()).save(mContext, true);
                    } else {
                        // The difference is old minus new in stored units, and only a drop of more
                        // than 0.5 adds the weight-loss extras; for example, 80.0 to 79.2 gives
                        // 0.8 and adds them, while 80.0 to 79.6 gives 0.4 and does not.
                        float difference = weight.getValue() - weightVal;
                        if (difference > 0.5) {
                            // lost weight
                            float weightLost = Utils.getWeightInAppropriateUnits(mContext, difference);
                            mIntent.putExtra("show_weight_loss_message", true);
                            mIntent.putExtra("lost_weight", weightLost);
                        }

                        weight.setValue(weightVal);
                        // Resetting the sync status marks the changed value as not yet synced
                        // before the sync request below.
                        weight.setSyncStatus(SyncStatus.NEVER_SYNCED);
                        weight.save(mContext, true);
                    }
                    Utils.requestSync(mContext, true);
                    // Runs after mIntent is set, since it may add go_to_message_screen to it
                    // before setResult sends it.
                    scheduleSmartMessageflow();
                    Utils.trackGoogleAnalyticsEvent("weight_tracker", "add_weight", String.valueOf(weightVal), 1);
                    mIntent.putExtra("animate_weight", true);
                    // The result is set before any dialog appears, so closing or cancelling the
                    // dialog still returns these extras.
                    setResult(RESULT_OK, mIntent);

                    // A null message skips the dialog and finishes at once; otherwise the dialog's
                    // close or cancel ends the activity.
                    String message = Weight.getAfterTrackWeightMessage(mContext, mUser);
                    if (message != null) {
                        showWeightFeedbackDialog(message);
                    } else {
                        finish();
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.text_weight_tracking_invalid_input),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Compares the oldest and most recent stored weights: a drop shows the congratulations heading
     * and subheading, and anything else shows the tracking heading alone. Both values pass through
     * getWeightInAppropriateUnits before they are formatted with the chosen unit.
     */
    private void showWeightFeedbackDialog(String message) {
        DBHelper db = DBHelper.getInstance(mContext);
        if (mUser == null) {
            mUser = User.getDefaultUser(mContext);
        }
        Weight recWeight = db.getMostRecentWeight(mUser);
        Weight ancWeight = db.getMostAncientWeight(mUser);
        float recentWeightValue = recWeight.getValue().floatValue();
        // An oldest record without a value is shown as 0, which does not register as a loss for
        // any positive current weight.
        float oldestWeightValue = 0f;
        if (ancWeight.getValue() != null) {
            oldestWeightValue = ancWeight.getValue().floatValue();
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View mDialogLayout = inflater.inflate(R.layout.weight_feedback_dialog, null);
        final Dialog dialog = new Dialog(mContext, R.style.newWeekDialogStyle);
        dialog.setContentView(mDialogLayout);
        dialog.setCancelable(true);
        TextView mTvHeading = (TextView) dialog.findViewById(R.id.tvWeightFeedbackHeading);
        TextView mTvSubHeading = (TextView) dialog.findViewById(R.id.tvWeightFeedbackHeadingText);
        TextView mTvMessage = (TextView) dialog.findViewById(R.id.tvWeightFeedbackDesc);
        TextView mTvInitialWeight = (TextView) dialog.findViewById(R.id.tvWeightFeedbackInitialWeight);
        TextView mTvCurrentWeight = (TextView) dialog.findViewById(R.id.tvWeightFeedbackCurrentWeight);
        TextView mTvClose = (TextView) dialog.findViewById(R.id.tvWeightFeedbackClose);

        if (oldestWeightValue > recentWeightValue) {
            mTvHeading.setText(getString(R.string.congratulations));
            mTvSubHeading.setText(R.string.lose_weight);
        } else {
            mTvHeading.setText(R.string.good_job_tracking);
            mTvSubHeading.setVisibility(View.GONE);
        }

        String weightUnit = preferences.getString("weightUnit", mContext.getResources().getString(R.string.weight_unit_kg));
        mTvMessage.setText(message);
        String initialWeightStr = String.format(mContext.getResources().getString(R.string.weight_display_format),
                Utils.getWeightInAppropriateUnits(mContext, oldestWeightValue), weightUnit);
        mTvInitialWeight.setText(initialWeightStr);
        String currentWeightStr = String.format(mContext.getResources().getString(R.string.weight_display_format),
                Utils.getWeightInAppropriateUnits(mContext, recentWeightValue), weightUnit);
        mTvCurrentWeight.setText(currentWeightStr);
        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both close and cancel finish the activity, so this dialog is the last step of a
                // save.
                finish();
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    private void scheduleSmartMessageflow() {
        if (Utils.isNotificationCountExhausted()) {
            Log.d(TAG, "scheduleSmartMessageflow: isNotificationCountExhausted");
            return;
        }
        MessageFlowQueue messageFlowQueue = null;
        // At most one weight-recorded flow is queued per 7 days: a new NOT_STARTED entry is
        // created only when none exists in that window.
        if (MessageFlowQueue.numberOfMessageFlowsInLastNDays(MessageFlowQueueType.WEIGHT_RECORDED_ACTIVITY.getCode(), 7) < 1) {
            messageFlowQueue = new MessageFlowQueue(MessageFlowQueueType.WEIGHT_RECORDED_ACTIVITY.getCode(),
                    MessageFlowStatus.NOT_STARTED.getCode(),
                    "", "weight_recorded_activity.json", new Date());
        }

        if (messageFlowQueue != null) {
            // Before the new entry is stored, older lessons are marked missed and the caller is
            // told to open the message screen.
            mIntent.putExtra("go_to_message_screen", true);
            MessageFlowQueue.markOldLessonsMissed();
            RealmRepository.createMessageFlowQueue(messageFlowQueue);
        }
    }

    /**
     * Registered with notifyForDescendants true, so a change under the weight URI or any URI below
     * it marks the result for animation, but only after a save has set mIntent.
     */
    class WeightContentObserver extends ContentObserver {

        public WeightContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The older callback forwards to the Uri form, so both paths behave the same.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (mIntent != null) {
                mIntent.putExtra("animate_weight", true);
                setResult(RESULT_OK, mIntent);
            }
        }
    }
}
