/*
 * Shows a weight reading from a Bluetooth scale and lets the user confirm it as the current day's
 * weight, or open manual entry instead. A reading comes in one of two ways. It can arrive as
 * notification extras when the activity is created. It can also arrive as local "ScannedWeight"
 * broadcasts, which are received only between onResume and onPause. Either way it is checked
 * against region-dependent bounds before it is shown. The BLE service is started or bound in the
 * permission result, guided by static running and bound flags and the "ble_on" preference; once
 * connected it gets this activity's Messenger. Confirming saves or updates a Weight, requests a
 * sync, sets the result and then shows a feedback dialog or finishes.
 */
package com.alveren.habits;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.browep.customfonts.view.FontableButton;
import com.github.browep.customfonts.view.FontableTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.alveren.habits.models.User;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.service.BLEService;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The GoogleApiClient callbacks are implemented here so that setLocationSettings can pass this
 * activity as the client's listener.
 */
public class WeighingScaleActivity extends HabitsParentActivity  implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {
	// Message types handled by IncomingHandler
	public static final int MSG_NOTIFY_STATE_CHANGE = 1;
	public static final String TAG = WeighingScaleActivity.class.getSimpleName();
	public static final int MSG_UPDATE_UI = 2;
	//Service Permission Check
	public static boolean mPermission;
	private User mUser;
	//BLE service state
	public static boolean mServiceRunning;
	/**
	 * The running and bound flags are static, so they outlive one activity instance. They are set
	 * in onRequestPermissionsResult and onServiceConnected. They are cleared when "ble_on" is off,
	 * on service disconnect, and in onDestroy after an unbind.
	 */
	public static boolean mServiceBounded;
	private SharedPreferences mPreferences;
	ProgressBar progressBar;
	private FontableTextView symptomTitle;
	private LinearLayout listViewContainer;
	private ListView mSymptomList;
	private LinearLayout weighingScaleCloseButton, symptomMessageTitleContainer;
	private LinearLayout symptomResultDialogCloseButton, symptomResultImageContainer;
	private ImageView symptomResultImage;
	private FontableTextView symptomResultDescription;
	private View dialogView;
	private Intent mIntent;
	private FontableButton symptomResultAction, manualWeightEnterButton, confirmButton;
	private FontableTextView receievedWeight, weightSIUnit, weighingScaleTitle;
	private Dialog emergencySymptomDialog, dialog;
	/**
	 * Holds the last reading taken from notification extras or a scale broadcast, as an unparsed
	 * string in the region's unit.
	 */
	private String broadcastedWeight;
	private int weightLastCalculated;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_SELECT_DEVICE = 1;
	protected static final int REQUEST_CHECK_SETTINGS = 100;
	private Set<String> weightSet;
	private SharedPreferences preferences;
	private Calendar selectedDate;
	private Context mContext;
	private BluetoothAdapter mBtAdapter = null;
	private Weight intialWeightRecorded = null;
	LocationManager mLocationManager;
	PowerManager mPowerManager;
	BatteryManager mBatteryManager;
	MenuItem menuItem;
	/**
	 * True only while the weight receiver is registered, from onResume with Bluetooth on and
	 * permission granted until onPause.
	 */
	public boolean mActivityForegroundCheck;
	NotificationManager notificationManager;
	private static final int NOTIFY_ME_ID=1336;
	protected LocationRequest locationRequest;
	protected GoogleApiClient mGoogleApiClient;
	/**
	 * Set to the newest instance in onCreate and returned by getInstance. onDestroy clears it only
	 * when it still points to the instance being destroyed.
	 */
	static WeighingScaleActivity weighingScaleActivity;
	private String weightUnit,mSelectedRegion;
	/**
	 * Valid-range limits for US readings. They are scaled by the "kgToPound" preference in
	 * onCreate; non-US readings use fixed limits instead.
	 */
	private float lowerBoundryWeight, higherBoundryWeight;
	/**
	 * Read in onServiceConnected. When the activity was opened from a notification, the BLE scan
	 * starts as soon as the service binds.
	 */
	boolean cameFromNotification;

	public final Gson gson = new Gson();
	/**
	 * Handed to the service through the binder so the service can post messages to
	 * IncomingHandler.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	private ServiceStateReceiver mServiceReceiver;
	private WeightReciever mWeightReceiver;
	private BLEService.BluetoothServiceBinder mServiceBinder;

	//Service Connection
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder cast only works when the bound service returns a
			// BLEService.BluetoothServiceBinder. The Messenger is registered before any scan
			// starts, so the service has a target for its messages.
			mServiceBinder = (BLEService.BluetoothServiceBinder) service;
			mServiceBinder.registerActivityMessenger(mMessenger);
			mServiceBounded=true;
			if(cameFromNotification) {
				mServiceBinder.StartBLEScan();
				Log.d(TAG,"Called start BLE SCAN");
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Only the flag is reset; mServiceBinder keeps its old reference, so onDestroy will
			// still call unbindService.
			mServiceBounded=false;
		}
	};

	/* Method Called after activity created*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set up the window layout
		super.onCreate(savedInstanceState);
		// The service flags are static. They are combined with the bundle so a recreated instance
		// in the same process does not start or bind the service a second time. The keys must match
		// onSaveInstanceState.
		if(savedInstanceState!=null) {
			mServiceRunning = mServiceRunning && savedInstanceState.getBoolean("ServiceRunning");
			mServiceBounded = mServiceBounded && savedInstanceState.getBoolean("ServiceBinded");
			Log.d(TAG, "mServicerunning in onCreate" + mServiceRunning);
			Log.d(TAG, "mServiceBound in onCreate" + mServiceBounded);
		}
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.activity_weighing_scale);
		mIntent = getIntent();
		weighingScaleActivity=this;

		mContext = this;
		if (mUser == null) {
			mUser = User.getDefaultUser(mContext);
		}

		mLocationManager =(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mBatteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
		// Any device this code runs on passes this check. mBtAdapter still stays null when the
		// hardware has no Bluetooth adapter, which is handled further down.
		if (Build.VERSION.SDK_INT >= 5) {
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		receievedWeight = (FontableTextView) findViewById(R.id.tvReceivedWeight);
		weighingScaleTitle = (FontableTextView) findViewById(R.id.tvWeightTrackingTitle);
		confirmButton = (FontableButton) findViewById(R.id.btnConfirmWeight);
		manualWeightEnterButton = (FontableButton) findViewById(R.id.btnEnterWeightManually);
		weighingScaleCloseButton = (LinearLayout) findViewById(R.id.ivWeightCloseButton);
		weightSIUnit=(FontableTextView)findViewById(R.id.tvWeightSIunit);
		// "---" is the placeholder until a reading arrives. Like "Error", it fails the float parse
		// in the confirm handler.
		receievedWeight.setText("---");
		weightSIUnit.setVisibility(View.INVISIBLE);

		mPreferences = getSharedPreferences("Habits", Context.MODE_PRIVATE);
		weightUnit = mPreferences.getString("weightUnit", mContext.getResources().getString(R.string.weight_unit_kg));
		// The region decides which extra key is read (US or NonUS) and which bounds apply. It
		// defaults to the US region id.
		mSelectedRegion= mPreferences.getString("region_id", Region.US.getRegionId());
		preferences = getSharedPreferences("Habits", Context.MODE_PRIVATE);
		//Set The lower Boundary Weight
		lowerBoundryWeight=3*mPreferences.getFloat("kgToPound",1);
		// Both bounds are multiplied by the same preference factor, which defaults to 1. With the
		// default they are 3 and 180. With a factor of 2 they become 6 and 360.
		higherBoundryWeight=180*mPreferences.getFloat("kgToPound",1);
		//Method For Setting Up View
		setUpSummaryView(Calendar.getInstance());

////BUTTON CLICK FOR REGISTERING WEIGHT MANUALLY//////
		manualWeightEnterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeighingScaleActivity.this, WeightTrackingActivity.class);
				// Request code 33 is handled in onActivityResult, which passes the manual entry's
				// OK result on to this activity's caller and finishes.
				startActivityForResult(intent, 33);
			}
		});

///BUTTON CLICK FOR CLOSING WEIGHING SCALE ACTIVITY////////
		weighingScaleCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Kept disabled until a reading arrives through notification extras or the weight
		// broadcast.
		confirmButton.setEnabled(false);
		if(getIntent().getExtras()!=null) {
			Bundle intentExtras=getIntent().getExtras();
			cameFromNotification=intentExtras.getBoolean("fromNotification");
			Log.d(TAG,"From the killed notification "+ cameFromNotification);
			if (cameFromNotification) {
				// broadcastedWeight is an instance field and still null in a new instance, so this
				// branch runs whenever the flag is set.
				if(broadcastedWeight==null) {
					if (mSelectedRegion.equals(Region.US.getRegionId())) {
						if(intentExtras.getString("WeightFromNotificationUS")!=null) {
							// A value counts as valid only when it is above the lower bound and at
							// most the upper one. With the default factor, 3 shows "Error", 3.1 is
							// accepted, and 180.1 shows "Error".
							if(Float.parseFloat(intentExtras.getString("WeightFromNotificationUS"))>higherBoundryWeight||
									Float.parseFloat(intentExtras.getString("WeightFromNotificationUS"))<=lowerBoundryWeight) {

								receievedWeight.setText("Error");
								weightSIUnit.setVisibility(View.INVISIBLE);
							} else {
								receievedWeight.setText(intentExtras.getString("WeightFromNotificationUS"));
								weightSIUnit.setText(weightUnit);
								weightSIUnit.setVisibility(View.VISIBLE);
								broadcastedWeight = intentExtras.getString("WeightFromNotificationUS");
								Log.d(TAG,"Confirm button enabled");
							}
						}
					}else {
						if(intentExtras.getString("WeightFromNotificationNonUS")!=null) {
							// Non-US readings use the unscaled limits 3 and 180 instead of the
							// preference-scaled bounds.
							if (Float.parseFloat(intentExtras.getString("WeightFromNotificationNonUS")) > 180 ||
									Float.parseFloat(intentExtras.getString("WeightFromNotificationNonUS")) <= 3) {

								receievedWeight.setText("Error");
								weightSIUnit.setVisibility(View.INVISIBLE);
							} else {
								receievedWeight.setText(intentExtras.getString("WeightFromNotificationNonUS"));
								broadcastedWeight = intentExtras.getString("WeightFromNotificationNonUS");
								weightSIUnit.setText(weightUnit);
								weightSIUnit.setVisibility(View.VISIBLE);
								Log.d(TAG,"Confirm button enabled");
							}
						}
					}
					// The button is enabled even when "Error" is shown or the extra is missing. A
					// press then fails the parse and shows the invalid-input toast.
					confirmButton.setEnabled(true);
				}
			} else {
				Log.d(TAG,"The weight from notification is null");
			}
		}

/////BUTTON CLICK FOR RECORDING THE WEIGHT AS RECEIVED FROM THE SCALE/////
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launching intent is reused as the result intent, so extras put on it here
				// reach the caller through setResult.
				mIntent = getIntent();
				if (mUser == null) {
					mUser = User.getDefaultUser(mContext);
				}
				// An empty text is rejected here; non-numeric texts are rejected by the parse that
				// follows.
				if (receievedWeight.getText().toString().equals("")) {
					Toast.makeText(mContext, getResources().getString(R.string.text_weight_tracking_invalid_input),
							Toast.LENGTH_LONG).show();
				} else {
					float weightToSave;
					try {
						// The displayed number is multiplied by the "poundToKg" preference before
						// it is stored, and the factor defaults to 1. For example, a shown "150"
						// with a factor of 0.5 is saved as 75.
						weightToSave = Float.parseFloat(
								receievedWeight.getText().toString()) * preferences.getFloat("poundToKg", 1);
					} catch (NumberFormatException e) {
						// "---" or "Error" is shown when there is no valid reading
						Toast.makeText(mContext, getResources().getString(R.string.text_weight_tracking_invalid_input),
								Toast.LENGTH_LONG).show();
						return;
					}
					//save weight
					Weight weight = Weight.getWeightForDay(mContext, selectedDate.getTime());
					// With no record yet for that day, a new Weight is created for the default
					// user. No loss message is put on the result in this case.
					if (weight == null) {
						weight = new Weight(selectedDate.getTime(), weightToSave,
								User.getDefaultUser(mContext).getId());
						weight.save(mContext,true);
					} else {
						// The difference is old minus new, so a drop gives a positive value. For
						// example, 80 stored and 79 confirmed gives 1, which is over 0.5. It is
						// converted to the user's units and sent as "lost_weight".
						float weightDifference = weight.getValue() - weightToSave;
						if (weightDifference > 0.5) {
							weightDifference = Utils.getWeightInAppropriateUnits(mContext, weightDifference);
							mIntent.putExtra("show_weight_loss_message", true);
							mIntent.putExtra("lost_weight", weightDifference);
						}
						weight.setValue(weightToSave);
						// The record's sync status is reset to NEVER_SYNCED so the sync requested
						// below picks up the changed value.
						weight.setSyncStatus(SyncStatus.NEVER_SYNCED);
						weight.save(mContext,true);
					}
					//request sync
					Utils.requestSync(mContext, true);
					//track analytics event
					Utils.trackGoogleAnalyticsEvent("weight_tracker", "add_weight", String.valueOf(weightToSave), 1);
					// "animate_weight" is put on the result for both new and updated records.
					mIntent.putExtra("animate_weight", true);
					setResult(RESULT_OK, mIntent);
					// The dialog is shown only when a feedback message exists; otherwise the
					// activity finishes at once with the result already set.
					String weightMessage = Weight.getAfterTrackWeightMessage(mContext, mUser);
					if (weightMessage != null) {
						//show it in a dialog
						showWeightFeedbackDialog(weightMessage);
					} else {
						//weight loss message cannot be shown, hence exit the activity
						finish();
					}
				}
			}
		});

		weightSet = new HashSet<String>();
		// Without an adapter the activity finishes before the permission request below. Any later
		// permission result and the Bluetooth checks in onResume then never run for this instance.
		if (mBtAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		//Check all the required permissions are available to the application or not
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
	}

	////SHOWING THE WEIGHT FEEDBACK DIALOG////
	private void showWeightFeedbackDialog(String weightMessage) {

		// Compares the newest and oldest stored weights of the user to choose the dialog text.
		// Both are read after the confirmed weight has been saved.
		DBHelper dbHelper = DBHelper.getInstance(mContext);
		if(mUser==null) {
			mUser=User.getDefaultUser(mContext);
		}
		Weight recentWeight=dbHelper.getMostRecentWeight(mUser);
		Weight initialWeight=dbHelper.getMostAncientWeight(mUser);
		float currentWeight= recentWeight.getValue();
		float startingWeight;
		// A missing value on the oldest record counts as a starting weight of 0. In that case the
		// "good job" heading is used, since 0 is never greater than the current weight.
		if (initialWeight.getValue() != null) {
			startingWeight = initialWeight.getValue();
		} else {
			startingWeight = 0;
		}
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.weight_feedback_dialog, null);
		final Dialog dialog = new Dialog(mContext, R.style.newWeekDialogStyle);
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		TextView heading = (TextView) dialog.findViewById(R.id.tvWeightFeedbackHeading);
		TextView headingText = (TextView) dialog.findViewById(R.id.tvWeightFeedbackHeadingText);
		TextView desc = (TextView) dialog.findViewById(R.id.tvWeightFeedbackDesc);
		TextView startingWeightView = (TextView) dialog.findViewById(R.id.tvWeightFeedbackInitialWeight);
		TextView currentWeightView = (TextView) dialog.findViewById(R.id.tvWeightFeedbackCurrentWeight);
		TextView weightFeedbackCloseButton = (TextView) dialog.findViewById(R.id.tvWeightFeedbackClose);

		//setting heading
		if (startingWeight > currentWeight) {
			// For example, a start of 90 and a current weight of 85 shows the congratulation
			// heading. A start of 85 and a current weight of 90 shows the tracking heading and
			// hides the second line.
			heading.setText(getString(R.string.congratulations));
			headingText.setText(R.string.lose_weight);
		} else {
			heading.setText(R.string.good_job_tracking);
			headingText.setVisibility(View.GONE);
		}
		//setting heading description
		String weightUnit = preferences.getString("weightUnit",
				mContext.getResources().getString(R.string.weight_unit_kg));
		desc.setText(weightMessage);
		//Setting weights in the user's units.
		startingWeightView.setText(String.format(mContext.getResources().getString(R.string.weight_display_format),
				Utils.getWeightInAppropriateUnits(mContext, startingWeight), weightUnit));
		// Both weights are stored in one unit and converted by Utils.getWeightInAppropriateUnits
		// before being formatted with the preferred unit label.
		currentWeightView.setText(String.format(mContext.getResources().getString(R.string.weight_display_format),
				Utils.getWeightInAppropriateUnits(mContext, currentWeight), weightUnit));
		// Closing by the button or by cancelling both end the activity, and the result set in the
		// confirm handler stays in place.
		weightFeedbackCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	public void setLocationSettings() {
		// A new client is built on every call. onPause disconnects it and clears the field, so
		// each resume with GPS off makes a fresh one.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		mGoogleApiClient.connect();

		// The request asks for high accuracy with a 30000 ms interval and a 5000 ms fastest
		// interval. It is used only to ask the settings API whether those settings are met.
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);

		PendingResult<LocationSettingsResult> result =
				LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				final Status status = result.getStatus();
				final LocationSettingsStates states = result.getLocationSettingsStates();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						// All location settings are satisfied. The client can
						// initialize location
						// requests here.
						break;
					// The system dialog's result comes back under REQUEST_CHECK_SETTINGS (100).
					// onActivityResult takes no action for that code.
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied. But could be
						// fixed by showing the user
						// a dialog.
						try {
							// Show the dialog by calling
							// startResolutionForResult(),
							// and check the result in onActivityResult().
							status.startResolutionForResult(WeighingScaleActivity.this,
									REQUEST_CHECK_SETTINGS);
						} catch (Exception e) {

						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						// Location settings are not satisfied. However, we have
						// no way to fix the
						// settings so we won't show the dialog.
						break;
				}
			}
		});
	}
	/*
	Handler of incoming messages from BLE services
	*/
	class IncomingHandler extends Handler {
		String final_data = null;

		@Override
		public void handleMessage(Message msg) {
			// Two message types are recognised from the service; any other type goes to the base
			// Handler.
			switch (msg.what) {
				case MSG_UPDATE_UI:
					break;
				case MSG_NOTIFY_STATE_CHANGE:
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}


	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * Reacts to Bluetooth adapter state changes and location provider changes. For location
	 * changes it only logs whether GPS is enabled.
	 */
	public class ServiceStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//Bluetooth on Off Checks
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// ERROR is the default when the extra is missing, which matches no case in the
				// switch.
				int BTStates = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (BTStates)
				{

					case BluetoothAdapter.STATE_TURNING_ON:
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						break;
					case BluetoothAdapter.STATE_OFF:
						break;
					case BluetoothAdapter.STATE_ON:
						if(mServiceRunning){
						}
						break;
				}
			}
			//Location on Off checks
			if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
				Log.d(TAG, "Location Providers Changed");
				// mLocationManager is set in onCreate, so this receiver relies on the activity
				// having been created first.
				if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Log.d(TAG, "GPS is enabled");
				} else {
					Log.d(TAG, "GPS is disabled");
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "onSaveInstanceState" + mServiceRunning + " " + mServiceBounded);
		// These keys must match the ones read in onCreate and onRestoreInstanceState.
		savedInstanceState.putBoolean("ServiceRunning", mServiceRunning);
		savedInstanceState.putBoolean("ServiceBinded", mServiceBounded);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "State restoring");
		super.onRestoreInstanceState(savedInstanceState);
		// The AND keeps a flag true only when both the static value and the saved value are true.
		// For example, a static true with a saved false gives false.
		mServiceRunning = mServiceRunning && savedInstanceState.getBoolean("ServiceRunning");
		mServiceBounded = mServiceBounded && savedInstanceState.getBoolean("ServiceBinded");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "The service and permission is " + mServiceBounded + " " + mServiceRunning);
		// finish() does not end this method, so it returns right after.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			finish();
			return;
		}
		// When Bluetooth is off, the system enable dialog is shown. Its result comes back in
		// onActivityResult under REQUEST_ENABLE_BT, where the location permission is asked for.
		if (!mBtAdapter.isEnabled()) {
			Log.i(TAG, "onClick - BT not enabled yet");
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else if (mBtAdapter.isEnabled() && mPermission) {
			// The receiver is registered only when Bluetooth is on and mPermission is set. That
			// flag becomes true only in the first service branch of onRequestPermissionsResult.
			mActivityForegroundCheck = true;
			mWeightReceiver = new WeightReciever();
			IntentFilter intentFilter = new IntentFilter("ScannedWeight");
			// The receiver is registered on LocalBroadcastManager, so only broadcasts sent inside
			// this process with the "ScannedWeight" action reach it.
			LocalBroadcastManager.getInstance(this).registerReceiver(mWeightReceiver, intentFilter);
		} else if (mBtAdapter.isEnabled() && !mPermission) {
			// Permission is requested again only when coarse location is really missing. Request
			// code 1 sends the result to the REQUEST_SELECT_DEVICE case.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			}
		}
		// The location settings check runs on every resume while GPS is off, whatever the
		// Bluetooth state is.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.d(TAG, "GPS is disabled");
			//Ask the user to turn location settings on
			setLocationSettings();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause method called " + mServiceBounded);
		// Unregistering here matches the registration in onResume, so no reading is received while
		// the activity is not in the foreground.
		mActivityForegroundCheck = false;
		if (mWeightReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mWeightReceiver);
			mWeightReceiver = null;
		}
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
			mGoogleApiClient = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A non-null binder means a bind happened. The flag is cleared because the static value
		// would otherwise outlive this instance.
		if (mServiceBinder != null) {
			unbindService(mServiceConnection);
			mServiceBinder = null;
			mServiceBounded = false;
		}
		// A newer instance may already have replaced the static reference, so it is cleared only
		// when it still points here.
		if (weighingScaleActivity == this) {
			weighingScaleActivity = null;
		}
		Log.d(TAG, "Activity Destroyed");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "The premission data is " + requestCode + " " + permissions + " " + grantResults);
		switch (requestCode) {
			// Each permission request in this activity uses code 1, the same value as
			// REQUEST_SELECT_DEVICE, so all permission results are handled in this case.
			case REQUEST_SELECT_DEVICE:
				// With "ble_on" off, any bind is dropped and the service stopped, whatever the
				// permission result was. Both flags are reset so a later grant can start the
				// service again.
				if (!mPreferences.getBoolean("ble_on", false)) {
					if (mServiceBinder != null) {
						unbindService(mServiceConnection);
						mServiceBinder = null;
					}
					stopService(new Intent(getApplicationContext(), BLEService.class));
					mServiceRunning = false;
					mServiceBounded = false;
				} else {
					// Only the ACCESS_COARSE_LOCATION result is checked; every request here
					// includes it.
					if (isLocationGranted(permissions, grantResults)) {
						Log.d(TAG, "Permission Granted");
						// The three branches cover the flag combinations. Neither running nor
						// bound starts and binds the service; running but not bound only binds;
						// bound but not running only starts. With both true nothing happens and
						// mPermission is left as it was.
						if (!mServiceRunning && !mServiceBounded && mPreferences.getBoolean("ble_on", false)) {
							startService(new Intent(getApplicationContext(), BLEService.class));
							bindService(new Intent(this, BLEService.class), mServiceConnection, BIND_AUTO_CREATE);
							mServiceRunning = true;
							mPermission = true;
						} else if (!mServiceBounded && mServiceRunning && mPreferences.getBoolean("ble_on", false)) {
							bindService(new Intent(this, BLEService.class), mServiceConnection, BIND_AUTO_CREATE);
						} else if (mServiceBounded && !mServiceRunning && mPreferences.getBoolean("ble_on", false)) {
							startService(new Intent(getApplicationContext(), BLEService.class));
						}
					} else {
						// A denial, or a result without the location entry, clears the static
						// flag. onResume then asks for the permission again.
						mPermission = false;
					}
				}
				break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes come from the Bluetooth enable dialog, manual entry (33) and the location
		// settings resolution. Any other code is logged as an error.
		switch (requestCode) {
			case REQUEST_SELECT_DEVICE:
				//When the DeviceListActivity return, with the selected device address
				if (resultCode == RESULT_OK && data != null) {
					String deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
				}
				break;
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				if (resultCode == RESULT_OK) {
					//Bluetooth is now Enabled, are making it available for setup
					Log.d(TAG, "BT enabled");
					//We need to check for Manifest.permission.ACCESS_COARSE_LOCATION permission since it was not present earlier
					if (!mPermission) {
						// The permission is requested only when it is not yet granted and
						// mPermission is still false. The result goes to
						// onRequestPermissionsResult under code 1.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
						}
					}
				} else {
					// User did not enable Bluetooth or an error occurred
					Log.d(TAG, "BT not enabled");
				}
				break;
			case 33:
				// On a saved manual entry, the launching intent gets "animate_weight" and becomes
				// the result before finishing. When the manual entry is cancelled, this activity
				// stays open.
				if (resultCode == RESULT_OK) {
					if (mIntent != null) {
						mIntent.putExtra("animate_weight", true);
						setResult(RESULT_OK, mIntent);
					}
					finish();
				}
				break;
			case REQUEST_CHECK_SETTINGS:
				break;
			default:
				Log.e(TAG, "wrong request code");
		}
	}

	/**
	 * Walks the parallel arrays up to the shorter length and returns the grant state of the first
	 * ACCESS_COARSE_LOCATION entry. It returns false when that entry is absent or the arrays are
	 * empty.
	 */
	private static boolean isLocationGranted(String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
				return grantResults[i] == PackageManager.PERMISSION_GRANTED;
			}
		}
		return false;
	}

	private void UpdateUi(Pair<String, Object> data) {
		switch (data.first) {
			case "Result":
				break;
		}
	}

	public class WeightReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// The extra key follows the saved region: "WeightUS" for the US region and
			// "WeightNonUS" for any other.
			if(mSelectedRegion.equals(Region.US.getRegionId())) {
				Log.d(TAG,"The selected region is US ");
				broadcastedWeight = bundle.getString("WeightUS");
			}else {
				Log.d(TAG,"The selected region is Not US");
				broadcastedWeight = bundle.getString("WeightNonUS");
			}
			weighingScaleTitle.setText("Weight Recorded");
			// The parse and bound checks run on the UI thread. They use the same limits as the
			// notification path in onCreate: scaled bounds for the US and 3 to 180 otherwise.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mSelectedRegion.equals(Region.US.getRegionId())) {
						if(Float.parseFloat(broadcastedWeight)>higherBoundryWeight ||
								Float.parseFloat(broadcastedWeight)<=lowerBoundryWeight) {
							receievedWeight.setText("Error");
							weightSIUnit.setVisibility(View.INVISIBLE);
						} else {
							receievedWeight.setText(broadcastedWeight);
							weightSIUnit.setText(weightUnit);
							weightSIUnit.setVisibility(View.VISIBLE);
						}

					}else {
						// For example, 181 or exactly 3 shows "Error", while 72.5 is shown with
						// the unit label.
						if(Float.parseFloat(broadcastedWeight)>180||Float.parseFloat(broadcastedWeight)<=3) {
							receievedWeight.setText("Error");
							weightSIUnit.setVisibility(View.INVISIBLE);
						}
						else {
							receievedWeight.setText(broadcastedWeight);
							weightSIUnit.setText(weightUnit);
							weightSIUnit.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// The button is enabled for each broadcast, including ones shown as "Error"; those are
			// then rejected by the parse in the confirm handler.
			confirmButton.setEnabled(true);
		}
	}

	private void setUpSummaryView(Calendar calendar) {
		String dateField = Utils.dateFormat.format(calendar.getTime());
		// The calendar is cloned, so later changes to the caller's instance do not move the date
		// that the confirm handler saves under.
		selectedDate = (Calendar) calendar.clone();
	}

	/**
	 * Returns the instance last created, or null once that instance has been destroyed and no
	 * newer one exists.
	 */
	public static WeighingScaleActivity getInstance() {
		return weighingScaleActivity;
	}

}
