/*
 * Settings screen that reads profile values, display units and feature flags from the "Habits"
 * SharedPreferences file, shows them, and writes changes back when the user picks new values.
 * onCreate opens the preferences, a shared editor, a progress dialog and the input-method service.
 * onCreateView then inflates the layout, fills the unit and region pickers and calls updateUI,
 * which binds the rest of the widgets and attaches their listeners. Region change, password change
 * and the upgrade-bundle lookup are Volley requests on the app's shared queue, and their callbacks
 * update preferences, accounts or views. Logout removes the connected account, wipes local stores,
 * schedules a relaunch and ends the process; onActivityResult handles three request codes,
 * including 99 for the upgrade screen this fragment starts.
 */
package com.alveren.habits.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.github.browep.customfonts.view.FontableButton;
import com.github.browep.customfonts.view.FontableTextView;
import com.alveren.habits.BaseActivity;
import com.alveren.habits.CoachUpgradeActivity;
import com.alveren.habits.Habits;
import com.alveren.habits.MainActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.models.collectionpurchase.PurchaseBundle;
import com.alveren.habits.models.collectionpurchase.response.CollectionResponse;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.models.therapy.InsulinTherapy;
import com.alveren.habits.persistence.ContentDBHelper;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.view.SpinnerAutoCompleteTextView;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends CustomFragment implements OnClickListener {

    /**
     * Log tag, taken from the class's simple name.
     */
    private static final String TAG = SettingsFragment.class.getSimpleName();
    private TextView tvLoggedUsername;
    private TextView tvVersionNumber;
    private TextView tvChangePassword;
    private TextView tvGender;
    private TextView etWeight;
    private TextView etAge;
    private TextView tvHeightFeet;
    private TextView tvHeightInches;
    private TextView tvMappedDoctorName;
    private LinearLayout llGlucoseUnitsLayout;
    /**
     * The "Habits" preferences file, opened in onCreate. Nearly every value this screen shows or
     * changes is read through it.
     */
    private SharedPreferences mPreferences;
    /**
     * A single indeterminate dialog built in onCreate. The password-change flow shows it and its
     * request callbacks dismiss it.
     */
    private ProgressDialog mProgressDialog;
    private Switch BLEOnOffSwitch;
    private SpinnerAutoCompleteTextView spGlucoseUnit;
    private SpinnerAutoCompleteTextView spHeightUnit;
    private SpinnerAutoCompleteTextView spWeightUnit;
    private SpinnerAutoCompleteTextView spChangeRegion;

    /**
     * Shared editor created in onCreate. Several listeners replace it with a fresh edit(), while
     * the unit pickers write through whichever instance it holds at that moment, so edits reach
     * the file only when apply is called on that same instance.
     */
    private Editor editor;
    /**
     * Resolved in onCreate and used only by hideSoftKeyboard.
     */
    private InputMethodManager imm;
    /**
     * Set in onAttach. The cast means the host activity must extend BaseActivity, or attaching
     * throws ClassCastException.
     */
    private BaseActivity baseActivity;
    private Toolbar toolbar;
    private LinearLayout llInsulinReminderLayout;
    private RadioButton btnWalkAndTalkOn;
    private RadioButton btnWalkAndTalkOff;
    private RadioButton btnReminderNotificationsOn;
    private RadioButton btnWalkmeterOn;
    private RadioButton btnWalkmeterOff;
    private RadioButton btnReminderNotificationsOff;
    private Switch insulinReminderSwitch;
    private LinearLayout llCoachUpgradebutton;
    private LinearLayout coach_upgrade_btn;
    /**
     * Default adapter fetched in onCreate; the platform returns null on devices without Bluetooth.
     */
    private BluetoothAdapter mBtAdapter = null;
    private static final int REQUEST_ENABLE_BT = 1003;
    private Editor edit;
    /**
     * Set in onAttach and refilled lazily by getCxt. Callbacks use it to show toasts, start
     * services and delete databases.
     */
    private Context mContext;

    /**
     * Runs before onCreate, so mContext and baseActivity are set before onCreate builds the
     * progress dialog and before setupToolbar uses the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        baseActivity = (BaseActivity) activity;
    }

    /**
     * Returns the cached context and falls back to the current activity if onAttach has not stored
     * one. It can still return null while the fragment is detached.
     */
    public Context getCxt() {
        if (mContext == null) {
            mContext = getActivity();
        }
        return mContext;
    }

    /**
     * Reports a "settings" screen view through Utils each time the fragment becomes visible, not
     * only the first time.
     */
    @Override
    public void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("settings");
    }

    /**
     * Prepares everything the view code depends on: preferences and editor, the progress dialog,
     * the Bluetooth adapter and the keyboard service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE, the same file and mode the BLE switch listener reopens
        // later.
        mPreferences = getCxt().getSharedPreferences("Habits", 0);
        editor = mPreferences.edit();
        // Uses mContext directly. This relies on the getCxt call just above having filled it when
        // onAttach did not.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        // Touches outside the dialog do not close it, so it stays up until a request callback
        // dismisses it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Builds the view: wires the toolbar, finds every widget, loads the three unit pickers and the
     * region picker from string-array resources, and attaches region and focus listeners. It then
     * hands off to updateUI for everything that depends on a connected account.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_settings, container, false);
        toolbar = view.findViewById(R.id.tbSettingsFragment);
        // setupToolbar installs the toolbar as the host's action bar. It must run after the
        // toolbar is found here and before the options menu is requested.
        setupToolbar();
        setHasOptionsMenu(true);
        tvGender = view.findViewById(R.id.tvGender);
        etWeight = view.findViewById(R.id.etWeight);
        etAge = view.findViewById(R.id.etAge);
        tvHeightFeet = view.findViewById(R.id.spHeightFeet);
        tvHeightInches = view.findViewById(R.id.spHeightInches);

        btnWalkmeterOn = view.findViewById(R.id.btnWalkmeterOn);
        btnWalkmeterOff = view.findViewById(R.id.btnWalkmeterOff);
        tvLoggedUsername = view.findViewById(R.id.tvLoggedUsername);
        tvVersionNumber = view.findViewById(R.id.tvVersionNumber);
        coach_upgrade_btn = view.findViewById(R.id.coach_upgrade_btn);
        btnWalkAndTalkOn = view.findViewById(R.id.btnWalkAndTalkOn);
        btnWalkAndTalkOff = view.findViewById(R.id.btnWalkAndTalkOff);
        btnReminderNotificationsOn = view.findViewById(R.id.btnReminderNotificationsOn);
        btnReminderNotificationsOff = view.findViewById(R.id.btnReminderNotificationsOff);
        tvMappedDoctorName = view.findViewById(R.id.tvMappedDoctorName);
        // The login/logout button is the only view whose clicks go to this fragment's onClick.
        FontableButton loginLogoutButton = view.findViewById(R.id.rbHabitsLogin);
        loginLogoutButton.setOnClickListener(this);
        BLEOnOffSwitch = view.findViewById(R.id.BLEOnOffSwitch);
        llInsulinReminderLayout = view.findViewById(R.id.llInsulinReminderNotificationsLayout);
        // The switch is looked up inside its own section, which updateUI later shows or hides as a
        // whole.
        insulinReminderSwitch = llInsulinReminderLayout.findViewById(R.id.swInsulinReminder);
        llGlucoseUnitsLayout = view.findViewById(R.id.llGlucoseUnitsLayout);
        tvChangePassword = view.findViewById(R.id.tvChangePassword);
        llCoachUpgradebutton = view.findViewById(R.id.llCoachUpgradebutton);
        spGlucoseUnit = view.findViewById(R.id.spGlucoseUnit);
        spHeightUnit = view.findViewById(R.id.spHeightUnit);
        spWeightUnit = view.findViewById(R.id.spWeightUnit);
        // One adapter variable is reused for all four pickers. Each adapter is built from its own
        // array resource with the same dropdown item layout.
        ArrayAdapter adapter;
        adapter = ArrayAdapter.createFromResource(getCxt(), R.array.glucoseUnits,
                R.layout.settings_dropdown_item);
        spGlucoseUnit.setAdapter(adapter);
        // The stored unit string is shown as is. With nothing stored the picker reads "mg/dL".
        spGlucoseUnit.setText(mPreferences.getString("glucoseUnit", "mg/dL"));
        adapter = ArrayAdapter.createFromResource(getCxt(), R.array.weight_units,
                R.layout.settings_dropdown_item);
        spWeightUnit.setAdapter(adapter);
        spWeightUnit.setText(mPreferences.getString("weightUnit", "kg"));
        adapter = ArrayAdapter.createFromResource(getCxt(), R.array.heightUnits,
                R.layout.settings_dropdown_item);
        spHeightUnit.setAdapter(adapter);
        // heightUnit is stored as "ft_inch" or "cm" (see the spHeightUnit listener) but shown as a
        // localized label. Any stored value other than "ft_inch", including "cm", shows the
        // centimetre label.
        if (mPreferences.getString("heightUnit", "ft_inch").equals("ft_inch")) {
            spHeightUnit.setText(getResources().getString(R.string.height_ft_inches));
        } else {
            spHeightUnit.setText(getResources().getString(R.string.height_cm));
        }
        spChangeRegion = view.findViewById(R.id.spChangeRegion);
        adapter = ArrayAdapter.createFromResource(getCxt(), R.array.regions,
                R.layout.settings_dropdown_item);
        spChangeRegion.setAdapter(adapter);
        // selectedRegion is read once, when the view is created, and stays fixed. The item-click
        // listener compares every pick against this value, not against the latest choice.
        spChangeRegion.setSelected(false);
        final String selectedRegion = mPreferences.getString("region_name", Region.INDIA_ENGLISH.getRegionName());

        spChangeRegion.setText(selectedRegion);

        // Makes the picker focusable on touch. Returning false leaves the event unconsumed, so the
        // view still handles the touch itself.
        spChangeRegion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spChangeRegion.setFocusable(true);
                return false;
            }
        });

        // Sends a region change to the server. Only a successful response switches local state
        // over to the new region.
        spChangeRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final String newRegion = (String) adapterView.getItemAtPosition(i);

                // Picking the region that was selected when the view was built does nothing and
                // sends no request.
                if (!selectedRegion.equals(newRegion)) {
                    // The region id is looked up from the display name the dropdown returned.
                    final String regionId = Region.getRegionFromName(newRegion).getRegionId();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The server-side user id comes from preferences; with nothing stored the
                        // value passed is null.
                        jsonObject.put("user_id", mPreferences.getString("user_server_identifier", null));
                        jsonObject.put("region", Region.getRegionFromName(newRegion).getRegionId());
                        // POST to the profile-update endpoint, queued on the app-wide Volley
                        // queue. The listeners below run when the server answers.
                        Habits.getRequestQueue().add(new SignUpFlowAuthJSONRequest(
                                getContext(),
                                Request.Method.POST,
                                "https://www.wellness.example/dmanager/v5/updateprofile/",
                                jsonObject,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        editor = mPreferences.edit();
                                        editor.putBoolean("is_user_upgraded_for_region", false);
                                        editor.apply();
                                        spChangeRegion.setText(newRegion);
                                        ContentDBHelper.deleteDatabase(mContext);
                                        Utils.saveUserDefaultsByRegion(getCxt(), regionId);
                                        Utils.restartApp(mContext, getActivity());
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(mContext, "Unable to change the region.", Toast.LENGTH_SHORT).show();
                                    }
                                }));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Same focus-on-touch handling as the region picker; returning false lets the dropdown
        // still open.
        spHeightUnit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spHeightUnit.setFocusable(true);
                return false;
            }
        });

        spGlucoseUnit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spGlucoseUnit.setFocusable(true);
                return false;
            }
        });
        spWeightUnit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spWeightUnit.setFocusable(true);
                return false;
            }
        });

        // updateUI binds the account-dependent widgets. The upgrade lookup is only started when an
        // account is connected, matching updateUI's own early return.
        updateUI();
        if (Utils.getConnectedAccount(mContext) != null) loadUpgradeButton();
        return view;
    }

    /**
     * Fetches the purchasable collection and decides whether to show the upgrade entry. The
     * response is parsed with Gson into CollectionResponse. A non-null error ends the handler
     * early. Otherwise the first bundle alone decides visibility: an unpurchased bundle shows the
     * entry. The click listener is attached in both cases, and it starts CoachUpgradeActivity with
     * the raw "data" JSON and request code 99, which onActivityResult handles.
     */
    private void loadUpgradeButton() {
        SignUpFlowAuthJSONRequest collectionRequest = new SignUpFlowAuthJSONRequest(getContext(), Request.Method.GET, "https://www.wellness.example/dmanager/v1/collection?id=collection1", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                CollectionResponse collectionResponse = Utils.gson.fromJson(jsonObject.toString(), CollectionResponse.class);
                if (collectionResponse.getError() != null) {
                    return;
                }
                // Expects the response to hold at least one bundle. Only the bundle at index 0 is
                // checked.
                PurchaseBundle coachUpgradeBundle = collectionResponse.getData().getBundles().get(0);
                if (!coachUpgradeBundle.isPurchased()) {
                    llCoachUpgradebutton.setVisibility(View.VISIBLE);
                }

                coach_upgrade_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getActivity(), CoachUpgradeActivity.class);
                            // getString on the "data" member gives its JSON text, which the
                            // upgrade screen receives under the "COLLECTION" extra.
                            intent.putExtra("COLLECTION", jsonObject.getString("data").toString());
                            Utils.trackGoogleAnalyticsEvent("CoachMsg", "settings_menu_upgrade", "", 1);
                            // Request code 99 routes the upgrade screen's result to the matching
                            // case in onActivityResult.
                            startActivityForResult(intent, 99);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so the upgrade entry keeps whatever visibility the layout
            // gives it.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Habits.getRequestQueue().add(collectionRequest);
    }

    /**
     * Needs baseActivity, which onAttach has already set by the time onCreateView calls this.
     */
    private void setupToolbar() {
        toolbar.setTitle("Settings");
        baseActivity.setSupportActionBar(toolbar);
    }

    /**
     * Runs after the host activity is created. It colours the toolbar title and hands the toolbar
     * to the host's navigation drawer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbar.setTitleTextColor(getResources().getColor(R.color.habits_green_meadows));
        baseActivity.setupNavigationDrawer(toolbar);
    }

    /**
     * Fills the screen from preferences and attaches listeners to switches, radio buttons and unit
     * pickers. With no connected account it returns at once, leaving those widgets unbound and the
     * glucose-unit section as the layout has it. It runs from onCreateView, and again from
     * onActivityResult after request code 1 succeeds.
     */
    private void updateUI() {
        final Account account = Utils.getConnectedAccount(mContext);
        if (account == null) {
            return;
        }

        String emailId = mPreferences.getString("email", null);
        String docName = mPreferences.getString("educator_name", "");
        // Three cases: a null account name hides the username; a paid user sees email, doctor name
        // and the change-password link; a free user sees neither the username nor the link.
        if (account.name == null) {
            tvLoggedUsername.setVisibility(View.GONE);
        } else if (!mPreferences.getBoolean("is_free_user", false)) {
            // If no email is stored, the username and doctor labels keep their layout text.
            if (emailId != null) {
                tvLoggedUsername.setText("Logged in as " + emailId);
                tvMappedDoctorName.setText("Doctor name : " + docName);
            }
            tvChangePassword.setVisibility(View.VISIBLE);
        } else {
            tvLoggedUsername.setVisibility(View.GONE);
            tvChangePassword.setVisibility(View.GONE);
        }

        try {
            // Reads versionName from the package manager. On NameNotFoundException the exception
            // is only printed and the label is never made visible.
            String appNumber = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            tvVersionNumber.setVisibility(View.VISIBLE);
            tvVersionNumber.setText("Version: " + appNumber);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        // An empty therapy id, which is also the default, hides the whole insulin-reminder
        // section.
        final String theraphyId = mPreferences.getString("insulin_therapy_id", "");
        if (theraphyId.equals("")) {
            llInsulinReminderLayout.setVisibility(View.GONE);
        } else {
            llInsulinReminderLayout.setVisibility(View.VISIBLE);
            if (mPreferences.getBoolean("insulin_therapy_reminder", false)) {
                insulinReminderSwitch.setChecked(true);
            } else {
                insulinReminderSwitch.setChecked(false);
            }
        }

        // Attached after setChecked above, so setting the initial state does not schedule or
        // unschedule anything. Later toggles use the therapy id captured when updateUI ran.
        insulinReminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    InsulinTherapy.scheduleInsulinTherapyReminders(mContext, theraphyId);
                } else {
                    InsulinTherapy.unscheduleInsulinTherapyReminders(mContext, theraphyId);
                }
            }
        });

        // Stored BLE flag, default off. It is logged and mirrored onto the switch before the
        // listener is attached, so the initial setChecked does not restart the app.
        boolean status = mPreferences.getBoolean("ble_on", false);
        Log.d(TAG, "updateUI: " + status);
        if (status == true) {
            BLEOnOffSwitch.setChecked(true);
        } else {
            BLEOnOffSwitch.setChecked(false);
        }

        BLEOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                Editor editor;
                // Reopens the same preferences file with a local editor, separate from the shared
                // field.
                editor = getCxt().getSharedPreferences("Habits", 0).edit();
                // Build.VERSION.SDK is the API level as a string. Below 21 the feature is refused:
                // a toast is shown and the switch is turned back off without writing the flag.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) < 21) {
                    Toast.makeText(mContext, "Your phone is not compatible for this feature", Toast.LENGTH_SHORT).show();
                    BLEOnOffSwitch.setChecked(false);
                } else if (isChecked) {
                    editor.putBoolean("ble_on", true);
                    // commit writes synchronously, so the flag is on disk before
                    // checkForBluetoothAndGPS and restartApp run.
                    editor.commit();
                    BaseActivity baseActivity = ((BaseActivity) getActivity());
                    baseActivity.checkForBluetoothAndGPS();
                    Utils.restartApp(mContext, getActivity());
                } else {
                    editor.putBoolean("ble_on", false);
                    // Also committed synchronously; the BLE service is stopped on the host before
                    // the app restarts.
                    editor.commit();
                    ((BaseActivity) getActivity()).stopBLEService();
                    Utils.restartApp(mContext, getActivity());
                }
            }
        });

        tvGender.setText(mPreferences.getString("gender", ""));

        // Rewrites the unit and both conversion factors each time, so they match the stored unit.
        // apply updates the in-memory values at once, so the getFloat right after already sees
        // them. For example, initial_weight "70" in kg uses factor 1 and shows "70.0 kg"; in
        // pounds it is 70 × 2.2046 = 154.322, shown as "154.3" with the pound label.
        if (mPreferences.getString("weightUnit", "kg").equals("kg")) {
            editor.putString("weightUnit", "kg");
            editor.putFloat("kgToPound", 1);
            editor.putFloat("poundToKg", 1);
            editor.apply();
            // initial_weight is stored as a string and treated as kilograms. A missing value
            // parses as 0 and shows "0.0". A non-numeric value makes parseFloat throw.
            float convertedWeight = Float.parseFloat(mPreferences.getString("initial_weight", "0")) * mPreferences.getFloat("poundToKg", 1);
            etWeight.setText(String.format("%.1f", convertedWeight) + " " + getResources().getString(R.string.weight_unit_kg));
        } else {
            editor.putString("weightUnit", getString(R.string.weight_unit_pound));
            editor.putFloat("kgToPound", (float) 2.2046);
            editor.putFloat("poundToKg", (float) 0.453597);
            editor.apply();
            float convertedWeight = Float.parseFloat(mPreferences.getString("initial_weight", "0")) * mPreferences.getFloat("kgToPound", 1);
            etWeight.setText(String.format("%.1f", convertedWeight) + " " +
                    getResources().getString(R.string.weight_unit_pound));
        }

        // A missing age shows only " years".
        etAge.setText(mPreferences.getString("age", "") + " years");

        // For feet and inches, each stored string is parsed as a double and cast to int, which
        // truncates: "5.0" shows "5 ft". The centimetre branch converts both parts through Utils,
        // truncates with intValue and blanks the inches label, so a result of 170.18 shows "170"
        // with the centimetre label.
        if (mPreferences.getString("heightUnit", "ft_inch").equals("ft_inch")) {
            tvHeightFeet.setText((int) Double.parseDouble(mPreferences.getString("height_feet", "0")) + " ft");
            tvHeightInches.setText((int) Double.parseDouble(mPreferences.getString("height_inches", "0")) + " inch");
        } else {
            Integer heightInCms = Double.valueOf(Utils.convertFeetAndInchesToCentimeters(mPreferences.getString("height_feet", ""), mPreferences
                    .getString("height_inches", ""))).intValue();
            tvHeightFeet.setText(heightInCms.toString() + " " + getContext().getResources().getString(R.string.height_unit_cm));
            tvHeightInches.setText(" ");

        }

        // Each radio pair gets exactly one checked button from its flag, with off as the default.
        if (mPreferences.getBoolean("is_walkmeter_on", false)) {
            btnWalkmeterOn.setChecked(true);
        } else {
            btnWalkmeterOff.setChecked(true);
        }

        boolean showWalkAndTalkNotification = mPreferences.getBoolean("show_walk_and_talk_notification", false);

        if (showWalkAndTalkNotification) {
            btnWalkAndTalkOn.setChecked(true);
        } else {
            btnWalkAndTalkOff.setChecked(true);
        }

        boolean showReminderNotification = mPreferences.getBoolean("show_reminder_notification", false);

        if (showReminderNotification) {
            btnReminderNotificationsOn.setChecked(true);
        } else {
            btnReminderNotificationsOff.setChecked(true);
        }

        // Acts only when reminders are currently on, so repeated taps on Off neither unschedule
        // again nor log the event twice.
        btnReminderNotificationsOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isReminderOn = mPreferences.getBoolean("show_reminder_notification", false);
                if (isReminderOn) {
                    editor = mPreferences.edit();
                    editor.putBoolean("show_reminder_notification", false);
                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "reminder_on_to_off", "", 1);
                    editor.apply();
                    Habits.unScheduleNotifications();
                }
            }
        });

        // Mirror of the Off handler: only the off-to-on change writes the flag, logs the event and
        // schedules notifications.
        btnReminderNotificationsOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isReminderOn = mPreferences.getBoolean("show_reminder_notification", false);
                if (!isReminderOn) {
                    editor = mPreferences.edit();
                    editor.putBoolean("show_reminder_notification", true);
                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "reminder_off_to_on", "", 1);
                    editor.apply();
                    Habits.scheduleNotifications();
                }
            }
        });

        // Starts the walkmeter on every tap and resets last_walkmeter_worked_at to -1. The
        // analytics event depends on is_walkmeter_on, which this handler reads but does not write.
        btnWalkmeterOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startWalkmeter(mContext);
                Editor walkmeterEditor = mPreferences.edit();
                walkmeterEditor.putLong("last_walkmeter_worked_at", -1);
                if (!mPreferences.getBoolean("is_walkmeter_on", false)) {
                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "walkmeter_off_to_on", "", 1);
                }
                walkmeterEditor.apply();
            }
        });

        // Mirror of the On handler: stops the walkmeter, resets the same timestamp, and logs only
        // if the flag currently reads on.
        btnWalkmeterOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.stopWalkmeter(mContext);
                Editor walkmeterEditor = mPreferences.edit();
                walkmeterEditor.putLong("last_walkmeter_worked_at", -1);
                if (mPreferences.getBoolean("is_walkmeter_on", false)) {
                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "walkmeter_on_to_off", "", 1);
                }
                walkmeterEditor.apply();
            }
        });

        // Only the On button has a listener. The flag follows its checked state, so turning the
        // feature off depends on the On button becoming unchecked when Off is picked. The listener
        // is attached after the initial setChecked, so building the screen does not rewrite the
        // flag.
        btnWalkAndTalkOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = mPreferences.edit();
                if (isChecked) {
                    editor.putBoolean("show_walk_and_talk_notification", true);
                } else {
                    editor.putBoolean("show_walk_and_talk_notification", false);
                }
                editor.apply();
            }
        });

        // Opens the password dialog. The link is made visible above only for non-free users with a
        // connected account.
        tvChangePassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePasswordDialog();
            }
        });

        // Position 0 stores the mg/dL label with both factors at 1, so multiplying by them leaves
        // values unchanged. Any other position stores the mmol/L label with mmolToMgdl 18.0182 and
        // mgdlToMmol 0.0555; for example, 180 × 0.0555 = 9.99.
        spGlucoseUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    editor.putString("glucoseUnit", getResources().getString(R.string.glucose_units));
                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "glucose_units_mgdl", "", 1);
                    editor.putFloat("mmolToMgdl", 1);
                    editor.putFloat("mgdlToMmol", 1);
                } else {
                    editor.putString("glucoseUnit", getString(R.string.glucose_units_mol));
                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "glucose_units_mmol", "", 1);
                    editor.putFloat("mmolToMgdl", (float) 18.0182);
                    editor.putFloat("mgdlToMmol", (float) 0.0555);
                }

                editor.apply();
            }
        });

        // Same rule as the weight block in updateUI, but chosen by list position. apply runs
        // before the factor is read, so the label is recomputed with the new factor: 70 kg shows
        // "70.0" at position 0 and "154.3" pounds otherwise.
        spWeightUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    editor.putString("weightUnit", getString(R.string.weight_unit_kg));
                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "weight_units_kg", "", 1);
                    editor.putFloat("kgToPound", 1);
                    editor.putFloat("poundToKg", 1);
                    editor.apply();
                    float convertedWeight = Float.parseFloat(mPreferences.getString("initial_weight", "0")) * mPreferences.getFloat("poundToKg", 1);
                    etWeight.setText(String.format("%.1f", convertedWeight) + " " + getResources().getString(R.string.weight_unit_kg));
                } else {
                    editor.putString("weightUnit", getString(R.string.weight_unit_pound));
                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "weight_units_lbs", "", 1);
                    editor.putFloat("kgToPound", (float) 2.2046);
                    editor.putFloat("poundToKg", (float) 0.453597);
                    editor.apply();
                    float convertedWeight = Float.parseFloat(mPreferences.getString("initial_weight", "0")) * mPreferences.getFloat("kgToPound", 1);
                    etWeight.setText(String.format("%.1f", convertedWeight) + " " + getResources().getString(R.string.weight_unit_pound));
                }

            }
        });

        // Position 0 stores "cm", the other stores "ft_inch", the only two values the display code
        // checks. The labels are recomputed from height_feet and height_inches with the same
        // truncation as in updateUI.
        spHeightUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    editor.putString("heightUnit", "cm");
                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "height_units_cms", "", 1);
                    Integer heightInCms = Double.valueOf(Utils.convertFeetAndInchesToCentimeters(mPreferences.getString("height_feet", ""),
                            mPreferences.getString("height_inches", ""))).intValue();
                    tvHeightFeet.setText(heightInCms.toString() + " cm");
                    tvHeightInches.setText(" ");
                } else {
                    editor.putString("heightUnit", "ft_inch");
                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "height_units_feet_inch", "", 1);
                    tvHeightFeet.setText((int) Double.parseDouble(mPreferences.getString("height_feet", "0")) + " ft");
                    tvHeightInches.setText((int) Double.parseDouble(mPreferences.getString("height_inches", "0")) + " inch");
                }

                editor.apply();
            }
        });

        // The glucose-unit section is shown only when updateUI gets past its account check.
        llGlucoseUnitsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The login/logout button is the only view registered here, and it opens the confirmation
     * dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbHabitsLogin:
                showUserLogoutConfirmationDialog();
            default:
        }
    }

    /**
     * Handles three request codes. Code 1 with RESULT_OK requests a sync and refreshes the screen.
     * Code 2 returns to MainActivity and finishes the host when no account is connected anymore.
     * Code 99 carries the upgrade screen's outcome in resultCode: 1 does nothing, 2 shows a
     * thank-you dialog for the purchased bundle, 3 shows a cancellation dialog.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Utils.requestSync(getCxt(), true);
                    updateUI();
                }
                break;
            case 2:
                if (Utils.getConnectedAccount(getCxt()) == null) {
                    Intent mainIntent = new Intent(mContext, MainActivity.class);
                    // The component comes from Utils.getComponentName, so the launch targets
                    // whichever main component Utils picks for this app.
                    mainIntent.setComponent(Utils.getComponentName(Habits.getAppContext()));
                    startActivity(mainIntent);
                    getActivity().finish();
                }
                break;
            case 99:
                switch (resultCode) {
                    case 1:

                        break;
                    case 2:
                        // The purchased bundle arrives as a JSON string in the "PURCHASED_BUNDLE"
                        // extra and is parsed with Gson into PurchaseBundle.
                        String purchasedBundleJSONString = data.getExtras().getString("PURCHASED_BUNDLE");
                        PurchaseBundle purchaseBundle = null;
                        if (data != null) {
                            purchaseBundle = Utils.gson.fromJson(purchasedBundleJSONString, PurchaseBundle.class);
                        }
                        // The dialog is built before the bundle id is known; each known id fills
                        // the title, image and description differently.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style
                                .DialogThemeBugFix);
                        final View view = getActivity().getLayoutInflater().inflate(R.layout.common_upgraded_dialog, null);
                        final FontableTextView title = (FontableTextView) view.findViewById(R.id.dialogTitle);
                        final ImageView dialogImageView = (ImageView) view.findViewById(R.id.dialogImageView);
                        final FontableTextView description = (FontableTextView) view.findViewById(R.id.dialogDescription);
                        final FontableButton dialogButton = (FontableButton) view.findViewById(R.id.okayButton);
                        dialogBuilder.setView(view);
                        final AlertDialog alertDialog = dialogBuilder.create();
                        String bundleId = null;
                        if (purchaseBundle != null) {
                            bundleId = purchaseBundle.getId();
                            // Three ids are recognised. An unknown id builds the dialog but never
                            // shows it, and a null bundle skips the switch entirely.
                            switch (bundleId) {
                                case "bundle1":
                                    title.setText(getResources().getString(R.string.thanks_for_coach_upgrade));
                                    dialogImageView.setImageDrawable(getResources().getDrawable(R.drawable.coach_upgrade_dialog_image));
                                    description.setText(getResources().getString(R.string.unlimited_questions));
                                    // Each branch wires the OK button to dismiss this same dialog,
                                    // then shows it.
                                    dialogButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                                case "bundle2":
                                    title.setText(getResources().getString(R.string.thanks_for_meal_plan_upgrade));
                                    dialogImageView.setImageDrawable(getResources().getDrawable(R.drawable.meal_plan_upgrade_image));
                                    description.setText(getResources().getString(R.string.meal_plan_text));
                                    dialogButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                                case "bundle3":
                                    title.setText(getResources().getString(R.string.thanks_for_care_package_upgrade));
                                    dialogImageView.setImageDrawable(getResources().getDrawable(R.drawable.ugrade_both_image));
                                    description.setText(getResources().getString(R.string.unlimited_questions_plus_meal_plan));
                                    dialogButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                                default:
                                    break;

                            }
                        }
                        break;
                    case 3:
                        // Cancellation dialog showing the stored email and phone, which are empty
                        // strings when missing.
                        AlertDialog.Builder cancelDialogBuilder = new AlertDialog.Builder(getActivity(), R.style
                                .DialogThemeBugFix);
                        final View cancelView = getActivity().getLayoutInflater().inflate(R.layout
                                .coach_upgrade_cancelled_dialog, null);
                        final FontableButton cancelDialogButton = (FontableButton) cancelView.findViewById(R.id.cancelOkayButton);
                        cancelDialogBuilder.setView(cancelView);
                        final AlertDialog cancelAlertDialog = cancelDialogBuilder.create();
                        final FontableTextView cancelUserEmail = (FontableTextView) cancelView.findViewById(R.id.userEmail);
                        final FontableTextView cancelUserPhone = (FontableTextView) cancelView.findViewById(R.id.userPhone);
                        cancelUserEmail.setText(mPreferences.getString("email", ""));
                        cancelUserPhone.setText(mPreferences.getString("phone", ""));
                        cancelDialogButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancelAlertDialog.dismiss();
                            }
                        });
                        cancelAlertDialog.show();
                        break;
                }
            default:
        }
    }

    /**
     * Shows a confirmation dialog. Free users see reset wording and others see logout wording, but
     * both confirm through the same handler. The analytics event is logged when the dialog opens,
     * not on confirmation.
     */
    private void showUserLogoutConfirmationDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.user_logout_confirmation_dialog, null);
        final Dialog dialog = new Dialog(mContext, R.style.InfoDialog);
        TextView tvLogoutHeader = (TextView) dialogView.findViewById(R.id.tvLogoutHeader);
        TextView tvLogoutBody = (TextView) dialogView.findViewById(R.id.tvLogoutBody);
        if (mPreferences.getBoolean("is_free_user", false)) {
            tvLogoutHeader.setText(getResources().getString(R.string.reset));
            tvLogoutBody.setText(getResources().getString(R.string.sure_reset));
        } else {
            tvLogoutHeader.setText(getResources().getString(R.string.setting_habits_logout));
            tvLogoutBody.setText(getString(R.string.sure_to_logout));
        }
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.show();
        Utils.trackGoogleAnalyticsEvent("settings_tracker", "clicked_logout", "", 1);
        dialogView.findViewById(R.id.btnLogoutYes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cookies and the OneSignal opened-handler and subscription are cleared before the
                // account check, so these steps happen with or without an account.
                dialog.dismiss();
                final ProgressDialog pd = new ProgressDialog(mContext);
                pd.setMessage("Please Wait...");
                pd.show();
                clearCookies(mContext);
                final AccountManager accountManager = AccountManager.get(mContext);
                final Account connectedAccount = Utils.getConnectedAccount(getCxt());
                OneSignal.removeNotificationOpenedHandler();
                OneSignal.setSubscription(false);
                // With no connected account, only the cookies and the push subscription are
                // cleared and the progress dialog is closed. No data is wiped and the app is not
                // restarted.
                if (connectedAccount != null) {
                    // Notifications and the daily morning alarms are unscheduled before the
                    // account is removed.
                    Habits.unScheduleNotifications();
                    Utils.unScheduleDailyMorningAlarms(50000, 110);
                    // Account removal is asynchronous. With a null handler, AccountManager runs
                    // the callback on the main thread, so it can touch the activity and dialogs.
                    accountManager.removeAccount(connectedAccount, new AccountManagerCallback<Boolean>() {
                        @Override
                        public void run(AccountManagerFuture<Boolean> accountManagerFuture) {
                            // The Boolean result is not read. Once the future is done, the wipe
                            // runs whatever the removal outcome.
                            if (accountManagerFuture.isDone()) {
                                Utils.stopWalkmeter(mContext);
                                // Local state is wiped in order: walkmeter stopped, preferences
                                // cleared, the DBHelper database, Realm user data and the content
                                // database deleted.
                                Utils.clearSharedPreferences(mContext);
                                DBHelper.deleteDatabase(mContext);
                                RealmRepository.deleteAllUserData();
                                ContentDBHelper.deleteDatabase(mContext);
                                // Re-enables the MainActivity component and disables the alternate
                                // one, with DONT_KILL_APP so the process survives until the steps
                                // below finish. A failure to disable the alternate component is
                                // ignored.
                                getActivity().getPackageManager().setComponentEnabledSetting(
                                        new ComponentName("com.alveren.habits", "com.alveren.habits.MainActivity"),
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);
                                try {
                                    getActivity().getPackageManager().setComponentEnabledSetting(
                                            new ComponentName("com.alveren.habits", "com.alveren.habits.MainActivityBiocon"),
                                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                            PackageManager.DONT_KILL_APP);
                                } catch (Exception e) {
                                }
                                // Drops the cached learning-content response from Volley's cache
                                // so the next session fetches it again.
                                Habits.getRequestQueue().getCache().remove("https://www.wellness.example/learning/content/");
                                Intent mainIntent = new Intent(mContext, MainActivity.class);
                                mainIntent.setComponent(Utils.getComponentName(Habits.getAppContext()));
                                // Relaunch: a one-shot PendingIntent for the main component is set
                                // on AlarmManager (RTC) to fire 2000 ms later. The host is
                                // finished and System.exit(2) ends the process; the alarm is held
                                // by the system, so the app starts again from a fresh process.
                                PendingIntent intent = PendingIntent.getActivity(mContext, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
                                AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, intent);
                                pd.dismiss();
                                getActivity().finish();
                                System.exit(2);
                            }
                        }
                    }, null);
                } else pd.dismiss();
            }
        });

        // Declining only closes the dialog; nothing is cleared.
        dialogView.findViewById(R.id.btnLogoutNo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Static, so it can be called without a fragment instance. On API 22 and up, removeAllCookies
     * runs asynchronously with no callback and flush persists the change. Older versions wrap the
     * removal in CookieSyncManager start, stop and sync calls.
     */
    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Shows the change-password dialog. On confirm the input is checked in order, empty fields,
     * then mismatch, then policy, and only the first failing rule's message is shown. A valid
     * password is sent to the server with the account's current credentials and saved to
     * AccountManager only after the server accepts it.
     */
    public void showChangePasswordDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.change_password_dialog, null);
        final Dialog dialog = new Dialog(mContext, R.style.InfoDialog);
        final TextView dialogError = (TextView) dialogView.findViewById(R.id.tvDialogErrorMessage);
        final EditText newPassword = (EditText) dialogView.findViewById(R.id.etNewPassword);
        final EditText confirmPassword = (EditText) dialogView.findViewById(R.id.etConfirmPassword);
        TextView confirm = (TextView) dialogView.findViewById(R.id.btnConfirm);
        TextView cancel = (TextView) dialogView.findViewById(R.id.btnCancel);

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.show();
        confirm.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Input is trimmed, so a field with only spaces counts as empty and surrounding
                // spaces are never sent.
                final String newPasswordValue = newPassword.getText().toString().trim();
                final String confirmPasswordValue = confirmPassword.getText().toString().trim();
                if (newPasswordValue == null || confirmPasswordValue == null || newPasswordValue.isEmpty() || confirmPasswordValue.isEmpty()) {
                    dialogError.setText(mContext.getResources().getString(R.string.newpassword_empty));
                    dialogError.setVisibility(View.VISIBLE);
                } else if (!newPasswordValue.equals(confirmPasswordValue)) {
                    dialogError.setText(mContext.getResources().getString(R.string.newpassword_do_no_match));
                    dialogError.setVisibility(View.VISIBLE);
                } else if (!Utils.isValidPassword(newPasswordValue) || !Utils.isValidPassword(confirmPasswordValue)) {
                    dialogError.setText(mContext.getResources().getString(R.string.text_password_policy));
                    dialogError.setVisibility(View.VISIBLE);
                } else {
                    dialogError.setText("");
                    dialogError.setVisibility(View.GONE);
//changing password and updating password to account manager 
                    mProgressDialog.setMessage(getResources().getString(R.string.changing_password));
                    mProgressDialog.show();
                    // The connected account supplies the email and the current password that
                    // authenticate this request.
                    final Account account = Utils.getConnectedAccount(mContext);
                    String email = account.name;
                    final AccountManager am = AccountManager.get(mContext);
                    final String existingPassword = am.getPassword(account);

                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("user_id", mPreferences.getString("user_server_identifier", null));
                        // The body holds the server-side user id and the new password; JSON errors
                        // abandon the change.
                        postData.put("new_password", newPasswordValue);
                    } catch (JSONException e) {
                        return;
                    }
                    SignUpFlowAuthJSONRequest changePasswordRequest = new SignUpFlowAuthJSONRequest(getContext(),
                            email, existingPassword, Request.Method.POST, "https://www.wellness.example/dmanager/change-password/", postData,
                            new Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The new password is stored in AccountManager only after the
                                    // server accepts it, so later authenticated requests use the
                                    // matching credentials. The progress dialog is dismissed on
                                    // the UI thread.
                                    am.setPassword(account, newPasswordValue);
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            mProgressDialog.dismiss();
                                        }
                                    });
                                    Log.d(TAG, "success " + response.toString());
                                    Utils.trackGoogleAnalyticsEvent("settings_tracker", "password_change", "", 1);
                                    dialog.dismiss();
                                }
                            }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            });
                            Log.d(TAG, "error " + error.toString());
                            dialogError.setVisibility(View.VISIBLE);
                            if (!Utils.isNetworkAvailable(mContext)) {
                                dialogError.setText(R.string.error_no_connection);
                            } else {

                                dialogError.setText(getResources().getString(R.string.some_error_occurred));
                            }
                        }
                    });
                    Habits.getRequestQueue().add(changePasswordRequest);
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the host to refresh its drawer list each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).refreshDrawerList(3);
    }

    /**
     * Hides the keyboard using the focused view's window token; with no focused view it does
     * nothing. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly in place.
     */
    private void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
