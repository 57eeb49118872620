/*
 * Signs a user in with an email address or a username and reports the outcome to the launching
 * activity through setResult. A button tap runs startLoginProcess, which checks the fields and the
 * network. An email goes straight to loginWithEmail, while a username first goes through
 * finishLogin to fetch the profile and learn the email. finishLogin parses the profile off the
 * main thread, then either registers the device account and starts background downloads, or passes
 * an incomplete profile to completeProfile, which stores server identifiers and opens onboarding.
 * The "Habits" preferences and the static password connect these steps.
 */
package com.alveren.habits;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.github.browep.customfonts.view.FontableButton;
import com.github.browep.customfonts.view.FontableTextView;
import com.alveren.habits.client.NetworkUser;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.models.VirtualCoachProgress;
import com.alveren.habits.realm.RealmRepository;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own views; onClick dispatches on the clicked view's id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Static, so it holds the last password passed to finishLogin for every instance;
     * completeProfile and the background target fetch read it instead of taking it as a parameter.
     */
    private static String password;
    private Context mContext;
    private SharedPreferences mPreferences;
    private ProgressDialog mProgressDialog;
    private ProgressDialog myPd_bar;
    private FontableButton btnLogin;
    private FontableButton btntakeToSignup;
    private TextView tvForgotPassword;
    private EditText etEmail;
    private EditText etPasswordEdit;
    private TextView tvErrorMessage;

    private TextView tvLogin;
    private TextView logoTitle;
    private FontableTextView tvRegister;
    private ImageView ivIntroLogo;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // MainActivity opens the same "Habits" file; here it holds the saved username and the
        // signup and profile keys written below.
        mPreferences = getSharedPreferences("Habits", MODE_PRIVATE);
        mContext = this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Created once and reused by showProgressDialog and hideProgressDialog; onPause cancels it
        // if it is still showing.
        mProgressDialog = new ProgressDialog(mContext);
        setUpViews();
        tvForgotPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btntakeToSignup.setOnClickListener(this);
    }

    /**
     * Binds the views from activity_login; it has to run before onCreate attaches listeners,
     * because these fields stay null until then.
     */
    private void setUpViews() {
        tvErrorMessage = (TextView) findViewById(R.id.login_message);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPasswordEdit = (EditText) findViewById(R.id.etPasswordEdit);
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        btnLogin = (FontableButton) findViewById(R.id.btnLogin);
        btntakeToSignup = (FontableButton) findViewById(R.id.btntakeToSignUp);
        logoTitle = (TextView) findViewById(R.id.logoTitle);
        ivIntroLogo = (ImageView) findViewById(R.id.ivIntroLogo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("login_screen");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvForgotPassword:
                startForgotPassword();
                break;
            case R.id.btnLogin:
                hideSoftKeyboard();
                startLoginProcess();
                break;
            case R.id.btntakeToSignUp:
                // Signup is not started here; the activity returns RESULT_OK with goto=sign_up and
                // closes, leaving the caller to open the signup screen.
                Utils.trackGoogleAnalyticsEvent("login", "click_signup", "", 1);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("goto", "sign_up");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;

        }
    }

    // --------------- Working with Email Login -------------------------------

    private void loginWithEmail(String email, final String password) {

        // Posts the credentials through NetworkUtilities.loginUserWithEmail; on success the
        // returned api_key is stored and the activity finishes with a login result, after
        // finishLogin has run if no username is saved yet.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("identifier", email);
            jsonObject.put("password", password);

            NetworkUtilities.loginUserWithEmail(email, password, new NetworkUtilities.IJSONCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.d(TAG, "onResponse: received");
                    try {
                        Utils.updateUserAPIKey(mContext, response.getString("api_key"));
                        final String username = response.getString("username");

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("typeOfAuth", "login");
                        // Set before any profile fetch, so this is the result delivered unless
                        // onActivityResult replaces it.
                        setResult(Activity.RESULT_OK, returnIntent);
                        // Decides whether the profile still has to be fetched. On the email path
                        // startLoginProcess has cleared "username", so finishLogin runs and the
                        // activity closes only when its callback fires. On the username path
                        // finishLogin saved "username" before calling back here, so this branch
                        // finishes at once.
                        if (mPreferences.getString("username", null) == null) {
                            finishLogin(username, password, "login", new LoginCallback() {
                                @Override
                                public void loginSuccessful(NetworkUser networkUser) {
                                    clearSavedSignupData();
                                    finish();
                                }

                                @Override
                                public void loginFailed(Exception e) {

                                }
                            });
                        } else {
                            finish();
                        }

                    } catch (JSONException e) {
                        // A missing api_key or username lands here; only the dialog is dismissed,
                        // and the activity stays open with no message.
                        Log.d(TAG, "onResponse: here1");
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                    Log.d(TAG, "onResponse: here2");
                }

                @Override
                public void onError(VolleyError error) {
                    // The message is set only when the server sent a body: 400, 401 and 403 all
                    // map to the invalid-credentials text, and any other status shows Volley's
                    // message. A response without data leaves the previous text in place.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        int statusCode = error.networkResponse.statusCode;
                        if (statusCode == 400 || statusCode == 401 || statusCode == 403) {
                            tvErrorMessage.setText(getResources().getString(R.string.invalid_username_password));
                        } else {
                            tvErrorMessage.setText(error.getMessage());
                        }
                    }
                    hideProgressDialog();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startLoginProcess() {

        // Clearing the saved signup keys also removes "username", which makes loginWithEmail call
        // finishLogin on the email path.
        clearSavedSignupData();
        Utils.trackGoogleAnalyticsEvent("login", "click_login",
                "user_login", 1);
        final String email = etEmail.getText().toString().trim();
        // The password is trimmed as well, so leading or trailing spaces are never sent.
        final String pwd = etPasswordEdit.getText().toString().trim();

        // Empty input stops here with no network call; getMessage chooses which field to report.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd))  {
            tvErrorMessage.setTextColor(getResources().getColor(R.color.error_text_color));
            tvErrorMessage.setText(getMessage(email, pwd));
            return;
        }

        hideSoftKeyboard();
        if (!Utils.isNetworkAvailable(mContext)) {
            tvErrorMessage.setTextColor(getResources().getColor(R.color.error_text_color));
            tvErrorMessage.setText(R.string.error_no_connection);
        } else {
            showProgressDialog();
            if (Utils.isValidEmail(email))
                loginWithEmail(email, pwd);
            else {
                // A username was entered: fetch the profile first to learn the e-mail address
                finishLogin(email, pwd, "login", new LoginCallback() {
                    @Override
                    public void loginSuccessful(NetworkUser networkUser) {
                        // Runs on finishLogin's background thread and signs in again with the
                        // profile's email and the same password.
                        loginWithEmail(networkUser.getEmail(), pwd);
                    }

                    @Override
                    public void loginFailed(Exception e) {

                    }
                });
            }
        }
    }

    /**
     * Saves uName as "username" before the request, so the key is present whatever the outcome,
     * then fetches the profile with uName and the password. On success the JSON is parsed on a
     * background thread. A zero age, weight or height counts as an incomplete profile and goes to
     * completeProfile, as does a parse error. Otherwise the account is registered, downloads start
     * in another background task, and loginCallback receives the parsed user. On error a message
     * is shown and the failure is tracked.
     */
    public void finishLogin(final String uName, final String pwd, final String type, final LoginCallback loginCallback) {
        final Activity activity = this;
        this.password = pwd;

        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("username", uName);
            editor.apply();
        }

        NetworkUtilities.fetchUserProfile(mContext, uName, password, new NetworkUtilities.IJSONCallback() {

            @Override
            public void onSuccess(final JSONObject response) {
                // Parsing and account work run off the main thread through AsyncTask.execute, so
                // everything below, including loginCallback and completeProfile, runs there too.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final NetworkUser finalUser = NetworkUtilities.parseUserJSON(mContext, response.toString());

                            // For example, a profile with age 34, weight 70 and height 0 ft is
                            // treated as incomplete and goes to onboarding instead of the normal
                            // login.
                            if (finalUser.getAge() == 0 || finalUser.getWeight() == 0 || finalUser.getHeightFt() == 0) {
                                completeProfile(uName, activity, response);
                            } else {
                                Utils.saveUserDefaultsByRegion(mContext, finalUser.getRegionId());
                                // The account type comes from a string resource; the password is
                                // given both to setPassword and to addAccountExplicitly.
                                final Account account = new Account(uName, getResources().getString(R.string.account_type));
                                AccountManager accountManager = AccountManager.get(mContext);
                                accountManager.setPassword(account, pwd);
                                accountManager.addAccountExplicitly(account, pwd, null);
                                Utils.updateUserProfile(mContext, finalUser);
                                // Sync, notification scheduling, push registration and the target,
                                // lesson and coach-progress downloads run as a separate task, so
                                // loginCallback below does not wait for them.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ContentResolver.setSyncAutomatically(account, "com.alveren.habits", true);
                                        Habits.scheduleFoodNotTrackedNotification();
                                        Utils.trackGoogleAnalyticsEvent(type, type + "_success", "user_login_success", 1);
                                        Utils.registerOnesignalUser(mContext, LoginActivity.this);
                                        Utils.fetchTargetsAndInsulinType(mContext, finalUser, password);
                                        Utils.fetchLessons(mContext);
                                        VirtualCoachProgress.virtualCoachProgressDownload(mContext);
                                    }
                                });

                                if (loginCallback != null) loginCallback.loginSuccessful(finalUser);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                            // A profile that cannot be parsed still goes to completeProfile, which
                            // reads its own fields and shows a generic error if they are absent.
                            completeProfile(uName, activity, response);
                        }
                    }
                });
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Unlike the email path's handler, this one also sets the error colour and shows a
                // connection error when there is no response body.
                tvErrorMessage.setTextColor(getResources().getColor(R.color.error_text_color));
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    if (statusCode == 400 || statusCode == 401 || statusCode == 403) {
                        tvErrorMessage.setText(getResources().getString(R.string.invalid_username_password));
                    } else {
                        tvErrorMessage.setText(volleyError.getMessage());
                    }
                } else {
                    tvErrorMessage.setText(getResources().getString(R.string.network_connection_error));
                }
                // The tracked label is whatever message ended up on screen.
                Utils.trackGoogleAnalyticsEvent(type, type + "_failed", tvErrorMessage.getText().toString(), 1);
                hideProgressDialog();
            }
        });
    }


    /**
     * Opens the password reset page.
     * <p/>
     * Without a network connection only a toast is shown.
     */
    private void startForgotPassword() {
        // Without a connection only a toast is shown and no page is opened.
        if (Utils.isNetworkAvailable(mContext)) {
            Utils.trackGoogleAnalyticsEvent("login", "forgot_password_clicked", "", 1);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://www.wellness-app.example/dmanager/password-reset/");
            startActivity(intent);
        } else
            Toast.makeText(mContext, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
    }

    private void hideSoftKeyboard() {
        // getCurrentFocus can be null when no view has focus, and in that case nothing is hidden.
        View focusedView = this.getCurrentFocus();
        if (focusedView != null)
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private CharSequence getMessage(String email, String pwd) {

        // The email is checked first, so when both fields are empty the username-and-password
        // prompt is returned rather than the missing-password text.
        if (TextUtils.isEmpty(email)) {
            return getResources().getString(R.string.have_username_password);
        }

        if (TextUtils.isEmpty(pwd)) {
            return getText(R.string.login_activity_loginfail_text_pwmissing);
        }

        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
            return getText(R.string.login_activity_editaccount_text);
        }
        return null;
    }

    private void showProgressDialog() {
        // Reconfigured on every call and not dismissable by touches outside it, so it stays up
        // until hideProgressDialog or onPause removes it.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getResources().getString(R.string.authenticating));
        if (mProgressDialog != null)
            mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Completion hook for finishLogin; loginSuccessful is invoked from the background task, not
     * the main thread.
     */
    private interface LoginCallback {
        void loginSuccessful(NetworkUser networkUser);

        void loginFailed(Exception e);
    }

    /**
     * Removes the keys of an unfinished signup, including "username" and "password", so a new
     * login starts without them.
     */
    private void clearSavedSignupData() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove("incomplete_sign_up_process");
        editor.remove("username");
        editor.remove("password");
        editor.remove("activation_key");
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed: ");
        // After super closes the activity, the analytics event is sent and all user data held
        // through RealmRepository is deleted.
        Utils.trackGoogleAnalyticsEvent("login", "back_to_intro_screen", "", 1);
        RealmRepository.deleteAllUserData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the onboarding screen started by completeProfile. RESULT_OK clears
        // stored chat messages and passes the onboarding intent on, and code 10 is passed on
        // without data. Any other code finishes without a new result, so an earlier setResult call
        // stays in effect.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                RealmRepository.deleteAllChatMessages();
                setResult(Activity.RESULT_OK, data);
            } else if (resultCode == 10) {
                setResult(10);
            }
            finish();
        }
    }

    /**
     * Handles a profile with missing data by registering the device account and copying
     * identifiers from the first entry of the response's "objects" array into the preferences. It
     * then starts background sync and the lesson fetch and opens onboarding with request code 1.
     * It runs on finishLogin's background thread.
     */
    private void completeProfile(final String uName, final Activity activity, JSONObject response) {
        final Account account = new Account(uName, getResources().getString(R.string.account_type));
        AccountManager accountManager = AccountManager.get(mContext);
        accountManager.setPassword(account, password);
        accountManager.addAccountExplicitly(account, password, null);

        try {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("flag_signed_up", true);
            editor.putString("user_name", uName);

            // Expects objects[0] to hold a user object, a non-empty cohort array and an educator
            // object; any missing key throws JSONException and goes to the catch.
            JSONObject patientProfile = (JSONObject) response.getJSONArray("objects").get(0);
            JSONObject patientUser = patientProfile.getJSONObject("user");
            JSONObject patientCohort = (JSONObject) patientProfile.getJSONArray("cohort").get(0);
            JSONObject educator = patientProfile.getJSONObject("educator");

            String serverUserId = patientUser.getString("id");
            String serverUsername = patientUser.getString("username");
            String serverPatientId = patientProfile.getString("id");
            String educatorId = educator.getString("id");
            String educatorDisplayName = educator.getString("first_name") + " " + educator.getString("last_name");
            String educatorUsername = educator.getString("username");
            // For user id 42 the resource URI becomes /api/v1/user/42/; the educator URI follows
            // the same pattern with educatorId.
            String resourceUri = String.format("/api/v1/user/%s/", serverUserId);
            String educatorResourceUri = String.format("/api/v1/user/%s/", educatorId);
            String cohortName = patientCohort.getString("name");

            NetworkUser user = new NetworkUser(serverUserId, resourceUri, serverUsername);
            String metadata = user.getFetchMetadata();

            editor.putString("user_server_identifier", serverUserId);
            editor.putString("user_profile_id", serverPatientId);
            // Overwrites the "user_name" written above with the server's username; only the last
            // put before apply is saved.
            editor.putString("user_name", serverUsername);
            editor.putString("user_resource_uri", resourceUri);
            editor.putString("educator_resource_uri", educatorResourceUri);
            editor.putString("educator_id", educatorId);
            editor.putString("educator_username", educatorUsername);
            editor.putString("educator_name", educatorDisplayName);
            editor.putString("features_metadata", metadata);
            editor.putString("cohort_name", cohortName);
            editor.putInt("ask_question_count", 1);
            // Exact matches for two cohort names and a substring match for "BDC" set flags; they
            // are only ever set to true here, never cleared.
            if (cohortName.equals("CDECHABITS2")) {
                editor.putBoolean("is_doctor_a", true);
            }
            if (cohortName.contains("BDC")) {
                editor.putBoolean("is_doctor_b", true);
            }
            if (cohortName.equals("ENDOLIFEDEMO01")) {
                editor.putBoolean("is_endolife", true);
            }
            editor.remove("activation_key");
            editor.putBoolean("is_free_user", false);
            editor.apply();
            // Cohorts whose name contains this marker also trigger a doctor-details fetch that
            // uses the stored password.
            if (!cohortName.isEmpty() && cohortName.contains("MEDTRONIC"))
                NetworkUtilities.fetchDoctorDetails(mContext, serverUsername, password);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    ContentResolver.setSyncAutomatically(account, "com.alveren.habits", true);
                    Utils.registerOnesignalUser(mContext, activity);
                    Utils.fetchLessons(mContext);
                }
            });
            // Onboarding's result comes back through onActivityResult with request code 1, which
            // then finishes this activity.
            Intent onboardingActivityIntent = new Intent(mContext, OnBoardingFlowActivity.class);
            startActivityForResult(onboardingActivityIntent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            // The error text is set through runOnUiThread because this method runs on a background
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvErrorMessage.setTextColor(getResources().getColor(R.color.error_text_color));
                    tvErrorMessage.setText(R.string.some_error_occurred);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a dialog that is still showing whenever the activity pauses, for example when
        // onboarding or the reset page opens.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }
}
