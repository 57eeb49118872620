/*
 * Records one insulin dose from four inputs: an amount, basal or bolus, one of six meal slots, and
 * a time on a chosen day. Each input listener calls validateUserInput, which enables the save view
 * only when all four are set. Saving builds a timestamp from selectedDate, stores an Insulin
 * record, requests a sync and finishes with RESULT_OK and an "animate_insulin" extra. selectedDate
 * is shared state, set by the date dialog, the time broadcast and onCreate through
 * setUpInsulinSummaryView, and every such update reloads the history list from DBHelper. A time
 * arrives as a local "onTimeSelected" broadcast, heard only between onResume and onPause.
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
import android.text.InputFilter;
import android.text.TextWatcher;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alveren.habits.adapters.InsulinMealTypeAdapter;
import com.alveren.habits.adapters.InsulinTrackingSummaryListAdapter;
import com.alveren.habits.fragments.TimePickerFragment;
import com.alveren.habits.models.Insulin;
import com.alveren.habits.models.User;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InsulinTrackingActivity extends BaseTrackingActivity {

    private static final String TAG = InsulinTrackingActivity.class.getSimpleName();

    /**
     * Reports the "insulin" screen view each time the activity starts, not just on creation, so
     * returning to this screen counts again.
     */
    @Override
    public void onStart() {

        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("insulin");

    }

    private EditText etInsulinInput;

    private TextView tvInsulinTrackingDatePicker;
    private ListView lvInsulinHistory;
    private LinearLayout llInsulinHistoryHolder;
    private InsulinTrackingSummaryListAdapter insulinTrackingSummaryListAdapter;
    private TextView tvInsulinTrackingSave;
    private TextView tvInsulinUnit;
    private LinearLayout llMealLayout;
    /**
     * Null until onCreate calls setUpInsulinSummaryView at the end of its setup; the save click,
     * date dialog and time receiver all read it, so none of them may run before that call.
     */
    private Calendar selectedDate;
    private TimePickerFragment timePickerFragment;
    /**
     * Replaced by the list DBHelper returns in setupDailyInsulinValues; if that call throws, it
     * stays the just-cleared empty list.
     */
    private List<Insulin> trackedInsulin = new ArrayList<Insulin>();
    private ToggleButton historyToggleButton;
    private Animation mAnimation;
    private RadioButton rbBolus;
    private RadioButton rbBasal;
    private RadioGroup rgInsulinTypeSelection;

    private ContentObserver mInsulinContentObserver;
    private ContentResolver mContentResolver;
    private Context mContext;
    private InsulinMealTypeAdapter mAdapter;
    /**
     * Row order here must match the position cases 0 to 5 in saveInsulinData, since only the list
     * position is used to pick the stored meal type.
     */
    private String[] mealType = {"Before breakfast", "After breakfast","Before lunch", "After lunch","Before dinner", "After dinner"};


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fetches the resolver again if it is missing, so the observer registered in onCreate can
        // still be unregistered here.
        if(mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        mContentResolver.unregisterContentObserver(mInsulinContentObserver);
    }

    public void saveInsulinData(Date timestamp){
        // Callers only reach this after one radio is checked, so "not basal" means bolus.
        HabitsContract.Insulin.InsulinType insulinType = rbBasal.isChecked()? HabitsContract.Insulin.InsulinType.BASAL: HabitsContract.Insulin.InsulinType.BOLUS;
        // This default is kept only if the adapter reports a position outside 0 to 5; both callers
        // already reject -1.
        HabitsContract.Insulin.Type mealtype = HabitsContract.Insulin.Type.BEFORE_MEAL;


        switch (mAdapter.getmSelectedPosition()){
            case 0:
                mealtype = HabitsContract.Insulin.Type.BEFORE_BREAKFAST;
                break;
            case 1 :
                mealtype = HabitsContract.Insulin.Type.AFTER_BREAKFAST ;
                break;
            case 2 :
                mealtype = HabitsContract.Insulin.Type.BEFORE_LUNCH ;
                break;
            case 3 :
                mealtype = HabitsContract.Insulin.Type.AFTER_LUNCH ;
                break;
            case 4 :

                mealtype = HabitsContract.Insulin.Type.BEFORE_DINNER ;
                break;
            case 5 :
                mealtype = HabitsContract.Insulin.Type.AFTER_DINNER ;
                break;

        }

        // The amount text is parsed as a double, e.g. "2.5" becomes 2.5; the input filter set in
        // onCreate limits what can be typed.
        insertInsulinData(timestamp,Double.parseDouble(etInsulinInput.getText().toString()),mealtype,insulinType);
     }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Habits application = (Habits) getApplication();
        Habits.getDefaultTracker().setScreenName("insulin_tracker");

        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        this.mContext = this;
        setContentView(R.layout.insulin_tracking_layout);
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.textview_scale_animation);

        User.getDefaultUser(this);

        mInsulinContentObserver = new InsulinContentObserver(new Handler());
        mContentResolver = getContentResolver();
        // Passing true also reports changes to URIs below the insulin URI; unregistered in
        // onDestroy.
        mContentResolver.registerContentObserver(HabitsContentProvider.INSULIN_CONTENT_URI, true, mInsulinContentObserver);

        tvInsulinTrackingSave = (TextView) findViewById(R.id.tvTrackingSave);
        tvInsulinTrackingSave.setText(getResources().getString(R.string.text_insulin_tracking_menu_save));
        // Starts disabled; only validateUserInput turns it on once every input is set.
        tvInsulinTrackingSave.setEnabled(false);
        final Animation upAnimation;
        final Animation downAnimation;
        LinearLayout llInsulinHistoryHeader = (LinearLayout) findViewById(R.id.llInsulinHistoryHeader);
        historyToggleButton = (ToggleButton) findViewById(R.id.toggleButton);


        llInsulinHistoryHolder = (LinearLayout) findViewById(R.id.llInsulinHistoryHolder);
        lvInsulinHistory = (ListView) findViewById(R.id.lvInsulinHistory);

        upAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        downAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        tvInsulinTrackingDatePicker = (TextView) findViewById(R.id.tvTrackingDatePicker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbTrackingActionBar);
        setupToolbar(toolbar, getResources().getColor(R.color.insulin));

        etInsulinInput = (EditText) findViewById(R.id.etInsulinInput);
        tvInsulinUnit = (TextView) findViewById(R.id.tvInsulinUnit);

        rbBolus = (RadioButton) findViewById(R.id.rbBolus);
        rbBasal = (RadioButton) findViewById(R.id.rbBasal);
        rgInsulinTypeSelection = (RadioGroup) findViewById(R.id.rgInsulinTypeSelection);
        llMealLayout = (LinearLayout) findViewById(R.id.llMealLayout);
        ListView mealTypeList = (ListView) findViewById(R.id.mealTypeList);


        // The last argument is -1, the same position the save and validation checks treat as "no
        // meal slot chosen".
        mAdapter = new InsulinMealTypeAdapter(mContext, R.layout.insulin_meal_row_item, mealType,-1);
        mealTypeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mealTypeList.setAdapter(mAdapter);
        // Any scroll start or stop hides the keyboard so it does not cover the meal list.
        mealTypeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        rbBasal.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the newly checked button logs and revalidates; in a radio group the
                // unchecked one also fires with false, so a switch validates once.
                if(b){
                    Utils.trackGoogleAnalyticsEvent("insulin_tracker", "click_insulin_basal", "", 1);
                    validateUserInput();
                }

            }
        });

        rbBolus.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    Utils.trackGoogleAnalyticsEvent("insulin_tracker", "click_insulin_bolus", "", 1);
                    validateUserInput();
                }

            }
        });

        tvInsulinTrackingSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Repeats the amount, type and meal checks at click time and shows a toast instead
                // of saving if one fails.
                if (etInsulinInput.getText().length() != 0 && (rbBasal.isChecked() || rbBolus.isChecked()) && mAdapter.getmSelectedPosition()!=-1) {

                    Calendar startTimeCal = Calendar.getInstance();

                        // Copies selectedDate into a fresh Calendar so the saved timestamp is
                        // independent of the shared field.
                        startTimeCal.setTime(selectedDate.getTime());


                    saveInsulinData(startTimeCal.getTime());
                } else{
                    Toast.makeText(mContext, "Invalid Input", Toast.LENGTH_LONG).show();
                }

            }
        });

        tvInsulinTrackingDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens on today's date, not on selectedDate; the chosen day is then
                // merged with selectedDate's time of day.
                Calendar calendar = Calendar.getInstance();

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                //Create the dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.DialogThemeBugFix, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // Cloning keeps selectedDate untouched until setUpInsulinSummaryView
                        // stores the new value; e.g. 14:30 on one day plus a picked day gives that
                        // day at 14:30.
                        Calendar newDate = (Calendar) selectedDate.clone();
                        // Only year, month and day are set, so newDate keeps selectedDate's hour,
                        // minute and second.
                        newDate.set(selectedYear, selectedMonth, selectedDay);
                        setUpInsulinSummaryView(newDate);

                    }
                }, year, month, day);
                // Caps the picker at the current moment so no future day can be chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();

            }
        });

        // Starts with the current date and time as selectedDate, which also loads the first
        // history list.
        setUpInsulinSummaryView(Calendar.getInstance());

        etInsulinInput.setFilters(new InputFilter[]{new WeightTrackingDecimalFilter()});
        etInsulinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The first edit reveals the unit, type selector and meal list; they stay visible
                // even if the text is later cleared.
                tvInsulinUnit.setVisibility(View.VISIBLE);
                rgInsulinTypeSelection.setVisibility(View.VISIBLE);
                llMealLayout.setVisibility(View.VISIBLE);

                validateUserInput();
            }
        });


        Utils.trackGoogleAnalyticsEvent("insulin_tracker", "open_insulin_tracker",
                "from_" + (getIntent().hasExtra("from") ? getIntent().getStringExtra("from") : ""), 1);

        historyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llInsulinHistoryHolder.startAnimation(upAnimation);
                    lvInsulinHistory.setVisibility(View.VISIBLE);
                } else {
                    // When collapsing, the list is hidden only when the slide-down animation ends,
                    // so it stays visible while moving; each collapse sets a fresh listener on the
                    // shared animation.
                    llInsulinHistoryHolder.startAnimation(downAnimation);
                    downAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            lvInsulinHistory.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lvInsulinHistory.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

            }
        });

        // accept the clicks from summary bar and toggle corresponding summary
        llInsulinHistoryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flipping the toggle fires its own change listener, so tapping the header runs
                // the same expand or collapse as the button.
                historyToggleButton.setChecked(!historyToggleButton.isChecked());
            }
        });

   mealTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           hideSoftKeyboard();
          // Reads the radio inside the tapped row; the time picker opens only when that radio ends
          // up checked.
          if( ((RadioButton)view.findViewById(R.id.radio)).isChecked()){
              showTimePickerDialog();
          }

       }
   });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's home button acts as back, with the keyboard hidden first.
            case android.R.id.home:
                hideSoftKeyboard();
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public void showTimePickerDialog() {
        // Kept in a field because the broadcast receiver later reads the chosen hour and minutes
        // from this instance.
        timePickerFragment = TimePickerFragment.newInstance("When did you take Insulin?");
        timePickerFragment.show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    protected void onPause() {

        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        // Pairs with the registration in onResume; a time broadcast sent while paused is not
        // received.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onTimeSelected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(onTimeSelected, new IntentFilter("onTimeSelected"));
    }


    public void validateUserInput() {
        // All four conditions must hold: non-empty text other than a lone ".", a checked type and
        // a meal row; e.g. "3", bolus, row 2 enables, while "." with the same choices disables.
        if (etInsulinInput.getText().toString().length() > 0 && !etInsulinInput.getText().toString().equals(".") && (rbBasal.isChecked() || rbBolus.isChecked() ) && mAdapter.getmSelectedPosition()!=-1){
            tvInsulinTrackingSave.setEnabled(true);
            tvInsulinTrackingSave.startAnimation(mAnimation);
        }
        else{
            tvInsulinTrackingSave.setEnabled(false);
            tvInsulinTrackingSave.clearAnimation();
        }

    }

    private void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void setUpInsulinSummaryView(Calendar time) {

        String date = Utils.dateFormat.format(time.getTime());
        tvInsulinTrackingDatePicker.setText(date);
        // Stores a clone so later changes to the caller's Calendar do not alter selectedDate.
        selectedDate = (Calendar) time.clone();
        setupDailyInsulinValues();

    }

    private void setupDailyInsulinValues() {
        // If DBHelper throws a ParseException, the cleared list remains and the history panel is
        // hidden below.
        trackedInsulin.clear();
        Date pickerDate = selectedDate.getTime();
        try {
            // Passes the selected date and a count of 10; any change to selectedDate reloads this
            // list.
            trackedInsulin = DBHelper.getInstance(mContext).getLastNDaysInsulinValues(pickerDate, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The whole history panel, header included, is hidden when there is nothing to show.
        if (trackedInsulin.size() == 0) {
            llInsulinHistoryHolder.setVisibility(View.GONE);
        } else {
            llInsulinHistoryHolder.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on each reload rather than updating the old one.
        InsulinTrackingSummaryListAdapter customListAdapter = new InsulinTrackingSummaryListAdapter(mContext,
                R.layout.tracked_insulin_list_item, trackedInsulin);
        lvInsulinHistory.setAdapter(customListAdapter);
    }


    private void insertInsulinData(Date timestamp, Double insulinDose, HabitsContract.Insulin.Type type, HabitsContract.Insulin.InsulinType inputType){
        // The record takes the current default user's id at save time.
        Insulin insulin = new Insulin(timestamp,insulinDose, User.getDefaultUser(mContext).getId(),type,inputType);
        insulin.save(this, true);

        // Asks for a sync right after the local save.
        Utils.requestSync(mContext,true);

        // The launching intent is reused as the result, marked with "animate_insulin", and
        // finish() returns it to the caller.
        Intent result = getIntent();
        result.putExtra("animate_insulin", true);
        setResult(RESULT_OK, result);

        Utils.trackGoogleAnalyticsEvent("insulin_tracker", "add_insulin_value",

                "user_input_insulin", 1);

        finish();
    }
    /**
     * Runs when the time picker reports a time. The picked hour and minute are applied to a copy
     * of selectedDate, which then becomes selectedDate, so the dose is saved at the picked time on
     * the day from the date picker. A negative hour or minute, or no
     * fragment yet, leaves the shown time unchanged but still re-validates.
     */
    private BroadcastReceiver onTimeSelected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Calendar startTimeCal = Calendar.getInstance();
            startTimeCal.setTime(selectedDate.getTime());
            // Both getters are checked for negative values, which the receiver treats as no time
            // chosen.
            if(timePickerFragment != null &&
                    timePickerFragment.getHour()>=0 && timePickerFragment.getMins()>=0) {

                startTimeCal.set(Calendar.HOUR_OF_DAY, timePickerFragment.getHour());
                startTimeCal.set(Calendar.MINUTE, timePickerFragment.getMins());

                // The row shows the time formatted by HabitsConstants.timeFormatter; e.g. a day at
                // 09:00 with 7:45 picked becomes 07:45 on that day, seconds unchanged.
                mAdapter.setmSelectedTime(HabitsConstants.timeFormatter.format(startTimeCal.getTime()));
                mAdapter.notifyDataSetChanged();
                // Makes the merged time the new selectedDate, so the save uses it and the history
                // list reloads.
                setUpInsulinSummaryView(startTimeCal);
            }
            validateUserInput();
        }
    };

    /**
     * Marks the result OK with "animate_insulin" on any insulin change, even one this screen did
     * not make; the Handler built in onCreate runs callbacks on that thread.
     */
    class InsulinContentObserver extends ContentObserver {

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public InsulinContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Forwards the older one-argument callback to the two-argument form with no URI, so
            // both paths share one body.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Intent result = getIntent();
            result.putExtra("animate_insulin", true);
            setResult(RESULT_OK, result);

        }
    }
}
