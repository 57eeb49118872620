/*
 * Abstract base for the app's drawer-based main screens. onCreate picks one of three paths: the
 * splash flow, onboarding, or building the dashboard with its layout, drawer and first fragment.
 * It then refreshes the API key and profile in the background when the key is missing.
 * SharedPreferences under "Habits" hold the state every path reads and writes, including flags for
 * Bluetooth, the step counter, upgrades and sign-up progress. A Bluetooth LE service is started
 * and bound through a state machine over two static flags, kept in step by a ServiceConnection, a
 * broadcast receiver and saved instance state. Google Fit failures are resolved under request code
 * 47003, and onActivityResult routes the other request codes to sign-up, fragments or upgrade
 * dialogs.
 */
package com.alveren.habits;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.appevents.AppEventsLogger;
import com.github.browep.customfonts.view.FontableButton;
import com.github.browep.customfonts.view.FontableTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.alveren.habits.adapters.DrawerListAdapter;
import com.alveren.habits.adapters.ExpandableListAdapter;
import com.alveren.habits.client.ChatDataLoader;
import com.alveren.habits.client.NetworkUser;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.fragments.TrackingFragment;
import com.alveren.habits.models.User;
import com.alveren.habits.models.collectionpurchase.PurchaseBundle;
import com.alveren.habits.models.collectionpurchase.response.CollectionResponse;
import com.alveren.habits.models.enums.PushNotificationType;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.service.BLEService;
import com.alveren.habits.walkmeter.GoogleFitService;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends HabitsParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PaymentResultWithDataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final int REQUEST_SELECT_DEVICE = 1001;

    /**
     * Request code for the system prompt that asks to turn Bluetooth on, started from
     * checkForBluetoothAndGPS.
     */
    private final static int REQUEST_ENABLE_BT = 1003;
    /**
     * Request code passed to startResolutionForResult when setLocationSettings finds that the
     * location settings need the user's consent.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1002;
    /**
     * Static, so it outlives this activity instance. It is set true only when the permission
     * result starts and binds the BLE service from a fully stopped state, and false when the first
     * permission is denied. checkForBluetoothAndGPS reads it to choose between starting services
     * and asking for location permission.
     */
    private static boolean mPermission = false;

    /**
     * Message codes the BLE service may post to mMessenger; IncomingHandler accepts both and does
     * nothing with them.
     */
    public static final int MSG_NOTIFY_STATE_CHANGE = 1004;
    public static final int MSG_UPDATE_UI = 1005;
    /**
     * Static flags shared by every instance in the process. They are written by startBLEServices,
     * the permission result, mServiceConnection, ServiceStateReceiver and instance-state restore,
     * and together they decide whether start, bind or both are still needed.
     */
    public static boolean mServiceRunning = false, mServiceBounded = false;
    BatteryManager mBatteryManager;

    private Context mContext;
    protected FragmentManager mFragmentManager;
    private Tracker mTracker;
    private boolean mHabitsConnected = false;
    protected DrawerLayout mDrawerLayout;
    protected DrawerListAdapter drawerListAdapter;
    protected Constants.DrawerMenuItem mCurrentDrawerItem;
    /**
     * True while a Google Fit resolution activity is on screen, so a further failure broadcast
     * does not open a second one; fitActivityResult clears it.
     */
    private boolean authInProgress = false;

    /**
     * Static guard read by onResume; while it is false, a logged-in user with ble_on gets
     * checkForBluetoothAndGPS on every resume.
     */
    private static boolean firstPermissionCheck = false;

    /**
     * Explicit intent for BLEService, built once in onCreate and reused for every start, stop and
     * bind, so all of them address the same service.
     */
    private Intent mIntent;
    /**
     * Registered once by startBLEServices and unregistered and nulled in onDestroy; the null check
     * there stops a second registration.
     */
    private ServiceStateReceiver mServiceReceiver;
    /**
     * Handed to the BLE service once it is bound, so the service can post messages back to
     * IncomingHandler.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Set true each time startBLEServices runs.
     */
    public boolean mActivityForegroundCheck;

    LocationManager mLocationManager;
    PowerManager mPowerManager;
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Optional delegate for the payment callbacks that carry PaymentData; while it is null those
     * callbacks are dropped.
     */
    private PaymentResultWithDataListener paymentResultWithDataListener;

    /**
     * Last fragment passed to switchFragment; onActivityResult forwards request codes 36, 48 and
     * 50 to it.
     */
    protected Fragment mCurrentFragment;

    protected View drawerHomeIconView;
    protected LinearLayout llDrawerMenuUpgrade;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private List<String> mDrawerMoreOption;
    /**
     * Failed Fit result kept so handleConnectButton, and the retry branch of fitActivityResult,
     * can start its resolution again.
     */
    private ConnectionResult mFitResultResolution;
    /**
     * Cached tracking fragment reused when the drawer or the back button returns to TRACKING;
     * onActivityResult forwards the tracking request codes to it.
     */
    private TrackingFragment mTrackingFragment;
    private HashMap<String, List<Constants.DrawerMenuItem>> mMoreOptionList;
    /**
     * Rebuilt on each setLocationSettings call and disconnected in onDestroy.
     */
    protected GoogleApiClient mGoogleApiClient;

    ProgressDialog mProgressDialog;

    /**
     * Listens on the local "fitStatusUpdateIntent" action. onResume registers it, and onDestroy
     * unregisters it.
     */
    private BroadcastReceiver mFitStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failure broadcast carries the status code and the resolution PendingIntent as
            // separate extras, so they are rebuilt into a ConnectionResult. A missing code
            // defaults to 0.
            if (intent.hasExtra("fitExtraFailedStatusCode")) {
                if (intent.hasExtra("fitExtraFailedStatusCode")) {
                    int failedStatusCode = intent.getIntExtra("fitExtraFailedStatusCode", 0);
                    PendingIntent failedIntent = intent.getParcelableExtra("fitExtraFailedIntent");
                    ConnectionResult result = new ConnectionResult(failedStatusCode, failedIntent);
                    fitHandleFailedConnection(result);
                }
            }
            // A first successful connection is only logged.
            if (intent.hasExtra("fitFirstConnection")) {
                Log.d(TAG, "Fit connection successful - closing connect screen if it's open.");
            }
        }
    };

    private SharedPreferences mPreferences;
    protected LinearLayout llDashboardBody;
    protected ListView lvDrawerMenuList;
    private ExpandableListAdapter expandableListAdapter;
    private LinearLayout llUpgradeOptionLayout;
    private ExpandableListView mMoreExpandableList;
    protected DrawerListAdapter refreshAdapter;
    /**
     * Set true before the collection request is sent, then overwritten by the response.
     */
    private Boolean isUpgraded;
    /**
     * Editor field shared by several methods; each one takes a fresh editor from mPreferences and
     * applies its own changes.
     */
    private SharedPreferences.Editor editor;
    /**
     * Non-null only between onServiceConnected and an unbind. The unbind paths test it, so
     * unbindService is called only when a binding exists.
     */
    private BLEService.BluetoothServiceBinder mServiceBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built first so every BLE path below, and stopBLEService, targets the same service
        // intent.
        mIntent = new Intent(BaseActivity.this, BLEService.class);

        mTracker = Habits.getDefaultTracker();
        // Reads the launching intent before any branch, so a tapped notification is counted even
        // when the activity then goes on to the splash or onboarding screens.
        handleNotifications();
        if (savedInstanceState != null) {
            // Restores the Fit resolution guard after recreation; a missing key reads as false.
            authInProgress = savedInstanceState.getBoolean("auth_state_pending");
        }

        AppEventsLogger.newLogger(this);

        mPreferences = this.getSharedPreferences("Habits", Context.MODE_PRIVATE);

        mContext = this;

        // A logged-in user with no saved region config gets defaults rebuilt from the stored
        // region_id, so later region-dependent reads have values.
        if (mPreferences.getString("REGION_CONFIG_PREF", "").isEmpty() && Utils.isUserLoggedIn()) {
            String regionName = mPreferences.getString("region_id", "");
            Utils.saveUserDefaultsByRegion(getApplicationContext(), regionName);
        }

        isMyServiceRunning(GoogleFitService.class);
        // Connected means Utils finds an app account; the three-way branch below depends on it.
        mHabitsConnected = Utils.getConnectedAccount(getApplicationContext()) != null;

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mBatteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);

        // The three paths are exclusive. With no account the splash flow starts. A sign-up whose
        // profile is not finished goes to onboarding. Only a fully set up user gets the dashboard.
        // The first two use request code 1, and its result in onActivityResult either calls
        // setupViews or finishes the activity.
        if (!mHabitsConnected) {

            showSplashScreens();
        } else if (mPreferences.getBoolean("flag_signed_up", false) && !mPreferences.getBoolean("flag_profile_updated", false)) {
            Intent intent = new Intent(mContext, OnBoardingFlowActivity.class);
            startActivityForResult(intent, 1);
        } else {
            startReminderNotifications();
            setupLayouts();

            // The BLE service is prepared only when the user has switched ble_on on.
            if(mPreferences.getBoolean("ble_on",false)){
                setUpBLEService(savedInstanceState);
            }
        }

        // A logged-in user with an empty stored API key triggers two asynchronous calls: an email
        // login that stores the returned api_key, and a profile fetch. Their errors are ignored,
        // so the key stays empty until a later launch succeeds.
        if (mPreferences.getString("API_KEY", "").isEmpty() && Utils.isUserLoggedIn()) {
            NetworkUtilities.loginUserWithEmail(mPreferences.getString("email", ""), Utils.getPassword(mContext), new NetworkUtilities.IJSONCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // A response without api_key throws JSONException, which is only printed.
                        Utils.updateUserAPIKey(mContext, response.getString("api_key"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            NetworkUtilities.fetchUserProfile(mContext, Utils.getUserName(mContext), Utils.getPassword(mContext), new NetworkUtilities.IJSONCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The raw response text is parsed into a NetworkUser and written to local
                        // profile storage.
                        NetworkUser networkUser = NetworkUtilities.parseUserJSON(mContext, response.toString());
                        Utils.updateUserProfile(mContext, networkUser);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the two BLE flags so a recreated activity can choose between start and bind
        // without asking the system.
        Log.d(TAG, "onSaveInstanceState" + mServiceRunning + " " + mServiceBounded);
        outState.putBoolean("ServiceRunning", mServiceRunning);
        outState.putBoolean("ServiceBinded", mServiceBounded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "State restoring");
        super.onRestoreInstanceState(savedInstanceState);
        // Reads without defaults, so keys absent from the bundle give false.
        mServiceRunning = savedInstanceState.getBoolean("ServiceRunning");
        mServiceBounded = savedInstanceState.getBoolean("ServiceBinded");

    }

    /**
     * Only stops the service; an existing binding keeps it alive until it is also unbound.
     */
    public void stopBLEService(){
        stopService(mIntent);
    }

    /**
     * Restores the BLE flags from saved state, then asks for Bluetooth, wake-lock, boot and
     * coarse-location permissions under request code 1. The service is started in
     * onRequestPermissionsResult, not here.
     */
    private void setUpBLEService(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            mServiceRunning = savedInstanceState.getBoolean("ServiceRunning");
            mServiceBounded = savedInstanceState.getBoolean("ServiceBinded");
            Log.d(TAG, "mServicerunning in onCreate" + mServiceRunning);
            Log.d(TAG, "mServiceBound in onCreate" + mServiceBounded);
        }

        ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED,Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        // Without an adapter a toast is shown; the permission request above is already on its way.
        if (mBtAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "The premission data is " + requestCode + " " + permissions + " " + grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Permission Granted");
                    // Same four-way state machine as startBLEServices. With ble_on off the service
                    // is unbound if bound, then stopped. Otherwise the flags choose: start and
                    // bind, bind only, or start only. Example: running true and bound false leads
                    // to a bind only.
                    if(mPreferences.getBoolean("ble_on",false)==false) {
                        stopService(mIntent);
                        if(mServiceBinder!=null) {
                            unbindService(mServiceConnection);
                            mServiceBinder = null;
                        }
                        mServiceRunning = false;
                        mServiceBounded = false;

                    } else if (!mServiceRunning && !mServiceBounded && mPreferences.getBoolean("ble_on",false)) {
                        startService(mIntent);
                        bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                        // mServiceBounded is not set here; it becomes true when onServiceConnected
                        // runs.
                        mServiceRunning = true;
                        mPermission = true;
                    } else if (!mServiceBounded && mServiceRunning && mPreferences.getBoolean("ble_on",false)) {
                        bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    } else if (mServiceBounded && !mServiceRunning && mPreferences.getBoolean("ble_on",false)) {
                        startService(mIntent);
                    }
                } else {

                    // A denial only clears mPermission; a service that is already running is left
                    // alone.
                    mPermission = false;
                }
                return;
        }
    }

    /**
     * Asks the collection endpoint whether the first bundle is purchased, stores is_user_upgraded
     * and is_user_upgraded_for_region, and refreshes the upgrade entry. setupLayouts and every
     * onResume call it for logged-in users, so the stored flags follow the server each time the
     * screen returns.
     */
    protected void checkForUserUpgrade() {
        isUpgraded = true;
        editor = mPreferences.edit();

        Habits.getRequestQueue().add(new SignUpFlowAuthJSONRequest(getApplicationContext(), Request.Method.GET, "https://www.wellness.example/dmanager/v1/collection?id=collection1", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                CollectionResponse collectionResponse = Utils.gson.fromJson(response.toString(), CollectionResponse.class);

                // An error object inside a successful response leaves both stored flags and the
                // button as they were.
                if (collectionResponse.getError() != null) {

                } else {
                    Log.d(TAG, "onResponse: " + collectionResponse.getData().getBundles());
                    // Only the first bundle counts, so the list must not be empty; an empty list
                    // throws IndexOutOfBoundsException inside the listener.
                    if (collectionResponse.getData().getBundles().get(0).isPurchased()) {
                        isUpgraded = true;
                    } else {
                        isUpgraded = false;
                    }

                    editor.putBoolean("is_user_upgraded", isUpgraded);
                    // A successful response marks upgrades as offered in this region, and
                    // setUpgradeButtonVisibility needs that before it shows anything.
                    editor.putBoolean("is_user_upgraded_for_region", true);
                    editor.apply();

                    setUpgradeButtonVisibility(llUpgradeOptionLayout);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only HTTP 400 is taken to mean upgrades are not offered in this region. Other
                // failures keep the stored flags and just re-evaluate the button.
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    editor.putBoolean("is_user_upgraded_for_region", false);
                    editor.apply();

                }

                setUpgradeButtonVisibility(llUpgradeOptionLayout);
            }
        }));
    }

    /**
     * For intents opened from a flow notification, sends a read_notification event with the
     * notification's category and label. The action sent is always read_notification.
     */
    private void handleNotifications() {

        Intent intent = getIntent();
        if (intent.hasExtra("is_flow_notification")) {

            String ga_category = intent.getStringExtra("ga_category");
            String ga_action = intent.getStringExtra("ga_event");
            String ga_label = intent.getStringExtra("ga_label");

            Utils.trackGoogleAnalyticsEvent(ga_category, "read_notification", ga_label, 1);
        }
    }

    /**
     * Shows the layout only when upgrades are offered for the region and the user has not
     * upgraded. Example: for_region true and upgraded false gives VISIBLE with this activity as
     * click handler; for_region false hides it whatever upgraded holds. A null layout, as before
     * setupLayouts has run, is ignored.
     */
    private void setUpgradeButtonVisibility(View navigationUpgradeLayout) {

        if (navigationUpgradeLayout == null) return;
        Boolean userUpgraded = mPreferences.getBoolean("is_user_upgraded", false);
        Boolean isUpgradedForRegion = Boolean.valueOf(mPreferences.getBoolean("is_user_upgraded_for_region", false));

        if (!isUpgradedForRegion) {
            navigationUpgradeLayout.setVisibility(View.GONE);
        } else {
            if (!userUpgraded) {
                navigationUpgradeLayout.setVisibility(View.VISIBLE);
                navigationUpgradeLayout.setOnClickListener(this);
            } else {
                navigationUpgradeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the dashboard: it checks the user, inflates the subclass layout, wires the drawer
     * list and upgrade entries, applies flavour branding, requests a sync and shows the first
     * fragment. setContentView must precede every findViewById here. When checkForValidUser finds
     * a stale account it wipes state and finishes, yet the rest of this method still runs.
     */
    private void setupLayouts() {


        checkForValidUser();
        setContentView(getLayoutResourceId());
        // Looked up before checkForUserUpgrade so its response handler has a view to update.
        llUpgradeOptionLayout = (LinearLayout) findViewById(R.id.llUpgradeOptionLayout);
        if (Utils.isUserLoggedIn()) {
            checkForUserUpgrade();
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.sampleDrawerLayout);
        mFragmentManager = getSupportFragmentManager();
        llDashboardBody = (LinearLayout) findViewById(R.id.llDashboardBody);
        lvDrawerMenuList = (ListView) findViewById(R.id.lvDrawerMenuList);
        // Menu entries depend on the stored region_name, with the India English region as default.
        // The last argument 0 is the size value that refreshDrawerList later replaces.
        drawerListAdapter = new DrawerListAdapter(mContext, R.layout.drawer_menu_item, Utils.getMenuArray(this, mPreferences.getString("region_name", Region.INDIA_ENGLISH.getRegionName())), 0);
        lvDrawerMenuList.setAdapter(drawerListAdapter);
        lvDrawerMenuList.setDivider(null);
        lvDrawerMenuList.setDividerHeight(0);
        lvDrawerMenuList.setOnItemClickListener(this);
        llDrawerMenuUpgrade = (LinearLayout) findViewById(R.id.llDrawerMenuUpgrade);
        llDrawerMenuUpgrade.setOnClickListener(this);
        TextView tvBroughtToYouBy = (TextView) findViewById(R.id.tvBroughtToYouBy);
        TextView tvProgramName = (TextView) findViewById(R.id.tvProgramName);
        ImageView ivDrawerImage = (ImageView) findViewById(R.id.ivDrawerImage);
        ImageView ivHabitsIcon = (ImageView) findViewById(R.id.ivHabitsIcon);

        String drawerTitle, broughtToYou;

        // Free users see the drawer upgrade entry; onActivityResult repeats this check after every
        // returning activity.
        if (mPreferences.getBoolean("is_free_user", false)) {
            llDrawerMenuUpgrade.setVisibility(View.VISIBLE);
        } else {
            llDrawerMenuUpgrade.setVisibility(View.GONE);
        }

        IntentFilter mStatusIntentFilter = new IntentFilter("com.alveren.habits.walkmeter.ACTION_REFRESH_STEPS");
        mStatusIntentFilter.addCategory("com.alveren.habits.walkmeter.CATEGORY_LOCATION_SERVICES");

        AppMsg.makeText(this, R.string.error_no_connection, new AppMsg.Style(3000, R.color.alert_dark)).setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        // Restarts step counting when the user left it on.
        if (mPreferences.getBoolean("is_walkmeter_on", false)) {
            onStartUpdates();
        }

        setFlavourTheme();

        // The flavour preference chooses the drawer title, byline, logo and colours; an
        // unrecognised flavour leaves both texts empty.
        String flavour = mPreferences.getString("flavour", "alveren");

        switch (flavour) {
            case "medtronicace":

                drawerTitle = getResources().getString(R.string.medtronic_ace_drawer_string);
                tvProgramName.setVisibility(View.GONE);
                broughtToYou = getResources().getString(R.string.medtronic_ace_brought_to_you);
                ivHabitsIcon.setVisibility(View.VISIBLE);
                mDrawerLayout.findViewById(R.id.lldrawerLogoParent).setBackgroundColor(getResources().getColor(R.color.medtronic_tablayout_background_color));
                mDrawerLayout.findViewById(R.id.llHabitsImageLogoTextParent).setVisibility(View.GONE);
                mDrawerLayout.findViewById(R.id.tvHabitsMoto).setVisibility(View.GONE);
                mDrawerLayout.findViewById(R.id.ivDrawerImage).setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(this, 200), Utils.dpToPx(this, 100)));
                Glide.with(mContext).load(R.drawable.medtronic_ace_drawer_image_1).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                        placeholder(R.drawable.ic_refresh_green_24dp).into(ivDrawerImage);
                break;
            case "diacon":

                drawerTitle = getResources().getString(R.string.habits_program);
                broughtToYou = getResources().getString(R.string.diacon_hospital);
                ivHabitsIcon.setVisibility(View.GONE);
                break;
            case "alveren":
                drawerTitle = getResources().getString(R.string.upgrade_to_pro);
                broughtToYou = getResources().getString(R.string.brought_to_you);
                tvBroughtToYouBy.setVisibility(View.GONE);
                ivHabitsIcon.setVisibility(View.GONE);

                ImageView imageView = (ImageView) mDrawerLayout.findViewById(R.id.ivDrawerImage);

                // Both checks run in order, so when both flags are set the second logo wins.
                if (mPreferences.getBoolean("is_parmesh", false)) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.parmesh_logo));
                }
                if (mPreferences.getBoolean("is_endolife", false)) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.endolife));
                }
                break;
            case "biocon":

                drawerTitle = getResources().getString(R.string.biocon_drawer_string);
                tvProgramName.setVisibility(View.GONE);
                broughtToYou = getResources().getString(R.string.biocon_brought_to_you);
                ivHabitsIcon.setVisibility(View.VISIBLE);
                mDrawerLayout.findViewById(R.id.lldrawerLogoParent).setBackgroundColor(getResources().getColor(R.color.biocon_tablayout_background_color));
                mDrawerLayout.findViewById(R.id.llHabitsImageLogoTextParent).setVisibility(View.GONE);
                mDrawerLayout.findViewById(R.id.tvHabitsMoto).setVisibility(View.GONE);
                mDrawerLayout.findViewById(R.id.ivDrawerImage).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                Glide.with(mContext).load(R.drawable.biocon_drawer_image).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                        placeholder(R.drawable.ic_refresh_green_24dp).into(ivDrawerImage);
                break;
            case "drmohan":
                drawerTitle = getResources().getString(R.string.upgrade_to_pro);
                broughtToYou = getResources().getString(R.string.brought_to_you);
                tvBroughtToYouBy.setVisibility(View.GONE);
                ivHabitsIcon.setVisibility(View.GONE);
                ((ImageView) mDrawerLayout.findViewById(R.id.ivDrawerImage)).setImageDrawable(getResources().getDrawable(R.drawable.dr_mohan_logo));
                break;
            default:
                drawerTitle = "";
                broughtToYou = "";
                break;
        }

        tvProgramName.setText(drawerTitle);
        // The byline is parsed as HTML, so its string resources may carry markup.
        tvBroughtToYouBy.setText(Html.fromHtml(broughtToYou));


        // FALSE is passed on unchanged to Utils.requestSync.
        Utils.requestSync(BaseActivity.this, Boolean.FALSE);

        FragmentSwitchingTask fragmentSwitchingTask = new FragmentSwitchingTask();
        // doInBackground is called directly, not through execute, so the fragment switch and row
        // check run on this thread before updateHabitsDrawerText.
        fragmentSwitchingTask.onPostExecute(fragmentSwitchingTask.doInBackground());
        updateHabitsDrawerText();
    }

    /**
     * Unlocks the drawer or locks it closed; needs mDrawerLayout from setupLayouts.
     */
    public void setDrawerState(boolean isEnabled) {
        if (isEnabled) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Ties the drawer to the toolbar's toggle and makes the closing of the drawer the moment a
     * menu choice takes effect, using whatever mCurrentDrawerItem holds then. It needs
     * setupLayouts to have set mDrawerLayout first.
     */
    public void setupNavigationDrawer(Toolbar toolbar) {

        mFragmentManager = getSupportFragmentManager();
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);


                if (mCurrentDrawerItem != null) {
                    Log.d(TAG, "The current drawer Fragment name is " + mCurrentDrawerItem.getFragmentName());
                    if (mCurrentDrawerItem.getFragmentName() != null) {

                        // switchFragment tags each fragment with the enum name, so this finds the
                        // one already shown; a visible match means nothing is replaced.
                        Fragment mFragment = mFragmentManager.findFragmentByTag(mCurrentDrawerItem.name());

                        if (mFragment == null || !mFragment.isVisible()) {
                            // TRACKING reuses the cached instance, or creates it once; other items
                            // get a fresh instance from their class name.
                            if (mCurrentDrawerItem == Constants.DrawerMenuItem.TRACKING) {
                                if (mTrackingFragment == null) {
                                    mTrackingFragment = (TrackingFragment) Fragment.instantiate(mContext, mCurrentDrawerItem.getFragmentName());
                                }
                                mFragment = mTrackingFragment;

                            } else {
                                mFragment = Fragment.instantiate(mContext, mCurrentDrawerItem.getFragmentName());
                            }
                            switchFragment(mFragment, mCurrentDrawerItem.name());
                        }
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
        if (mActionBarDrawerToggle != null) {
            // Aligns the toggle icon with the drawer's current open or closed state.
            mActionBarDrawerToggle.syncState();
        }

    }

    /**
     * Opens SignUpActivity under request code 1. The upgrade flag from the launching intent is
     * forwarded only when no incomplete sign-up is pending.
     */
    private void startSignupProcess() {
        Intent intent = new Intent(mContext, SignUpActivity.class);

        if (mPreferences.getBoolean("incomplete_sign_up_process", false)) {
            startActivityForResult(intent, 1);
        } else if (getIntent().getBooleanExtra("upgrade_intent_extra", false)) {
            intent.putExtra("upgrade_intent_extra", true);
            startActivityForResult(intent, 1);
        } else {
            startActivityForResult(intent, 1);
        }
    }

    /**
     * With a local user, analytics gets its client id and a screen view. Without one, a leftover
     * app account triggers a full reset. The activity then restarts at MainActivity.
     */
    private void checkForValidUser() {
        User mUser = User.getDefaultUser(mContext);
        if (mUser != null) {
            // The username becomes the analytics client id before the screen view is sent.
            mTracker.setClientId(mUser.getUsername());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            AccountManager accountManager = AccountManager.get(mContext);
            Account account = Utils.getConnectedAccount(mContext);
            if (account != null) {
                // A device account with no local user is removed, step tracking is stopped,
                // preferences are cleared, and MainActivity is started over a cleared top before
                // this activity finishes.
                accountManager.removeAccount(account, null, null);
                Utils.stopWalkmeter(mContext);
                Utils.clearSharedPreferences(mContext);
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        }
    }


    private void fetchFitDataForLastSevenDays() {
        // Queues work on GoogleFitService with requestType 8.
        Intent intent = new Intent(mContext, GoogleFitService.class);
        intent.putExtra("requestType", 8);
        GoogleFitService.enqueueWork(mContext, intent);
    }

    @Override
    protected void onResume() {
        // Order matters here. showRatingDialogCheck may register mFitStatusReceiver, and the
        // unregister below removes every registration of it before one more is made, so repeated
        // resumes never stack receivers.
        super.onResume();
        showRatingDialogCheck();
        if (mHabitsConnected) {
            if (mPreferences.getBoolean("is_walkmeter_on", false)) {
                fetchFitDataForLastSevenDays();
                // The conversation download runs only for connected users with the step counter
                // on, since it sits inside that check.
                new ChatDataLoader(mContext).downloadConversation();


            }
        }

        AppEventsLogger.activateApp(this);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFitStatusReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mFitStatusReceiver, new IntentFilter("fitStatusUpdateIntent"));

        setUpgradeButtonVisibility(llUpgradeOptionLayout);


        // Upgrade state is queried again on each resume. The Bluetooth and GPS checks follow only
        // for ble_on users while firstPermissionCheck is false.
        if (Utils.isUserLoggedIn()) {
            checkForUserUpgrade();
            if(!firstPermissionCheck){
                if(mPreferences.getBoolean("ble_on",false)) {
                    checkForBluetoothAndGPS();
                }
            }
        }
    }

    /**
     * Checks BLE hardware, then adapter state and permission, then the GPS provider on its own. A
     * phone without BLE support returns before the GPS check. A disabled adapter opens the enable
     * prompt under REQUEST_ENABLE_BT. An enabled one either starts the services when mPermission
     * is set or asks for coarse location if it is missing.
     */
    public void checkForBluetoothAndGPS(){
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Your phone does not have blootooth", Toast.LENGTH_LONG).show();
            return;
        }

        if (!mBtAdapter.isEnabled()) {
            Log.i(TAG, "onClick - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        else if (mBtAdapter.isEnabled() && mPermission ) {
                startBLEServices();
        }
        // Check for the location permission in add action call on the BLE is on or permissions not granted
        else if(mBtAdapter.isEnabled() && !mPermission){

            if (ContextCompat.checkSelfPermission(BaseActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                setupPermissions(BaseActivity.this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        }

        // Runs whatever the Bluetooth outcome, so the user may see the enable prompt and the
        // location settings dialog together.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.d(TAG, "GPS is disabled");
            setLocationSettings();
        }
    }

    /**
     * Static helper using request code 1, so its result reaches the same branch of
     * onRequestPermissionsResult as the BLE permission request.
     */
    public static void setupPermissions(Activity context,String[] permissions) {
        int REQUEST_CODE = 1;
        ActivityCompat.requestPermissions(context,permissions, REQUEST_CODE);
    }

    /**
     * Replaces any earlier client, connects it, and asks the settings API whether high-accuracy
     * location can run. The interval is 30 * 1000 = 30000 ms and the fastest interval 5000 ms.
     * Only RESOLUTION_REQUIRED leads to UI: the system dialog under REQUEST_CHECK_SETTINGS.
     */
    public void setLocationSettings(){

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).
                addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        mGoogleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(BaseActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (Exception e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });

    }



    /**
     * Brings the BLE service to the state ble_on asks for. Example: ble_on true with both flags
     * false starts and binds. Running but unbound binds only. Bound but not running starts only.
     * Both true does nothing. ble_on false unbinds if bound, then stops. The state receiver is
     * registered afterwards in every case, at most once.
     */
    private void startBLEServices(){
        if (mPreferences.getBoolean("ble_on", false) == false) {
            if(mServiceBinder!=null) {
            unbindService(mServiceConnection);
            mServiceBinder = null;
            }
            stopService(mIntent);
            mServiceRunning = false;
            mServiceBounded = false;

        } else if (!mServiceRunning && !mServiceBounded && mPreferences.getBoolean("ble_on", false)) {
            startService(mIntent);
            bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            // Only the running flag is set here; the bound flag waits for onServiceConnected.
            mServiceRunning = true;

        } else if (!mServiceBounded && mServiceRunning && mPreferences.getBoolean("ble_on", false)) {
            bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else if (mServiceBounded && !mServiceRunning && mPreferences.getBoolean("ble_on", false)) {
            startService(mIntent);
        }

        // A ServiceStateReceiver is registered once with the action set built below.
        mActivityForegroundCheck = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.action.service");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.action.destroyed");
        filter.addAction("android.location.PROVIDERS_CHANGED");
        filter.addAction("ScannedWeight");
        filter.addAction("android.action.BluetoothOFF");
        filter.addAction("android.location.GPSON");
        if (mServiceReceiver == null) {
            mServiceReceiver = new ServiceStateReceiver();
            registerReceiver(mServiceReceiver, filter);
        }

    }



    /**
     * Check if a service is running
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Scans every running service ActivityManager reports and compares fully qualified class
        // names; the first match returns true, and no match returns false.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.d(TAG, "isMyServiceRunning: " + true);
                return true;
            }
        }
        Log.d(TAG, "isMyServiceRunning: " + false);
        return false;
    }


    /**
     * Decides whether to show the rating prompt and counts the launch. It then repeats the Fit
     * fetch and receiver registration that onResume also performs. On day 0 since start, or
     * without a local user, it returns at once and the launch is not counted.
     */
    private void showRatingDialogCheck() {

        SharedPreferences.Editor editor = mPreferences.edit();

        Date currentDate = new Date();

        User mUser = User.getDefaultUser(mContext);
        long lastRatedAt = mPreferences.getLong("last_rated_at", -1);
        int app_launch_count = mPreferences.getInt("app_launch_count", 1);
        int daysPassed = DateUtils.daySinceStart(mContext);

        if (daysPassed == 0) return;
        if (mUser == null) return;

        // Every 50th launch shows the prompt whatever the day, e.g. a stored count of 50 or 100.
        // Otherwise, on every fifth day (5, 10, 15) it shows unless last_rated_at falls on today.
        // The -1 default is a moment long before today, so it never matches.
        if (app_launch_count % 50 == 0) {
            Utils.showRating(mContext, getPackageName());
        } else if (daysPassed % 5 == 0) {
            if (!DataUtil.compareDatesDay(currentDate, new Date(lastRatedAt))) {
                Utils.showRating(mContext, getPackageName());
            }
        }

        // The counter starts at 1 when absent and grows by one per call that gets this far; the
        // launch time is stored next to it.
        editor.putInt("app_launch_count", (app_launch_count + 1));
        editor.putLong("last_time_app_launched", new Date().getTime());
        editor.apply();

        if (mHabitsConnected) {
            if (mPreferences.getBoolean("is_walkmeter_on", false)) {
                fetchFitDataForLastSevenDays();
            }
        }

        AppEventsLogger.activateApp(this);
        // Registers the Fit receiver; onResume unregisters it right after and registers again,
        // leaving a single registration.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mFitStatusReceiver, new IntentFilter("fitStatusUpdateIntent"));

    }

    @Override
    protected void onDestroy() {
        // Releases everything this activity registered or bound: the Fit receiver, the BLE state
        // receiver, the service binding and the Google API client. The started service is not
        // stopped here, so it keeps running after the activity is gone.
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFitStatusReceiver);
        if (mServiceReceiver != null) {
            unregisterReceiver(mServiceReceiver);
            mServiceReceiver = null;
        }
        if (mServiceBinder != null) {
            unbindService(mServiceConnection);
            mServiceBinder = null;
            // Bound is cleared here because onServiceDisconnected does not run after an explicit
            // unbind.
            mServiceBounded = false;
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }


    private void requestFitConnection() {
        // Queues requestType 2 on GoogleFitService; fitActivityResult calls this after the user
        // finishes a Fit resolution or when relaunching one fails.
        Intent intent = new Intent(mContext, GoogleFitService.class);
        intent.putExtra("requestType", 2);

        GoogleFitService.enqueueWork(mContext, intent);
    }

    /**
     * Without a resolution, shows the Play services error dialog under request 47003 and stops.
     * With one, and only while no resolution is running, error code 5000 starts it at once. Any
     * other code stores the result and goes through handleConnectButton, which also sets
     * authInProgress.
     */
    protected void fitHandleFailedConnection(ConnectionResult result) {
        Log.d(TAG, "fitHandleFailedConnection Activity Thread Google Fit Connection failed. Cause: " + result.toString());
        if (!result.hasResolution()) {
            // show the localized error dialog.
            GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 47003,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.d(TAG, "cancelled");
                        }
                    }).show();

            return;
        }
        // The failure has a resolution. Resolve it.
        // Called typically when the app is not yet authorized, and an authorization dialog is displayed to the user.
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


    /**
     * Handles authorization flow by attempting to start a pending intent
     */
    private void handleConnectButton() {
        try {
            // Indicate that an intent is already in progress
            authInProgress = true;
            // Try to resolve the result. Opens an authorization dialog to the user. onActivityResult will be called with the result
            mFitResultResolution.startResolutionForResult(this, 47003);
        } catch (IntentSender.SendIntentException e) {
            // A pending intent was cancelled, handle gracefully.
            Log.e(TAG, "Activity Thread Google Fit Exception while starting resolution activity", e);
        }
    }

    protected void fitActivityResult(int requestCode, int resultCode) {
        // Handles the return from a Fit resolution and clears authInProgress first. RESULT_OK
        // queues a new connection request. RESULT_CANCELED broadcasts fitCancelIntent with status
        // code 13 and turns the step-counter preference off. Any other code relaunches the stored
        // resolution and marks it in progress again, falling back to a new connection request if
        // the launch throws.
        if (requestCode == 47003) {
            // After returning from the connection dialog, clear the flag
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                requestFitConnection();
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "fitActivityResult: cancel");
                Intent intent = new Intent("fitCancelIntent");
                intent.putExtra("fitExtraFailedStatusCode", 13);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                SharedPreferences.Editor edit = mPreferences.edit();
                edit.putBoolean("is_walkmeter_on", false);
                edit.apply();
            } else {
                // Connection failed. Try to resolve the failed connection again
                try {
                    authInProgress = true;
                    startIntentSenderForResult(mFitResultResolution.getResolution().getIntentSender(), 47003, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Activity Thread Google Fit Exception while starting resolution activity", e);
                    requestFitConnection();
                }
            }
        }
    }

    /**
     * Uses request code 1, so the splash flow's result is handled like the sign-up result in
     * onActivityResult.
     */
    private void showSplashScreens() {
        Intent intent = new Intent(mContext, SplashActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "result baseactivity code " + requestCode + " " + resultCode);

        // Any returning activity may have changed the free-user flag, so the drawer upgrade entry
        // is checked again. The null checks cover results that arrive before setupLayouts has run.
        if (mPreferences.getBoolean("is_free_user", false)) {
            if (llDrawerMenuUpgrade != null) {
                llDrawerMenuUpgrade.setVisibility(View.VISIBLE);
            }
        } else {
            if (llDrawerMenuUpgrade != null) {
                llDrawerMenuUpgrade.setVisibility(View.GONE);
            }
        }

        switch (requestCode) {
            // 9000 has no break, so after logging a non-OK result it also runs the request 1
            // handling.
            case 9000:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        break;
                    default:
                        Log.d(TAG, getString(R.string.no_resolution));
                }
                // continues with the sign-up result handling below
            case 1:
                // An unfinished profile always closes the activity. With a finished profile,
                // RESULT_OK builds the dashboard, result 10 restarts sign-up, and any other result
                // finishes.
                if (!mPreferences.getBoolean("flag_profile_updated", false)) {
                    finish();
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        setupViews();

                    } else if (resultCode == 10) {
                        startSignupProcess();
                    } else finish();
                }
                break;
            case 47003:
                fitActivityResult(requestCode, resultCode);
                break;
            // These request codes are passed to the cached tracking fragment when one exists, and
            // dropped otherwise.
            case 31:
            case 32:
            case 33:
            case 34:
            case 40:
            case 44:
            case 46:
            case 47:
            case 55:
            case 58:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 67:
            case 73:
            case 77:
            case 78:
                TrackingFragment trackingFragment = mTrackingFragment;
                if (trackingFragment != null) {
                    trackingFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 2:
                // Starts the package's launch activity over a cleared top and finishes this one,
                // which restarts the UI.
                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
            case 36:
            case 48:
            case 50:
                // The local copy shadows the field so it is read and null-checked once.
                Fragment mCurrentFragment = this.mCurrentFragment;
                if (mCurrentFragment != null) {
                    mCurrentFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 99:

                // Upgrade screen results: 2 means a purchase, with PURCHASED_BUNDLE JSON in the
                // extras; 1 just closes the drawer; 3 means cancelled and shows the contact
                // dialog.
                if (resultCode == 2) {
                    mDrawerLayout.closeDrawer(llDashboardBody);

                    String collection = data.getExtras().getString("PURCHASED_BUNDLE");
                    PurchaseBundle purchaseBundle = null;
                    if (data != null) {
                        purchaseBundle = Utils.gson.fromJson(collection, PurchaseBundle.class);
                    }
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.DialogThemeBugFix);
                    final View commonMultiUseDialogView = getLayoutInflater().inflate(R.layout.common_upgraded_dialog, null);

                    FontableTextView dialogTitile = (FontableTextView) commonMultiUseDialogView.findViewById(R.id.dialogTitle);
                    ImageView logoDialogImageView = (ImageView) commonMultiUseDialogView.findViewById(R.id.dialogImageView);
                    FontableTextView description = (FontableTextView) commonMultiUseDialogView.findViewById(R.id.dialogDescription);
                    final FontableButton okayButton = (FontableButton) commonMultiUseDialogView.findViewById(R.id.okayButton);
                    dialogBuilder.setView(commonMultiUseDialogView);
                    final AlertDialog confirmDialogCard = dialogBuilder.create();

                    if (purchaseBundle != null) {
                        // The bundle id chooses the title, image and text of the same dialog
                        // layout; an unknown id shows no dialog.
                        switch (purchaseBundle.getId()) {
                            case "bundle1":

                                dialogTitile.setText(getResources().getString(R.string.thanks_for_coach_upgrade));
                                logoDialogImageView.setImageDrawable(getResources().getDrawable(R.drawable.coach_upgrade_dialog_image));
                                description.setText(getResources().getString(R.string.unlimited_questions));
                                okayButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialogCard.dismiss();
                                    }
                                });

                                confirmDialogCard.show();
                                break;
                            case "bundle2":

                                dialogTitile.setText(getResources().getString(R.string.thanks_for_meal_plan_upgrade));
                                logoDialogImageView.setImageDrawable(getResources().getDrawable(R.drawable.meal_plan_upgrade_image));
                                description.setText(getResources().getString(R.string.meal_plan_text));
                                okayButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialogCard.dismiss();
                                    }
                                });

                                confirmDialogCard.show();
                                break;
                            case "bundle3":

                                dialogTitile.setText(getResources().getString(R.string.thanks_for_care_package_upgrade));
                                logoDialogImageView.setImageDrawable(getResources().getDrawable(R.drawable.ugrade_both_image));
                                description.setText(getResources().getString(R.string.unlimited_questions_plus_meal_plan));
                                okayButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialogCard.dismiss();
                                    }
                                });

                                confirmDialogCard.show();
                                break;
                            default:

                                break;
                        }
                    }

                } else if (resultCode == 1) {
                    mDrawerLayout.closeDrawer(llDashboardBody);
                } else if (resultCode == 3) {
                    mDrawerLayout.closeDrawer(llDashboardBody);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.DialogThemeBugFix);
                    View commonMultiUseDialogView = getLayoutInflater().inflate(R.layout.coach_upgrade_cancelled_dialog, null);

                    final FontableButton okayButton = (FontableButton) commonMultiUseDialogView.findViewById(R.id.cancelOkayButton);

                    dialogBuilder.setView(commonMultiUseDialogView);
                    final AlertDialog cancelAlertDialog = dialogBuilder.create();

                    final FontableTextView userEmail = (FontableTextView) commonMultiUseDialogView.findViewById(R.id.userEmail);
                    final FontableTextView userPhone = (FontableTextView) commonMultiUseDialogView.findViewById(R.id.userPhone);

                    // Fills in the stored email and phone, empty when absent.
                    userEmail.setText(mPreferences.getString("email", ""));
                    userPhone.setText(mPreferences.getString("phone", ""));

                    okayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the OK button sends the analytics event before it closes the
                            // dialog.
                            Utils.trackGoogleAnalyticsEvent("CoachMsg", "email_free_sample", "", 1);

                            cancelAlertDialog.dismiss();
                        }
                    });

                    cancelAlertDialog.show();
                }
                break;
            default:
                Log.d("HabitsProject", getString(R.string.unknown_activity_request_code, requestCode));
                break;
        }
    }

    /**
     * Runs after a successful request 1 result. It builds the dashboard and marks the user as
     * connected, so later resumes start their Fit and chat work. Some users, as Utils decides,
     * also get its splash screen.
     */
    private void setupViews() {
        setupLayouts();
        if (Utils.isMedtronicUser(mContext)) {
            Utils.showSplashScreen(this);
        }
        mHabitsConnected = true;
        Utils.requestSync(getApplicationContext(), Boolean.FALSE);
        if (mPreferences.getBoolean("is_walkmeter_on", false)) {
            onStartUpdates();
        }

        startReminderNotifications();
    }


    /**
     * Chooses the first screen from the launching intent and returns the drawer row to check. An
     * end-of-week extra opens REPORTS (row 2). A finish-video extra launches the lessons list for
     * request 53 (row 2). Otherwise TRACKING opens (row 0). Each extra is removed once used, so a
     * later run falls back to TRACKING.
     */
    private class FragmentSwitchingTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... keys) {

            if (getIntent().getBooleanExtra("end_of_week_notification", false)) {
                mCurrentDrawerItem = Constants.DrawerMenuItem.REPORTS;
                Fragment mFragment = Fragment.instantiate(mContext, mCurrentDrawerItem.getFragmentName());
                switchFragment(mFragment, mCurrentDrawerItem.name());
                getIntent().removeExtra("end_of_week_notification");
                return 2;
            } else if (getIntent().getBooleanExtra("finish_video_notification", false)) {
                Intent intent = new Intent(mContext, LessonsWeekListActivity.class);
                // The selected week index is the number of enabled weeks minus one, e.g. 3 enabled
                // weeks gives index 2; CURRENT_WEEK_ID falls back to 1.
                intent.putExtra("SELECTED_WEEK_ID", com.alveren.habits.client.UserLearningState.getWeeksEnabled(mContext) - 1);
                Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "read_notification", "daily_evening_17", 1);
                intent.putExtra("CURRENT_WEEK_ID", mPreferences.getInt("learning_session_id", 1));
                startActivityForResult(intent, 53);
                getIntent().removeExtra("finish_video_notification");
                return 2;
            } else {
                mCurrentDrawerItem = Constants.DrawerMenuItem.TRACKING;
                mTrackingFragment = (TrackingFragment) Fragment.instantiate(mContext, mCurrentDrawerItem.getFragmentName());
                switchFragment(mTrackingFragment, mCurrentDrawerItem.name());
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Checks the drawer row returned above, 2 or 0.
            lvDrawerMenuList.setItemChecked(result, true);

        }
    }

    /**
     * Empty hook called at the end of setupLayouts; subclasses may override it to refresh drawer
     * text.
     */
    public void updateHabitsDrawerText() {
    }

    /**
     * Replaces the content of flMainLayout with the fragment under the given tag.
     * commitAllowingStateLoss is used so a switch after state saving does not throw. A null
     * fragment returns without committing. A TrackingFragment is committed as a new instance whose
     * arguments carry the notification and dialog flags from the launching intent.
     */
    private void switchFragment(Fragment fragment, String fragmentTag) {
        Log.v(TAG, "switchFragment: fragmentTag " + fragmentTag);
        mFragmentManager = getSupportFragmentManager();
        mCurrentFragment = fragment;
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (fragment == null) {
            return;

        } else if (fragment instanceof TrackingFragment) {
            Bundle mBundle = new Bundle();
            boolean showNotificataionDialog = getIntent().getBooleanExtra("showNotificationDialog", false);
            if (showNotificataionDialog) {
                mBundle.putString("notificationDescription", getIntent().getStringExtra("notificationDescription"));
                mBundle.putString("notificationTitle", getIntent().getStringExtra("notificationTitle"));
                mBundle.putInt("notificationType", getIntent().getIntExtra("notificationType", -1));
                // Step counts go in as strings; absent counts become "0".
                mBundle.putString("notificationStepCount", String.valueOf(getIntent().getIntExtra("notificationStepCount", 0)));
                mBundle.putString("notificationExtraStepsCount", String.valueOf(getIntent().getIntExtra("notificationExtraStepsCount", 0)));
                mBundle.putString("notificationImage", getIntent().getStringExtra("notificationImage"));

                // Medication, Fit and multimedia notifications each log their own read event.
                if (getIntent().getIntExtra("notificationType", -1) == PushNotificationType.MEDICATION.getCode()) {
                    Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "read_notification", "Medication", 1);
                }
                if (getIntent().getBooleanExtra("google_fit", false)) {
                    Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "read_notification", "google_fit", 1);
                }
                if (getIntent().getBooleanExtra("multimedia", false)) {
                    Utils.trackGoogleAnalyticsEvent("multimedia", "read_notification", getIntent().getStringExtra("type"), 1);
                }
                // Removing the consumed extras means a later switch to tracking does not show the
                // same notification dialog again.
                getIntent().removeExtra("showNotificationDialog");
                getIntent().removeExtra("notificationDescription");
                getIntent().removeExtra("notificationTitle");
                getIntent().removeExtra("notificationType");
            }

            // Put even when false, so the fragment always finds these keys.
            mBundle.putBoolean("showNotificationDialog", showNotificataionDialog);
            mBundle.putBoolean("showNewWeekGoalListDialog", getIntent().getBooleanExtra("showNewWeekGoalListDialog", false));
            mBundle.putBoolean("open_virtual_coach_tab", getIntent().getBooleanExtra("open_virtual_coach_tab", false));
            mBundle.putBoolean("open_virtual_coach_lessons", getIntent().getBooleanExtra("open_virtual_coach_lessons", false));
            getIntent().removeExtra("showNewWeekGoalListDialog");
            getIntent().removeExtra("open_virtual_coach_tab");
            getIntent().removeExtra("open_virtual_coach_lessons");
            Fragment mTrackingFragment = new TrackingFragment();

            mTrackingFragment.setArguments(mBundle);
            fragment = mTrackingFragment;
        }

        fragmentTransaction.replace(R.id.flMainLayout, fragment, fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Receives what the BLE service posts to mMessenger. Both known codes are taken and ignored;
     * any other code goes to the default Handler.
     */
    class IncomingHandler extends Handler {
        String final_data = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_STATE_CHANGE:
                case MSG_UPDATE_UI:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // The bound flag follows the connection: it is set once the binder arrives and the
        // messenger is registered with it, and cleared on disconnect.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Keep the binder and register our messenger with the service.
            mServiceBinder = (BLEService.BluetoothServiceBinder) service;
            mServiceBinder.registerActivityMessenger(mMessenger);
            mServiceBounded = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            // Runs when the service goes away unexpectedly; mServiceBinder keeps its old value
            // here.
            mServiceBounded = false;
        }
    };

    /**
     * Mirrors service and location events into the shared flags and the log. Of the actions it is
     * registered for, only the destroyed action changes state. When its destroy extra equals
     * ServiceDestroyed, mServiceRunning is cleared, so the next startBLEServices starts the
     * service again.
     */
    public class ServiceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                startService(mIntent);
            }

            if (intent.getAction().equals("android.action.unbinded")) {
                if (intent.getStringExtra("unbind").equals("service Unbinded"))
                    mServiceBounded = false;
            }

            if (intent.getAction().equals("android.action.destroyed")) {
                if (intent.getStringExtra("destroy").equals("ServiceDestroyed"))
                    mServiceRunning = false;
            }

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                // Bluetooth turned on; the service is left as it is.
            }

            // matches is a regular-expression test; the dots in the action name match any
            // character, so the exact action still matches.
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                Log.d(TAG, "Location Providers Changed");
                if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Log.d(TAG, "GPS is enabled");
                } else {
                    Log.d(TAG, "GPS is disabled");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (mDrawerLayout.isDrawerOpen(llDashboardBody)) {
            mDrawerLayout.closeDrawer(llDashboardBody);
        } else {
            Fragment mFragment = mFragmentManager.findFragmentByTag(Constants.DrawerMenuItem.TRACKING.name());
            if (mFragment == null) {
                mCurrentDrawerItem = Constants.DrawerMenuItem.TRACKING;
                if (mTrackingFragment == null) {
                    mTrackingFragment = (TrackingFragment) Fragment.instantiate(mContext, mCurrentDrawerItem.getFragmentName());
                }
                mFragment = mTrackingFragment;
                switchFragment(mFragment, mCurrentDrawerItem.name());
                lvDrawerMenuList.setItemChecked(0, true);
            } else {
                super.onBackPressed();
                ChatMessage.markAllChatMessagesRead();

            }
        }
    }

    /**
     * Subclasses return the layout inflated in setupLayouts; it must hold the drawer, list and
     * container ids looked up there.
     */
    protected abstract int getLayoutResourceId();


    /**
     * Starts the step counter only when Play services is available, then saves is_walkmeter_on so
     * later launches restart it.
     */
    public void onStartUpdates() {
        if (!servicesConnected()) {
            return;
        }
        Utils.startWalkmeter(mContext);

        editor = mPreferences.edit();
        editor.putBoolean("is_walkmeter_on", true);
        editor.apply();
    }

    /**
     * Returns true on SUCCESS. Any other status shows Play services' own error dialog, with
     * request code 0, and returns false.
     */
    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode == ConnectionResult.SUCCESS) {
            Log.d("HabitsProject", getString(R.string.play_services_available));
            return true;
        } else {
            // Get the error dialog from Google Play services
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
            errorDialog.show();
            return false;
        }
    }


    private void startReminderNotifications() {
        // Writes the reminder flag before scheduling the reminders and the daily tip.
        editor = mPreferences.edit();
        editor.putBoolean("show_reminder_notification", true);
        editor.apply();

        Habits.scheduleNotifications();
        Habits.reScheduleDailyTipNotification();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llDrawerMenuUpgrade) {
            Utils.callUpgradeMethod(this, mContext);
        } else if (id == R.id.llUpgradeOptionLayout) {
            Utils.trackGoogleAnalyticsEvent("CoachMsg", "menu_drawer_upgrade", "", 1);
            // Disabled while the request is in flight, so repeated taps send no more requests. It
            // is enabled again on an API error, a network error, or after the upgrade screen is
            // launched.
            llUpgradeOptionLayout.setEnabled(false);
            editor = mPreferences.edit();

            Habits.getRequestQueue().add(new SignUpFlowAuthJSONRequest(getApplicationContext(), Request.Method.GET, "https://www.wellness.example/dmanager/v1/collection?id=collection1", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (Utils.gson.fromJson(response.toString(), CollectionResponse.class).getError() != null) {
                        llUpgradeOptionLayout.setEnabled(true);
                        return;
                    }
                    try {
                        Intent intent = new Intent(BaseActivity.this, CoachUpgradeActivity.class);
                        // Passes the response's data member as a JSON string; the outcome returns
                        // under request 99.
                        intent.putExtra("COLLECTION", response.getString("data").toString());
                        startActivityForResult(intent, 99);
                        llUpgradeOptionLayout.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    llUpgradeOptionLayout.setEnabled(true);
                }
            }));
            editor.apply();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle after restore, once the drawer's open state is known; the toggle is
        // null until setupNavigationDrawer runs.
        if (mActionBarDrawerToggle != null) {
            mActionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the toggle can redraw its icon.
        if (mActionBarDrawerToggle != null) {
            mActionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * "Later" only dismisses. "Rate now" opens this package's store page in the store app, and
     * falls back to the web page when no app handles market links. Both buttons log analytics.
     */
    public void showRatingsDialog() {
        LayoutInflater li = LayoutInflater.from(mContext);
        View mDialogView = li.inflate(R.layout.ratings_dialog_layout, null);
        final Dialog mDialog = new Dialog(mContext, R.style.InfoDialog);
        mDialog.setContentView(mDialogView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        mDialogView.findViewById(R.id.btnRateLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Utils.trackGoogleAnalyticsEvent("Rating", "Dismissed", "", 1);

            }
        });
        mDialogView.findViewById(R.id.btnRateNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                Utils.trackGoogleAnalyticsEvent("Rating", "Clicked", "", 1);
            }
        });
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Key code 4 is KeyEvent.KEYCODE_BACK. Returning true consumes every key, so only
                // back closes the dialog from the keyboard.
                if (keyCode == 4) {
                    mDialog.dismiss();
                }
                return true;

            }
        });
    }

    /**
     * Offers a share-sheet invite with text from Utils, started for result under request 49.
     */
    public void showInviteDialog() {
        LayoutInflater li = LayoutInflater.from(mContext);
        View mDialogView = li.inflate(R.layout.invite_dialog_layout, null);
        final Dialog mDialog = new Dialog(mContext, R.style.InfoDialog);
        mDialog.setContentView(mDialogView);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        mDialogView.findViewById(R.id.btnInviteCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialogView.findViewById(R.id.btnInviteNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Reduce your risk of Diabetes now");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, Utils.getUpgradeToShareText(mContext));

                startActivityForResult(Intent.createChooser(sendIntent, "Share via"), 49);
                Utils.trackGoogleAnalyticsEvent("Sharing", "Invite", "", 1);
            }
        });
    }

    /**
     * Exposes the activity context saved in onCreate.
     */
    public Context getParentContext() {
        return mContext;
    }

    /**
     * Shows a toast with the payment id; an exception while showing it is only printed.
     */
    public void onPaymentSuccess(String s) {
        try {
            Toast.makeText(mContext, "Payment Successful: " + s, Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Shows a toast with the error code and message; an exception while showing it is logged.
     */
    public void onPaymentError(int i, String s) {
        try {
            Toast.makeText(mContext, "Payment failed: " + Integer.toString(i) + " " + s, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("com.merchant", e.getMessage(), e);
        }
    }

    /**
     * Rebuilds the drawer adapter with the same region menu and a new size value, then redraws the
     * list.
     */
    public void refreshDrawerList(int size) {
        drawerListAdapter = new DrawerListAdapter(mContext, R.layout.drawer_menu_item, Utils.getMenuArray(this, mPreferences.getString("region_name", Region.INDIA_ENGLISH.getRegionName())), size);
        lvDrawerMenuList.setAdapter(drawerListAdapter);
        lvDrawerMenuList.invalidateViews();
    }

    /**
     * Full-screen dialog with two mail choices and a close button. Each mail choice fills in a
     * subject carrying the build flavour and version code plus a template body, then opens a
     * chooser.
     */
    public void leaveFeedback() {
        LayoutInflater li = LayoutInflater.from(mContext);
        View mDialogView = li.inflate(R.layout.leave_feedback_dialog, null);

        final Dialog feedBackDailog = new Dialog(mContext, R.style.full_screen_lesson_complete_dialog);
        feedBackDailog.setContentView(mDialogView);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        FontableButton techissue = (FontableButton) mDialogView.findViewById(R.id.btnTechIssue);
        FontableButton suggestion = (FontableButton) mDialogView.findViewById(R.id.btnSuggestion);
        ImageView closeButton = (ImageView) mDialogView.findViewById(R.id.ivcloseButton);

        feedBackDailog.setCancelable(true);
        feedBackDailog.setCanceledOnTouchOutside(true);

        techissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.fromParts("mailto", "support@vendor.example", null);
                String subject = "I am having a technical issue in Habits Diabetes Coach.[ flavor: " + BuildConfig.FLAVOR + ", " + "version: " + BuildConfig.VERSION_CODE + "]";
                String description = "Hi team," + "\n" + "I am facing the following issue with the app" + "\n\n" +

                        "[Type your support query below]\n\n" + "My Contact Details are:" + "\n" + "Name -" + "\n" + "Phone number -" + "\n" + "Location -";

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, description);

                startActivity(Intent.createChooser(emailIntent, "Send email..."));

            }
        });

        suggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.fromParts("mailto", "support@vendor.example", null);
                String subject = "I have a suggestion for Habits Diabetes Coach.[ flavor: " + BuildConfig.FLAVOR + ", " + "version: " + BuildConfig.VERSION_CODE + "]";
                String description = "Hi team," + "\n" + "I am have the following suggestion for the app" + "\n\n" +

                        "[Type your support query below]\n\n" + "My Contact Details are:" + "\n" + "Name -" + "\n" + "Phone number -" + "\n" + "Location -";

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, description);

                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBackDailog.dismiss();
            }
        });


        feedBackDailog.show();
        feedBackDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                feedBackDailog.dismiss();
            }
        });

    }

    /**
     * Full-screen dialog whose buttons open the forum, social page and blog in a browser; the
     * views are found through the dialog after setContentView.
     */
    public void joinCommunityDialog() {

        LayoutInflater li = LayoutInflater.from(mContext);
        View mDialogView = li.inflate(R.layout.join_habits_community_dialog, null);

        final Dialog communityDialog = new Dialog(mContext, R.style.full_screen_lesson_complete_dialog);
        communityDialog.setContentView(mDialogView);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        FontableButton forum = (FontableButton) communityDialog.findViewById(R.id.btnHabitsForum);
        FontableButton facebook = (FontableButton) communityDialog.findViewById(R.id.btnFacebookPage);
        FontableButton blog = (FontableButton) communityDialog.findViewById(R.id.btnHabitsBlog);
        ImageView closeButton = (ImageView) communityDialog.findViewById(R.id.ivClosebutton);

        communityDialog.setCancelable(true);
        communityDialog.setCanceledOnTouchOutside(true);

        forum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://muut.com/examplecommunity");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);

            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://www.facebook.com/examplepage");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
            }
        });

        blog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://blog.wellness.example");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communityDialog.dismiss();
            }
        });

        communityDialog.show();
        communityDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                communityDialog.dismiss();
            }
        });

    }

    /**
     * Full-screen dialog with a store rating button, which falls back from the store app to the
     * web store, and a share button that uses the same invite as showInviteDialog.
     */
    public void likeUs() {
        LayoutInflater li = LayoutInflater.from(mContext);
        View mDialogView = li.inflate(R.layout.like_us_dialog, null);

        final Dialog likeUsDialog = new Dialog(mContext, R.style.full_screen_lesson_complete_dialog);
        likeUsDialog.setContentView(mDialogView);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        FontableButton rateUs = (FontableButton) likeUsDialog.findViewById(R.id.btnRateUs);
        FontableButton tellYourFriends = (FontableButton) likeUsDialog.findViewById(R.id.btnTellYourFriends);
        ImageView closeButton = (ImageView) likeUsDialog.findViewById(R.id.ivCloseButton);

        likeUsDialog.setCancelable(true);
        likeUsDialog.setCanceledOnTouchOutside(true);

        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(" http://play.google.com/store/apps/details?id=com.alveren.habits&utm_source=prevent.wellness.example&utm_medium=banner&utm_campaign=Prevent%20Referrals");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alveren.habits&utm_source=prevent.wellness.example&utm_medium=banner&utm_campaign=Prevent%20Referrals" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.alveren.habits&utm_source=prevent.wellness.example&utm_medium=banner&utm_campaign=Prevent%20Referrals" + appPackageName)));
                }
                Utils.trackGoogleAnalyticsEvent("Rating", "Clicked", "", 1);
            }
        });

        tellYourFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Reduce your risk of Diabetes now");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, Utils.getUpgradeToShareText(mContext));

                startActivityForResult(Intent.createChooser(sendIntent, "Share via"), 49);
                Utils.trackGoogleAnalyticsEvent("Sharing", "Invite", "", 1);
            }
        });

        likeUsDialog.show();
        likeUsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                likeUsDialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeUsDialog.dismiss();
            }
        });
    }


    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
        if (paymentResultWithDataListener != null) {
            paymentResultWithDataListener.onPaymentSuccess(razorpayPaymentID, paymentData);
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        if (paymentResultWithDataListener != null) {
            paymentResultWithDataListener.onPaymentError(i, s, paymentData);
        }
    }

    /**
     * Replaces the delegate for the data-carrying payment callbacks; null stops delivery.
     */
    public void setPaymentResultWithDataListener(PaymentResultWithDataListener paymentResultWithDataListener) {
        this.paymentResultWithDataListener = paymentResultWithDataListener;
    }


    public PaymentResultWithDataListener getPaymentResultWithDataListener() {
        return paymentResultWithDataListener;
    }

}
