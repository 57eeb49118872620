/*
 * Records a single HbA1c value for the signed-in user, either typed in or returned by an external
 * measuring activity, and shows the values already stored for the ten days ending on a chosen
 * date. onCreate wires the views, loads the history for today through setUpSummaryView, and
 * registers a content observer and, in onResume, a local broadcast receiver. A save in any path
 * goes through saveA1CData, which stores the record, asks for a sync, sets RESULT_OK with the
 * animate_a1c extra and finishes the activity. External readings arrive in onActivityResult, where
 * each outcome is written as an AinaLog entry and a good HbA1c reading is confirmed in a dialog
 * before it is saved.
 */
package com.alveren.habits;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

import com.alveren.habits.adapters.A1CTrackingSummaryListAdapter;
import com.alveren.habits.fragments.TimePickerFragment;
import com.alveren.habits.models.AinaLog;
import com.alveren.habits.models.HbA1c;
import com.alveren.habits.models.User;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity for HbA1c entry; it also serves as the click listener for the button that launches the
 * external test.
 */
public class HBA1CTrackingActivity extends BaseTrackingActivity implements View.OnClickListener {
    private EditText etA1CInput;
    private TextView tvA1cUnit;
    private TextView tvA1CTrackingDatePicker;
    private TextView tvA1CTrackingSave;
    private TextView tvTesthba1cWithAina;
    private Animation mAnimation;
    private ToggleButton historyToggleButton;
    private ListView lvA1CHistory;
    private A1CTrackingSummaryListAdapter mAdapter;
    private Context mContext;
    private LinearLayout llA1CHistoryHolder;
    /**
     * Day the user is viewing and saving for, as a copy made in setUpSummaryView; the manual save,
     * the time-picker broadcast and request code 44 all take their date from it.
     */
    private Calendar selectedDate;
    private User mUser;
    /**
     * Starts as the list the adapter was built with, but setupDailyA1CValues replaces it with the
     * list DBHelper returns, so the adapter is refreshed through updateHbA1CSummaryList rather
     * than by sharing this reference.
     */
    private List<HbA1c> trackedA1CList = new ArrayList<>();
    private ContentObserver mA1CContentObserver;
    private ContentResolver mContentResolver;
    /**
     * Set by showTimePickerDialog; the time broadcast reads the chosen hour and minute back from
     * this instance.
     */
    private TimePickerFragment timePickerFragment;
    /**
     * Set when a result comes back, while ainaStartTime is set when the test is launched, so each
     * log records the span between the two.
     */
    private Date ainaEndTime;
    private Date ainaStartTime;
    private SharedPreferences mPreferences;

    /**
     * Handles the local "onTimeSelected" broadcast, which is only received between onResume and
     * onPause.
     */
    private BroadcastReceiver onTimeSelectedA1C = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts from the selected day; the picked hour and minute are applied only when a
            // fragment exists and both are non-negative, otherwise the selected date's own time is
            // kept.
            Calendar c = Calendar.getInstance();
            c.setTime(selectedDate.getTime());
            if(timePickerFragment != null && timePickerFragment.getHour() >= 0 && timePickerFragment.getMins() >= 0) {
                c.set(Calendar.HOUR_OF_DAY, timePickerFragment.getHour());
                c.set(Calendar.MINUTE, timePickerFragment.getMins());
            }
            // Reads the typed value at the moment of the broadcast, so the text field must hold a
            // number by then.
            saveA1CData(Double.parseDouble(etA1CInput.getText().toString().trim()),c.getTime());
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen name hbA1C to the shared Utils tracking helper each time the activity
        // becomes visible.
        Utils.trackGoogleAnalyticsScreenView("hbA1C");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Falls back to a fresh resolver so the observer registered in onCreate can still be
        // unregistered.
        if(mContentResolver == null) {
            mContentResolver = this.getContentResolver();
        }
        mContentResolver.unregisterContentObserver(mA1CContentObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the opening transition; onPause applies the reverse pair when the activity leaves.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        mContext = this;
        setContentView(R.layout.activity_a1c_tracking);
        mPreferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // The observer's Handler is created on the main thread, so its onChange callbacks run
        // there.
        mA1CContentObserver = new A1CContentObserver(new Handler());

        mContentResolver = this.getContentResolver();
        // Passing true also reports changes to URIs below the HbA1c content URI.
        mContentResolver.registerContentObserver(HabitsContentProvider.HBA1C_CONTENT_URI, true, mA1CContentObserver);
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.textview_scale_animation);

        TextView tvGoal = (TextView) findViewById(R.id.tvGoal);
        tvGoal.setText(Html.fromHtml(getResources().getString(R.string.HbA1c_goal)));
        tvA1CTrackingSave = (TextView) findViewById(R.id.tvTrackingSave);
        tvA1CTrackingSave.setText(getResources().getString(R.string.text_glucose_tracking_menu_save));
        // Save stays disabled until validateUserInput sees text in the field.
        tvA1CTrackingSave.setEnabled(false);

        tvA1CTrackingDatePicker = (TextView)findViewById(R.id.tvTrackingDatePicker);
        tvTesthba1cWithAina = (TextView)findViewById(R.id.tvTesthba1cWithAina);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbTrackingActionBar);
        setupToolbar(toolbar,getResources().getColor(R.color.a1c));

        etA1CInput = (EditText) findViewById(R.id.etA1CInput);
        tvA1cUnit = (TextView) findViewById(R.id.tvA1cUnit);
        final LinearLayout llA1CHistoryHeader = (LinearLayout) findViewById(R.id.llA1CHistoryHeader);
        historyToggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        llA1CHistoryHolder = (LinearLayout) findViewById(R.id.llA1CHistoryHolder);
        lvA1CHistory =(ListView) findViewById(R.id.lvA1CHistory);
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
        final Animation slideDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_down);

        mAdapter= new A1CTrackingSummaryListAdapter(mContext, R.layout.tracked_a1c_list_item, trackedA1CList);
        lvA1CHistory.setAdapter(mAdapter);

        tvA1CTrackingSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();

                String inputValue = etA1CInput.getText().toString().trim();
                // A lone decimal point would make Double.parseDouble throw, so it is rejected
                // together with an empty field and a toast is shown instead.
                if(inputValue.length() == 0 || inputValue.equals("."))
                {
                    Toast.makeText(mContext, getResources().getString(R.string.text_glucose_tracking_invalid_input), Toast.LENGTH_LONG).show();
                }else{
                    Calendar c = Calendar.getInstance();
                    // The manual entry takes both the day and the time of day held by
                    // selectedDate.
                    c.setTime(selectedDate.getTime());

                    saveA1CData(Double.parseDouble(inputValue),c.getTime());
                }
            }
        });

        tvA1CTrackingDatePicker.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // The picker opens on today's date, not on the date that is currently selected.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(mContext,R.style.DialogThemeBugFix , new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        final Calendar c = Calendar.getInstance();
                        // Only year, month and day are replaced, so the new Calendar keeps the
                        // current time of day; picking the 3rd at 14:25 gives the 3rd at 14:25.
                        c.set(year, monthOfYear, dayOfMonth);
                        setUpSummaryView(c);

                    }
                }, year, month, day);
                // Dates after now cannot be picked, so no reading can be stored in the future.
                dpd.getDatePicker().setMaxDate(new Date().getTime());
                dpd.show();

            }
        });

        // Shows today and loads its history before any listener can fire.
        setUpSummaryView(Calendar.getInstance());

        etA1CInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                tvA1cUnit.setVisibility(View.VISIBLE);
                // Runs on every edit, so the save button's scale animation restarts with each
                // keystroke while the field is non-empty.
                validateUserInput();
            }
        });


        historyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked slides the history panel up and shows the list.
                if (b==true){
                    llA1CHistoryHolder.startAnimation(slideUpAnimation);
                    lvA1CHistory.setVisibility(View.VISIBLE);
                }else {
                    llA1CHistoryHolder.startAnimation(slideDownAnimation);
                    // Unchecked keeps the list visible while the panel slides down and hides it
                    // only when the animation ends, so the list does not vanish before the slide.
                    slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            lvA1CHistory.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lvA1CHistory.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

            }
        });

        tvTesthba1cWithAina.setOnClickListener(this);


        //Toggle icon on clicking whole a1c history heading
        llA1CHistoryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the toggle here runs the same listener as tapping the toggle itself.
                historyToggleButton.setChecked(!historyToggleButton.isChecked());
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is dismissed before going back so it does not stay open over the
                // previous screen.
                hideSoftKeyboard();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Enables save for any non-empty text; whether the text parses as a number is checked later by
     * the save handler.
     */
    private void validateUserInput(){
        if(etA1CInput.getText().toString().length() > 0){
            tvA1CTrackingSave.setEnabled(true);
            tvA1CTrackingSave.startAnimation(mAnimation);
        }else
        {
            tvA1CTrackingSave.setEnabled(false);
            tvA1CTrackingSave.clearAnimation();
        }
    }

    /**
     * The result comes back through the "onTimeSelected" broadcast, which reads hour and minute
     * from the fragment stored here.
     */
    public void showTimePickerDialog(){
        timePickerFragment = TimePickerFragment.newInstance("When did you test?");
        timePickerFragment.show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

        // Unregistering here pairs with the registration in onResume, so the receiver is active
        // only while the activity is in the foreground.
        if(onTimeSelectedA1C != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onTimeSelectedA1C);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(onTimeSelectedA1C,
                new IntentFilter("onTimeSelected"));
    }

    /**
     * Updates the date label, stores a copy of the calendar so later edits to the caller's
     * instance do not change selectedDate, then reloads the history for that date.
     */
    private void setUpSummaryView(Calendar c){
        String currentDate = Utils.dateFormat.format(c.getTime());

        tvA1CTrackingDatePicker.setText(currentDate);
        selectedDate = (Calendar) c.clone();
        setupDailyA1CValues();
    }

    private void setupDailyA1CValues() {

        // Clearing first means that if the query throws, the history is shown empty rather than
        // holding the previous date's values.
        trackedA1CList.clear();
        Date date = selectedDate.getTime();

        try {
            // Asks for values from the ten days ending on the selected date.
            trackedA1CList = DBHelper.getInstance(mContext).getLastNDaysA1CValues(date, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An empty result hides the whole history panel, header included.
        if(trackedA1CList.size() == 0){
            llA1CHistoryHolder.setVisibility(View.GONE);

        }else{
            llA1CHistoryHolder.setVisibility(View.VISIBLE);
        }
        mAdapter.updateHbA1CSummaryList(trackedA1CList);
    }

    /**
     * Every save path ends here, and each one closes the activity after storing the value.
     */
    private void saveA1CData(Double value, Date date) {
        if(mUser == null) {
            // The user is looked up once on first use and reused for later saves.
            mUser = User.getDefaultUser(mContext);
        }
        HbA1c hba = new HbA1c(date, value, mUser.getId());

        // Stores the record through the model; Utils.requestSync then asks for a sync.
        hba.save(mContext, true);

        Utils.requestSync(mContext, true);
        Intent intent = getIntent();
        // The animate_a1c extra on the returned intent tells the caller a new HbA1c value was
        // saved.
        intent.putExtra("animate_a1c", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /* Hide Soft Keyboard */
    private void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so the call
        // is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Logs the outcome of an external test and, for a good HbA1c reading, shows it for
     * confirmation; a null intent only raises a toast, and nothing is logged.
     */
    private void floatResultsHandler(Intent data, int resultCode, String typeOfReading) {
        if (data == null) {
            Toast.makeText(mContext, "No data received", Toast.LENGTH_SHORT).show();
        } else {
            Boolean automated = false;
            // The end time is taken when the result is handled, closing the interval that starts
            // in onClick.
            ainaEndTime = new Date();

            String version = data.getStringExtra("version");
            Boolean altUnit = data.getBooleanExtra("alt_unit", false);
            String codeEntered = data.getStringExtra("code_entered");
            // The device id is kept as text here and turned back into an int in insertAinaLog; a
            // missing extra becomes "0".
            String deviceId = String.valueOf(data.getIntExtra("device_id", 0));

            ArrayList<String> uiStatesList = data.getStringArrayListExtra("ui_states_list");
            double[] uiStatesDataList = data.getDoubleArrayExtra("ui_states_data_list");

            int buildNumber = data.getIntExtra("aina_app_version", -1);
            String logFileName = data.getStringExtra("log_file_name");

            float reading;
            // The reading extra may hold an int or a float. For a float, getIntExtra returns the
            // -100 default, so the float is read instead: an extra of 6.5f gives 6.5, while an int
            // extra of 7 gives 7.0.
            int tempReading = data.getIntExtra("reading", -100);
            if(tempReading == -100){
                reading = data.getFloatExtra("reading", (float) 0.0);
            }else {
                reading = data.getIntExtra("reading", -100);
            }

            // A reading of -1 is treated as a failed test: it is logged with its value and an
            // error dialog is shown, whatever the result code.
            if(reading == -1){
                insertAinaLog(typeOfReading,(double) reading, altUnit ? 1 : 0, version, codeEntered, String.valueOf(deviceId),
                        uiStatesList.toString(), Arrays.toString(uiStatesDataList), "habits", null, "habits", ainaStartTime, ainaEndTime,
                        mPreferences.getString("latitude",null), mPreferences.getString("longitude",null), buildNumber, logFileName);

                String errorText = getResources().getString(R.string.error);
                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle(getResources().getString(R.string.error_reading));

                alertDialog.setMessage(getResources().getString(R.string.aina_error_dialog_text, errorText));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled test is logged as type hba1c with the value -10.0, and nothing is
                // saved.
                insertAinaLog("hba1c",-10.0, altUnit ? 1 : 0, version, codeEntered, String.valueOf(deviceId),
                        uiStatesList.toString(), Arrays.toString(uiStatesDataList), "habits", null, "habits", ainaStartTime, ainaEndTime,
                        mPreferences.getString("latitude",null), mPreferences.getString("longitude",null), buildNumber, logFileName);

            } else if (resultCode == RESULT_OK) {
                // Only an HbA1c result opens the confirmation dialog; the value is saved later
                // from that dialog's button.
                if("hba1c".equals(typeOfReading)) {
                    showDialogWithReading(reading);
                    insertAinaLog(typeOfReading,(double) reading, altUnit ? 1 : 0, version, codeEntered, String.valueOf(deviceId),
                            uiStatesList.toString(), Arrays.toString(uiStatesDataList), "habits", null, "habits", ainaStartTime, ainaEndTime,
                            mPreferences.getString("latitude",null), mPreferences.getString("longitude",null), buildNumber, logFileName);
                }

            } else {
                // Any other result code is logged with the reading as received.
                insertAinaLog(typeOfReading,(double) reading, altUnit ? 1 : 0, version, codeEntered, String.valueOf(deviceId),
                        uiStatesList.toString(), Arrays.toString(uiStatesDataList), "habits", null, "habits", ainaStartTime, ainaEndTime,
                        mPreferences.getString("latitude",null), mPreferences.getString("longitude",null), buildNumber, logFileName);
            }

        }
    }

    /**
     * Non-cancellable dialog showing the reading; the value is saved only when the okay button is
     * pressed.
     */
    private void showDialogWithReading(final float reading) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.hba1c_aina_dialog, null);
        final Dialog dialog = new Dialog(mContext, R.style.HabitsDialog);

        /* Textview Hba1c Reading */
        TextView tvHba1cReading = (TextView) dialogView.findViewById(R.id.tvHba1cReading);
        // Locale.US is used so the decimal separator is always a point, whatever the device
        // locale.
        tvHba1cReading.setText(String.format(Locale.US, mContext.getString(R.string.a1c_reading_format), reading) + " " + mContext.getString(R.string.a1c_units));

        /* The dialog can only be closed with the okay button */
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The view is attached and the dialog shown before the okay button's listener is set; the
        // button is looked up from the inflated view.
        dialog.setContentView(dialogView);
        dialog.show();

        View btnOkay = dialogView.findViewById(R.id.btnOkay);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The confirmed reading is stamped with the time of confirmation, not with
                // selectedDate.
                saveA1CData((double) reading, new Date());
            }
        });

    }

    private Uri insertAinaLog(String readingType, double reading, int altUnit, String version, String codeEntered, String deviceId,
                              String uiStatesList, String uiStates, String source, String result, String submittedFrom, Date ainaStartTime, Date ainaEndTime, String latitude, String longitude, int buildNumber, String logFileName) {

        // The stored location is read from preferences with an empty-string default, and these
        // values are the ones written to the log entry.
        String currentLatitude = mPreferences.getString("latitude","");
        String currentLongitude = mPreferences.getString("longitude","");

        // deviceId must hold an integer string, since Integer.parseInt throws otherwise; values
        // from floatResultsHandler come from an int extra.
        AinaLog ainaLog = new AinaLog(readingType, reading, altUnit, version, codeEntered, Integer.parseInt(deviceId), uiStatesList, uiStates, submittedFrom, ainaStartTime, ainaEndTime, currentLatitude, currentLongitude);
        // Returns the URI that AinaLog.save produces for the new log row.
        return ainaLog.save(this);
    }
    private void startAinaForA1c(String action, int requestCode) {
        // When the measuring app is not installed, a store listing page is opened with ACTION_VIEW
        // and no result is expected.
        if (Utils.isAinaPackageAvailable(mContext)){
            Intent intent = new Intent(action);

            // The launch always asks for manual mode and the default unit.
            intent.putExtra("a1c_automated_enabled",false);
            intent.putExtra("alt_unit",false);
            startActivityForResult(intent, requestCode);
        } else {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.alveren.aina.production"));
            startActivity(goToMarket);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTesthba1cWithAina:
                // The start time is recorded before launch so the log spans the whole test.
                ainaStartTime = new Date();
                Utils.trackGoogleAnalyticsEvent("hba1c_tracker", "launch_aina_for_hba1c", "aina_installed", 1);
                // Request code 12 routes the result to floatResultsHandler in onActivityResult.
                startAinaForA1c("com.alveren.aina.a1c", 12);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is the test launched from this screen; 44 is handled as a direct float
        // reading to store.
        switch (requestCode) {
            case 12:
                floatResultsHandler(data, resultCode, "hba1c");
                if (data != null) {
                    int reading = data.getIntExtra("reading", 0);
                }
                break;
            case 44:
                if(resultCode == RESULT_OK) {
                    // A missing reading gives the -1 default, and any negative value returns
                    // before saving or finishing.
                    double rVal = data.getFloatExtra("reading", -1f);
                    if(rVal < 0) {
                        return;
                    }
                    // The value is saved for the selected date, and saveA1CData finishes the
                    // activity.
                    saveA1CData(rVal, selectedDate.getTime());
                }
                finish();
                break;
        }
    }

    /**
     * Watches the HbA1c content URI so that any stored change marks the result for the caller even
     * if this screen does not save.
     */
    class A1CContentObserver extends ContentObserver {

        public A1CContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument callback forwards to the two-argument one, so both versions act the
            // same.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only the result is set; the activity stays open until the user leaves or a save
            // finishes it.
            Intent intent = getIntent();
            intent.putExtra("animate_a1c", true);
            setResult(RESULT_OK, intent);
        }
    }
}
