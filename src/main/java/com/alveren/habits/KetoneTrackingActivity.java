/*
 * Records one ketone reading for a chosen date and shows recent readings in a collapsible history
 * list. setUpSummaryView sets selectedDate and reloads the history through setupDailyKetoneValues;
 * the date picker calls it again for a past date, capped at today. A save comes either from the
 * Save button or from an "onTimeSelected" local broadcast that also applies a picked hour and
 * minute. Both paths go through saveKetoneData, which stores the reading, requests a sync, flags
 * the result with animate_ketone and finishes. A content observer on the ketone URI sets the same
 * result flag whenever ketone data changes while the activity exists.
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

import com.alveren.habits.adapters.KetoneTrackingSummaryListAdapter;
import com.alveren.habits.fragments.TimePickerFragment;
import com.alveren.habits.models.Ketone;
import com.alveren.habits.models.User;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class KetoneTrackingActivity extends BaseTrackingActivity {

    private Context mContext;
    private TextView tvKetoneTrackingSave;
    private EditText etKetoneInput;
    private TextView tvKetoneUnit;
    private ToggleButton historyToggleButton;
    private Animation mAnimation;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it spans the whole life of the
     * activity.
     */
    private ContentObserver mKetoneContentObserver;
    private ContentResolver mContentResolver;
    private TextView tvKetoneTrackingDatePicker;

    private User mUser;
    /**
     * Set only by showTimePickerDialog. The broadcast receiver reads the chosen hour and minute
     * from it.
     */
    private TimePickerFragment timePickerFragment;
    private ListView lvKetoneHistory;
    private LinearLayout llHistoryHeader,llKetoneHistoryHolder;
    /**
     * The adapter receives this list at creation. setupDailyKetoneValues later replaces the
     * reference and hands the new list over through updateKetoneSummaryList.
     */
    private List<Ketone> trackedKetoneList = new ArrayList<>();
    private KetoneTrackingSummaryListAdapter mAdapter;

    /**
     * The date a reading is saved under. Its time of day is whatever the clock read when its
     * Calendar was created, because the date picker sets only year, month and day.
     */
    private Calendar selectedDate;

    /**
     * Registered only between onResume and onPause, so this runs only while the activity is in the
     * foreground.
     */
    private BroadcastReceiver onTimeSelectedKetone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the ketone value from the inputed text and time...
            Calendar testedDate = Calendar.getInstance();
            // Starts from selectedDate and replaces the hour and minute only when both picker
            // values are non-negative. For example, hour 8 and minute 30 give 08:30 on the
            // selected day, with seconds unchanged.
            testedDate.setTime(selectedDate.getTime());
            if(timePickerFragment != null && timePickerFragment.getHour()>=0 && timePickerFragment.getMins()>=0){
                testedDate.set(Calendar.HOUR_OF_DAY,timePickerFragment.getHour());
                testedDate.set(Calendar.MINUTE,timePickerFragment.getMins());
            }
            // Parses the input text here with no empty check, unlike the Save button path.
            saveKetoneData(Double.parseDouble(etKetoneInput.getText().toString().trim()),testedDate.getTime());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_ketone_tracking);
        mContext = this;

        mKetoneContentObserver = new KetoneContentObserver(new Handler());
        mContentResolver = getContentResolver();
        // Passing true also reports changes to URIs beneath KETONE_CONTENT_URI.
        mContentResolver.registerContentObserver(HabitsContentProvider.KETONE_CONTENT_URI, true, mKetoneContentObserver);

        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.textview_scale_animation);

        TextView tvGoal  = (TextView) findViewById(R.id.tvGoal);
        tvKetoneUnit = (TextView) findViewById(R.id.tvKetoneUnit);
        historyToggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        etKetoneInput = (EditText) findViewById(R.id.etKetoneInput);
        final Animation bottomUp = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
        final Animation bottomDown = AnimationUtils.loadAnimation(mContext, R.anim.bottom_down);
        tvKetoneTrackingSave = (TextView) findViewById(R.id.tvTrackingSave);
        tvKetoneTrackingSave.setText(getResources().getString(R.string.text_glucose_tracking_menu_save));
        // Save stays disabled until validateUserInput sees some text.
        tvKetoneTrackingSave.setEnabled(false);
        tvKetoneTrackingDatePicker = (TextView) findViewById(R.id.tvTrackingDatePicker);

        Toolbar tbActionBar = (Toolbar) findViewById(R.id.tbTrackingActionBar);
        setupToolbar(tbActionBar, getResources().getColor(R.color.a1c));

        lvKetoneHistory = (ListView) findViewById(R.id.lvKetoneHistory);
        llHistoryHeader = (LinearLayout) findViewById(R.id.llKetoneHistoryHeader);
        llKetoneHistoryHolder = (LinearLayout) findViewById(R.id.llKetoneHistoryHolder);

        mAdapter = new KetoneTrackingSummaryListAdapter(mContext, R.layout.tracked_ketone_list_item, trackedKetoneList);

        lvKetoneHistory.setAdapter(mAdapter);

        tvKetoneTrackingSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                String enteredInput = etKetoneInput.getText().toString().trim();

                // Rejects empty input and a lone "." before parsing. For example, "1.5" is saved
                // as 1.5 at selectedDate's date and time.
                if (enteredInput.length() == 0 || enteredInput.equals(".")) {
                    Toast.makeText(mContext, getResources().getString(R.string.text_glucose_tracking_invalid_input), Toast.LENGTH_LONG).show();
                } else {
                    Calendar testedDate = Calendar.getInstance();
                    testedDate.setTime(selectedDate.getTime());
                    saveKetoneData(Double.parseDouble(enteredInput),testedDate.getTime());
                }
            }
        });

        tvKetoneTrackingDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog always opens on today, not on the currently selected date.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.DialogThemeBugFix
                        ,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar selectedCalendar = Calendar.getInstance();
                        // Only the date fields are set, so the clock time from getInstance
                        // remains. monthOfYear is zero-based, as DatePicker supplies it and
                        // Calendar expects it.
                        selectedCalendar.set(year, monthOfYear, dayOfMonth);
                        setUpSummaryView(selectedCalendar);
                    }
                }, mYear, mMonth, mDay);
                // Capping the picker at now rules out future dates.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });

        // Must run before any save, because both save paths read selectedDate.
        setUpSummaryView(Calendar.getInstance());

        etKetoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The unit appears after the first edit and stays visible even if the field is
                // cleared again.
                tvKetoneUnit.setVisibility(View.VISIBLE);
                validateUserInput();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        historyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Expanding shows the list at once. Collapsing keeps the list visible while the
                // animation runs and hides it when the animation ends.
                if (isChecked) {
                    llKetoneHistoryHolder.startAnimation(bottomUp);
                    lvKetoneHistory.setVisibility(View.VISIBLE);
                } else {
                    llKetoneHistoryHolder.startAnimation(bottomDown);
                    // The listener is set again on each collapse, and each call replaces the
                    // earlier listener.
                    bottomDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            lvKetoneHistory.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lvKetoneHistory.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });

        llHistoryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header flips the toggle, so it goes through the same expand and
                // collapse listener.
                historyToggleButton.setChecked(!historyToggleButton.isChecked());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so broadcasts are handled only while the activity
        // is resumed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver((onTimeSelectedKetone),
                new IntentFilter("onTimeSelected"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the transition used when leaving this screen.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        if (onTimeSelectedKetone != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onTimeSelectedKetone);
        }
    }

    @Override
    protected void onDestroy() {
        if (mContentResolver != null && mKetoneContentObserver != null) {
            mContentResolver.unregisterContentObserver(mKetoneContentObserver);
        }
        super.onDestroy();
    }

    private void hideSoftKeyboard() {
        // Hide KB
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showTimePickerDialog() {
        // The "onTimeSelected" receiver later reads the hour and minute from this fragment
        // instance.
        timePickerFragment = TimePickerFragment.newInstance("When did you test?");
        timePickerFragment.show(getSupportFragmentManager(), "timePicker");
    }

    private void setUpSummaryView(Calendar selectedTrackingDate) {
        // Setup Today's Date
        String formattedDate = Utils.dateFormat.format(selectedTrackingDate.getTime());
        tvKetoneTrackingDatePicker.setText(formattedDate);
        // Update the selected calendar
        selectedDate = (Calendar) selectedTrackingDate.clone();
        // Setup today's ketones
        setupDailyKetoneValues();
    }

    class KetoneContentObserver extends ContentObserver {

        public KetoneContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Forwards to the two-argument version so both callbacks behave the same way.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only marks the result on the launching intent. The activity is not finished here,
            // and the caller receives the result whenever the activity finishes.
            Intent intent = getIntent();
            intent.putExtra("animate_ketone", true);
            setResult(RESULT_OK, intent);
        }

    }

    private void validateUserInput() {
        // If not empty, then enable save.
        if (etKetoneInput.getText().toString().length() > 0) {
            tvKetoneTrackingSave.setEnabled(true);
            // The pulse restarts on every edit while the field has text.
            tvKetoneTrackingSave.startAnimation(mAnimation);
        } else {
            tvKetoneTrackingSave.setEnabled(false);
            tvKetoneTrackingSave.clearAnimation();
        }
    }

    private void setupDailyKetoneValues() {
        // Empties the list the adapter still holds before the reference is replaced. On
        // ParseException that emptied list remains, its size is 0, and the history holder is
        // hidden.
        trackedKetoneList.clear();

        Date d = selectedDate.getTime();
        try {
            // Loads the readings DBHelper returns for the selected date with a count of 10.
            trackedKetoneList = DBHelper.getInstance(mContext).getLastNDaysKetoneValues(d, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (trackedKetoneList.size() == 0) {
            llKetoneHistoryHolder.setVisibility(View.GONE);
        } else {
            llKetoneHistoryHolder.setVisibility(View.VISIBLE);
        }

        // The adapter receives the new list, because the field now points at a different list
        // object.
        mAdapter.updateKetoneSummaryList(trackedKetoneList);
    }

    private void saveKetoneData(Double ketoneValue, Date ketoneMeasurementTime) {
        // The default user is loaded the first time and reused for any later save.
        if (mUser == null) {
            mUser = User.getDefaultUser(mContext);
        }
        // The reading's user id is the default user's id, converted with Integer.valueOf.
        Ketone mKetone = new Ketone(ketoneMeasurementTime,ketoneValue,Integer.valueOf(mUser.getId()));
        mKetone.save(mContext, true);
        Utils.requestSync(mContext, true);
        Intent intent = getIntent();
        intent.putExtra("animate_ketone", true);
        setResult(RESULT_OK, intent);
        // Finishing right after setResult delivers the animate_ketone flag to the caller.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow acts like Back, after hiding the keyboard first.
            case android.R.id.home:
                hideSoftKeyboard();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
