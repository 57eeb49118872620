/*
 * Records one lipid panel, with up to five values, a fasting or non-fasting choice and a date, and
 * lists earlier readings for the chosen date. `onCreate` wires the views. Text watchers and the
 * radio group call `validateUserInput`, which enables Save. The date picker calls
 * `setUpSummaryView`, which sets the shared `selectedDate` and reloads the history. Save runs
 * `insertLipidsData`, which stores one `Lipids` row per filled field, requests a sync, returns
 * `RESULT_OK` with `"animate_lipids"` and finishes. A content observer on the lipids URI sets that
 * same result whenever lipids data changes.
 */
package com.alveren.habits;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alveren.habits.adapters.LipidsTrackingSummaryListAdapter;
import com.alveren.habits.fragments.TimePickerFragment;
import com.alveren.habits.models.Lipids;
import com.alveren.habits.models.User;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LipidsTrackingActivity extends BaseTrackingActivity {
	private Context mContext;
	/**
	 * Private "Habits" preferences, read for the `"mmolToMgdl"` factor when saving;
	 * `setDisplayLipidsUnit` opens the same file on its own.
	 */
	private SharedPreferences mPreferences;
	private EditText etvLipidsTotalInput;
	private EditText etvLipidsHDLInput;
	private EditText etvLipidsLDLInput;
	private EditText etvLipidsTriglyceridesInput;
	private EditText etvLipidsApoBInput;
	private TextView tvLipidsTotalUnits;
	private TextView tvLipidsHDLUnits;
	private TextView tvLipidsLDLUnits;
	private TextView tvLipidsTriglyceridesUnits;
	private TextView tvLipidsApoBUnits;
	private RadioButton rbLipidsFasting,rbLipidsNonFasting;
	private Animation mAnimation;
	private TimePickerFragment timePickerFragment;
	private LipidsTrackingSummaryListAdapter mAdapter;
	private ListView lvLipidsHistory;
	private LinearLayout llLipidsHistoryHolder;
	/**
	 * Starts as the list handed to the adapter's constructor; `setupDailyLipidsValues` replaces
	 * the reference with each query result and passes that new list to the adapter.
	 */
	private List<Lipids> trackedLipidsList = new ArrayList<Lipids>();
	private TextView tvLipidsTrackingSave, tvLipidsTrackingDatePicker;
	private ToggleButton historyToggleButton;
	private ContentObserver mLipidsContentObserver;
	private ContentResolver mLipidsContentResolver;
	/**
	 * Date used both for the history query and for saved readings; null until `setUpSummaryView`
	 * runs near the end of `onCreate`, so the save path and the time receiver depend on that call
	 * having happened.
	 */
	private Calendar selectedDate;
	
	@Override
	public void onStart() {
		super.onStart();
	    Utils.trackGoogleAnalyticsScreenView("lipids");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mLipidsContentResolver == null)
			mLipidsContentResolver = getContentResolver();
        mLipidsContentResolver.unregisterContentObserver(mLipidsContentObserver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		mContext = this;
		mPreferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_lipids_tracking);

		// Registered with `notifyForDescendants` true, so changes to URIs beneath the lipids URI
		// also reach the observer, including rows this screen saves.
		mLipidsContentObserver = new LipidsContentObserver(new Handler());
		mLipidsContentResolver = getContentResolver();
        mLipidsContentResolver.registerContentObserver(HabitsContentProvider.LIPIDS_CONTENT_URI, true, mLipidsContentObserver);

        LinearLayout llLipidsHistoryHeader = (LinearLayout)findViewById(R.id.llLipidsHistoryHeader);
		historyToggleButton = (ToggleButton)findViewById(R.id.toggleButton);
		llLipidsHistoryHolder = (LinearLayout)findViewById(R.id.llLipidsHistoryHolder);
		lvLipidsHistory = (ListView) findViewById(R.id.lvLipidsHistory);

		final Animation bottomUp = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
		final Animation bottomDown = AnimationUtils.loadAnimation(mContext, R.anim.bottom_down);

		// The adapter is built on the still-empty list; `setUpSummaryView` below fills it.
		mAdapter = new LipidsTrackingSummaryListAdapter(mContext, R.layout.tracked_lipids_list_item, trackedLipidsList);
        lvLipidsHistory.setAdapter(mAdapter);

		mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.textview_scale_animation);
		TextView tvGoal = (TextView)findViewById(R.id.tvGoal);
		tvGoal.setText(Html.fromHtml(getResources().getString(R.string.lipds_goal)));
		tvLipidsTrackingSave = (TextView)findViewById(R.id.tvTrackingSave);
		tvLipidsTrackingSave.setText(getResources().getString(R.string.text_glucose_tracking_menu_save));
		// Save starts disabled and only `validateUserInput` turns it on.
		tvLipidsTrackingSave.setEnabled(false);

		tvLipidsTrackingDatePicker = (TextView)findViewById(R.id.tvTrackingDatePicker);

		Toolbar trackingToolbar = (Toolbar) findViewById(R.id.tbTrackingActionBar);
        int color = getResources().getColor(R.color.lipids);
        setupToolbar(trackingToolbar, color);

		tvLipidsTotalUnits = (TextView)findViewById(R.id.tvLipidsTotalUnits);
		tvLipidsHDLUnits = (TextView)findViewById(R.id.tvLipidsHDLUnits);
		tvLipidsLDLUnits = (TextView)findViewById(R.id.tvLipidsLDLUnits);
		tvLipidsTriglyceridesUnits = (TextView)findViewById(R.id.tvLipidsTriglyceridesUnits);
		tvLipidsApoBUnits = (TextView)findViewById(R.id.tvLipidsApoBUnits);

		etvLipidsTotalInput = (EditText)findViewById(R.id.etvLipidsTotalInput);
		etvLipidsHDLInput = (EditText)findViewById(R.id.etvLipidsHDLInput);
		etvLipidsLDLInput = (EditText)findViewById(R.id.etvLipidsLDLInput);
		etvLipidsTriglyceridesInput = (EditText)findViewById(R.id.etvLipidsTriglyceridesInput);
		etvLipidsApoBInput = (EditText)findViewById(R.id.etvLipidsApoBInput);

		// Must run after the five unit TextViews above are looked up, since it writes to each of
		// them.
		setDisplayLipidsUnit();

		rbLipidsFasting = (RadioButton)findViewById(R.id.rbLipidsFasting);
		rbLipidsNonFasting = (RadioButton)findViewById(R.id.rbLipidsNonFasting);
		RadioGroup rgLipids = (RadioGroup)findViewById(R.id.rgLipids);
		// The fasting choice is half of the Save rule, so any change in the group re-runs
		// validation.
		rgLipids.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideSoftKeyboard();
				validateUserInput();
			}
		});
		
		rbLipidsFasting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked only, so the button that gets unchecked when the other is picked fires
				// no event.
				if(isChecked)
					Utils.trackGoogleAnalyticsEvent("lipids_tracker", "click_lipids_fasting", "", 1);
			}});

		rbLipidsNonFasting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					Utils.trackGoogleAnalyticsEvent("lipids_tracker", "click_lipids_non_fasting", "", 1);
			}});

		tvLipidsTrackingSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                hideSoftKeyboard();
				boolean valid = false;
				String strTotal = etvLipidsTotalInput.getText().toString();
				String strHDL = etvLipidsHDLInput.getText().toString();
				String strLDL = etvLipidsLDLInput.getText().toString();
				String strTriglycerides = etvLipidsTriglyceridesInput.getText().toString();
				String strApoB = etvLipidsApoBInput.getText().toString();

				// && binds tighter than ||, so this reads as "all five fields empty, or no fasting
				// choice made, or a field holding a lone '.'". The emptiness test here is on
				// untrimmed text, while validateUserInput trims.
				if (strTotal.isEmpty() && strHDL.isEmpty() && strLDL.isEmpty() && strTriglycerides.isEmpty() && strApoB.isEmpty() || (!rbLipidsFasting.isChecked() && !rbLipidsNonFasting.isChecked())
						|| Arrays.asList(strTotal, strHDL, strLDL, strTriglycerides, strApoB).contains(".")) {
					Toast.makeText(mContext, getResources().getString(R.string.text_glucose_tracking_invalid_input), Toast.LENGTH_LONG).show();
				}
				else
					valid = true;

				if (valid) {
					// The stored time of day comes from `selectedDate`. For example, picking a day
					// at 14:05 and saving at 14:20 stores that day at 14:05, because the picker
					// builds its `Calendar` from the current instant.
					Calendar cal = Calendar.getInstance();
					cal.setTime(selectedDate.getTime());

					insertLipidsData(cal.getTime());
				}
			}
		});

		tvLipidsTrackingDatePicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog always opens on today, not on `selectedDate`.
				final Calendar cal = Calendar.getInstance();

				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.DialogThemeBugFix, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int dayOfMonth) {

						Calendar cal = Calendar.getInstance();
						// `DatePicker` months are zero-based like `Calendar` months, so they pass
						// straight through; the hour and minute of the moment of picking are kept.
						cal.set(year, month, dayOfMonth);
						setUpSummaryView(cal);

					}
				}, year, month, day);
                // Capping at the present stops future dates from being chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();

			}
		});

		// Sets `selectedDate` and loads history for today; the save path needs this to have run.
		setUpSummaryView(Calendar.getInstance());

		// Each of the five watchers only re-runs validation after an edit, so typing into or
		// clearing any field updates Save at once.
		etvLipidsTotalInput.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
		}

			public  void afterTextChanged(Editable s) {
				validateUserInput();
			}
		});
		
		etvLipidsHDLInput.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			public  void afterTextChanged(Editable s) {
				validateUserInput();
			}
		});
		
		etvLipidsLDLInput.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			public  void afterTextChanged(Editable s) {
				validateUserInput();
			}
		});
		
		etvLipidsTriglyceridesInput.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			public  void afterTextChanged(Editable s) {
				validateUserInput();
			}
		});
		
		etvLipidsApoBInput.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			public  void afterTextChanged(Editable s) {
				validateUserInput();
			}
		});
		
		// The label is `"from_"` plus the launching intent's `"from"` extra, or just `"from_"`
		// when that extra is absent.
		Utils.trackGoogleAnalyticsEvent("lipids_tracker", "open_lipids_tracker", "from_" + (getIntent().hasExtra("from") ? getIntent().getStringExtra("from") : ""), 1);

		
		historyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Checked slides the history holder up and shows the list; unchecked slides it
				// down.
				if(isChecked){
					llLipidsHistoryHolder.startAnimation(bottomUp);
					lvLipidsHistory.setVisibility(View.VISIBLE);
				} else {
					llLipidsHistoryHolder.startAnimation(bottomDown);
					// The listener keeps the list visible while the slide-down plays and removes
					// it from layout when the slide ends.
					bottomDown.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							lvLipidsHistory.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							lvLipidsHistory.setVisibility(View.GONE);
							
						}
					});
				}
			}
		});

		llLipidsHistoryHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the header flips the toggle, which fires the listener above.
				historyToggleButton.setChecked(!historyToggleButton.isChecked());				
			}
		});
	}
	
	private void setDisplayLipidsUnit(){
		SharedPreferences preferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
		// All five labels show the stored `"glucoseUnit"` text, or `"mg/dL"` when it is unset.
		String defaultGlucoseUnit = preferences.getString("glucoseUnit", "mg/dL");
		tvLipidsTotalUnits.setText(defaultGlucoseUnit);
		tvLipidsHDLUnits.setText(defaultGlucoseUnit);
		tvLipidsLDLUnits.setText(defaultGlucoseUnit);
		tvLipidsTriglyceridesUnits.setText(defaultGlucoseUnit);
		tvLipidsApoBUnits.setText(defaultGlucoseUnit);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's home button hides the keyboard before going back; other items go to the
		// superclass.
		case android.R.id.home:
            hideSoftKeyboard();
			onBackPressed();
			
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Save is enabled and pulsed only when at least one field has text after trimming and one
	 * fasting option is checked; otherwise it is disabled and the pulse is cleared. For example,
	 * three spaces in Total with Fasting checked still leaves Save disabled.
	 */
	private void validateUserInput() {
		if (etvLipidsTotalInput.getText().toString().trim().length() > 0 || etvLipidsHDLInput.getText().toString().trim().length() > 0 || etvLipidsLDLInput.getText().toString().trim().length() > 0 
					|| etvLipidsTriglyceridesInput.getText().toString().trim().length() > 0 || etvLipidsApoBInput.getText().toString().trim().length() > 0) {
				// Saving also needs a fasting or non-fasting choice
				if (rbLipidsFasting.isChecked() || rbLipidsNonFasting.isChecked()) {
					tvLipidsTrackingSave.setEnabled(true);
					tvLipidsTrackingSave.startAnimation(mAnimation);
				} else {
					tvLipidsTrackingSave.setEnabled(false);
					tvLipidsTrackingSave.clearAnimation();
				}
		    } else {
				tvLipidsTrackingSave.setEnabled(false);
				tvLipidsTrackingSave.clearAnimation();
			}
	}

	public void showTimePickerDialog(){
		// The fragment is kept in a field so `onTimeSelectedLipids` can read the hour and minute
		// it holds.
		timePickerFragment = TimePickerFragment.newInstance("When did you test?");
	    timePickerFragment.show(getSupportFragmentManager(), "timePicker");
	}
	
	private BroadcastReceiver onTimeSelectedLipids = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Calendar cal = Calendar.getInstance();
			// Works on a copy, leaving `selectedDate` unchanged.
			cal.setTime(selectedDate.getTime());

			if(timePickerFragment != null){
				// The time is applied only when both hour and minute are zero or more.
				if(timePickerFragment.getHour() >= 0 && timePickerFragment.getMins() >= 0){
					cal.set(Calendar.HOUR_OF_DAY, timePickerFragment.getHour());
					cal.set(Calendar.MINUTE, timePickerFragment.getMins());
				}
			}
			
		}
	};
	
	private BroadcastReceiver onTimeCancelledLipids = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

		// These receivers are registered in `onResume`, so they listen only while the activity is
		// in the foreground.
		if(onTimeSelectedLipids!=null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onTimeSelectedLipids);
		}
		
		if(onTimeCancelledLipids!=null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onTimeCancelledLipids);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Listens on the local broadcast actions `"onTimeSelected"` and `"onTimeCancelled"`.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(onTimeSelectedLipids , new IntentFilter("onTimeSelected"));
		LocalBroadcastManager.getInstance(mContext).registerReceiver(onTimeCancelledLipids , new IntentFilter("onTimeCancelled"));
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);

		// For request 35 the activity stays open only when the result is `RESULT_OK` and its
		// extras carry `"switch_to_lessons_fragment"` true. An OK result with no extras, or any
		// other result code, finishes it.
		if (request == 35) {
			if (response == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					boolean switchToLessonFragment = extras.getBoolean("switch_to_lessons_fragment", false);
					if (!switchToLessonFragment) {
						finish();
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	private void setUpSummaryView(Calendar calendar){
		
		// The picker label shows the date formatted by `Utils.dateFormat`.
		String dateText = Utils.dateFormat.format(calendar.getTime());
		tvLipidsTrackingDatePicker.setText(dateText);
		// A clone is stored, so later changes to the caller's `Calendar` cannot move
		// `selectedDate`.
		selectedDate = (Calendar)calendar.clone();
		setupDailyLipidsValues();
	}
	
	private void setupDailyLipidsValues() {
		// If the query below throws `ParseException`, this cleared list is what remains. The
		// holder is then hidden and the adapter is given an empty list.
		trackedLipidsList.clear();
		Date date = selectedDate.getTime();
		
		try {
			// Rows come from `DBHelper` for the selected date with a count of 10.
			trackedLipidsList = DBHelper.getInstance(mContext).getLastNDaysLipidsValues(date, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The whole history section is hidden when nothing came back.
		if(trackedLipidsList.size() == 0){
			llLipidsHistoryHolder.setVisibility(View.GONE);
		}else{
			llLipidsHistoryHolder.setVisibility(View.VISIBLE);
		}
		mAdapter.updateLipidsSummaryList(trackedLipidsList);
		
	}

	/**
	 * Called only from the Save click after its checks pass. Every field is handled on its own, so
	 * from one to five rows are saved with the same timestamp and fasting flag.
	 */
	private void insertLipidsData(Date timeValue) {
		String total = etvLipidsTotalInput.getText().toString().trim();
		String hdl = etvLipidsHDLInput.getText().toString().trim();
		String ldl = etvLipidsLDLInput.getText().toString().trim();
		String triglyceride = etvLipidsTriglyceridesInput.getText().toString().trim();
		String apoB = etvLipidsApoBInput.getText().toString().trim();
		// Save needs one option checked, so false here means non-fasting.
		boolean isFasting = rbLipidsFasting.isChecked() ? true : false;
		// The glucose factor tells the unit; each lipid converts by its own factor. It is 1 when
		// the preference is unset.
		float mmolToMgdl = mPreferences.getFloat("mmolToMgdl", 1);


		// A field whose trimmed text is empty yields no row and no analytics event.
		if(total.length() != 0){
			float totalConvertedValue = Utils.getGlucoseConvertedValue(Float.parseFloat(total), HabitsContract.Lipids.LipidType.TDL.getMmolToMgdl(mmolToMgdl));
			Utils.trackGoogleAnalyticsEvent("lipids_tracker", "add_lipids_total_cholestrol", "", 1);
			// Each row is tied to the id of `User.getDefaultUser`.
			Lipids mLipids = new Lipids(timeValue, totalConvertedValue, User.getDefaultUser(mContext).getId(), HabitsContract.Lipids.LipidType.TDL, isFasting);
			mLipids.save(mContext, true);
		}
		
		if(hdl.length() != 0){
			float hdlConvertedValue = Utils.getGlucoseConvertedValue(Float.parseFloat(hdl), HabitsContract.Lipids.LipidType.HDL.getMmolToMgdl(mmolToMgdl));
			Utils.trackGoogleAnalyticsEvent("lipids_tracker", "add_lipids_HDL_cholestrol", "", 1);
			Lipids mLipids = new Lipids(timeValue, hdlConvertedValue, User.getDefaultUser(mContext).getId(), HabitsContract.Lipids.LipidType.HDL, isFasting);
			mLipids.save(mContext, true);
		}
		
		if(ldl.length() != 0){
			float ldlConvertedValue = Utils.getGlucoseConvertedValue(Float.parseFloat(ldl), HabitsContract.Lipids.LipidType.LDL.getMmolToMgdl(mmolToMgdl));
			Utils.trackGoogleAnalyticsEvent("lipids_tracker", "add_lipids_LDL_cholestrol", "", 1);
			Lipids mLipids = new Lipids(timeValue, ldlConvertedValue, User.getDefaultUser(mContext).getId(), HabitsContract.Lipids.LipidType.LDL, isFasting);
			mLipids.save(mContext, true);
		}
		
		if(triglyceride.length() != 0){
			float triglycerideConvertedValue = Utils.getGlucoseConvertedValue(Float.parseFloat(triglyceride), HabitsContract.Lipids.LipidType.TRIGLYCERIDES.getMmolToMgdl(mmolToMgdl));
			Utils.trackGoogleAnalyticsEvent("lipids_tracker", "add_lipids_triglycerides_cholestrol", "", 1);
			Lipids mLipids = new Lipids(timeValue, triglycerideConvertedValue, User.getDefaultUser(mContext).getId(), HabitsContract.Lipids.LipidType.TRIGLYCERIDES, isFasting);
			mLipids.save(mContext, true);
		}
		
		if(apoB.length() != 0) {
			float apoBConvertedValue = Utils.getGlucoseConvertedValue(Float.parseFloat(apoB), HabitsContract.Lipids.LipidType.APOB.getMmolToMgdl(mmolToMgdl));
			Utils.trackGoogleAnalyticsEvent("lipids_tracker", "add_lipids_ApoB_cholestrol", "", 1);
			Lipids mLipids = new Lipids(timeValue, apoBConvertedValue, User.getDefaultUser(mContext).getId(), HabitsContract.Lipids.LipidType.APOB, isFasting);
			mLipids.save(mContext, true);
		}
		
		// After the saves, a sync is requested and the launching intent goes back as the
		// `RESULT_OK` data with `"animate_lipids"` set, then the screen closes.
		Utils.requestSync(this, true);
		Intent result = getIntent();
		result.putExtra("animate_lipids", true);
        setResult(RESULT_OK, result);
		finish();
	}

	private void hideSoftKeyboard() {
		// Only acts when some view has focus, because the keyboard is hidden through that view's
		// window token.
		if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
	}

	/**
	 * Created in `onCreate` with a `Handler` made there, so `onChange` runs on that thread's
	 * looper.
	 */
	class LipidsContentObserver extends ContentObserver {

        public LipidsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument callback forwards with a null URI, so both callbacks do the same
            // work.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
			// Any change to lipids data marks the result `RESULT_OK` with `"animate_lipids"`, so
			// the caller sees that result even if the user later leaves with Back.
			Intent result = getIntent();
			result.putExtra("animate_lipids", true);
			setResult(RESULT_OK, result);
        }
    }
}
