/*
 * Runs the sign-up screen: it picks a region id, validates email and password, can check an
 * activation code, posts the sign-up request and, on success, stores the returned user, profile,
 * cohort and educator data before handing off to onboarding. Region detection starts in onCreate
 * from the network country and falls back to one location fix, whose listener updates
 * selectedRegionID later. The activation dialog writes "activation_key" into the "Habits"
 * preferences, and createUserAccount reads it. The success listener calls finishSetup, which adds
 * the device account and starts OnBoardingFlowActivity with request code 1; onActivityResult
 * passes that result back to this activity's caller.
 */
package com.alveren.habits;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.github.browep.customfonts.view.FontableButton;
import com.alveren.habits.client.NetworkUser;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.client.SignUpFlowJSONRequest;
import com.alveren.habits.models.UserLocation;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.realm.RealmRepository;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {


    private static final String TAG = SignUpActivity.class.getSimpleName();
    /**
     * Set at the start of each sign-up response so the JSONException handler can still show the
     * server's status-specific text after a later parse step fails; stays null until the first
     * response arrives.
     */
    String serverResponseStatus = null;
    String serverResponseMessage = null;
    private EditText etEmail, mPasswordEdit, etMohansPatientId, etActivationCode;
    /**
     * Class-level, so the value outlives this instance; finishSetup uses it as the device account
     * name after the success listener fills it from the response.
     */
    private static String userName;
    /**
     * Holds the typed password until the sign-up response arrives, then the server's "key"
     * replaces it. That key is what finishSetup stores with the device account and what
     * fetchDoctorDetails receives.
     */
    private static String password;
    private SharedPreferences mPreferences;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private AccountManager mAccountManager;
    private TextView tvSignUpErrorMessage;
    private InputMethodManager imm;
    /**
     * Region id sent with the sign-up request; it can change after the screen is shown, because
     * the location listener rewrites it when a fix arrives.
     */
    private String selectedRegionID;
    private TextView tvActivationCode;
    private AppEventsLogger logger;
    private ImageView ivIntroLogo;
    /**
     * Tags the location permission request so onRequestPermissionsResult can tell its result apart
     * and rerun region detection.
     */
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 20;
    private TextView logoTitle;
    private String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.on_boarding_signup_layout);
        // Every preference key this screen reads or writes lives in this one private "Habits"
        // file, which also links the activation dialog, the sign-up request and finishSetup.
        mPreferences = getSharedPreferences("Habits", Context.MODE_PRIVATE);
        logger = AppEventsLogger.newLogger(this);
        mContext = SignUpActivity.this;
        // The activation dialog uses this first progress dialog. showSignUpProgressDialog later
        // swaps in a new instance, so any dismiss call affects whichever instance is current.
        mProgressDialog = new ProgressDialog(mContext);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Default region, used if detection never replaces it, for example while the location
        // permission is still pending.
        selectedRegionID = Region.INDIA_ENGLISH.getRegionId();
        // May finish at once, from the network country, or only start a location request whose
        // callback sets the region later.
        getRegionName();
        Log.d(TAG, "onCreate: selectRegionId = "+selectedRegionID);
        setUpViews();
        mAccountManager = AccountManager.get(mContext);

    }

    /**
     * Sets selectedRegionID in one of two ways. It maps the SIM network's country ISO code
     * directly when one is reported. Otherwise it asks for a single network-provider fix and
     * leaves the work to the listener. If the permission is missing on API 23+, it only requests
     * it, and onRequestPermissionsResult calls this method again after a grant.
     */
    private void getRegionName() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryRegisteredNetwork = telManager.getNetworkCountryIso();
        if (!countryRegisteredNetwork.isEmpty()) {
            // For example, a reported "in" becomes "IN" and maps to the INDIA_ENGLISH region id.
            selectedRegionID = getRegionIdFromCountryCode(countryRegisteredNetwork.toUpperCase());
        } else {
            // No network country available: derive the region from a single location fix instead
            LocationManager locationManager =  (LocationManager) getSystemService(LOCATION_SERVICE);
            LocationListener mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(android.location.Location location) {
                    // The coordinates are stored as decimal strings under "latitude" and
                    // "longitude", so readers must parse them back to doubles.
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("latitude", Double.toString(location.getLatitude()));
                    editor.putString("longitude", Double.toString(location.getLongitude()));
                    // Runs on the thread that receives the callback. An unknown country comes back
                    // as "", and the mapping turns that into the US region.
                    String countryCode = getCountryCode(mContext, location.getLatitude(), location.getLongitude());
                    selectedRegionID = getRegionIdFromCountryCode(countryCode);
                    editor.apply();
                    Log.d(TAG, location.toString());
                    // Each fix is also kept as a UserLocation with a random id and the current
                    // time.
                    UserLocation userLocation = new UserLocation(UUID.randomUUID(), location.getLatitude(), location.getLongitude(), new Date());
                    userLocation.save(getApplicationContext(), true);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };

            try {
                // Runtime permission checks only exist from API 23. Older versions grant at
                // install time and can request the update directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(PERMISSIONS_LOCATION[0]) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mLocationListener, null);
                    } else {
                        ActivityCompat.requestPermissions(SignUpActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
                    }
                } else {
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mLocationListener, null);
                }

            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_LOCATION_REQUEST_CODE) {
            // Only the first result is checked, which matches the fine-location permission this
            // class requests.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getRegionName();
                // Once permission is granted, a general location fetch starts as well as region
                // detection.
                UserLocation.fetchUserLocation();
            }
            else {
                Log.d(TAG, "onRequestPermissionsResult: Permission denied ");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A visible progress dialog is cancelled when the screen leaves the foreground.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Reverse-geocodes one point and asks for at most one address. It returns the first address's
     * country code, or "" when the lookup throws IOException or finds nothing.
     */
    private String getCountryCode(Context context, double latitude, double longitude) {
        String countryCode = "";
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude, longitude,  1);
            if (addresses != null && !addresses.isEmpty()) {
                countryCode = addresses.get(0).getCountryCode();
            }
        } catch ( IOException e ) {
            e.printStackTrace ();
        }

        return countryCode;
    }

    public void setUpViews() {
        etEmail = (EditText) findViewById(R.id.etEmail);
        mPasswordEdit = (EditText) findViewById(R.id.etPasswordEditSignup);
        etMohansPatientId = (EditText) findViewById(R.id.etMohansPatientId);
        tvActivationCode = (TextView) findViewById(R.id.tvActivationCode);
        tvSignUpErrorMessage = (TextView) findViewById(R.id.tvSignupMessage);
        logoTitle = (TextView) findViewById(R.id.logoTitle);
        ivIntroLogo = (ImageView) findViewById(R.id.ivIntroLogo);
        FontableButton btnTakeToLogin = (FontableButton) findViewById(R.id.btnTakeToLogin);
        btnTakeToLogin.setOnClickListener(this);
        FontableButton btnSignup = (FontableButton) findViewById(R.id.btnSignup);
        // Both checks run before any branching, so both results are known. The email error takes
        // priority when both fail. If both pass but the region id is "", no branch runs and no
        // message is shown.
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checkEmail = validateEmail();
                boolean checkPassword = validatePassword(mPasswordEdit.getText().toString().trim());
                if (checkPassword && checkEmail && !selectedRegionID.equals("")) {

                    SharedPreferences.Editor editor = mPreferences.edit();
                    // createUserAccount reads the email back from preferences, not from the field,
                    // so it must be saved here before that call.
                    editor.putString("current_user_email",etEmail.getText().toString().trim());
                    editor.apply();
                    // Keeps the trimmed password in the class-level field that the request body
                    // reads.
                    password = mPasswordEdit.getText().toString().trim();
                    Utils.trackGoogleAnalyticsEvent("sign_up", "account_creation_started", "",1);
                    hideSoftKeyboard();
                    showSignUpProgressDialog();
                    createUserAccount();
                }
                else if (!checkEmail ) {
                    tvSignUpErrorMessage.setVisibility(View.VISIBLE);
                    tvSignUpErrorMessage.setTextColor(getResources().getColor(R.color.error_text_color));
                    tvSignUpErrorMessage.setText(getResources().getString(R.string.enter_valid_email));
                } else if (!checkPassword) {
                    tvSignUpErrorMessage.setVisibility(View.VISIBLE);
                    tvSignUpErrorMessage.setTextColor(getResources().getColor(R.color.error_text_color));
                    tvSignUpErrorMessage.setText(getResources().getString(R.string.text_password_policy));
                }
            }
        });
        tvActivationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivationCodeDialog();
            }
        });
    }

    /**
     * Sends the sign-up POST, whose body holds email, region, password and an optional activation
     * key, through the app's shared Volley queue. The listeners then either save the account data
     * and call finishSetup, or show an error under the form. When no network is detected, nothing
     * is sent and the progress dialog is closed at once.
     */
    private void createUserAccount() {
        // Start time for the "timing: createAccount" log entry written on success.
        final long createAccount = new Date().getTime();
        tvSignUpErrorMessage.setVisibility(View.GONE);
        tvSignUpErrorMessage.setTextColor(getResources().getColor(R.color.error_text_color));

        if (Utils.isNetworkAvailable(mContext)) {
            String email = mPreferences.getString("current_user_email", "");
            String strActivationKey = mPreferences.getString("activation_key", "");
            String region = selectedRegionID;
            etMohansPatientId.getText().toString();

            Log.d(TAG, "createUserAccount: region "+region);
            try {

                JSONObject params = new JSONObject();
                params.put("email", email);
                params.put("region", region);
                params.put("password",password);
                // The key is included only when the activation dialog saved a validated code. An
                // empty string means no code was given.
                if (!strActivationKey.equals("")){
                    params.put("activation_key", strActivationKey);
                }

                SignUpFlowJSONRequest finalRequest = new SignUpFlowJSONRequest(Request.Method.POST, "https://signup-service.example/dmanager/v5/signup/",params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i(TAG, "response status " + response.optString("status"));
                                try {
                                    // Both status and message are captured before anything else is
                                    // parsed, so the catch block below can pick its message from
                                    // them.
                                    serverResponseStatus = response.get("status").toString();
                                    if (response.has("message")){
                                    serverResponseMessage = response.get("message").toString();}
                                    // Success path: every nested object and field read here is
                                    // required, and a missing one throws JSONException into the
                                    // catch block below. None of the values are saved in that
                                    // case, because apply comes later.
                                    if(response.get("status").equals("success"))
                                    {
                                        JSONObject data = response.getJSONObject("data");
                                        JSONObject userJson = data.getJSONObject("user");
                                        JSONObject profileJson = data.getJSONObject("profile");
                                        JSONObject cohortJson = data.getJSONObject("cohort");
                                        JSONObject educatorJson = data.getJSONObject("educator");
                                        // From here on the server-issued key replaces the typed
                                        // password in the shared field.
                                        password = data.getString("key");
                                        String userIdFromServer = userJson.getString("id");
                                        userName = userJson.getString("username");
                                        String profileId = profileJson.getString("id");
                                        String educatorId = educatorJson.getString("id");
                                        String educatorUsername = educatorJson.getString("username");
                                        String educatorName = educatorJson.getString("first_name")+" "+educatorJson.getString("last_name");
                                        // Builds a resource path from the id, for example user id
                                        // "42" gives "/api/v1/user/42/"; the educator path is
                                        // built the same way.
                                        String userResourceUri = String.format("/api/v1/user/%s/",userIdFromServer);
                                        String educatorResourceUri = String.format("/api/v1/user/%s/",educatorId);
                                        String cohortName = cohortJson.getString("name");
                                        SharedPreferences.Editor editor = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE).edit();
                                        editor.putString("user_server_identifier", userIdFromServer);
                                        editor.putString("user_profile_id", profileId);
                                        editor.putString("user_name",userName);
                                        editor.putString("user_resource_uri",userResourceUri);
                                        editor.putString("educator_resource_uri",educatorResourceUri);
                                        editor.putString("educator_id",educatorId);
                                        editor.putString("educator_username",educatorUsername);
                                        editor.putString("educator_name",educatorName);
                                        editor.putString("cohort_name",cohortName);
                                        Log.d(TAG, "onResponse: data received");
                                        editor.putString(SharedPrefKeyConstants.KEY_API_KEY,data.getString("api_key"));
                                        // Cohort flags are only ever set to true here, never
                                        // cleared. The first and third need an exact name match,
                                        // while "BDC" and "MEDTRONIC" only need to appear
                                        // somewhere in the cohort name.
                                        if (cohortName.equals("CDECHABITS2")) {
                                            editor.putBoolean("is_doctor_a",true);
                                        }
                                        if (cohortName.contains("BDC")){
                                            editor.putBoolean("is_doctor_b", true);
                                        }
                                        if (cohortName.equals("ENDOLIFEDEMO01")) {
                                            editor.putBoolean("is_endolife", true);
                                        }
                                        // The activation code is single-use from the client's side
                                        // and is dropped once the account exists.
                                        editor.remove("activation_key");

                                        editor.putBoolean("is_free_user", false);
                                        // Applied before finishSetup, which relies on these
                                        // preferences being already written.
                                        editor.apply();
                                        if(!cohortName.isEmpty() && cohortName.contains("MEDTRONIC")){
                                            NetworkUtilities.fetchDoctorDetails(mContext,userName,password);
                                        }
                                        Utils.trackGoogleAnalyticsEvent("sign_up", "account_created", "",1);
                                        // The progress dialog stays up on success; finishSetup
                                        // dismisses it after starting onboarding.
                                        finishSetup(userJson, profileJson, cohortJson, educatorJson);
                                        final long endTime = new Date().getTime();
                                        Log.i(TAG, "timing: createAccount"+(endTime - createAccount));
                                    } else {
                                        // "failure" shows the server's own message text. Any other
                                        // non-success status shows a generic retry message and
                                        // sends the optional "reason" to analytics.
                                        if (response.get("status").equals("failure")){
                                            tvSignUpErrorMessage.setVisibility(View.VISIBLE);
                                            tvSignUpErrorMessage.setText(response.get("message").toString());
                                        } else {
                                            String reason = "Request failed";
                                            if (response.has("reason")) {
                                                reason = response.getString("reason");
                                            }
                                            Utils.trackGoogleAnalyticsEvent("sign_up", "failed", reason,1);
                                            tvSignUpErrorMessage.setVisibility(View.VISIBLE);
                                            tvSignUpErrorMessage.setText(getResources().getString(R.string.network_try_again));
                                        }
                                        if (mProgressDialog != null) {
                                            mProgressDialog.dismiss();
                                        }
                                    }
                                }
                                catch (JSONException e) {
                                    // Gets here when parsing fails part-way. If the status was
                                    // "failure", it shows whatever message was captured earlier,
                                    // which may still be null.
                                    if("failure".equals(serverResponseStatus)) {
                                        tvSignUpErrorMessage.setVisibility(View.VISIBLE);
                                        tvSignUpErrorMessage.setText(serverResponseMessage);
                                    }
                                    else{
                                        tvSignUpErrorMessage.setVisibility(View.VISIBLE);
                                        tvSignUpErrorMessage.setText(getResources().getString(R.string.network_try_again));
                                    }
                                    e.printStackTrace();
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                }

                            }
                        }

                        , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("onErrorResponse: ",error.toString());
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // An HTTP 400 reply is always shown as "email already exists". Any other
                        // error, or no response at all, gets the generic retry text.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                            tvSignUpErrorMessage.setVisibility(View.VISIBLE);
                            tvSignUpErrorMessage.setText(R.string.error_email_exists);
                            Utils.trackGoogleAnalyticsEvent("sign_up", "sign_up_failed", getResources().getString(R.string.error_email_exists),1);
                        } else {
                            tvSignUpErrorMessage.setVisibility(View.VISIBLE);
                            tvSignUpErrorMessage.setText(getResources().getString(R.string.network_try_again));
                            Utils.trackGoogleAnalyticsEvent("sign_up", "sign_up_failed",error.getStackTrace().toString(),1);
                        }

                    }
                });
                Habits.getRequestQueue().add(finalRequest);
            } catch (JSONException je) {

            }
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            tvSignUpErrorMessage.setVisibility(View.VISIBLE);
            tvSignUpErrorMessage.setText(getResources().getString(R.string.error_no_connection));
            Utils.trackGoogleAnalyticsEvent("sign_up", "failed", tvSignUpErrorMessage.getText().toString(),1);
        }
    }

    /**
     * Turns the four JSON sections into a NetworkUser and saves it, then applies the region's
     * default settings and starts location tracking or asks for permission. It adds the device
     * account, marks the user as signed up, starts background sync and registration, and opens
     * onboarding with request code 1.
     */
    public void finishSetup(final JSONObject userJson, final JSONObject profileJson, final JSONObject cohortJson, final JSONObject educatorDataJson) {
        final long currentTime = new Date().getTime();
        try {
            // Throws JSONException when a field the parser expects is missing. The catch block
            // then only clears the activation key, and neither the account nor onboarding is set
            // up.
            NetworkUser networkUser = NetworkUtilities.parseUserJSON(userJson, profileJson, cohortJson, educatorDataJson, mContext);
            networkUser.save(mContext);
            Log.d(TAG, "finishSetup: "+networkUser.getRegionId());
            Utils.saveUserDefaultsByRegion(mContext, networkUser.getRegionId());
            if (Build.VERSION.SDK_INT >= 23){
                if (checkSelfPermission(PERMISSIONS_LOCATION[0]) == PackageManager.PERMISSION_GRANTED) {
                    UserLocation.fetchUserLocation();
                } else {
                    ActivityCompat.requestPermissions(SignUpActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
                }
            } else {
                UserLocation.fetchUserLocation();
            }
            // The account is named by the server-issued username, under this app's account type
            // string resource.
            final Account account = new Account(userName, getResources().getString(R.string.account_type));
            mAccountManager.setPassword(account, password);
            mAccountManager.addAccountExplicitly(account, password, null);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove("activation_key");
            editor.putBoolean("is_free_user", false);
            // Marks sign-up as complete in the shared preferences.
            editor.putBoolean("flag_signed_up", true);
            editor.apply();
            final Activity activity = SignUpActivity.this;

            // Runs these calls off the main thread: automatic sync for the account and authority,
            // push registration, and lesson fetching. None of them block the switch to onboarding.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    ContentResolver.setSyncAutomatically(account, "com.alveren.habits", true);
                    Utils.registerOnesignalUser(mContext, activity);
                    Utils.fetchLessons(mContext);
                }
            });
            final long timeOfExecution = new Date().getTime();
            Log.i(TAG, "timing: finishSetup"+(timeOfExecution - currentTime));


            Intent intent = new Intent(mContext,OnBoardingFlowActivity.class);
            // Request code 1 is the one onActivityResult checks before passing the outcome back to
            // this activity's caller.
            startActivityForResult(intent, 1);
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

        } catch (JSONException e) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove("activation_key");
            editor.apply();

        }
    }

    /**
     * Shows a dialog where the user enters an activation code, which is then checked with a GET
     * request. A valid code is saved as "activation_key" for the later sign-up request, and the
     * screen's code label turns green. An invalid code keeps the dialog open and shows the
     * server's "reason". An empty entry only shows a toast and sends nothing.
     */
    private void showActivationCodeDialog() {
        Utils.trackGoogleAnalyticsEvent("activation_code", "click_activation_code", "",1);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.activation_code_dialog, null);
        final Dialog alertDialog = new Dialog(mContext, R.style.InfoDialog);
        final TextView dialogError = (TextView) dialogView.findViewById(R.id.tvDialogErrorMessage);
        etActivationCode = (EditText) dialogView.findViewById(R.id.etActivationCode);
        FontableButton btnValidate = (FontableButton) dialogView.findViewById(R.id.btnValidate);
        FontableButton btnCancel = (FontableButton) dialogView.findViewById(R.id.btnCancel);
        alertDialog.setContentView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.show();

        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                if (!TextUtils.isEmpty(etActivationCode.getText().toString())) {
                    mProgressDialog.setMessage(getResources().getString(R.string.verifying_activation_code));
                    mProgressDialog.show();

                    final String strActivationCode = etActivationCode.getText().toString().trim();
                    // The code is URL-encoded as one path segment, so characters such as "/" or
                    // spaces cannot change the path.
                    String activationUrl = "https://signup-service.example/activation/validate/"+Uri.encode(strActivationCode)+"/";
                    SignUpFlowJSONRequest activationCodeRequest = new SignUpFlowJSONRequest(Request.Method.GET, activationUrl,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressDialog.dismiss();
                                        }
                                    });
                                    try {
                                        // Validity is read from the "status" field compared as the
                                        // string "true". A missing "status" field ends in the
                                        // catch block and a generic error.
                                        if (response.getString("status").equals("true")) {
                                            dialogError.setVisibility(View.GONE);
                                            SharedPreferences.Editor editor = mPreferences.edit();
                                            // Saved untrimmed-free (trimmed) so createUserAccount
                                            // sends exactly the validated value.
                                            editor.putString("activation_key", strActivationCode);
                                            editor.apply();
                                            tvActivationCode.setTextColor(getResources().getColor(R.color.cal_dark_green));
                                            tvActivationCode.setText(getResources().getString(R.string.referal_key_added));
                                            Utils.trackGoogleAnalyticsEvent("activation_code", "validate_activation_code_success", strActivationCode,1);
                                            logger.logEvent("sign_up onClickValidate successactivation_code_screen");
                                            alertDialog.dismiss();
                                        } else {
                                            dialogError.setVisibility(View.VISIBLE);
                                            dialogError.setText(response.getString("reason"));
                                            Utils.trackGoogleAnalyticsEvent("activation_code", "validate_activation_code_failed", strActivationCode,1);
                                            logger.logEvent("sign_up onClickValidate failactivation_code_screen");
                                        }
                                    } catch (JSONException e) {
                                        dialogError.setVisibility(View.VISIBLE);
                                        dialogError.setText(getResources().getString(R.string.some_error_occurred));
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            });
                            dialogError.setVisibility(View.VISIBLE);
                            // The two texts let the user tell a missing connection apart from a
                            // server or parse failure.
                            if (!Utils.isNetworkAvailable(mContext)) {
                                dialogError.setText(R.string.error_no_connection);
                            } else {
                                dialogError.setText(getResources().getString(R.string.some_error_occurred));
                            }
                        }
                    });
                    Habits.getRequestQueue().add(activationCodeRequest);

                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.activation_code_empty), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("sign_up onClickCancel activation_code_screen");
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("signup_screen");
    }

    /**
     * Handles only request code 1, from onboarding. RESULT_OK clears stored chat messages and
     * passes the returned data on, result 10 is passed on as is, and any other result finishes
     * without setting one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if(resultCode == RESULT_OK) {
                RealmRepository.deleteAllChatMessages();
                setResult(RESULT_OK, data);
            } else if (resultCode == 10){
                setResult(10);
            }
            // This screen always closes after onboarding returns, whatever the result.
            finish();
        }
    }

    /**
     * Checks the trimmed email field text.
     */
    public boolean validateEmail() {

        return Utils.isValidEmail(etEmail.getText().toString().trim());
    }

    public boolean validatePassword(String password) {

        return Utils.isValidPassword(password);
    }

    /**
     * Only the login button uses this listener. It finishes with RESULT_OK and the extra
     * "goto"="login", so the caller can open the login screen.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnTakeToLogin) {
            hideSoftKeyboard();
            Utils.trackGoogleAnalyticsEvent("sign_up", "click_login", "", 1);
            Intent intent = new Intent();
            intent.putExtra("goto", "login");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Needs a focused view for its window token. When nothing has focus the keyboard is left as it
     * is.
     */
    private void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Replaces the shared progress dialog with a new indeterminate one that a tap outside cannot
     * dismiss. The sign-up listeners, finishSetup and onPause close it.
     */
    private void showSignUpProgressDialog()
    {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getResources().getString(R.string.connect_to_coach));
        mProgressDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.trackGoogleAnalyticsEvent("sign_up", "back_to_intro_screen","", 1);
    }

    /**
     * Maps a two-letter country code, in any case, to a region id. IN, LK, NP, PK and BD give
     * INDIA_ENGLISH, US gives US and SG gives SINGAPORE. Every other value, including "", falls
     * through to the US region. The argument must not be null, because toUpperCase is called on
     * it.
     */
    private String getRegionIdFromCountryCode(String countryCode) {
        switch (countryCode.toUpperCase()){
            case "IN" :
            case "LK":
            case "NP" :
            case "PK":
            case "BD":
                return Region.INDIA_ENGLISH.getRegionId();
            case "US":
                return Region.US.getRegionId();
            case "SG":
                return Region.SINGAPORE.getRegionId();

        }
        return Region.US.getRegionId();
    }
}
