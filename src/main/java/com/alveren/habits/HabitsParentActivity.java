/*
 * Base activity that starts OneSignal with this app's received and opened handlers on every
 * create. When an account is connected, it then tags the OneSignal user and registers the push ids
 * with the server. The username and the stored password from AccountManager authenticate a POST of
 * the player id and token. A success response sets onesignal_id_updated in the Habits preferences,
 * after which later creates skip the request. Without a connected account, onCreate returns right
 * after the OneSignal setup, so neither the theme hook nor the tags run.
 */
package com.alveren.habits;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HabitsParentActivity extends AppCompatActivity {

    private static final String TAG = HabitsParentActivity.class.getSimpleName();
    private Context mContext;
    /**
     * prefs and editor point at the same Habits preferences file, and the response listener writes
     * the flag through editor.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        prefs = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        editor = prefs.edit();

        setUpOneSignal();

        Account account = Utils.getConnectedAccount(mContext);

        if (account == null) return;

        final String username = account.name;
        final String password = AccountManager.get(mContext).getPassword(account);

        setFlavourTheme();
        // Formats the join date as a two-digit day, a two-digit month and a four-digit year, with
        // no separators.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        OneSignal.sendTag("app_version", String.valueOf(BuildConfig.VERSION_CODE));
        OneSignal.sendTag("flavor", "northwind");
        OneSignal.sendTag("username", username);
        OneSignal.sendTag("date_joined", sdf.format(Utils.firstLoginDate(mContext)));
        // A missing is_free_user counts as free.
        OneSignal.sendTag("is_free", String.valueOf(prefs.getBoolean("is_free_user", true)));

        // Everything that talks to the server happens inside this callback, using the username and
        // password captured above.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(final String userId, final String registrationId) {

                try {
                    PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    Log.d(TAG, "User:" + userId + " username:"+ username+ " build " + Build.MANUFACTURER + " " + Build.MODEL + " "
                            + Build.VERSION.RELEASE + " version " + pInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Without a registration id nothing is sent, and the flag stays unset, so a later
                // create tries again.
                if (registrationId != null) {
                    Log.d(TAG, "registrationId:" + registrationId);
                    String user_resource_uri = prefs.getString("user_resource_uri", null);
                    // Checked only after the log lines, so they are printed even when the server
                    // already has the ids.
                    if (prefs.getBoolean("onesignal_id_updated", false)) {
                        Log.d(TAG, "already updated");
                        return;
                    }

                    JSONObject params = new JSONObject();
                    try {
                        // A missing user_resource_uri leaves the user key out, because
                        // JSONObject.put with a null value removes the key.
                        params.put("user", user_resource_uri);
                        params.put("player_id", userId);
                        params.put("token", registrationId);
                        params.put("platform", "Android " + Build.MANUFACTURER + " " + Build.MODEL + " "
                                + Build.VERSION.RELEASE);
                    } catch (JSONException e) {
                        return;
                    }

                    SignUpFlowAuthJSONRequest updateOnesignalId = new SignUpFlowAuthJSONRequest(mContext, username, password,
                            Request.Method.POST,
                            "https://www.wellness-tracker.example/api/v2/notification-configuration/",
                            params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Any other status, an error response or a missing status
                                        // field leaves the flag unset, so the next create posts
                                        // again.
                                        if (response.getString("status").equals("success")) {
                                            editor.putBoolean("onesignal_id_updated", true);
                                            Log.d(TAG, " onResponse " + response.toString());
                                            editor.apply();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, " onErrorResponse " + error);
                        }
                    });
                    Habits.getRequestQueue().add(updateOnesignalId);
                }
            }
        });
    }

    /**
     * Called on every create, before the account check, so the handlers are set even when no
     * account is connected.
     */
    private void setUpOneSignal() {
        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new HabitsOnesignalNotificationHandler())
                .setNotificationReceivedHandler(new HabitsOneSignalNotificationReceivedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .autoPromptLocation(true)
                .init();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Makes toolbar the action bar and shows its up arrow.
     */
    void setupToolbar(Toolbar toolbar, int title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Empty here; onCreate calls it only when an account is connected.
     */
    protected void setFlavourTheme() {
    }

    void setStatusBarColor(int status_bar_color) {
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // window.setStatusBarColor exists from Lollipop on, so older devices get only the flag
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // finally change the color
            window.setStatusBarColor(status_bar_color);
        }
    }
}
