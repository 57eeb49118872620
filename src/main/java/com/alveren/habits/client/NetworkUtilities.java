/*
 * Static helpers that move a user's health records between this app and its server over two
 * transports. Three methods (authenticate, fetchUpdates and syncMedicationReminderDelete) use
 * Apache HttpClient synchronously on the calling thread. The other network methods build a Volley
 * request, add it to the shared queue from Habits.getRequestQueue() and return at once, leaving
 * the work to listeners that run when the response is delivered. Most upload methods send one POST
 * per local record and hand each accepted record to its manager class to mark it synced; fetch
 * methods ask for records modified since a sync date and pass the parsed "objects" array to the
 * matching manager. Profile and target parsers write their results into the private "Habits"
 * preferences file, which the upload methods read back for the user's resource URI or server
 * identifier. A few static fields carry results from listeners back to callers and are shared by
 * every caller in the process.
 */
package com.alveren.habits.client;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TimingLogger;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.HttpClientStack.HttpPatch;
import com.alveren.habits.Habits;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.authenticator.AuthenticatorActivity;
import com.alveren.habits.fragments.NewMessageFragment;
import com.alveren.habits.models.ActivitySession;
import com.alveren.habits.models.AinaLog;
import com.alveren.habits.models.BloodPressure;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.FoodItem;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.HbA1c;
import com.alveren.habits.models.Insulin;
import com.alveren.habits.models.Ketone;
import com.alveren.habits.models.Lipids;
import com.alveren.habits.models.MedicationLogger;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.NutritionItem;
import com.alveren.habits.models.Parameter;
import com.alveren.habits.models.ParmeshFormData;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.PhysicalActivityType;
import com.alveren.habits.models.User;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.enums.Gender;
import com.alveren.habits.models.enums.GlucoseRangeValues;
import com.alveren.habits.models.enums.MealType;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.models.features.BundleUpgradeRequest;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.MessageFlowQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtilities {
    public static final int REGISTRATION_TIMEOUT = 30 * 1000;  // ms
    private static HttpClient mHttpClient;

    /**
     * Replaced by each fetchFoodUpdates response. It is shared by all callers.
     */
    private static List<FoodInfo> newFoodInfos = new ArrayList<>();
    /**
     * Cleared by updateDailyFoodAggregates before each request and set by its success listener.
     */
    private static Boolean isUpdatedFoodAggregates = false;
    /**
     * Holds the outcome of the latest syncUpdatedMedicationReminderServer response: true from its
     * success listener, false from its error listener. It is static, so every reminder update in
     * the process writes the same flag.
     */
    private static Boolean isReminderUpdated = false;
    /**
     * Set to true by any success listener queued by uploadReminder. No code in this class sets it
     * back to false, so after one upload succeeds it stays true for the life of the process.
     */
    private static Boolean successFlag = false;

    private static final String TAG = "NetworkUtilities";

    /**
     * Callback used by loginUserWithEmail and fetchUserProfile to hand the raw server JSON or the
     * Volley error back to the caller; which method runs depends on which Volley listener fires
     * for the request.
     */
    public interface IJSONCallback {
        void onSuccess(JSONObject res);

        void onError(VolleyError error);
    }

    /**
     * Starts a new, unpooled Thread for each call and returns it already running, so callers can
     * join() it to wait for the work or keep the reference to check isAlive().
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                // Any runtime exception thrown here ends this thread only; it is not reported back
                // to the code that started it.
                runnable.run();
            }
        };
        // Started before being returned, so the caller never receives a thread in the NEW state.
        t.start();
        return t;
    }


    /**
     * Reports only whether the system's currently active network is connected; it does not check
     * that the server is reachable. The context must be able to supply CONNECTIVITY_SERVICE.
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager connMngr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMngr.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, for example in airplane
        // mode, and that case counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Connects to the Habits server, authenticates the provided username and password.
     *
     * @param username The user's username
     * @param password The user's password
     * @param handler  The hander instance from the calling UI thread.
     * @param context  The context of the calling Activity.
     * @return boolean The boolean result indicating whether the user was
     * successfully authenticated.
     */
    public static boolean authenticate(String username, String password, Handler handler,
                                       final Context context) {
        // Stays null when execute throws, which skips the status switch below so the method
        // returns false; the failure has already been sent to the handler in the matching catch
        // block.
        HttpResponse response = null;
        String encodedUserName = null;
        String encodedUserNameAndPassword = null;
        boolean success = false;
        try {
            // Encoded because it becomes a query value below; for example a username "a b" is sent
            // as "a+b" and an "@" as "%40".
            encodedUserName = URLEncoder.encode(username, "utf-8");
            // HTTP Basic credentials: "username:password" as UTF-8 bytes, Base64-encoded and
            // prefixed with "Basic ". NO_WRAP keeps the encoding on one line, which a single
            // header value needs; URL_SAFE emits "-" and "_" where standard Base64 has "+" and
            // "/".
            String userAndPassword = username + ":" + password;
            encodedUserNameAndPassword = Base64.encodeToString(userAndPassword.getBytes("UTF-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP);
            encodedUserNameAndPassword = "Basic " + encodedUserNameAndPassword;

        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this catch is not expected to run; if it
            // does, the failure is reported to the handler right away.
            Log.v(TAG, "UnsupportedEncodingException", e);
            sendResult(false, handler, context);
            e.printStackTrace();
        }

        // Asks for the profile list filtered by this username in JSON format; parseUserJSON later
        // requires the filter to match exactly one record.
        String SERVER_LOGIN_URL = "https://api.wellness-service.example/api/v1/userprofile/?format=json" +
                "&user__username=" + encodedUserName;

        // A new client per call, executed synchronously, so this method blocks the calling thread
        // for the whole exchange; attemptAuth exists to run it on a background thread.
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet(SERVER_LOGIN_URL);
        request.setHeader("content-type", "application/json");
        request.setHeader("Authorization", encodedUserNameAndPassword);

        try {
            // Execute HTTP GET request
            response = httpclient.execute(request);
        } catch (ClientProtocolException e) {
            Log.v(TAG, "ClientProtocolException when getting response", e);
            sendResult(false, handler, context);
            e.printStackTrace();

        } catch (IOException e) {
            Log.v(TAG, "IOException when getting response", e);
            sendResult(false, handler, context);
            e.printStackTrace();

        }

        if (response != null) {

            // Check if server response is valid
            int responseCode = response.getStatusLine().getStatusCode();
            // The status decides the outcome: 401, 403 and 404 are treated as bad credentials, 200
            // leads to parsing and saving, and any other code is a generic failure. Each handled
            // branch sends one result to the handler.
            switch (responseCode) {

                case 401:
                case 403:
                case 404:
                    // User authentication has failed, return error response.
                    Log.v(TAG, "Error authenticating" + response.getStatusLine());
                    sendResult(false, handler, context);
                    break;

                // Success path: read the body, parse the single matching profile, save it, then
                // queue a food-target refresh before reporting success.
                case 200:
                    InputStream response_stream = null;
                    try {
                        // getContent opens the response body stream; a failure here reports false
                        // and breaks out of the switch so nothing is parsed.
                        response_stream = response.getEntity().getContent();
                    } catch (IllegalStateException e) {
                        Log.v(TAG, "IllegalStateException when reading response", e);
                        sendResult(false, handler, context);
                        e.printStackTrace();
                        break;
                    } catch (IOException e) {
                        Log.v(TAG, "IOException when reading response", e);
                        sendResult(false, handler, context);
                        e.printStackTrace();
                        break;
                    }
                    // readStream joins the body's lines without separators, which is harmless for
                    // JSON text; an empty body comes back as an empty string, which then fails
                    // JSON parsing below.
                    String responseString = readStream(response_stream);
                    NetworkUser userJSON = null;
                    try {
                        // parseUserJSON throws JSONException unless "objects" holds exactly one
                        // record and its required fields parse; any of those failures lands in the
                        // catch below and reports false.
                        userJSON = parseUserJSON(context, responseString);
                        // Persists the parsed user through the context before the targets request
                        // is queued and before success is reported.
                        userJSON.save(context);
                        Log.v(TAG, "Successful authentication");
                        // Kept in its own try so that a failure to queue the targets request does
                        // not turn a valid login into a failure; the error is only logged.
                        try {
                            // Queues the request and returns; the targets are parsed and stored
                            // later by its listener, possibly after authentication has already
                            // been reported.
                            refreshUserFoodTargets(context, userJSON.getId(), username, password);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to fetch food targets for user");
                            e.printStackTrace();
                        }
                        sendResult(true, handler, context);
                        success = true;
                    } catch (JSONException e) {
                        Log.v(TAG, "Error parsing user json from server" + e);
                        sendResult(false, handler, context);
                    }

                    break;

                // Covers every status not listed above, for example 400 or 500, and reports
                // failure.
                default:
                    // If response is anything else, return error result
                    Log.v(TAG, "Some other error code" + response.getStatusLine());
                    sendResult(false, handler, context);
                    break;
            }
        }

        // True only when the 200 branch parsed and saved the user; every other path leaves it
        // false.
        return success;
    }

    /**
     * Delivers the login outcome to the authentication screen on the handler's thread, since
     * authenticate runs on a background thread. The context must be an AuthenticatorActivity; any
     * other type fails the cast with ClassCastException inside the posted runnable.
     */
    private static void sendResult(final Boolean result, final Handler handler,
                                   final Context context) {
        // Without both a handler and a context there is nowhere to deliver the result, so it is
        // dropped silently and authenticate's return value is the only outcome.
        if (handler == null || context == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((AuthenticatorActivity) context).onAuthenticationResult(result);
            }
        });
    }

    /**
     * Attemps to authenticate the user credentials on the server.
     *
     * @param username The user's username
     * @param password The user's password to be authenticated
     * @param handler  The main UI thread's handler instance.
     * @param context  The caller Activity's context
     * @return Thread The thread on which the network operations are executed.
     */
    public static Thread attemptAuth(final String username, final String password,
                                     final Handler handler, final Context context) {
        // The boolean from authenticate is discarded here; callers of attemptAuth learn the
        // outcome only through sendResult posting to the activity.
        final Runnable runnable = new Runnable() {
            public void run() {
                authenticate(username, password, handler, context);
            }
        };
        // run on background thread.
        return NetworkUtilities.performOnBackgroundThread(runnable);
    }

    /* Uploads local food items to the server, one request per item.
     */
    public static List<FoodInfo> uploadFoodItems(Context context, String username,
                                                 String password, List<FoodInfo> foodInformations) {
        // Filled from the success listeners, which run as each response is delivered, so the list
        // grows after this method returns; its size at return depends on how many responses have
        // already arrived.
        final List<FoodInfo> successfullyUploadedFood = new ArrayList<>();
        // Private "Habits" preferences; user_resource_uri is read with a null fallback and passed
        // to each item's JSON builder as the owner reference.
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String userResourceURI = preferences.getString("user_resource_uri", null);
        // One POST per food item, so n items queue n independent requests that may complete in any
        // order.
        for (final FoodInfo foodInfo : foodInformations) {
            try {

                // Building the body can throw JSONException, which skips only this item; the loop
                // carries on with the next one.
                JSONObject upload_food_object = foodInfo.getJSONObject(context, userResourceURI);
                String SERVER_FOOD_URL = "https://api.wellness-service.example/api/v1/foodinfo/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        // Runs once per accepted item; the item is then passed alone to
                        // FoodInfoManager, so each acceptance updates the local store
                        // independently of the others.
                        successfullyUploadedFood.add(foodInfo);
                        // Marked SYNCED here, once the server has accepted it.
                        FoodInfoManager.updateUploadedFoodItems(context, Collections.singletonList(foodInfo));
                    }
                };

                // A failed item is only logged: it is neither added to the list nor marked, so it
                // keeps whatever local sync state it had before.
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.e(TAG, "onErrorResponse: uploadFoodItems : " + error.toString());
                    }
                };

                // Carries the user's name and password so the request is sent with their
                // credentials, as a POST with the item's JSON body.
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_FOOD_URL, upload_food_object, successListener,
                        errorListener);
                // add returns at once; the request is performed by the queue's own threads.
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedFood;
    }

    /* Uploads local physical activities to the server, one request per entry.
     */
    public static List<PhysicalActivity> uploadPhysicalActivity(Context context, String username,
                                                                String password, final List<PhysicalActivity> physicalActivities) throws Exception {
        // Declared to throw Exception, but JSONException is handled per entry inside the loop; the
        // list is filled by listeners as responses arrive, as in the food upload.
        final List<PhysicalActivity> successfullyUploadedPhysicalActivity = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        // Reads the server identifier rather than the resource URI that most other uploads use,
        // with null as the fallback.
        String userId = preferences.getString("user_server_identifier", null);
        for (final PhysicalActivity physicalActivity : physicalActivities) {
            try {
                String SERVER_PHYSICALACTIVITY_URL =
                        "https://api.wellness-service.example/dmanager/daily_obs/";
                JSONObject upload_physical_activity_object = physicalActivity.getJSONObject(
                        context, userId);
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        // Only records the acceptance in the returned list; no manager is called
                        // here to mark the entry synced, so that is left to whoever consumes the
                        // list.
                        successfullyUploadedPhysicalActivity.add(physicalActivity);
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: uploadPhysicalActivity: " +  error.toString());
                    }
                };
                // Posts to the same URL as uploadWeight.
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_PHYSICALACTIVITY_URL,
                        upload_physical_activity_object, successListener, errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedPhysicalActivity;
    }

    /* Uploads local glucose readings to the server, one request per reading.
     */
    public static List<Glucose> uploadGlucose(Context context, String username, String password,
                                              final List<Glucose> glucose) {
        // Collected by the listeners as responses arrive; each accepted reading is also marked
        // uploaded right away through GlucoseManager.
        final List<Glucose> successfullyUploadedGlucose = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String userResourceURI = preferences.getString("user_resource_uri", null);
        for (final Glucose oneGlucose : glucose) {
            try {

                // Glucose builds its body from the resource URI alone, without the context that
                // some other models need.
                JSONObject upload_glucose_object = oneGlucose.getJSONObject(userResourceURI);
                String SERVER_GLUCOSE_URL = "https://api.wellness-service.example/api/v5/obs/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        successfullyUploadedGlucose.add(oneGlucose);
                        // Wrapped in a single-element list so each reading is marked as soon as
                        // its own response arrives, not after the whole batch.
                        GlucoseManager.updateUploadedGlucoseItems(context, Collections.singletonList(oneGlucose));
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failed readings are only logged and keep their previous local sync
                        // state.
                        Log.e(TAG, "onErrorResponse: uploadGlucose : " + error.toString());
                    }
                };
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_GLUCOSE_URL, upload_glucose_object, successListener,
                        errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedGlucose;
    }


    /**
     * Posts one observation per map entry, where the key's text is sent as the concept and the
     * value as the reading, each timestamped now and owned by the default user. Results are only
     * logged; nothing is returned or marked locally.
     */
    public static void uploadParmeshData(Context context, String username, String password,
                                         final Map<Integer, Float> parmesh) {

        // Resource URI of the signed-in user from the "Habits" preferences, null when none is
        // stored.
        String userResourceURI = context.getSharedPreferences("Habits", Context.MODE_PRIVATE)
                .getString("user_resource_uri", null);

        // Walks the map by index through keySet().toArray(), which is rebuilt on each use, so the
        // map must not change while this loop runs; entries go out in the map's own iteration
        // order.
        for (int i = 0; i < parmesh.size(); i++) {
            String dataType = "int_value";

            // Chooses the JSON field for the value: the listed keys fall through to float_value
            // and any other key keeps int_value. For example key 14 is sent as float_value and key
            // 3 as int_value.
            switch (((parmesh.keySet().toArray()))[i].toString()) {
                case "6":

                case "7":

                case "14":

                case "16":

                case "22":

                case "25":

                case "26":

                case "28":
                    dataType = "float_value";
                    break;
            }


            // Parsing the key's text back to Integer looks up the same entry whose key was
            // switched on above.
            Float value = parmesh.get(Integer.parseInt(((parmesh.keySet().toArray()))[i].toString()));
            // Each entry is stamped with the time it is built rather than a time supplied by the
            // caller.
            Calendar cal = Calendar.getInstance();
            User user = User.getDefaultUser(context);
            // The default user is looked up again for every entry; the parameter type is fixed at
            // NOTSPECIFIED with an empty last argument.
            ParmeshFormData parmeshFormData = new ParmeshFormData(cal.getTime(), value, user.getId(), Parameter.Type.NOTSPECIFIED, "");

            SignUpFlowAuthJSONRequest jsonAuthRequest = null;
            try {
                String SERVER_PARAMESH_URL = "https://api.wellness-service.example/api/v5/obs/";
                // The key's text and the chosen field name go into getJSONObjectWithConcept; a
                // JSONException from it is printed.
                jsonAuthRequest = new SignUpFlowAuthJSONRequest(context, username, password, Request.Method.POST, SERVER_PARAMESH_URL,
                        parmeshFormData.getJSONObjectWithConcept(userResourceURI, ((parmesh.keySet().toArray()))[i].toString(), dataType),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("Upload  success", response.toString());
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: uploadParmesh : " + error.toString());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Habits.getRequestQueue().add(jsonAuthRequest);

        }
    }

    /* Uploads local insulin entries to the server, one request per entry.
     */
    public static List<Insulin> uploadInsulin(Context context, String username, String password,
                                              final List<Insulin> insulin) {
        // Grows as listeners fire; each accepted entry is also marked uploaded through
        // InsulinManager.
        final List<Insulin> successfullyUploadedInsulin = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String userResourceURI = preferences.getString("user_resource_uri", null);
        for (final Insulin oneInsulin : insulin) {
            try {

                // A JSONException here skips just this entry.
                JSONObject upload_insulin_object = oneInsulin.getJSONObject(userResourceURI);
                String SERVER_INSULIN_URL = "https://api.wellness-service.example/api/v1/obs/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        successfullyUploadedInsulin.add(oneInsulin);
                        // Marked one at a time, so an entry is flagged only after its own POST
                        // succeeds.
                        InsulinManager.updateUploadedInsulinItems(context, Collections.singletonList(oneInsulin));
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse:uploadInsulin : " + error.toString());
                    }
                };
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_INSULIN_URL, upload_insulin_object, successListener,
                        errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedInsulin;
    }

    /* Uploads local HbA1c entries to the server, one request per entry.
     */
    public static List<HbA1c> uploadHbA1c(Context context, String username, String password,
                                          final List<HbA1c> hbA1c) {
        // Same per-entry pattern as uploadInsulin, posting to the same URL; HbA1cManager marks
        // each accepted entry.
        final List<HbA1c> successfullyUploadedHbA1c = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String userResourceURI = preferences.getString("user_resource_uri", null);
        for (final HbA1c oneHbA1c : hbA1c) {
            try {

                JSONObject upload_hbA1c_object = oneHbA1c.getJSONObject(userResourceURI);
                String SERVER_HBA1C_URL =
                        "https://api.wellness-service.example/api/v1/obs/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        successfullyUploadedHbA1c.add(oneHbA1c);
                        HbA1cManager.updateUploadedHbA1cItems(context, Collections.singletonList(oneHbA1c));
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse:uploadHbA1c : " + error.toString());
                    }
                };
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_HBA1C_URL, upload_hbA1c_object, successListener,
                        errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedHbA1c;
    }

    /**
     * Posts each ketone reading as its own request and returns the list of readings accepted so
     * far; each accepted reading is marked through KetoneManager when its response arrives.
     * Readings whose JSON cannot be built are logged and skipped.
     */
    public static List<Ketone> uploadKetone(Context context, String username, String password,
                                            final List<Ketone> ketone) {
        final List<Ketone> successfullyUploadedKetone = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String userResourceURI = preferences.getString("user_resource_uri", null);
        for (final Ketone oneKetone : ketone) {
            try {

                // Uses the same URL as the insulin, HbA1c and lipids uploads.
                JSONObject upload_ketone_object = oneKetone.getJSONObject(userResourceURI);
                String SERVER_KETONE_URL =
                        "https://api.wellness-service.example/api/v1/obs/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        successfullyUploadedKetone.add(oneKetone);
                        KetoneManager.updateUploadedKetoneItems(context, Collections.singletonList(oneKetone));
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse:uploadKetone : " + error.toString());
                    }
                };
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_KETONE_URL, upload_ketone_object, successListener,
                        errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedKetone;
    }

    /**
     * Posts each AinaLog entry as its own request and collects the accepted ones; AinaLogManager
     * marks each accepted entry when its response arrives. Entries whose JSON cannot be built are
     * logged and skipped.
     */
    public static List<AinaLog> uploadAinaLog(Context context, String username, String password,
                                              final List<AinaLog> ainaLog) {
        final List<AinaLog> successfullyUploadedAinaLog = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String userResourceURI = preferences.getString("user_resource_uri", null);
        for (final AinaLog oneAinaLog : ainaLog) {
            try {

                // The body references the owner through the stored resource URI, which may be null
                // if none was saved.
                JSONObject upload_ainalog_object = oneAinaLog.getJSONObject(userResourceURI);
                String SERVER_AINALOG_URL =
                        "https://api.wellness-service.example/api/v4/ainalog/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        successfullyUploadedAinaLog.add(oneAinaLog);
                        AinaLogManager.updateUploadedAinaLogItems(context, Collections.singletonList(oneAinaLog));
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse:uploadAinaLog : " + error.toString());
                    }
                };
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_AINALOG_URL, upload_ainalog_object, successListener,
                        errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedAinaLog;
    }

    /* Uploads local lipids entries to the server, one request per entry.
     */
    public static List<Lipids> uploadLipids(Context context, String username, String password,
                                            final List<Lipids> lipids) throws Exception {
        // Declared to throw Exception, though a JSONException for one entry is handled in the loop
        // and skips that entry.
        final List<Lipids> successfullyUploadedLipids = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String userResourceURI = preferences.getString("user_resource_uri", null);
        for (final Lipids oneLipids : lipids) {
            try {

                // Lipids need the context as well as the resource URI to build their body.
                JSONObject upload_lipids_object = oneLipids.getJSONObject(context, userResourceURI);
                String SERVER_LIPIDS_URL =
                        "https://api.wellness-service.example/api/v1/obs/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        successfullyUploadedLipids.add(oneLipids);
                        LipidsManager.updateUploadedLipidsItems(context, Collections.singletonList(oneLipids));
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse:uploadLipids : " + error.toString());
                    }
                };
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_LIPIDS_URL, upload_lipids_object, successListener,
                        errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedLipids;
    }

    /* Uploads local activity sessions to the server, one request per session.
     */
    public static List<ActivitySession> uploadActivitySession(Context context, String username,
                                                              String password, final List<ActivitySession> activitySession) throws Exception {
        // Accepted sessions are collected and marked through ActivitySessionManager one by one as
        // their responses arrive.
        final List<ActivitySession> successfullyUploadedActivitySession = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String userResourceURI = preferences.getString("user_resource_uri", null);
        for (final ActivitySession oneActivitySession : activitySession) {
            try {

                JSONObject upload_activitySession_object = oneActivitySession.getJSONObject(userResourceURI);
                String SERVER_ACTIVITYSESSION_URL =
                        "https://api.wellness-service.example/api/v2/activitysession/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        successfullyUploadedActivitySession.add(oneActivitySession);
                        ActivitySessionManager.updateUploadedActivityItems(context, Collections.singletonList(oneActivitySession));
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse:uploadActivitySession : " + error.toString());
                    }
                };
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_ACTIVITYSESSION_URL, upload_activitySession_object, successListener,
                        errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedActivitySession;
    }

    /* Uploads local blood pressure readings to the server, one request per reading.
     */
    public static List<BloodPressure> uploadBloodPressure(Context context, String username,
                                                          String password, final List<BloodPressure> bloodPressures) throws Exception {
        // Same per-reading pattern; BloodPressureManager marks each accepted reading, and the body
        // builder needs the context.
        final List<BloodPressure> successfullyUploadedBloodPressure = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String userResourceURI = preferences.getString("user_resource_uri", null);
        for (final BloodPressure oneBloodPressure : bloodPressures) {
            try {

                JSONObject upload_bloodPressures_object = oneBloodPressure.getJSONObject(context, userResourceURI);
                String SERVER_BLOODPRESSURE_URL =
                        "https://api.wellness-service.example/api/v2/bloodpressure/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        successfullyUploadedBloodPressure.add(oneBloodPressure);
                        BloodPressureManager.updateUploadedBloodPressureItems(context, Collections.singletonList(oneBloodPressure));
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse:uploadBloodPressure : " + error.toString());
                    }
                };
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_BLOODPRESSURE_URL, upload_bloodPressures_object, successListener,
                        errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedBloodPressure;
    }

    /* Uploads local weights to the server, one request per weight.
     */
    public static List<Weight> uploadWeight(Context context, String username, String password,
                                            final List<Weight> weights) {
        // Collected from listeners only; unlike most uploads here, no manager marks accepted
        // weights, so callers must do that with the returned list.
        final List<Weight> successfullyUploadedWeight = new ArrayList<>();
        final SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        // Server identifier with a null fallback, logged at verbose level so its absence is
        // visible in logcat.
        String userServerIdentifier = preferences.getString("user_server_identifier", null);
        Log.v(TAG, "userId " + userServerIdentifier);
        for (final Weight oneWeight : weights) {
            try {

                // Weight bodies are built from the context and the server identifier, like
                // physical activity, and go to the same URL.
                JSONObject upload_weights_object = oneWeight.getJSONObject(context, userServerIdentifier);
                String SERVER_WEIGHT_URL =
                        "https://api.wellness-service.example/dmanager/daily_obs/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Upload  success", response.toString());
                        successfullyUploadedWeight.add(oneWeight);
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse:uploadWeight : " + error.toString());
                    }
                };
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_WEIGHT_URL, upload_weights_object, successListener,
                        errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (JSONException e) {
                Log.v(TAG, "Error parsing JSON");
            }
        }
        return successfullyUploadedWeight;
    }

    /**
     * This requests at most 200 food entries modified on or after lastSyncDate. Only that one page
     * is fetched. The list returned is filled when this call's response is delivered.
     */
    public static List<FoodInfo> fetchFoodUpdates(final Context context, String username,
                                                  String password, String lastSyncDate) throws Exception {
        Log.v(TAG, "fetchFoodUpdates for user name:" + username);
        // Synchronized because the success listener adds to it on the response delivery thread
        // while the caller may already hold the list it was handed.
        final List<FoodInfo> fetchedFoodInfos = Collections.synchronizedList(new ArrayList<FoodInfo>());
        // Both query values are URL-encoded; URLEncoder.encode declares
        // UnsupportedEncodingException, one reason this method throws Exception. This filter is
        // last_modified__gte, while the other fetches use date_modified__gte.
        String SERVER_FOODLOG_URL = "https://api.wellness-service.example/api/v1/foodinfo/?" +
                "format=json&limit=200&last_modified__gte=" +
                URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" +
                URLEncoder.encode(username, "utf-8");

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String responseString = response.toString();
                    // Parsed records replace the shared static newFoodInfos first and are then
                    // copied into this call's own list, so concurrent fetches overwrite each
                    // other's static copy but not their returned lists.
                    newFoodInfos = parseResponseJSONForFood(responseString, context);
                    fetchedFoodInfos.addAll(newFoodInfos);
                    // Stores the freshly parsed records locally through FoodInfoManager; a failure
                    // before this line leaves the local store unchanged.
                    FoodInfoManager.syncDownloadFoodInfo(context, newFoodInfos);
                } catch (Exception ex) {
                    // Reached by any exception from parsing or storing; the response is only
                    // probed for a boolean "status", and a missing one is logged. Nothing is
                    // stored on this path.
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        // The seven-argument constructor has no body, used here for a GET.
        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_FOODLOG_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);

        return fetchedFoodInfos;
    }

    /**
     * Looks up the configuration of the doctor attached to the user's cohort and stores it through
     * parseAndSaveDoctorDetails when the response arrives.
     */
    public static void fetchDoctorDetails(Context context, String username, String password) {
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String doctorCohortInfo = preferences.getString("cohort_name", "");
        // Without a stored cohort name there is nothing to look up, so no request is sent and the
        // saved doctor details stay as they are.
        if (doctorCohortInfo.isEmpty()) {
            return;
        }

        String SERVER_DOCTOR_CONFIG_URL = "https://api.wellness-service.example/dmanager/get-doctor-config?doctor_cohort_info=".concat(doctorCohortInfo);

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Runs with the context captured from the outer method; all five preference keys
                // are rewritten on every response.
                parseAndSaveDoctorDetails(response, context);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so the previously saved doctor details remain in place.
                Log.e(TAG, "onErrorResponse: ", error);
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_DOCTOR_CONFIG_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);
    }

    /**
     * Copies five string fields from the response into preferences: doctor_name to dr_name, email
     * to clinic_email, image_url to doc_image_url, clinic_address to clinic_address and
     * phone_number to clinic_phone.
     */
    private static void parseAndSaveDoctorDetails(JSONObject response, Context context) {
        Log.d(TAG, "parseAndSaveDoctorDetails: " + response);
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);

        // Empty strings are the values saved for any field the response lacks.
        String doctorName = "";
        String doctorEmail = "";
        String doctorImageUrl = "";
        String doctorClinicAdd = "";
        String clinicPhoneNumber = "";

        // Fields are read in order and the first missing one throws, so it and every field after
        // it keep "". If image_url is absent, name and email are saved while image URL, clinic
        // address and phone are written as empty strings.
        try {
            doctorName = response.getString("doctor_name");
            doctorEmail = response.getString("email");
            doctorImageUrl = response.getString("image_url");
            doctorClinicAdd = response.getString("clinic_address");
            clinicPhoneNumber = response.getString("phone_number");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written outside the try, so even a response with none of the fields clears all five keys
        // to empty strings.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("clinic_address", doctorClinicAdd);
        editor.putString("clinic_phone", clinicPhoneNumber);
        editor.putString("clinic_email", doctorEmail);
        editor.putString("dr_name", doctorName);
        editor.putString("doc_image_url", doctorImageUrl);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // readers in this process see the values immediately.
        editor.apply();

    }

    /* Fetches physical activities changed on the server since the last sync and stores them locally.
     */
    public static void fetchPhysicalActivityUpdates(final Context context, String username,
                                                    String password, String lastSyncDate) throws Exception {
        Log.v(TAG, "fetchfetchPhysicalActivityUpdatesRequest for user name:" + username);
        // Filters the observation endpoint by a concept value, page size 200 and records modified
        // on or after the encoded sync date, for this username.
        String SERVER_PHYSICALACTIVITY_URL =
                ("https://api.wellness-service.example/api/v1/obs/?format=json&concept=3&limit=200&date_modified__gte=" +
                        URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" +
                        URLEncoder.encode(username, "utf-8"));

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Entries with bad dates are dropped by the parser, but structural JSON
                    // problems throw JSONException and skip storing the whole batch.
                    List<PhysicalActivity> newPhysicalActivity = parsePhysicalActivityJSON(response, context);
                    PhysicalActivityManager.syncDownloadPhysicalActivity(context, newPhysicalActivity);
                } catch (JSONException ex) {
                    // Only JSONException is caught here, unlike the food fetch; other runtime
                    // exceptions from parsing or storing escape the listener.
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_PHYSICALACTIVITY_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);

    }


    /* Fetches glucose readings changed on the server since the last sync and stores them locally.
    */
    public static void fetchGlucoseUpdates(final Context context, String username, String password,
                                           String lastSyncDate) throws Exception {
        Log.v(TAG, "fetchGlucoseUpdates for user name:" + username);
        // Uses the v5 observation endpoint, the same one uploadGlucose posts to, with its own
        // concept filter and a 200-record page.
        String SERVER_GLUCOSE_URL = ("https://api.wellness-service.example/api/v5/obs/?format=json&concept=1&limit=200&date_modified__gte=" +
                URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" +
                URLEncoder.encode(username, "utf-8"));

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Readings without a uuid or without a period in their metadata are skipped by
                    // the parser before GlucoseManager stores the rest.
                    List<Glucose> newGlucose = parseGlucoseJSON(response, context);
                    GlucoseManager.syncDownloadedGlucose(context, newGlucose);
                } catch (JSONException ex) {
                    try {
                        // The value read is discarded; this call only decides whether the failure
                        // is logged, which happens when the response has no boolean "status".
                        response.getBoolean("status");
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_GLUCOSE_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);

    }

    /* Fetches insulin entries changed on the server since the last sync and stores them locally.
     */
    public static void fetchInsulinUpdates(final Context context, String username, String password,
                                           String lastSyncDate) throws Exception {
        Log.v(TAG, "fetchInsulinUpdates for user name:" + username);
        // Page of up to 200 insulin observations modified since the sync date, filtered by concept
        // and username.
        String SERVER_INSULIN_URL =
                ("https://api.wellness-service.example/api/v1/obs/?format=json&concept=6&limit=200&date_modified__gte="
                        + URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" + URLEncoder.encode(username,
                        "utf-8"));

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Entries lacking a uuid, a type or an insulin type are dropped by the parser;
                    // InsulinManager stores what remains.
                    List<Insulin> newInsulin = parseInsulinJSON(response, context);
                    InsulinManager.syncDownloadedInsulin(context, newInsulin);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_INSULIN_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);

    }

    /* Fetches HbA1c entries changed on the server since the last sync and stores them locally.
     */
    public static void fetchHbA1cUpdates(final Context context, String username, String password,
                                         String lastSyncDate) throws Exception {
        Log.v(TAG, "fetchHbA1cUpdates for user name:" + username);
        // Same query shape as the insulin fetch with a different concept value.
        String SERVER_HBA1C_URL =
                ("https://api.wellness-service.example/api/v1/obs/?format=json&concept=7&limit=200&date_modified__gte="
                        + URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" + URLEncoder.encode(username,
                        "utf-8"));

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Entries without a uuid or with unparseable dates are dropped before
                    // HbA1cManager stores the rest.
                    List<HbA1c> newHbA1c = parseHbA1cJSON(response, context);
                    HbA1cManager.syncDownloadedHbA1c(context, newHbA1c);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_HBA1C_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);

    }

    /**
     * Downloads ketone readings modified since lastSyncDate and stores them through KetoneManager
     * when the response arrives; the method itself returns as soon as the request is queued. Bad
     * entries are dropped by parseKetoneJSON.
     */
    public static void fetchKetoneUpdates(final Context context, String username, String password,
                                          String lastSyncDate) throws Exception {
        Log.v(TAG, "fetchKetoneUpdates for user name:" + username);
        // Same observation endpoint and page size as the insulin and HbA1c fetches, with its own
        // concept value.
        String SERVER_KETONE_URL =
                ("https://api.wellness-service.example/api/v1/obs/?format=json&concept=25&limit=200&date_modified__gte="
                        + URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" + URLEncoder.encode(username,
                        "utf-8"));

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<Ketone> newKetone = parseKetoneJSON(response, context);
                    KetoneManager.syncDownloadedKetone(context, newKetone);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_KETONE_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);

    }

    /* Fetches lipids entries of the given type changed on the server since the last sync and stores them locally.
     */
    public static void fetchLipidUpdates(final Context context, String username, String password,
                                         String lastSyncDate, final HabitsContract.Lipids.LipidType lipidType) throws Exception {
        Log.v(TAG, "fetchLipidUpdates for user name:" + username);
        // The concept comes from the lipid type, so each lipid type needs its own call; this query
        // asks for at most 100 records, half the page size of the other fetches.
        String SERVER_LIPIDS_URL =
                ("https://api.wellness-service.example/api/v1/obs/?format=json&concept="+ lipidType.getConceptId() + "&limit=100&date_modified__gte="
                        + URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" + URLEncoder.encode(username,
                        "utf-8"));

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The requested type is stamped on every parsed record, since the response
                    // rows are not inspected for a type.
                    List<Lipids> newLipids = parseLipidsJSON(response, context, lipidType);
                    LipidsManager.syncDownloadedLipids(context, newLipids);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_LIPIDS_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);
    }

    /* Fetches activity sessions changed on the server since the last sync and stores them locally.
     */
    public static void fetchActivitySessionUpdates(final Context context, String username, String password,
                                                   String lastSyncDate) throws Exception {
        Log.v(TAG, "fetchActivitySessionUpdates for user name:" + username);
        // Dedicated session endpoint: no concept or format parameter, only the page size, the
        // modified-since date and the username.
        String SERVER_ACTIVITYSESSION_URL =
                ("https://api.wellness-service.example/api/v2/activitysession/?limit=200&date_modified__gte="
                        + URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" + URLEncoder.encode(username,
                        "utf-8"));
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A session whose uuid is not a valid UUID makes UUID.fromString throw
                    // IllegalArgumentException, which this JSONException handler does not catch.
                    List<ActivitySession> newActivitySession = parseActivitySessionJSON(response, context);
                    ActivitySessionManager.syncDownloadedActivitySession(context, newActivitySession);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_ACTIVITYSESSION_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);

    }

    /* Fetches blood pressure readings changed on the server since the last sync and stores them locally.
     */
    public static void fetchBloodPressureUpdates(final Context context, String username,
                                                 String password, String lastSyncDate) throws Exception {
        Log.v(TAG, "fetchBloodPressureUpdates for user name:" + username);
        // Blood pressure has its own endpoint, so no concept filter is sent.
        String SERVER_BLOODPRESSURE_URL =
                ("https://api.wellness-service.example/api/v2/bloodpressure/?limit=200&date_modified__gte="
                        + URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" +
                        URLEncoder.encode(username,
                                "utf-8"));

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Readings with unparseable dates are skipped by the parser;
                    // BloodPressureManager stores the rest.
                    List<BloodPressure> newBloodPressure = parseBloodPressureJSON(response, context);
                    BloodPressureManager.syncDownloadedBloodPressure(context, newBloodPressure);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_BLOODPRESSURE_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);

    }

    /* Fetches weights changed on the server since the last sync and stores them locally.
     */
    public static void fetchWeightUpdates(final Context context, String username, String password,
                                          String lastSyncDate) throws Exception {
        Log.v(TAG, "fetchWeightUpdates for user name:" + username);
        // Weights come from the v1 observation endpoint, filtered by concept and username, 200 per
        // page.
        String SERVER_WEIGHT_URL =
                ("https://api.wellness-service.example/api/v1/obs/?format=json&concept=2&limit=200&date_modified__gte="
                        + URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" + URLEncoder.encode(username,
                        "utf-8"));

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Every parsed weight is handed to WeightManager; parseWeightJSON performs no
                    // uuid check, unlike most other observation parsers.
                    List<Weight> newWeight = parseWeightJSON(response, context);
                    WeightManager.syncDownloadedWeight(context, newWeight);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_WEIGHT_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);

    }

    /**
     * Connects to the Habits server, fetches user data and returns the response body.
     *
     * @param userName     The user's username
     * @param userPassword The user's password
     * @param serverUrl    The web service endpoint.
     * @return The response body, or null if the status is not 200
     * @throws Exception
     */
    public static String fetchUpdates(String userName, String userPassword, String serverUrl)
            throws Exception {
        // Create authenticate Get Request for fetching user data with username & password.
        HttpClient httpclient = new DefaultHttpClient();
        // Runs synchronously with a fresh client, so it blocks the calling thread; Android rejects
        // network I/O on the main thread, so callers must be on a worker thread.
        HttpGet request = new HttpGet(serverUrl);
        request.setHeader("content-type", "application/json");
        String userAndPassword = userName + ":" + userPassword;
        // Same Basic header construction as authenticate: UTF-8 "user:password", Base64 on one
        // line, "Basic " prefix.
        String encodedUserNameAndPassword = Base64.encodeToString(userAndPassword.getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP);
        encodedUserNameAndPassword = "Basic " + encodedUserNameAndPassword;
        request.setHeader("Authorization", encodedUserNameAndPassword);

        // Network failures propagate as IOException or ClientProtocolException to the caller,
        // which is why the method declares throws Exception.
        HttpResponse response = httpclient.execute(request);

        if (response != null) {

            // Check if server response is valid
            int responseCode = response.getStatusLine().getStatusCode();
            // Only 200 yields a body; any other status, including other 2xx codes, yields null.
            if (responseCode == 200) {
                InputStream response_stream = response.getEntity().getContent();
                return readStream(response_stream);
            }
        }
        return null;
    }

    /**
     * Reads the whole stream as lines joined with no separator, so "a\nb" becomes "ab", then
     * closes the stream. Decoding uses the platform default charset because InputStreamReader is
     * given none.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        // Closed after a complete read; an IOException from readLine propagates before this line
        // is reached.
        inputStream.close();
        return result;

    }

    /**
     * Sends all given logs in one POST wrapped as {"objects": [...]} and, when the server answers,
     * writes each returned entry back locally as synced. An empty list still sends a request whose
     * "objects" array is empty.
     */
    public static void uploadMedicationLog(Context context, String username, String password, final List<MedicationLogger> medicationLoggers) {
        Log.d(TAG, "uploadMedicationLog: ");
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        String userResourceURI = preferences.getString("user_resource_uri", null);
        JSONArray uploadMedicationJSONArray = new JSONArray();
        JSONObject body = new JSONObject();
        // Each logger builds its own JSON from the context and the user's resource URI; this call
        // sits outside the try and declares no JSONException.
        for (MedicationLogger singleMedicationLog : medicationLoggers) {
            JSONObject jsonObject = singleMedicationLog.getJSONObject(context, userResourceURI);
            uploadMedicationJSONArray.put(jsonObject);
        }
        try {
            body.put("objects", uploadMedicationJSONArray);
            String SERVER_MEDICATION_LOGGER_URL = "https://api.wellness-service.example/api/v2/medication-logger/";
            Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Re-parses the response text into a fresh object before reading
                        // "objects"; a missing array or field throws JSONException and stops the
                        // loop at that entry, leaving earlier entries already written.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("objects");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            String uuid = jsonObject1.getString("uuid");
                            String medicationName = jsonObject1.getString("medication_name");
                            String resourceURI = jsonObject1.getString("resource_uri");
                            String dateTaken = jsonObject1.getString("date_taken");
                            int isTaken = jsonObject1.getInt("is_taken");
                            // Reads the same "resource_uri" key as resourceURI, so the logger's
                            // reference and the stored content_uri hold the same value.
                            String medicationResourceURI = jsonObject1.getString("resource_uri");

                            // Dates are read as UTC without milliseconds; text with a fractional
                            // part still parses because DateFormat.parse stops once the pattern is
                            // matched.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Log.d(TAG, "uploadMedicationLog: " + dateTaken);
                            Date dateTakenDate = null;
                            try {
                                // A date that does not parse leaves dateTakenDate null and the
                                // entry is still written.
                                dateTakenDate = sdf.parse(dateTaken);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            MedicationLogger medicationLogger = new MedicationLogger(uuid, medicationName, dateTakenDate, isTaken, "", medicationResourceURI);
                            ContentValues contentValues = new ContentValues();
                            // sync_status is SYNCED and content_uri is the server's resource URI,
                            // so the local row records that the server holds it.
                            contentValues.put("sync_status", SyncStatus.SYNCED.getCode());
                            contentValues.put("content_uri", resourceURI);
                            // The true flag passed here differs from the false used by
                            // parseMedicationLoggerJSON for downloaded entries.
                            medicationLogger.updateOrInsert(context, true, contentValues);
                        }

                    } catch (JSONException e) {
                        Log.v(TAG, "Error parsing JSON");
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse:uploadMedicationLog : " + error.toString());
                }
            };
            SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                    username, password, Request.Method.POST, SERVER_MEDICATION_LOGGER_URL, body, successListener,
                    errorListener);
            Habits.getRequestQueue().add(jsonAuthRequest);
        } catch (JSONException e) {
            Log.v(TAG, "Error parsing JSON");
        }
    }

    /**
     * Posts each reminder as its own request and returns the list of reminders whose POST has
     * succeeded so far, filled by listeners after this method returns.
     */
    public static List<MedicationReminder> uploadReminder(Context context, String username, String password, final List<MedicationReminder> medicationReminders) {

        final List<MedicationReminder> successfullyUpdatedReminders = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        JSONArray medicationReminderJSONArray = new JSONArray();
        JSONObject body = new JSONObject();
        for (final MedicationReminder singleMedicationReminder : medicationReminders) {

            // Reminder JSON is built from the context alone.
            JSONObject jsonObject = singleMedicationReminder.getJSONObject(context);
            // Both the array and the body are recreated for every reminder, so each request
            // carries exactly one object: three reminders produce three POSTs, each with an
            // "objects" array of length one.
            medicationReminderJSONArray = new JSONArray();
            medicationReminderJSONArray.put(jsonObject);
            body = new JSONObject();
            try {
                body.put("objects", medicationReminderJSONArray);
                String SERVER_MEDICATION_REMINDER_URL = "https://api.wellness-service.example/api/v2/medication-reminder/";
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                    // Each reminder in the response is saved locally as SYNCED through edit(context, false).
                    // Entries that getObjectFromJson cannot read come back null and are skipped.
                    @Override
                    public void onResponse(JSONObject response) {
                        // Sets the shared static flag before any parsing, so a success response
                        // whose body cannot be read still counts.
                        successFlag = true;
                        // Adds the reminder sent by this request, captured from the loop,
                        // regardless of what the response body contains.
                        successfullyUpdatedReminders.add(singleMedicationReminder);
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONArray jsonArray = jsonObject.getJSONArray("objects");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject singleJsonObject = jsonArray.getJSONObject(i);
                                MedicationReminder medicationReminder = MedicationReminder.getObjectFromJson(singleJsonObject);
                                if (medicationReminder != null) {
                                    medicationReminder.edit(context, false);
                                }
                            }

                        } catch (JSONException e) {
                            Log.d(TAG, "onResponse: uploadReminder");
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: upload reminder : " + error.toString());
                    }
                };
                SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                        username, password, Request.Method.POST, SERVER_MEDICATION_REMINDER_URL, body, successListener,
                        errorListener);
                Habits.getRequestQueue().add(jsonAuthRequest);
            } catch (Exception e) {
                // Any exception while building or queuing this reminder is logged and the loop
                // continues with the next one.
                Log.d(TAG, "uploadReminder: ");
            }
        }
        if (successFlag) {

        }
        return successfullyUpdatedReminders;
    }

    /**
     * Posts one reminder as a new server record, then stores the returned resource URI as its
     * server id. The flat JSON body, without an "objects" wrapper, uses integers 0 and 1 for
     * booleans and comma-joined strings for lists.
     */
    public static void syncMedicationReminderServer(final MedicationReminder medicationReminder, final Activity context, final String username, final String password) {
        String SERVER_MEDICATION_REMINDER_URL =
                "https://api.wellness-service.example"
                        + "/api/v2/medication-reminder/";
        JSONObject jsonObject = new JSONObject();
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    "Habits", Context.MODE_PRIVATE);

            // Dates are put as Date objects; JSONObject writes them through toString when the body
            // is serialised.
            jsonObject.put("client_date_created", medicationReminder.getDateCreated());
            jsonObject.put("client_date_updated", medicationReminder.getDateUpdated());
            jsonObject.put("days_interval", medicationReminder.getDaysInterval());
            jsonObject.put("days_to_refill_initial", medicationReminder.getDaysToRefillInitial());
            jsonObject.put("dosage_unit", medicationReminder.getDosageUnitType().getCode());
            jsonObject.put("dosage_value", medicationReminder.getDosageValue());
            jsonObject.put("instructions", medicationReminder.getInstructionsType().getCode());
            // 0 marks the reminder as live; syncMedicationReminderDelete sends the same fields
            // with 1.
            jsonObject.put("is_deleted", 0);
            jsonObject.put("medication_name", medicationReminder.getMedicationName());
            jsonObject.put("medication_reminder", medicationReminder.isMedicationReminder() ? 1 : 0);
            jsonObject.put("medication_type", medicationReminder.getMedicationType().getCode());
            jsonObject.put("refill_reminder", medicationReminder.isRefillReminder() ? 1 : 0);
            // Timings are joined with commas, so two timings a and b are sent as "a,b";
            // specific_days below is joined the same way.
            jsonObject.put("reminder_timings",
                    TextUtils.join(",", medicationReminder.getReminderTimings()));
            jsonObject.put("repeating_days_to_refill",
                    medicationReminder.getRepeatingDaysToRefill());
            jsonObject.put("schedule_days", medicationReminder.getScheduleDaysType().getCode());
            if (medicationReminder.getScheduleEndDate() != null)
                jsonObject.put("schedule_end_date", medicationReminder.getScheduleEndDate());
            else
                jsonObject.put("schedule_end_date", medicationReminder.getScheduleEndDate());
            jsonObject.put("schedule_start_date", medicationReminder.getScheduleStartDate());
            jsonObject.put("specific_days", TextUtils.join(",", medicationReminder.getSpecificDays()));
            // Falls back to an empty string when no resource URI is stored.
            jsonObject.put("user", preferences.getString("user_resource_uri", ""));
            jsonObject.put("uuid", medicationReminder.getUniqueId().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This uses the shared request queue.
        RequestQueue requestQueue = Habits.getRequestQueue();
        // A plain JsonObjectRequest is used rather than the credentialed request class, with
        // authentication supplied by getHeaders below.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                SERVER_MEDICATION_REMINDER_URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without resource_uri throws and is only printed, so the reminder
                    // keeps its previous server id and sync status.
                    String resourceUri = response.getString("resource_uri");
                    medicationReminder.setServerId(resourceUri);
                    medicationReminder.setSyncStatus(SyncStatus.SYNCED);
                    // Persists the new server id locally after both fields are set on the
                    // in-memory reminder.
                    medicationReminder.editServerId(context, true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure, network or HTTP, closes the calling activity.
                context.finish();
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it performs the request, so the Basic header is
                // rebuilt from the captured username and password for each attempt.
                String userAndPassword;
                String encodedUserNameAndPassword = null;

                try {
                    userAndPassword = username + ":" + password;
                    encodedUserNameAndPassword = Base64.encodeToString(userAndPassword.getBytes("UTF-8"),
                            Base64.URL_SAFE | Base64.NO_WRAP);
                    encodedUserNameAndPassword = "Basic " + encodedUserNameAndPassword;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json");
                // User-agent takes the JVM's http.agent property, which is null if that property
                // is unset.
                headers.put("User-agent", System.getProperty("http.agent"));
                headers.put("Authorization", encodedUserNameAndPassword);
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Marks a reminder deleted on the server with a PATCH carrying is_deleted 1 and its
     * resource_uri inside an "objects" array, shows a toast with the outcome and returns it. It
     * blocks on the HTTP call, so it must run off the main thread; the toasts are posted to the UI
     * thread for that reason.
     */
    public static boolean syncMedicationReminderDelete(final MedicationReminder medicationReminder, final Activity context, final String username, final String password) {

        String SERVER_MEDICATION_REMINDER_URL =
                "https://api.wellness-service.example"
                        + "/api/v2/medication-reminder/";
        JSONArray medicationReminderJSONArray = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        JSONObject outerjsonObject = new JSONObject();
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    "Habits", Context.MODE_PRIVATE);

            jsonObject.put("client_date_created", medicationReminder.getDateCreated());
            jsonObject.put("client_date_updated", medicationReminder.getDateUpdated());
            jsonObject.put("days_interval", medicationReminder.getDaysInterval());
            jsonObject.put("days_to_refill_initial", medicationReminder.getDaysToRefillInitial());
            jsonObject.put("dosage_unit", medicationReminder.getDosageUnitType().getCode());
            jsonObject.put("dosage_value", medicationReminder.getDosageValue());
            jsonObject.put("instructions", medicationReminder.getInstructionsType().getCode());
            jsonObject.put("is_deleted", 1);
            jsonObject.put("medication_name", medicationReminder.getMedicationName());
            jsonObject.put("medication_reminder", medicationReminder.isMedicationReminder() ? 1 : 0);
            jsonObject.put("medication_type", medicationReminder.getMedicationType().getCode());
            jsonObject.put("refill_reminder", medicationReminder.isRefillReminder() ? 1 : 0);
            jsonObject.put("reminder_timings",
                    TextUtils.join(",", medicationReminder.getReminderTimings()));
            jsonObject.put("repeating_days_to_refill",
                    medicationReminder.getRepeatingDaysToRefill());
            jsonObject.put("schedule_days", medicationReminder.getScheduleDaysType().getCode());
            if (medicationReminder.getScheduleEndDate() != null)
                jsonObject.put("schedule_end_date", medicationReminder.getScheduleEndDate());
            else
                jsonObject.put("schedule_end_date", medicationReminder.getScheduleEndDate());
            jsonObject.put("schedule_start_date", medicationReminder.getScheduleStartDate());
            jsonObject.put("specific_days", TextUtils.join(",", medicationReminder.getSpecificDays()));
            jsonObject.put("user", preferences.getString("user_resource_uri", ""));
            jsonObject.put("uuid", medicationReminder.getUniqueId().toString());
            // The PATCH targets the collection URL, so this resource_uri inside the body is the
            // only record reference sent.
            jsonObject.put("resource_uri", medicationReminder.getServerId());

            medicationReminderJSONArray.put(jsonObject);
            outerjsonObject = new JSONObject();
            outerjsonObject.put("objects", medicationReminderJSONArray);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Offline, no request is attempted; a toast with the no-connection string resource is
        // shown and false returned.
        if (checkNetworkConnection(context)) {
            try {

                String request = outerjsonObject.toString();
                // A fresh synchronous client; execute blocks until the server answers or throws,
                // and any exception is logged and turned into false below.
                HttpClient httpClient = new DefaultHttpClient();

                // HttpPatch comes from Volley's HttpClientStack, which supplies a PATCH method
                // class for the Apache client.
                HttpPatch httpPatch = new HttpPatch(SERVER_MEDICATION_REMINDER_URL);
                httpPatch.setEntity(new StringEntity(request));

                String userAndPassword = username + ":" + password;
                String encodedUserNameAndPassword = Base64.encodeToString(userAndPassword.getBytes("UTF-8"),
                        Base64.URL_SAFE | Base64.NO_WRAP);
                encodedUserNameAndPassword = "Basic " + encodedUserNameAndPassword;
                httpPatch.setHeader("Content-type", "application/json");
                httpPatch.setHeader("Authorization", encodedUserNameAndPassword);
                HttpResponse httpResponse = httpClient.execute(httpPatch);
                if (httpResponse != null) {
                    int responseCode = httpResponse.getStatusLine().getStatusCode();
                    httpResponse.getAllHeaders();
                    // A 2xx status shows the deleted message and returns true. Any other status
                    // returns false, as do JSON building, a missing connection, or an exception.
                    switch (responseCode) {
                        // 202 and, through the default branch, every other 2xx code count as
                        // success: 200 or 204 also show the deleted toast and return true, while
                        // 400 or 500 show the failure toast and return false.
                        case 202:
                            showToastOnUiThread(context, "Reminder deleted successfully");
                            break;
                        default:
                            if (responseCode >= 200 && responseCode < 300) {
                                showToastOnUiThread(context, "Reminder deleted successfully");
                                break;
                            }
                            showToastOnUiThread(context, "Reminder could not be deleted");
                            return false;

                    }

                    return true;

                } else {

                    InputStream response_stream = httpResponse.getEntity().getContent();
                    if (response_stream != null) {
                        String responseString = convertInputStreamToString(response_stream);
                    }
                    return false;
                }
            } catch (Exception e) {

                Log.v(TAG, e.toString());
                return false;
            }
        } else {
            showToastOnUiThread(context, context.getString(R.string.error_no_connection));
            return false;
        }
    }

    /**
     * Callable from any thread: the toast is built and shown inside runOnUiThread, which runs it
     * immediately when already on the UI thread and posts it otherwise.
     */
    private static void showToastOnUiThread(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a reminder's current fields wrapped in an "objects" array to the collection URL and
     * queues the request without waiting. The reminder is marked SYNCED in memory when the
     * response arrives.
     */
    public static boolean syncUpdatedMedicationReminderServer(final MedicationReminder
                                                                      medicationReminder, final Activity context, final String username, final String password) {
        String SERVER_MEDICATION_REMINDER_URL =
                "https://api.wellness-service.example" + "/api/v2/medication-reminder/"
                        ;

        JSONArray medicationReminderJSONArray = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        JSONObject outerjsonObject = new JSONObject();
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    "Habits", Context.MODE_PRIVATE);

            jsonObject.put("client_date_created", medicationReminder.getDateCreated());
            jsonObject.put("client_date_updated", medicationReminder.getDateUpdated());
            jsonObject.put("days_interval", medicationReminder.getDaysInterval());
            jsonObject.put("days_to_refill_initial", medicationReminder.getDaysToRefillInitial());
            jsonObject.put("dosage_unit", medicationReminder.getDosageUnitType().getCode());
            jsonObject.put("dosage_value", medicationReminder.getDosageValue());
            jsonObject.put("instructions", medicationReminder.getInstructionsType().getCode());
            // 0 keeps the reminder live; only the delete path sends 1.
            jsonObject.put("is_deleted", 0);
            jsonObject.put("medication_name", medicationReminder.getMedicationName());
            jsonObject.put("medication_reminder", medicationReminder.isMedicationReminder() ? 1 : 0);
            jsonObject.put("medication_type", medicationReminder.getMedicationType().getCode());
            jsonObject.put("refill_reminder", medicationReminder.isRefillReminder() ? 1 : 0);
            jsonObject.put("reminder_timings",
                    TextUtils.join(",", medicationReminder.getReminderTimings()));
            jsonObject.put("repeating_days_to_refill",
                    medicationReminder.getRepeatingDaysToRefill());
            jsonObject.put("schedule_days", medicationReminder.getScheduleDaysType().getCode());
            if (medicationReminder.getScheduleEndDate() != null)
                jsonObject.put("schedule_end_date", medicationReminder.getScheduleEndDate());
            else
                jsonObject.put("schedule_end_date", medicationReminder.getScheduleEndDate());
            jsonObject.put("schedule_start_date", medicationReminder.getScheduleStartDate());
            jsonObject.put("specific_days", TextUtils.join(",", medicationReminder.getSpecificDays()));
            jsonObject.put("user", preferences.getString("user_resource_uri", ""));
            jsonObject.put("uuid", medicationReminder.getUniqueId().toString());
            // resource_uri is included only when the reminder has a server id; a reminder without
            // one is sent without the key.
            if (medicationReminder.getServerId() != null)
                jsonObject.put("resource_uri", medicationReminder.getServerId());

            medicationReminderJSONArray.put(jsonObject);
            outerjsonObject = new JSONObject();
            outerjsonObject.put("objects", medicationReminderJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Offline returns false without queuing anything.
        if (checkNetworkConnection(context)) {
            SignUpFlowAuthJSONRequest signUpFlowAuthJSONRequest = new SignUpFlowAuthJSONRequest(context,
                    username, password, Request.Method.POST, SERVER_MEDICATION_REMINDER_URL, outerjsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Changes the sync status of the in-memory reminder only; nothing is written
                    // to local storage here.
                    medicationReminder.setSyncStatus(SyncStatus.SYNCED);
                    isReminderUpdated = true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isReminderUpdated = false;
                    Log.e(TAG, "onErrorResponse: syncUpdatedMedicationReminderRequest : " + error.toString());
                }
            });
            Habits.getRequestQueue().add(signUpFlowAuthJSONRequest);
            return isReminderUpdated;
        }
        return false;
    }

    /**
     * Records that a reminder's dose was taken or skipped now, posting one log entry with the dose
     * unit and value in a nested metadata object. Nothing is sent or saved while offline.
     */
    public static void syncMedicationTakenLog(final MedicationReminder medicationReminder, Boolean isTaken,
                                              final Context context, final String username, final String password) {
        String SERVER_MEDICATION_LOGGER_URL = "https://api.wellness-service.example/api/v2/medication-logger/";
        // Utils.sdf is a shared formatter instance, so setting UTC here changes the time zone for
        // every other user of that same instance as well.
        SimpleDateFormat sdf = Utils.sdf;
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject jsonObject = new JSONObject();
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    "Habits", Context.MODE_PRIVATE);
            jsonObject.put("medication_name", medicationReminder.getMedicationName());
            jsonObject.put("user", preferences.getString("user_resource_uri", ""));
            // The reminder's own unique id is used as this log entry's uuid.
            jsonObject.put("uuid", medicationReminder.getUniqueId().toString());
            // date_taken is the current time, formatted in UTC by the shared formatter.
            jsonObject.put("date_taken", sdf.format(new Date()));
            // true becomes 1 and false 0; a null isTaken throws NullPointerException on unboxing.
            jsonObject.put("is_taken", isTaken ? 1 : 0);
            JSONObject metadata = new JSONObject();
            metadata.put("dosage_unit", medicationReminder.getDosageUnitType().getCode());
            metadata.put("dosage_value", medicationReminder.getDosageValue());
            metadata.put("v", "1");
            jsonObject.put("metadata", metadata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (checkNetworkConnection(context)) {
            SignUpFlowAuthJSONRequest signUpFlowAuthJSONRequest = new SignUpFlowAuthJSONRequest(context,
                    username, password, Request.Method.POST, SERVER_MEDICATION_LOGGER_URL, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "onResponse: created ");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: syncMedicationTakenLogRequest : " + error.toString());
                }
            });
            Habits.getRequestQueue().add(signUpFlowAuthJSONRequest);
        }
    }

    /**
     * Posts identifier and password as a JSON body to the login endpoint, with a request class
     * built without stored credentials, and passes the raw response or error to the callback.
     */
    public static void loginUserWithEmail(String email, String password, final IJSONCallback jsonCallback) {

        String SERVER_LOGIN_URL = "https://api.wellness-service.example/dmanager/v5/login/";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("identifier", email);
            jsonBody.put("password", password);

            SignUpFlowJSONRequest emailJSONAuthRequest = new SignUpFlowJSONRequest(Request.Method.POST, SERVER_LOGIN_URL, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // jsonCallback must be non-null when a success response arrives; only the
                    // error path below checks for null.
                    jsonCallback.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (jsonCallback != null)
                        jsonCallback.onError(error);
                }
            });
            Habits.getRequestQueue().add(emailJSONAuthRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the signed-in user's profile with their credentials and hands the raw JSON to the
     * callback; a null callback means the result is discarded.
     */
    public static void fetchUserProfile(final Context context, final String username,
                                        final String password, final IJSONCallback jsonCallback) {
        String SERVER_PROFILE_URL = "https://api.wellness-service.example/api/v5/userprofile/";
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (jsonCallback != null) {
                    jsonCallback.onSuccess(response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (jsonCallback != null)
                    jsonCallback.onError(error);
            }
        };

        SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                username, password, Request.Method.GET, SERVER_PROFILE_URL, successListener,
                errorListener);
        Habits.getRequestQueue().add(jsonAuthRequest);
    }

    /**
     * Get the HTTP Response and extract strings stream to get JSON data.
     *
     * @param in The InputStream instance having the server response.
     * @return String
     */
    private static String readStream(InputStream in) {
        // Collects the body line by line without separators and returns it even if reading fails
        // part way: an IOException is printed and the text read so far is returned. Closing the
        // reader in finally also closes the stream passed in.
        StringBuilder builder = new StringBuilder();

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The whole body is written to the verbose log, which includes the profile fields when
        // called from authenticate.
        Log.v(TAG, "Returned stream : " + builder.toString());

        return builder.toString();
    }

    /**
     * Parse the JSON from server web service and return a NetworkUser instance.
     *
     * @param json The JSON string returned by server
     * @return Updated NetworkUser instance
     */
    public static NetworkUser parseUserJSON(Context context, String json)
            throws JSONException {
        // Parses the profile list returned to authenticate: it requires exactly one record,
        // derives flags from its first cohort, stores ids in preferences and builds a NetworkUser
        // with bio data and educator. It also saves a weight record as a side effect.
        JSONObject userDetailsObject = new JSONObject(json);
        JSONArray userDetailsArray = userDetailsObject.getJSONArray("objects");

        // Zero matches and multiple matches are both rejected; a username filter that returns two
        // profiles fails the login rather than picking one.
        if (userDetailsArray.length() != 1) {
            Log.e(TAG, "Retrieved eith zero or more than one record for given username");
            throw new JSONException("Retrieved eith zero or more than one record for given username");
        }

        JSONObject detailsJSON = (JSONObject) userDetailsArray.get(0);

        // Every user field is read with getString, so any absent key throws JSONException and
        // fails the whole parse.
        JSONObject userObj = detailsJSON.getJSONObject("user");
        String username = userObj.getString("username");
        String userId = userObj.getString("id");
        String userResourceURI = userObj.getString("resource_uri");
        String email = userObj.getString("email");
        String firstName = userObj.getString("first_name");
        String lastName = userObj.getString("last_name");
        String dateJoined = userObj.getString("date_joined");
        String lastLogin = userObj.getString("last_login");
        String activationKey = null;

        // getJSONArray throws when "cohort" is absent and get(0) throws on an empty array, so a
        // profile without a cohort fails the parse. Only the first cohort is read.
        JSONArray activationKeysJSONArray = detailsJSON.getJSONArray("cohort");
        if (activationKeysJSONArray != null) {
            JSONObject activationKeysJSONObject = (JSONObject) activationKeysJSONArray.get(0);
            SharedPreferences preferences = Habits
                    .getAppContext()
                    .getSharedPreferences("Habits", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();
            if (activationKeysJSONObject != null) {
                // The cohort name is kept as the activation key passed to setBioData below.
                activationKey = activationKeysJSONObject.getString("name");
                // The first two checks are exact, case-sensitive matches and the third is a
                // case-sensitive substring test; each can only set its flag to true, so a flag set
                // by an earlier login stays set.
                if (activationKey.equals("CDECHABITS2")) {
                    editor.putBoolean("is_partner_clinic", true);
                }
                if (activationKey.equals("ENDOLIFEDEMO01")) {
                    editor.putBoolean("is_endolife", true);
                }
                if (activationKey.contains("BDC")) {
                    editor.putBoolean("is_parmesh", true);
                }
                // apply on this editor commits everything put so far; later apply calls commit the
                // later puts, and each write to disk is asynchronous.
                editor.apply();
                // Flavour selection is case-insensitive and ordered: the first substring found
                // wins, so a name containing two of them takes the earlier branch's value, and a
                // name containing none of the four gets the default flavour.
                if (activationKey.toLowerCase().contains("diacon")) {
                    if (preferences != null) {
                        editor.putBoolean("is_diacon", true);
                        editor.putString("flavour", "diacon");
                        editor.apply();
                    } else if (preferences != null) {
                        editor.putBoolean("is_diacon", false);
                        editor.apply();
                    }
                } else if (activationKey.toLowerCase().contains("biocon")) {
                    editor.putString("flavour", "biocon");
                    editor.apply();
                } else if (activationKey.toLowerCase().contains("medtronicace")) {
                    editor.putString("flavour", "medtronicace");
                    editor.apply();
                } else if (activationKey.toLowerCase().contains("drmohan")) {
                    editor.putString("flavour", "drmohan");
                    editor.apply();
                } else {
                    editor.putString("flavour", "alveren");
                    editor.apply();
                }
            }
            // user_id is stored after the flavour branches, on the same editor.
            if (preferences != null) {
                editor.putString("user_id", userId);
                editor.apply();
            }

        }


        // Two UTC formatters cover timestamps with and without a milliseconds part; the one with
        // milliseconds is tried first.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat formatterWithoutMilliseconds = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        formatterWithoutMilliseconds.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateJoinedDate = null;
        Date lastLoginDate = null;
        // Both dates share one try, so if the first parses but the second fails, both are
        // re-parsed with the second formatter; if that also fails, both become the current time.
        try {
            dateJoinedDate = formatter.parse(dateJoined);
            lastLoginDate = formatter.parse(lastLogin);
        } catch (ParseException e) {
            try {
                dateJoinedDate = formatterWithoutMilliseconds.parse(dateJoined);
                lastLoginDate = formatterWithoutMilliseconds.parse(lastLogin);
            } catch (ParseException f) {
                dateJoinedDate = new Date();
                lastLoginDate = new Date();
            }
        }

        NetworkUser networkUser = new NetworkUser(userId, userResourceURI, username);
        networkUser.setDateJoined(dateJoinedDate);
        networkUser.setLastLogin(lastLoginDate);
        networkUser.setEmail(email);
        networkUser.setFirstName(firstName);
        networkUser.setLastName(lastName);


        // A missing educator fails the whole parse. The first and last name keys must be present.
        JSONObject educatorObj = detailsJSON.getJSONObject("educator");
        NetworkUser educator = null;
        if (educatorObj != null) {
            // Once the educator object exists, all five of its fields are required.
            String eduResourceURI = educatorObj.getString("resource_uri");
            String eduId = educatorObj.getString("id");
            String eduFirstName = educatorObj.getString("first_name");
            String eduLastName = educatorObj.getString("last_name");
            String eduName = educatorObj.getString("username");
            educator = new NetworkUser(eduId, eduResourceURI, eduName);
            educator.setFirstName(eduFirstName);
            educator.setLastName(eduLastName);
        }
        networkUser.setEducator(educator);

        // User Profile Attributes Start
        String user_profile_id = detailsJSON.getString("id");

        // A second preferences handle on the same file; user_profile_id is the profile record's
        // own id, distinct from the user id saved earlier.
        SharedPreferences preferences = Habits.getAppContext().getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("user_profile_id", user_profile_id);
            editor.apply(); // Confirm all the changes
        }

        boolean enableGlucoseMonitoring;
        String enableGlucoseMonitoringStr;
        String age;
        String gender;
        String height;
        String weight;
        String firstLogin;
        String region;
        Integer heightFeetsInt = null;
        Double heightInches = null;
        String phoneNumber;
        String metadata;

        // All profile fields are read with getString, which throws when a key is absent; a JSON
        // null comes back as the string "null".
        age = detailsJSON.getString("age");
        gender = detailsJSON.getString("gender");
        height = detailsJSON.getString("height");
        weight = detailsJSON.getString("weight");
        firstLogin = detailsJSON.getString("first_login");
        region = detailsJSON.getString("region");
        phoneNumber = detailsJSON.getString("phone_number");

        enableGlucoseMonitoringStr = detailsJSON
                .getString("enable_glucose_monitoring");
        metadata = detailsJSON
                .getString("metadata");

        // feature_metadata is kept on the user as text, unparsed.
        String feature_metadata = detailsJSON
                .getString("feature_metadata");

        networkUser.setFetchMetadata(feature_metadata);

        Log.v(TAG, "Received Age/gender/heightCms/weight/enableGlucoseMonitoring"
                + age
                + "/" + gender + "/" + height + "/" + weight + "/" + firstLogin
                + " / " + enableGlucoseMonitoringStr);

        // Region-based defaults are saved before the bio data is parsed, so they are written even
        // if the parse below then fails.
        Utils.saveUserDefaultsByRegion(context, region);

        // Start values for the bio fields; each is replaced only when its text parses.
        int ageInt = 0;
        Gender genderEnum = Gender.FEMALE;
        int heightCmsInt = 0;
        float weightFlo = 0.0F;
        Date firstLoginDateFirmat = null;

        Boolean isBioDataUpdated = true;

        // Any parse failure here is rethrown as JSONException, so authenticate reports the login
        // as failed; for example a height of "null" or "170.5" makes Integer.parseInt throw.
        try {

            // Validating fields
            if (age != null)
                ageInt = Integer.parseInt(age);
            if (gender != null)
                genderEnum = Gender.getGender(gender);
            if (height != null)
                heightCmsInt = Integer.parseInt(height);

            if (weight != null)
                weightFlo = Float.parseFloat(weight);

            // Get the feets and inches value from cms
            Integer[] heightFeetsInchesArr = Utils.convertCentimetersToFeetAndInches(heightCmsInt);
            heightFeetsInt = heightFeetsInchesArr[0];
            heightInches = Double.valueOf(heightFeetsInchesArr[1]);

            Log.d(TAG, "parseUserJSON: Height feet = " + heightFeetsInt);
            Log.d(TAG, "parseUserJSON: Height Inches = " + heightInches);

        } catch (Exception e) {
            Log.e(TAG, "Error parsing bio data of user: " + e);
            throw new JSONException("Error parsing bio data of user: " + e);
        }


        // First login tries the millisecond format, then the plain one, and falls back to the
        // current time, so this date is never null afterwards.
        try {
            firstLoginDateFirmat = formatter.parse(firstLogin);
            Log.d(TAG, "parseUpdatedUserJSON: firstLogin " + firstLoginDateFirmat.getTime());
        } catch (ParseException e) {
            try {
                firstLoginDateFirmat = formatterWithoutMilliseconds.parse(firstLogin);
            } catch (ParseException f) {
                Log.e(TAG, "Error parsing dates in User JSON data");
                firstLoginDateFirmat = new Date();
            }
        }
        enableGlucoseMonitoring = false;

        // Only the exact lowercase text "true" enables monitoring; "True", "1" or "null" leave it
        // off.
        if (enableGlucoseMonitoringStr.equals("true")) {
            enableGlucoseMonitoring = true;
        }
        // Parse metadata to get therapy if any
        String therapy = null;
        // metadata is itself a JSON string inside the profile; therapy is read only when that
        // string parses and has the key, so "null" text or invalid JSON just logs and leaves
        // therapy null.
        if (metadata != null && metadata.length() > 0) {
            try {
                JSONObject metadataObj = new JSONObject(metadata);
                if (metadataObj.has("therapy")) {
                    therapy = metadataObj.getString("therapy");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Unable to parse userprofile metadata " + metadata);
            }
        }
        Log.v(TAG, "Activation key " + activationKey);
        networkUser.setBioData(ageInt, genderEnum, heightFeetsInt, heightInches,
                weightFlo, firstLoginDateFirmat, enableGlucoseMonitoring, activationKey,
                phoneNumber, therapy, region);

        // Stores the profile weight as an already-synced weight entry dated at first login;
        // Integer.parseInt requires the user id to be numeric, otherwise NumberFormatException
        // escapes this method.
        Weight singleWeightRecord = new Weight(firstLoginDateFirmat, weightFlo, Integer.parseInt(networkUser.getId()), null,
                firstLoginDateFirmat, firstLoginDateFirmat, SyncStatus.SYNCED);
        singleWeightRecord.save(context, false);

        return networkUser;
    }

    /**
     * Build a NetworkUser instance from the user, profile, cohort and educator JSON objects.
     *
     * @param userJSON      The user JSON object
     * @param profileJSON   The user profile JSON object
     * @param cohortJSON    The cohort JSON object
     * @param educatorsJSON The educator JSON object
     * @param context       The calling context
     * @return Updated NetworkUser instance
     */
    public static NetworkUser parseUpdatedUserJSON(JSONObject userJSON, JSONObject profileJSON,
                                                   JSONObject cohortJSON,
                                                   JSONObject educatorsJSON, Context context)
            throws JSONException {

        // All four objects must be present; there is no record count to check here, so this guard
        // is the only rejection of a missing part.
        if (userJSON == null || profileJSON == null || cohortJSON == null || educatorsJSON == null) {
            Log.e(TAG, "Retrieved eith zero or more than one record for given username");
            throw new JSONException("Retrieved either zero or more than one record for given username");
        }

        String username = userJSON.getString("username");
        String userId = userJSON.getString("id");
        String userResourceURI = userJSON.getString("resource_uri");
        String email = userJSON.getString("email");
        String firstName = userJSON.getString("first_name");
        String lastName = userJSON.getString("last_name");
        String dateJoined = userJSON.getString("date_joined");
        String lastLogin = userJSON.getString("last_login");
        String cohortName = null;


        // Cohort flavour handling matches parseUserJSON(Context, String), except that the
        // exact-match and substring partner flags are not set here.
        SharedPreferences preferences = Habits
                .getAppContext()
                .getSharedPreferences("Habits", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        if (cohortJSON != null) {
            cohortName = cohortJSON.getString("name");
            if (cohortName.toLowerCase().contains("diacon")) {
                if (preferences != null) {
                    editor.putBoolean("is_diacon", true);
                    editor.putString("flavour", "diacon");
                    editor.apply();
                } else if (preferences != null) {
                    editor.putBoolean("is_diacon", false);
                    editor.apply();
                }
            } else if (cohortName.toLowerCase().contains("biocon")) {
                editor.putString("flavour", "biocon");
                editor.apply();
            } else if (cohortName.toLowerCase().contains("medtronicace")) {
                editor.putString("flavour", "medtronicace");
                editor.apply();
            } else if (cohortName.toLowerCase().contains("drmohan")) {
                editor.putString("flavour", "drmohan");
                editor.apply();
            } else {
                editor.putString("flavour", "alveren");
                editor.apply();
            }
        }
        if (preferences != null) {
            editor.putString("user_id", userId);
            editor.apply();
        }


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat formatterWithoutMilliseconds = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        formatterWithoutMilliseconds.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateJoinedDate = null;
        Date lastLoginDate = null;
        try {
            dateJoinedDate = formatter.parse(dateJoined);
            lastLoginDate = formatter.parse(lastLogin);
        } catch (ParseException e) {
            try {
                dateJoinedDate = formatterWithoutMilliseconds.parse(dateJoined);
                lastLoginDate = formatterWithoutMilliseconds.parse(lastLogin);
            } catch (ParseException f) {
                dateJoinedDate = new Date();
                lastLoginDate = new Date();
            }
        }

        NetworkUser networkUser = new NetworkUser(userId, userResourceURI, username);
        networkUser.setDateJoined(dateJoinedDate);
        networkUser.setLastLogin(lastLoginDate);
        networkUser.setEmail(email);
        networkUser.setFirstName(firstName);
        networkUser.setLastName(lastName);

        // Profile fields come from profileJSON rather than from a nested record as in the string
        // overload.
        String feature_metadata = profileJSON.getString("feature_metadata");

        networkUser.setFetchMetadata(feature_metadata);
        JSONObject educatorObj = educatorsJSON;
        NetworkUser educator = null;
        if (educatorObj != null) {
            String eduResourceURI = educatorObj.getString("resource_uri");
            String eduId = educatorObj.getString("id");
            String eduFirstName = educatorObj.getString("first_name");
            String eduLastName = educatorObj.getString("last_name");
            String eduName = educatorObj.getString("username");
            // The educator is built from its id, resource URI and username.
            educator = new NetworkUser(eduId, eduResourceURI, eduName);
        }
        networkUser.setEducator(educator);

        // User Profile Attributes Start
        String user_profile_id = profileJSON.getString("id");

        if (preferences != null) {
            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putString("user_profile_id", user_profile_id);
            editor1.apply(); // Confirm all the changes
        }

        boolean enableGlucoseMonitoring;
        String enableGlucoseMonitoringStr;
        String age;
        String gender;
        String height;
        String weight;
        String firstLogin;
        String region;
        String phoneNumber;
        String metadata;

        // Same required keys as the string overload; a missing one throws JSONException before any
        // bio data is applied.
        age = profileJSON.getString("age");
        gender = profileJSON.getString("gender");
        height = profileJSON.getString("height");
        weight = profileJSON.getString("weight");
        firstLogin = profileJSON.getString("first_login");
        // region is passed to setBioData, but this overload saves no region defaults.
        region = profileJSON.getString("region");
        phoneNumber = profileJSON.getString("phone_number");
        enableGlucoseMonitoringStr = profileJSON
                .getString("enable_glucose_monitoring");
        metadata = profileJSON
                .getString("metadata");

        Log.v(TAG, "Received Age/gender/heightCms/weight/enableGlucoseMonitoring"
                + age
                + "/" + gender + "/" + height + "/" + weight + "/" + firstLogin
                + " / " + enableGlucoseMonitoringStr);

        // Start values used when a field cannot be parsed: age 0, female, 165 cm, 5 ft 5 in and
        // weight 78.
        int ageInt = 0;
        Gender genderEnum = Gender.FEMALE;
        int heightCmsInt = 165;
        Integer heightFeetsInt = 5;
        Double heightInchesInt = 5d;
        float weightFlo = 78;
        Date firstLoginDateFirmat = null;

        Boolean isBioDataUpdated = true;

        // Failures are logged, not rethrown, and fields parsed before the failure keep their
        // values: with age "40" and height "null", age becomes 40 while height stays at the 165
        // cm, 5 ft 5 in defaults and weight stays 78.
        try {

            // Validating fields
            if (age != null)
                ageInt = Integer.parseInt(age);
            if (gender != null)
                genderEnum = Gender.getGender(gender);
            if (height != null)
                heightCmsInt = Integer.parseInt(height);

            if (weight != null)
                weightFlo = Float.parseFloat(weight);

            // Get the feets and inches value from cms
            Integer[] heightFeetsInchesArr = Utils.convertCentimetersToFeetAndInches(heightCmsInt);
            heightFeetsInt = heightFeetsInchesArr[0];
            heightInchesInt = Double.valueOf(heightFeetsInchesArr[1]);

        } catch (Exception e) {
            Log.e(TAG, "Error parsing bio data of user: " + e);
        }

        Log.d(TAG, "parseUpdatedUserJSON: firstLoginDate " + firstLogin);
        try {
            firstLoginDateFirmat = formatter.parse(firstLogin);
            Log.d(TAG, "parseUpdatedUserJSON: firstLogin " + firstLoginDateFirmat.getTime());
        } catch (ParseException e) {
            try {
                firstLoginDateFirmat = formatterWithoutMilliseconds.parse(firstLogin);
            } catch (ParseException f) {
                Log.e(TAG, "Error parsing dates in User JSON data");
                firstLoginDateFirmat = new Date();
            }
        }
        enableGlucoseMonitoring = false;

        if (enableGlucoseMonitoringStr.equals("true")) {
            enableGlucoseMonitoring = true;
        }
        // Parse metadata to get therapy if any
        String therapy = null;
        if (metadata != null && metadata.length() > 0) {
            try {
                JSONObject metadataObj = new JSONObject(metadata);
                if (metadataObj.has("therapy")) {
                    therapy = metadataObj.getString("therapy");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Unable to parse userprofile metadata " + metadata);
            }
        }
        Log.v(TAG, "Activation key " + cohortName);
        networkUser.setBioData(ageInt, genderEnum, heightFeetsInt, heightInchesInt,
                weightFlo, firstLoginDateFirmat, enableGlucoseMonitoring, cohortName,
                phoneNumber, therapy, region);

        // The weight saved here is 78 when the profile's weight could not be parsed, since
        // weightFlo keeps its default.
        Weight singleWeightRecord = new Weight(firstLoginDateFirmat, weightFlo, Integer.parseInt(networkUser.getId()), null,
                firstLoginDateFirmat, firstLoginDateFirmat, SyncStatus.SYNCED);
        singleWeightRecord.save(context, false);
        return networkUser;
    }

    /**
     * Build a NetworkUser instance from the user, profile, cohort and educator JSON objects.
     *
     * @param userJSON      The user JSON object
     * @param profileJSON   The user profile JSON object
     * @param cohortJSON    The cohort JSON object
     * @param educatorsJSON The educator JSON object
     * @param context       The calling context
     * @return Updated NetworkUser instance
     */
    public static NetworkUser parseUserJSON(JSONObject userJSON, JSONObject profileJSON,
                                            JSONObject cohortJSON,
                                            JSONObject educatorsJSON, Context context)
            throws JSONException {
        // TimingLogger records only when the "timing" tag is enabled for verbose logging; its dump
        // at the end reports the time spent in this method.
        TimingLogger timings = new TimingLogger("timing", "parseUserJSON");

        // Same guard, cohort handling, defaults and side effects as parseUpdatedUserJSON; this
        // overload also logs date parse failures and times itself.
        if (userJSON == null || profileJSON == null || cohortJSON == null || educatorsJSON == null) {
            Log.e(TAG, "Retrieved eith zero or more than one record for given username");
            throw new JSONException("Retrieved either zero or more than one record for given username");
        }

        String username = userJSON.getString("username");
        String userId = userJSON.getString("id");
        String userResourceURI = userJSON.getString("resource_uri");
        String email = userJSON.getString("email");
        String firstName = userJSON.getString("first_name");
        String lastName = userJSON.getString("last_name");
        String dateJoined = userJSON.getString("date_joined");
        String lastLogin = userJSON.getString("last_login");
        String cohortName = null;


        SharedPreferences preferences = Habits
                .getAppContext()
                .getSharedPreferences("Habits", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        if (cohortJSON != null) {
            cohortName = cohortJSON.getString("name");
            if (cohortName.toLowerCase().contains("diacon")) {
                if (preferences != null) {
                    editor.putBoolean("is_diacon", true);
                    editor.putString("flavour", "diacon");
                    editor.apply();
                } else if (preferences != null) {
                    editor.putBoolean("is_diacon", false);
                    editor.apply();
                }
            } else if (cohortName.toLowerCase().contains("biocon")) {
                editor.putString("flavour", "biocon");
                editor.apply();
            } else if (cohortName.toLowerCase().contains("medtronicace")) {
                editor.putString("flavour", "medtronicace");
                editor.apply();
            } else if (cohortName.toLowerCase().contains("drmohan")) {
                editor.putString("flavour", "drmohan");
                editor.apply();
            } else {
                editor.putString("flavour", "alveren");
                editor.apply();
            }
        }
        if (preferences != null) {
            editor.putString("user_id", userId);
            editor.apply();
        }


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat formatterWithoutMilliseconds = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        formatterWithoutMilliseconds.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateJoinedDate = null;
        Date lastLoginDate = null;
        try {
            dateJoinedDate = formatter.parse(dateJoined);
            lastLoginDate = formatter.parse(lastLogin);
        } catch (ParseException e) {
            try {
                dateJoinedDate = formatterWithoutMilliseconds.parse(dateJoined);
                lastLoginDate = formatterWithoutMilliseconds.parse(lastLogin);
            } catch (ParseException f) {
                Log.e(TAG, "Error parsing dates in User JSON data");
                dateJoinedDate = new Date();
                lastLoginDate = new Date();
            }
        }

        NetworkUser networkUser = new NetworkUser(userId, userResourceURI, username);
        networkUser.setDateJoined(dateJoinedDate);
        networkUser.setLastLogin(lastLoginDate);
        networkUser.setEmail(email);
        networkUser.setFirstName(firstName);
        networkUser.setLastName(lastName);

        String feature_metadata = profileJSON.getString("feature_metadata");

        networkUser.setFetchMetadata(feature_metadata);
        JSONObject educatorObj = educatorsJSON;
        NetworkUser educator = null;
        if (educatorObj != null) {
            String eduResourceURI = educatorObj.getString("resource_uri");
            String eduId = educatorObj.getString("id");
            String eduFirstName = educatorObj.getString("first_name");
            String eduLastName = educatorObj.getString("last_name");
            String eduName = educatorObj.getString("username");
            educator = new NetworkUser(eduId, eduResourceURI, eduName);
        }
        networkUser.setEducator(educator);

        // User Profile Attributes Start
        String user_profile_id = profileJSON.getString("id");

        if (preferences != null) {
            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putString("user_profile_id", user_profile_id);
            editor1.apply(); // Confirm all the changes
        }

        boolean enableGlucoseMonitoring;
        String enableGlucoseMonitoringStr;
        String age;
        String gender;
        String height;
        String weight;
        String firstLogin;
        String region;
        String phoneNumber;
        String metadata;

        age = profileJSON.getString("age");
        gender = profileJSON.getString("gender");
        height = profileJSON.getString("height");
        weight = profileJSON.getString("weight");
        firstLogin = profileJSON.getString("first_login");
        region = profileJSON.getString("region");
        phoneNumber = profileJSON.getString("phone_number");
        enableGlucoseMonitoringStr = profileJSON
                .getString("enable_glucose_monitoring");
        metadata = profileJSON
                .getString("metadata");

        Log.v(TAG, "Received Age/gender/heightCms/weight/enableGlucoseMonitoring"
                + age
                + "/" + gender + "/" + height + "/" + weight + "/" + firstLogin
                + " / " + enableGlucoseMonitoringStr);

        int ageInt = 0;
        Gender genderEnum = Gender.FEMALE;
        int heightCmsInt = 165;
        Integer heightFeetsInt = 5;
        Double heightInchesInt = 5d;
        float weightFlo = 78;
        Date firstLoginDateFirmat = null;

        Boolean isBioDataUpdated = true;

        // As in parseUpdatedUserJSON, a failure keeps the defaults for every field not yet parsed
        // and is only logged.
        try {

            // Validating fields
            if (age != null)
                ageInt = Integer.parseInt(age);
            if (gender != null)
                genderEnum = Gender.getGender(gender);
            if (height != null)
                heightCmsInt = Integer.parseInt(height);

            if (weight != null)
                weightFlo = Float.parseFloat(weight);

            // Get the feets and inches value from cms
            Integer[] heightFeetsInchesArr = Utils.convertCentimetersToFeetAndInches(heightCmsInt);
            heightFeetsInt = heightFeetsInchesArr[0];
            heightInchesInt = Double.valueOf(heightFeetsInchesArr[1]);

        } catch (Exception e) {
            Log.e(TAG, "Error parsing bio data of user: " + e);
        }

        try {
            firstLoginDateFirmat = formatter.parse(firstLogin);
        } catch (ParseException e) {
            try {
                firstLoginDateFirmat = formatterWithoutMilliseconds.parse(firstLogin);
            } catch (ParseException f) {
                Log.e(TAG, "Error parsing dates in User JSON data");
                firstLoginDateFirmat = new Date();
            }
        }
        enableGlucoseMonitoring = false;

        if (enableGlucoseMonitoringStr.equals("true")) {
            enableGlucoseMonitoring = true;
        }
        // Parse metadata to get therapy if any
        String therapy = null;
        if (metadata != null && metadata.length() > 0) {
            try {
                JSONObject metadataObj = new JSONObject(metadata);
                if (metadataObj.has("therapy")) {
                    therapy = metadataObj.getString("therapy");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Unable to parse userprofile metadata " + metadata);
            }
        }
        Log.v(TAG, "Activation key " + cohortName);
        networkUser.setBioData(ageInt, genderEnum, heightFeetsInt, heightInchesInt,
                weightFlo, firstLoginDateFirmat, enableGlucoseMonitoring, cohortName,
                phoneNumber, therapy, region);

        Weight singleWeightRecord = new Weight(firstLoginDateFirmat, weightFlo, Integer.parseInt(networkUser.getId()), null,
                firstLoginDateFirmat, firstLoginDateFirmat, SyncStatus.SYNCED);
        singleWeightRecord.save(context, false);
        // Not reached when an earlier getString throws, so failed parses leave no timing output.
        timings.dumpToLog();
        return networkUser;
    }

    /**
     * Parse the JSON from server web service and return a List of FoodInfo instances.
     *
     * @param json The JSON string returned by server
     * @return List of parsed FoodInfo instances
     */

    private static List<FoodInfo> parseResponseJSONForFood(String json, Context context)
            throws JSONException {
        // Turns the food list response into FoodInfo objects owned by the default local user. A
        // record whose metadata is not JSON or whose numbers do not parse is skipped, but one
        // missing fats_in_base, calories_in_base, portionLabel, portionSize or baseUnit throws and
        // ends the whole parse.
        JSONObject foodInfoJSON = new JSONObject(json);

        JSONArray foodLogArray = foodInfoJSON.getJSONArray("objects");

        List<FoodInfo> newFoodInfo = new ArrayList<>();
        User user = User.getDefaultUser(context);

        for (int i = 0; i < foodLogArray.length(); i++) {
            JSONObject foodLog = (JSONObject) foodLogArray.get(i);
            // The top-level date, name and uuid fields are required; a missing one throws
            // JSONException for the whole batch.
            String foodDateCreated = foodLog.getString("date_created");
            String foodDateRecorded = foodLog.getString("date_recorded");

            String foodLastModified = foodLog.getString("last_modified");
            String foodFoodName = foodLog.getString("foodname");
            String foodUuid = foodLog.getString("uuid");

            // metadata arrives as a JSON string, or as the object the upload sent.
            String foodMetadataString = foodLog.get("metadata").toString();
            Log.v(TAG, "FoodString " + foodMetadataString);

            // Metadata may use Python-style quotes; convert them to JSON double quotes.
            foodMetadataString = foodMetadataString.replace("u'", "\"");
            // Order matters: "u'" is replaced first so the u prefix is removed along with its
            // quote. For {u'baseUnit': u'100'} the first pass gives {"baseUnit': "100'} and the
            // second gives {"baseUnit": "100"}.
            foodMetadataString = foodMetadataString.replace("'", "\"");
            Log.v(TAG, "Single with Double FoodString " + foodMetadataString);

            JSONObject foodMeta = null;
            try {
                foodMeta = new JSONObject(foodMetadataString);
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing this set of food items" + e);
                e.printStackTrace();
                // Unparseable metadata skips only this record.
                continue;
            }

            String fatsInBase = foodMeta.getString(
                    "fats_in_base");
            String caloriesInBase = foodMeta.getString(
                    "calories_in_base");
            String carbsInBase;
            String proteinsInBase;
            // Carbs and proteins default to "0" when absent, so records without them still parse.
            try {
                carbsInBase = foodMeta.getString(
                        "carbs_in_base");
            } catch (JSONException e) {
                Log.e(TAG, "carbs in base is missing");
                carbsInBase = "0";
            }

            try {
                proteinsInBase = foodMeta.getString(
                        "proteins_in_base");
            } catch (JSONException e) {
                Log.e(TAG, "proteins in base is missing");
                proteinsInBase = "0";
            }
            String portionLabel = foodMeta.getString(
                    "portionLabel");
            String portionSize = foodMeta.getString(
                    "portionSize");
            String baseUnit = foodMeta.getString(
                    "baseUnit");
            String foodMealType = null;

            // meal_type is optional; null is passed to MealType.getMealTypeByType when it is
            // absent.
            if (foodMeta.has("meal_type"))
                foodMealType = foodMeta.getString(
                        "meal_type");
            String group_id = null;
            try {
                group_id = foodMeta.getString(
                        "group_id");
            } catch (JSONException e) {
                Log.e(TAG, "Group id missing for food items, using unique id as group id");
                group_id = foodUuid;
            }
            Log.v(TAG, "Food Info data " + fatsInBase + ", " + caloriesInBase + ", " +
                    foodFoodName + ", " + portionSize + ", " + portionLabel + ", date created " +
                    foodDateCreated + ", date recorded " + foodDateRecorded);

            FoodInfo newFood;

            // These formatters use the device's default time zone, unlike the UTC ones in the user
            // parsers, and are rebuilt for every record.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                    Locale.US);
            SimpleDateFormat formatterWithoutMilliseconds = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", Locale.US);

            Date dateCreated = null, dateRecorded = null, dateUpdated = null;
            Log.v(TAG, "Date Created" + foodDateCreated);
            Log.v(TAG, "Last Updated" + foodLastModified);
            Log.v(TAG, "Date Recorded" + foodDateRecorded);
            // The three dates parse in order; the first failure leaves it and the rest null while
            // the record is still kept, so a date_created without milliseconds leaves all three
            // dates null.
            try {
                dateCreated = formatter.parse(foodDateCreated);
                dateUpdated = formatter.parse(foodLastModified);
                dateRecorded = formatterWithoutMilliseconds.parse(foodDateRecorded);
                Log.v(TAG, "Date Created Parsed" + dateCreated);
                Log.v(TAG, "Date Updated Parsed" + dateUpdated);
                Log.v(TAG, "Date Recorded Parsed" + dateRecorded);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                List<NutritionItem> nutritionItemList = new ArrayList<>();
                // The base nutrient values become one NutritionItem; a non-numeric value throws
                // NumberFormatException and skips the record.
                NutritionItem nutritionItem = new NutritionItem(null,
                        Double.parseDouble(baseUnit), portionLabel, Double.parseDouble(carbsInBase),
                        Double.parseDouble(proteinsInBase), Double.parseDouble(fatsInBase),
                        Double.parseDouble(caloriesInBase));
                nutritionItemList.add(nutritionItem);
                FoodItem foodItem = new FoodItem(null, foodFoodName, nutritionItemList);
                // Records come back as SYNCED with no local id, the default user's id and the
                // server uuid.
                newFood = new FoodInfo(null, user.getId(),
                        foodItem, Double.parseDouble(portionSize), dateRecorded, dateCreated,
                        dateUpdated, foodUuid, SyncStatus.SYNCED, null, MealType.getMealTypeByType(foodMealType));

                newFoodInfo.add(newFood);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Error parsing numbers in food metadata " + e);
            }
        }

        return newFoodInfo;
    }

    /**
     * Builds walking step entries from observation rows, reading a last_synced_value from metadata
     * that may arrive as a JSON object or as a quoted string.
     */
    private static List<PhysicalActivity> parsePhysicalActivityJSON(JSONObject json,
                                                                    Context context) throws JSONException {
        Log.v(TAG, "parsePhysicalActivityJSON " + json);

        JSONArray physicalActivityArray = json.getJSONArray("objects");

        User user = User.getDefaultUser(context);

        List<PhysicalActivity> newPhysicalActivity = new ArrayList<>();

        SimpleDateFormat logDateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The day-only formatter uses the default locale and time zone; DateFormat.parse stops
        // after the day, so a full timestamp yields midnight of that day.
        SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < physicalActivityArray.length(); i++) {
            JSONObject physicalActivityLog = (JSONObject) physicalActivityArray.get(i);
            String dateRecorded =
                    physicalActivityLog.getString("date_recorded");
            // The step count must be numeric; a non-numeric int_value throws and ends the whole
            // parse.
            int steps = physicalActivityLog.getInt("int_value");
            String foodDateRecorded =
                    physicalActivityLog.getString("date_recorded");
            String foodLastModified =
                    physicalActivityLog.getString("date_modified");

            String lastSyncedValueStr;

            // The first attempt treats metadata as an object; when it is a string instead, the
            // fallback below parses the string.
            try {
                JSONObject foodMeta = physicalActivityLog.getJSONObject(
                        "metadata");
                lastSyncedValueStr = foodMeta.getString("last_synced_value");
            } catch (JSONException e) {
                String metaDataStr = physicalActivityLog.getString(
                        "metadata");
                Log.v(TAG, "metadata str " + metaDataStr);

                // An empty metadata string means there is no last synced value.
                if (metaDataStr == null || metaDataStr.length() <= 0) {
                    lastSyncedValueStr = null;
                } else {
                    // Metadata may use Python-style quotes; convert them to JSON double quotes.
                    metaDataStr = metaDataStr.replace("u'", "\"");
                    metaDataStr = metaDataStr.replace("'", "\"");
                    // A metadata string that is still not JSON after the quote replacement, or
                    // that lacks last_synced_value, throws JSONException out of the whole parse.
                    JSONObject jsonObject = new JSONObject(metaDataStr);
                    lastSyncedValueStr = jsonObject.getString(
                            "last_synced_value");
                }

            }
            // The value itself may still hold single quotes, so they are converted once more
            // before the integer parse.
            if (lastSyncedValueStr != null) {
                lastSyncedValueStr =
                        lastSyncedValueStr.replace("u'", "\"").replace("'", "\"");
            }
            Date dateRecordedDate = null, dateCreatedDate = null, dateUpdatedDate = null;
            Log.v(TAG, "Last synced value" + lastSyncedValueStr);
            try {
                dateRecordedDate = logDateFormatter.parse(dateRecorded);
                // Created and updated dates keep only the day; the recorded date keeps the time.
                dateCreatedDate = localFormatter.parse(foodDateRecorded);
                dateUpdatedDate = localFormatter.parse(foodLastModified);
                // Downloaded steps are always recorded as walking.
                PhysicalActivity physicalActivityEntry = new PhysicalActivity(
                        dateRecordedDate, steps, user.getId(), null, dateCreatedDate,
                        dateUpdatedDate, new PhysicalActivityType("WALKING", "Walking", 10,
                        1, "walking.png", 0));
                // null is stored when there is no value, and text that is not an integer is stored
                // as 0.
                if (lastSyncedValueStr == null) {
                    physicalActivityEntry.setLastSyncedValue(null);
                } else {
                    try {
                        physicalActivityEntry.setLastSyncedValue(
                                Integer.parseInt(lastSyncedValueStr));
                    } catch (NumberFormatException e) {
                        Log.e(TAG,
                                "Error parsing last synced value str to integer " + lastSyncedValueStr);
                        physicalActivityEntry.setLastSyncedValue(0);
                    }
                }
                // An entry is dropped only when one of its dates fails to parse.
                newPhysicalActivity.add(physicalActivityEntry);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.v(TAG, "Error while parsing date " + e);
            }
        }
        return newPhysicalActivity;
    }

    /**
     * Parses medication log rows and passes each one to updateOrInsert as SYNCED while building
     * the list, so callers receive records that have already been written locally.
     */
    private static List<MedicationLogger> parseMedicationLoggerJSON(JSONObject json,
                                                                    Context context) throws JSONException {

        JSONArray medicationLoggerArray = json.getJSONArray("objects");
        User user = User.getDefaultUser(context);

        List<MedicationLogger> newMedication = new ArrayList<>();

        for (int i = 0; i < medicationLoggerArray.length(); i++) {
            JSONObject medicationLoggerJsonObject = medicationLoggerArray.getJSONObject(i);
            String uuid;
            // Rows without a uuid, or with an empty one, are skipped.
            try {
                uuid = medicationLoggerJsonObject.getString("uuid");
                if (uuid == null || uuid.length() == 0) {
                    continue;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Missing uuid on glucose, skip this value");
                continue;
            }
            String medicationName = medicationLoggerJsonObject.getString("medication_name");
            String resourceUri = medicationLoggerJsonObject.getString("resource_uri");
            String dateTaken = medicationLoggerJsonObject.getString("date_taken");
            int isTaken = medicationLoggerJsonObject.getInt("is_taken");
            // Reads the same "resource_uri" key as resourceUri.
            String medicationReminderObject = medicationLoggerJsonObject.getString("resource_uri");
            // Dates are parsed as UTC; a failure leaves dateTakenDate null and the row is still
            // saved.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Log.d(TAG, "uploadMedicationLog: " + dateTaken);
            Date dateTakenDate = null;
            try {
                dateTakenDate = sdf.parse(dateTaken);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            MedicationLogger medicationLogger = new MedicationLogger(uuid, medicationName, dateTakenDate, isTaken, "", medicationReminderObject);
            ContentValues contentValues = new ContentValues();
            contentValues.put("sync_status", SyncStatus.SYNCED.getCode());
            contentValues.put("content_uri", resourceUri);
            medicationLogger.updateOrInsert(context, false, contentValues);
            newMedication.add(medicationLogger);

        }
        return newMedication;
    }


    /**
     * Converts glucose observation rows into synced Glucose records; a row is kept only if it has
     * a uuid and a "period" in its metadata.
     */
    private static List<Glucose> parseGlucoseJSON(JSONObject json,
                                                  Context context) throws JSONException {
        Log.v(TAG, "parseGlucoseJSON " + json);

        JSONArray glucoseArray = json.getJSONArray("objects");
        User user = User.getDefaultUser(context);

        List<Glucose> newGlucose = new ArrayList<>();

        SimpleDateFormat logDateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < glucoseArray.length(); i++) {
            JSONObject glucoseLog = (JSONObject) glucoseArray.get(i);
            String dateRecorded =
                    glucoseLog.getString("date_recorded");
            // Read with getInt, which truncates a fractional number, so 112.7 becomes 112 before
            // the cast to float.
            float glucoseVal = (float) glucoseLog.getInt("int_value");
            String foodDateRecorded =
                    glucoseLog.getString("date_recorded");

            String foodLastModified =
                    glucoseLog.getString("date_modified");

            // source is required; a row without it throws and ends the whole parse.
            String source = glucoseLog.getString("source");

            String glucoseType;
            String uuid;
            try {
                uuid = glucoseLog.getString("uuid");
                if (uuid == null || uuid.length() == 0) {
                    continue;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Missing uuid on glucose, skip this value");
                continue;
            }
            // "period" is read from object metadata first, then from metadata stored as a quoted
            // string.
            try {
                JSONObject jsonObjectMetaData = glucoseLog.getJSONObject(
                        "metadata");
                glucoseType = jsonObjectMetaData.getString("period");
            } catch (JSONException e) {
                String glucosemetaData = glucoseLog.getString(
                        "metadata");
                Log.v(TAG, "glucose metadata str " + glucosemetaData);

                // Empty metadata leaves the type null, which skips the row below.
                if (glucosemetaData == null || glucosemetaData.length() <= 0) {
                    glucoseType = null;
                } else {
                    // Metadata may use Python-style quotes; convert them to JSON double quotes.
                    glucosemetaData = glucosemetaData.replace("u'", "\"");
                    glucosemetaData = glucosemetaData.replace("'", "\"");
                    JSONObject jsonObject = new JSONObject(glucosemetaData);
                    glucoseType = jsonObject.getString("period");
                }

            }
            Date dateRecordedDate = null, dateCreatedDate = null, dateUpdatedDate = null;
            HabitsContract.Glucose.GlucoseType glucoseENum = null;
            // Rows with no type are skipped entirely.
            if (glucoseType != null) {
                Log.v(TAG, "Glucose type" + glucoseType);
                try {
                    dateRecordedDate = logDateFormatter.parse(dateRecorded);
                    // Created and updated dates are cut to the day by the day-only formatter.
                    dateCreatedDate = localFormatter.parse(foodDateRecorded);
                    dateUpdatedDate = localFormatter.parse(foodLastModified);
                    glucoseENum = HabitsContract.Glucose.GlucoseType.getType(glucoseType);
                    Log.v(TAG, "Glucose type enum " + glucoseENum);
                    Glucose newGluc = new Glucose(dateRecordedDate, glucoseVal, user.getId(), null,
                            dateCreatedDate, dateUpdatedDate, glucoseENum, SyncStatus.SYNCED, uuid,
                            source);

                    newGlucose.add(newGluc);

                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.v(TAG, "Error while parsing date " + e);
                }
            }
        }
        return newGlucose;
    }


    /**
     * Converts insulin observation rows into synced Insulin records; both the type and the insulin
     * type must be present for a row to be kept.
     */
    private static List<Insulin> parseInsulinJSON(JSONObject json, Context context)
            throws JSONException {
        JSONArray insulinArray = json.getJSONArray("objects");
        User user = User.getDefaultUser(context);

        List<Insulin> newInsulin = new ArrayList<>();

        SimpleDateFormat logDateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < insulinArray.length(); i++) {
            JSONObject insulinLog = (JSONObject) insulinArray.get(i);
            String dateRecorded =
                    insulinLog.getString("date_recorded");
            double insulinVal = insulinLog.getDouble("float_value");
            String insulinDateRecorded =
                    insulinLog.getString("date_recorded");

            String insulinLastModified =
                    insulinLog.getString("date_modified");

            String insulinType;
            String type;
            String uuid;
            try {
                uuid = insulinLog.getString("uuid");
                if (uuid == null || uuid.length() == 0) {
                    continue;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Missing uuid on insulin, skip this value");
                continue;
            }
            try {
                JSONObject jsonObjectMetaData = insulinLog.getJSONObject(
                        "metadata");
                type = jsonObjectMetaData.getString("type");
                // optString returns null when insulin_type is absent from object metadata, and the
                // row is then skipped.
                insulinType = jsonObjectMetaData.optString("insulin_type", null);
            } catch (JSONException e) {
                String insulinMetaData = insulinLog.getString(
                        "metadata");
                Log.v(TAG, "glucose metadata str " + insulinMetaData);

                if (insulinMetaData == null || insulinMetaData.length() <= 0) {
                    insulinType = null;
                    type = null;
                } else {
                    // Metadata may use Python-style quotes; convert them to JSON double quotes.
                    insulinMetaData = insulinMetaData.replace("u'", "\"");
                    insulinMetaData = insulinMetaData.replace("'", "\"");
                    // In string metadata both keys are read with getString, so a missing one
                    // throws and ends the whole parse rather than skipping the row.
                    JSONObject jsonObject = new JSONObject(insulinMetaData);
                    type = jsonObject.getString("type");
                    insulinType = jsonObject.getString("insulin_type");
                }

            }
            Date dateRecordedDate = null, dateCreatedDate = null, dateUpdatedDate = null;
            if (type != null && insulinType != null) {
                HabitsContract.Insulin.InsulinType insulinTypeEnum = null;
                HabitsContract.Insulin.Type insulinENum = null;
                Log.v(TAG, "Insulin type" + type + ", basal/bolus " + insulinType);
                try {
                    dateRecordedDate = logDateFormatter.parse(dateRecorded);
                    dateCreatedDate = localFormatter.parse(insulinDateRecorded);
                    dateUpdatedDate = localFormatter.parse(insulinLastModified);
                    insulinENum = HabitsContract.Insulin.Type.getType(type);
                    insulinTypeEnum = HabitsContract.Insulin.InsulinType.getType(insulinType);
                    Log.v(TAG, "InsulinType type enum " + insulinTypeEnum);
                    Insulin newInsulUnit = new Insulin(dateRecordedDate, insulinVal, user.getId(), null,
                            dateCreatedDate, dateUpdatedDate, insulinENum, insulinTypeEnum,
                            SyncStatus.SYNCED, uuid);
                    newInsulin.add(newInsulUnit);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.v(TAG, "Error while parsing date " + e);
                }
            }
        }
        return newInsulin;
    }

    /**
     * Converts HbA1c rows into synced records; rows without a uuid or with an unparseable date are
     * skipped.
     */
    private static List<HbA1c> parseHbA1cJSON(JSONObject json, Context context) throws JSONException {

        JSONArray hbA1cArray = json.getJSONArray("objects");
        User user = User.getDefaultUser(context);

        List<HbA1c> newHbA1c = new ArrayList<>();

        SimpleDateFormat logDateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < hbA1cArray.length(); i++) {
            JSONObject hbA1cLog = (JSONObject) hbA1cArray.get(i);
            String dateRecorded =
                    hbA1cLog.getString("date_recorded");
            // Read as a double from float_value, keeping fractional values.
            double hba1cVal = hbA1cLog.getDouble("float_value");
            String hba1cDateRecorded =
                    hbA1cLog.getString("date_recorded");

            String hba1cLastModified =
                    hbA1cLog.getString("date_modified");

            String uuid;
            try {
                uuid = hbA1cLog.getString("uuid");
                if (uuid == null || uuid.length() == 0) {
                    continue;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Missing uuid on hbA1c, skip this value");
                continue;
            }
            Date dateRecordedDate = null, dateCreatedDate = null, dateUpdatedDate = null;
            try {
                dateRecordedDate = logDateFormatter.parse(dateRecorded);
                dateCreatedDate = localFormatter.parse(hba1cDateRecorded);
                dateUpdatedDate = localFormatter.parse(hba1cLastModified);
                HbA1c HbA1cUnit = new HbA1c(dateRecordedDate, hba1cVal, user.getId(), null,
                        dateCreatedDate, dateUpdatedDate, SyncStatus.SYNCED, uuid);

                newHbA1c.add(HbA1cUnit);

            } catch (ParseException e) {
                e.printStackTrace();
                Log.v(TAG, "Error while parsing date " + e);
            }
        }
        return newHbA1c;
    }

    /**
     * Same shape as parseHbA1cJSON, producing synced Ketone records.
     */
    private static List<Ketone> parseKetoneJSON(JSONObject json, Context context)
            throws JSONException {

        JSONArray ketoneArray = json.getJSONArray("objects");
        User user = User.getDefaultUser(context);

        List<Ketone> newKetone = new ArrayList<>();

        SimpleDateFormat logDateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < ketoneArray.length(); i++) {
            JSONObject ketoneLog = (JSONObject) ketoneArray.get(i);
            String dateRecorded =
                    ketoneLog.getString("date_recorded");
            double ketoneVal = ketoneLog.getDouble("float_value");
            String ketoneDateRecorded =
                    ketoneLog.getString("date_recorded");

            String ketoneLastModified =
                    ketoneLog.getString("date_modified");

            String uuid;
            try {
                uuid = ketoneLog.getString("uuid");
                if (uuid == null || uuid.length() == 0) {
                    continue;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Missing uuid on ketone, skip this value");
                continue;
            }
            Date dateRecordedDate = null, dateCreatedDate = null, dateUpdatedDate = null;
            try {
                dateRecordedDate = logDateFormatter.parse(dateRecorded);
                dateCreatedDate = localFormatter.parse(ketoneDateRecorded);
                dateUpdatedDate = localFormatter.parse(ketoneLastModified);
                Ketone ketoneUnit = new Ketone(dateRecordedDate, ketoneVal, user.getId(), null,
                        dateCreatedDate, dateUpdatedDate, SyncStatus.SYNCED, uuid);

                newKetone.add(ketoneUnit);

            } catch (ParseException e) {
                e.printStackTrace();
                Log.v(TAG, "Error while parsing date " + e);
            }
        }
        return newKetone;
    }

    /**
     * Converts lipid rows into synced Lipids records of the caller's lipidType, with a fasting
     * flag read from metadata that defaults to false.
     */
    private static List<Lipids> parseLipidsJSON(JSONObject json, Context context,
                                                HabitsContract.Lipids.LipidType lipidType)
            throws JSONException {

        JSONArray lipidsArray = json.getJSONArray("objects");
        User user = User.getDefaultUser(context);

        List<Lipids> newLipids = new ArrayList<>();

        SimpleDateFormat logDateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < lipidsArray.length(); i++) {
            JSONObject lipidsLog = (JSONObject) lipidsArray.get(i);
            String dateRecorded =
                    lipidsLog.getString("date_recorded");
            // The value comes from int_value but is read as a double and narrowed to float, so
            // fractional values survive.
            float lipidsVal = (float) lipidsLog.getDouble("int_value");
            String lipidsDateRecorded =
                    lipidsLog.getString("date_recorded");

            String lipidsLastModified =
                    lipidsLog.getString("date_modified");
            String uuid;
            try {
                uuid = lipidsLog.getString("uuid");
                if (uuid == null || uuid.length() == 0) {
                    continue;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Missing uuid on lipids, skip this value");
                continue;
            }
            Boolean is_fasting = false;
            try {
                JSONObject jsonObjectMetaData = lipidsLog.getJSONObject(
                        "metadata");
                // getBoolean accepts a JSON boolean or the text "true" or "false" in any case.
                is_fasting = jsonObjectMetaData.getBoolean("is_fasting");
            } catch (JSONException e) {

                String lipidsMetaData = lipidsLog.getString(
                        "metadata");
                // An empty metadata string leaves is_fasting false.
                if (lipidsMetaData != null && lipidsMetaData.length() > 0) {
                    // Metadata may use Python-style quotes; convert them to JSON double quotes.
                    lipidsMetaData = lipidsMetaData.replace("u'", "\"");
                    lipidsMetaData = lipidsMetaData.replace("'", "\"");
                    JSONObject jsonObject = new JSONObject(lipidsMetaData);
                    is_fasting = jsonObject.getBoolean("is_fasting");
                }

            }
            Log.v(TAG, "Lipid fasting" + is_fasting);
            Date dateRecordedDate = null, dateCreatedDate = null, dateUpdatedDate = null;
            try {
                dateRecordedDate = logDateFormatter.parse(dateRecorded);
                dateCreatedDate = localFormatter.parse(lipidsDateRecorded);
                dateUpdatedDate = localFormatter.parse(lipidsLastModified);
                Lipids lipidsUnit = new Lipids(dateRecordedDate, lipidsVal,
                        user.getId(), lipidType, is_fasting,
                        null, dateCreatedDate, dateUpdatedDate,
                        SyncStatus.SYNCED, uuid);


                newLipids.add(lipidsUnit);

            } catch (ParseException e) {
                e.printStackTrace();
                Log.v(TAG, "Error while parsing date " + e);
            }
        }
        return newLipids;
    }

    /**
     * Converts activity session rows; it reads no user and has no uuid check, so each row's uuid
     * must be a valid UUID string.
     */
    private static List<ActivitySession> parseActivitySessionJSON(JSONObject json, Context context)
            throws JSONException {

        JSONArray activitySessionArray = json.getJSONArray("objects");

        List<ActivitySession> newActivitySession = new ArrayList<>();

        SimpleDateFormat logDateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The created date includes milliseconds and is parsed with the default locale and time
        // zone; start and end times have no milliseconds.
        SimpleDateFormat api_date_formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        for (int i = 0; i < activitySessionArray.length(); i++) {
            JSONObject activitySessionLog = (JSONObject) activitySessionArray.get(i);
            String start_time =
                    activitySessionLog.getString("start_time");
            String end_time =
                    activitySessionLog.getString("end_time");

            String date_created =
                    activitySessionLog.getString("date_created");
            int activity_type_num =
                    activitySessionLog.getInt("activity_type");
            String description =
                    activitySessionLog.getString("description");
            String uuid =
                    activitySessionLog.getString("uuid");


            Date start_time_date = null, end_time_date = null, date_created_date = null;
            try {
                start_time_date = logDateFormatter.parse(start_time);
                end_time_date = logDateFormatter.parse(end_time);
                date_created_date = api_date_formatter.parse(date_created);

                // The numeric activity type is resolved through PhysicalActivityType.getType with
                // the context.
                PhysicalActivityType activityTypeEnum = PhysicalActivityType.getType(
                        activity_type_num, context);
                ActivitySession newActivity = new ActivitySession(start_time_date,
                        end_time_date, activityTypeEnum, description,
                        UUID.fromString(uuid),
                        date_created_date, SyncStatus.SYNCED);


                newActivitySession.add(newActivity);

            } catch (ParseException e) {
                e.printStackTrace();
                Log.v(TAG, "Error while parsing date downloadedActivitySession " + e);
            }
        }
        return newActivitySession;
    }

    /**
     * Converts blood pressure rows into synced BloodPressure records keyed by their UUID.
     */
    private static List<BloodPressure> parseBloodPressureJSON(JSONObject json, Context context)
            throws JSONException {
        JSONArray downloadBloodPressureArray = json.getJSONArray("objects");
        User user = User.getDefaultUser(context);

        List<BloodPressure> newBloodPressure = new ArrayList<BloodPressure>();

        SimpleDateFormat logDateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat api_date_formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        for (int i = 0; i < downloadBloodPressureArray.length(); i++) {
            JSONObject downloadBloodPressureLog = (JSONObject) downloadBloodPressureArray.get(i);
            // Systolic and diastolic values must be numeric; getInt truncates fractions.
            int systolic_bp =
                    downloadBloodPressureLog.getInt("systolic_bp");
            int diastolic_bp =
                    downloadBloodPressureLog.getInt("diastolic_bp");
            String date_created =
                    downloadBloodPressureLog.getString("date_created");
            String date_recorded =
                    downloadBloodPressureLog.getString("date_recorded");
            String uuid =
                    downloadBloodPressureLog.getString("uuid");


            Date date_recorded_date = null, date_created_date = null;
            try {
                date_recorded_date = logDateFormatter.parse(date_recorded);
                // date_created must carry milliseconds; a value without them fails parsing and
                // skips the row.
                date_created_date = api_date_formatter.parse(date_created);
                BloodPressure newBloodPressureObj = new BloodPressure(systolic_bp, diastolic_bp,
                        UUID.fromString(uuid), date_recorded_date,
                        date_created_date, SyncStatus.SYNCED);

                newBloodPressure.add(newBloodPressureObj);

            } catch (ParseException e) {
                e.printStackTrace();
                Log.v(TAG, "Error while parsing date downloadBloodPressureArray " + e);
            }
        }
        return newBloodPressure;
    }

    /**
     * Converts weight observation rows into synced Weight records for the default user.
     */
    private static List<Weight> parseWeightJSON(JSONObject json, Context context)
            throws JSONException {

        JSONArray weightArray = json.getJSONArray("objects");
        User user = User.getDefaultUser(context);

        List<Weight> newWeight = new ArrayList<>();

        SimpleDateFormat logDateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < weightArray.length(); i++) {
            JSONObject weightLog = (JSONObject) weightArray.get(i);
            String dateRecorded =
                    weightLog.getString("date_recorded");
            float weightVal = (float) weightLog.getDouble("float_value");
            String weightDateRecorded =
                    weightLog.getString("date_recorded");

            String weightLastModified =
                    weightLog.getString("date_modified");
            // Rows are dropped only on a date parse failure.
            Date dateRecordedDate = null, dateCreatedDate = null, dateUpdatedDate = null;
            try {
                dateRecordedDate = logDateFormatter.parse(dateRecorded);
                dateCreatedDate = localFormatter.parse(weightDateRecorded);
                dateUpdatedDate = localFormatter.parse(weightLastModified);
                Weight newWeightObj = new Weight(dateRecordedDate, weightVal, user.getId(), null,
                        dateCreatedDate, dateUpdatedDate, SyncStatus.SYNCED);

                newWeight.add(newWeightObj);

            } catch (ParseException e) {
                e.printStackTrace();
                Log.v(TAG, "Error while parsing date " + e);
            }
        }
        return newWeight;
    }

    /**
     * Fetches food targets for a given user from the Habits server and saves them.
     *
     * @param context  Used where network access is desired.
     * @param userId   The user id to fetch the targets for.
     * @param username The user name used for server credentials
     * @param password The password of the user to access server credentials
     */
    public static void refreshUserFoodTargets(final Context context, final String userId,
                                              String username, String password) throws Exception {
        // Asks for all target records for this user id; the listener parses and stores them, and
        // this method returns once the request is queued.
        String SERVER_FAT_TARGET_URL =
                "https://api.wellness-service.example/api/v1/target/?format=json&user__id=" + userId;

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String responseString = response.toString();
                    // JSON problems in the targets lead only to a status probe; no partial targets
                    // are saved because the editor is applied only after a full parse.
                    parseAndSaveResponseJSONForTarget(context, responseString);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_FAT_TARGET_URL, successListener, errorListener);

        Habits.getRequestQueue().add(request);

    }

    /**
     * Parses targets from the response JSON string and saves them to preferences.
     *
     * @param context      Context of the calling method.
     * @param jsonResponse The response JSON received from the server.
     * @throws JSONException
     */
    public static void parseAndSaveResponseJSONForTarget(Context context, String jsonResponse)
            throws JSONException {
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        JSONObject foodTargetJSON = null;
        JSONArray foodTargetArray;

        foodTargetJSON = new JSONObject(jsonResponse);
        foodTargetArray = foodTargetJSON.getJSONArray("objects");
        JSONObject foodObj = null;

        // Each target object overwrites the same keys and recomputes the same bands, so when
        // several are returned the last one wins; with none, nothing is put but apply still runs.
        for (int i = 0; i < foodTargetArray.length(); i++) {

            foodObj = (JSONObject) foodTargetArray.get(i);
            // These five targets are required; a missing one throws before apply, so no preference
            // changes from this response are saved, although bands computed for earlier objects in
            // this loop stay in memory.
            int calTarget = foodObj.getInt("calorie");
            int fatTarget = foodObj.getInt("fat");
            int carbTarget = foodObj.getInt("carbs");
            int proteinTarget = foodObj.getInt("protein");
            int physicalActivityTarget = foodObj.getInt("physical_activity");

            // Defaults used when the response carries no glucose_range or stops part way through
            // it.
            int nocturnalHypo = 70;
            int postMealHyper = 180;
            int postMealHypo = 90;
            int preMealHyper = 130;
            int preMealHypo = 80;
            int nocturnalHyper = 150;
            int randomHyper = 150;
            int randomHypo = 80;

            // Keys are read in order and the first missing one stops the reads: if post_meal_hypo
            // is absent, the nocturnal pair and post_meal_hyper come from the server while
            // post_meal_hypo and the four after it keep their defaults.
            try {
                JSONObject glucoseObj = foodObj.getJSONObject("glucose_range");
                nocturnalHyper = glucoseObj.getInt("nocturnal_hyper");
                nocturnalHypo = glucoseObj.getInt("nocturnal_hypo");
                postMealHyper = glucoseObj.getInt("post_meal_hyper");
                postMealHypo = glucoseObj.getInt("post_meal_hypo");
                preMealHyper = glucoseObj.getInt("pre_meal_hyper");
                preMealHypo = glucoseObj.getInt("pre_meal_hypo");
                randomHyper = glucoseObj.getInt("random_hyper");
                randomHypo = glucoseObj.getInt("random_hypo");
            }
            catch (JSONException e)
            {
                // Values not received keep their defaults
            }
            // 7.0 when the key is absent; BigDecimal.valueOf goes through the double's string form
            // before narrowing to float.
            float weightLossPercentage = 7.0F;
            try {
                weightLossPercentage = BigDecimal.valueOf(foodObj.getDouble(
                        "weight_loss_percent")).floatValue();
            } catch (JSONException e) {
                //Use default value
            }

            Log.v(TAG, "Received Calorie target/fats target/Physical Activity target"
                    + calTarget + "/" + fatTarget + " / " + physicalActivityTarget);

            // The nocturnal and random bounds are saved, but only the pre-meal and post-meal
            // bounds feed the bands below.
            editor.putInt("calories_goal", calTarget);
            editor.putInt("fats_goal", fatTarget);
            editor.putInt("carbs_goal", carbTarget);
            editor.putInt("proteins_goal", proteinTarget);
            editor.putFloat("weight_loss_percent", weightLossPercentage);
            editor.putInt("random_hyper", randomHyper);
            editor.putInt("random_hypo", randomHypo);
            editor.putInt("pre_meal_hyper", preMealHyper);
            editor.putInt("pre_meal_hypo", preMealHypo);
            editor.putInt("post_meal_hyper", postMealHyper);
            editor.putInt("post_meal_hypo", postMealHypo);
            editor.putInt("nocturnal_hyper", nocturnalHyper);
            editor.putInt("nocturnal_hypo", nocturnalHypo);
            // Bands live in GlucoseRangeValues enum constants, so they are process-wide and held
            // in memory only; in this class they are set only here. With the defaults, IN_RANGE is
            // 80 to 130 before meals and 90 to 180 after.
            GlucoseRangeValues.IN_RANGE.setPreMealStartValue(preMealHypo);
            GlucoseRangeValues.IN_RANGE.setPreMealEndValue(preMealHyper);
            GlucoseRangeValues.IN_RANGE.setPostMealEndValue(postMealHyper);
            GlucoseRangeValues.IN_RANGE.setPostMealStartValue(postMealHypo);
            Log.v(TAG, GlucoseRangeValues.IN_RANGE.toString());

            // Minus 10 pre meal, minus 30 post meal
            GlucoseRangeValues.LOW_1.setPreMealStartValue(GlucoseRangeValues.IN_RANGE.getPreMealStartValue() - 10);
            // With the defaults LOW_1 is 70 to 79 before meals and 60 to 89 after, ending one
            // below IN_RANGE's start so the bands do not overlap.
            GlucoseRangeValues.LOW_1.setPreMealEndValue(GlucoseRangeValues.IN_RANGE.getPreMealStartValue() - 1);
            GlucoseRangeValues.LOW_1.setPostMealStartValue(GlucoseRangeValues.IN_RANGE.getPostMealStartValue() - 30);
            GlucoseRangeValues.LOW_1.setPostMealEndValue(GlucoseRangeValues.IN_RANGE.getPostMealStartValue() - 1);
            Log.v(TAG, GlucoseRangeValues.LOW_1.toString());

            // Minus 15
            GlucoseRangeValues.LOW_2.setPreMealStartValue(GlucoseRangeValues.LOW_1.getPreMealStartValue() - 15);
            // Each lower band starts a fixed step below the previous band's start and ends one
            // below it: with the defaults LOW_2 is 55 to 69 pre-meal and 45 to 59 post-meal.
            GlucoseRangeValues.LOW_2.setPreMealEndValue(GlucoseRangeValues.LOW_1.getPreMealStartValue() - 1);
            GlucoseRangeValues.LOW_2.setPostMealStartValue(GlucoseRangeValues.LOW_1.getPostMealStartValue() - 15);
            GlucoseRangeValues.LOW_2.setPostMealEndValue(GlucoseRangeValues.LOW_1.getPostMealStartValue() - 1);
            Log.v(TAG, GlucoseRangeValues.LOW_2.toString());
            // Minus 14
            GlucoseRangeValues.LOW_3.setPreMealStartValue(GlucoseRangeValues.LOW_2.getPreMealStartValue() - 14);
            // With the defaults LOW_3 is 41 to 54 pre-meal and 31 to 44 post-meal.
            GlucoseRangeValues.LOW_3.setPreMealEndValue(GlucoseRangeValues.LOW_2.getPreMealStartValue() - 1);
            GlucoseRangeValues.LOW_3.setPostMealStartValue(GlucoseRangeValues.LOW_2.getPostMealStartValue() - 14);
            GlucoseRangeValues.LOW_3.setPostMealEndValue(GlucoseRangeValues.LOW_2.getPostMealStartValue() - 1);
            Log.v(TAG, GlucoseRangeValues.LOW_3.toString());
            // Low to 0
            GlucoseRangeValues.LOW_4.setPreMealStartValue(0);
            // LOW_4 takes everything from 0 up to one below LOW_3: 0 to 40 pre-meal and 0 to 30
            // post-meal with the defaults.
            GlucoseRangeValues.LOW_4.setPreMealEndValue(GlucoseRangeValues.LOW_3.getPreMealStartValue() - 1);
            GlucoseRangeValues.LOW_4.setPostMealStartValue(0);
            GlucoseRangeValues.LOW_4.setPostMealEndValue(GlucoseRangeValues.LOW_3.getPostMealStartValue() - 1);
            Log.v(TAG, GlucoseRangeValues.LOW_4.toString());
            //  High 1
            GlucoseRangeValues.HIGH_1.setPreMealStartValue(GlucoseRangeValues.IN_RANGE.getPreMealEndValue() + 1);
            // High bands start one above the previous band's end: with the defaults HIGH_1 is 131
            // to 160 pre-meal and 181 to 210 post-meal.
            GlucoseRangeValues.HIGH_1.setPreMealEndValue(GlucoseRangeValues.IN_RANGE.getPreMealEndValue() + 30);
            GlucoseRangeValues.HIGH_1.setPostMealStartValue(GlucoseRangeValues.IN_RANGE.getPostMealEndValue() + 1);
            GlucoseRangeValues.HIGH_1.setPostMealEndValue(GlucoseRangeValues.IN_RANGE.getPostMealEndValue() + 30);
            Log.v(TAG, GlucoseRangeValues.HIGH_1.toString());

            // 40 wide on both sides: 161 to 200 pre-meal and 211 to 250 post-meal with the
            // defaults.
            GlucoseRangeValues.HIGH_2.setPreMealStartValue(GlucoseRangeValues.HIGH_1.getPreMealEndValue() + 1);
            GlucoseRangeValues.HIGH_2.setPreMealEndValue(GlucoseRangeValues.HIGH_1.getPreMealEndValue() + 40);
            GlucoseRangeValues.HIGH_2.setPostMealStartValue(GlucoseRangeValues.HIGH_1.getPostMealEndValue() + 1);
            GlucoseRangeValues.HIGH_2.setPostMealEndValue(GlucoseRangeValues.HIGH_1.getPostMealEndValue() + 40);
            Log.v(TAG, GlucoseRangeValues.HIGH_2.toString());

            // 100 wide: 201 to 300 pre-meal and 251 to 350 post-meal with the defaults.
            GlucoseRangeValues.HIGH_3.setPreMealStartValue(GlucoseRangeValues.HIGH_2.getPreMealEndValue() + 1);
            GlucoseRangeValues.HIGH_3.setPreMealEndValue(GlucoseRangeValues.HIGH_2.getPreMealEndValue() + 100);
            GlucoseRangeValues.HIGH_3.setPostMealStartValue(GlucoseRangeValues.HIGH_2.getPostMealEndValue() + 1);
            GlucoseRangeValues.HIGH_3.setPostMealEndValue(GlucoseRangeValues.HIGH_2.getPostMealEndValue() + 100);
            Log.v(TAG, GlucoseRangeValues.HIGH_3.toString());

            // 100 wide again: 301 to 400 pre-meal and 351 to 450 post-meal with the defaults.
            GlucoseRangeValues.HIGH_4.setPreMealStartValue(GlucoseRangeValues.HIGH_3.getPreMealEndValue() + 1);
            GlucoseRangeValues.HIGH_4.setPreMealEndValue(GlucoseRangeValues.HIGH_3.getPreMealEndValue() + 100);
            GlucoseRangeValues.HIGH_4.setPostMealStartValue(GlucoseRangeValues.HIGH_3.getPostMealEndValue() + 1);
            GlucoseRangeValues.HIGH_4.setPostMealEndValue(GlucoseRangeValues.HIGH_3.getPostMealEndValue() + 100);
            Log.v(TAG, GlucoseRangeValues.HIGH_4.toString());

            // The last band is 200 wide before meals and 150 after, which with the defaults ends
            // both at 600: 401 to 600 and 451 to 600.
            GlucoseRangeValues.HIGH_5.setPreMealStartValue(GlucoseRangeValues.HIGH_4.getPreMealEndValue() + 1);
            GlucoseRangeValues.HIGH_5.setPreMealEndValue(GlucoseRangeValues.HIGH_4.getPreMealEndValue() + 200);
            GlucoseRangeValues.HIGH_5.setPostMealStartValue(GlucoseRangeValues.HIGH_4.getPostMealEndValue() + 1);
            GlucoseRangeValues.HIGH_5.setPostMealEndValue(GlucoseRangeValues.HIGH_4.getPostMealEndValue() + 150);
            Log.v(TAG, GlucoseRangeValues.HIGH_5.toString());
        }
        // One apply after the loop writes every key together.
        editor.apply(); // Confirm all the changes
    }


    /**
     * Sync the daily food aggregates
     *
     * @param context       The context of the calling Activity.
     * @param foodSummary   The JSON food Summary
     * @param username      The user name
     * @param currentPassword The users password
     * @return Boolean isUpdated Flag, once the server has answered; so it must run off the main thread
     */
    public static boolean updateDailyFoodAggregates(Context context, final JSONArray foodSummary, String username, String currentPassword) {

        String SERVER_AGGREGATE_FOOD_URL = "https://api.wellness-service.example/dmanager/update_food_aggregates/";
        JSONObject jsonBody = new JSONObject();
        SharedPreferences preferences = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        // The server identifier, possibly null, is sent as user_id.
        String userServerIdentifier = preferences.getString("user_server_identifier", null);
        // A count of one: whichever listener runs first releases the waiting caller.
        final CountDownLatch latch = new CountDownLatch(1);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String responseString = response.toString();
                    JSONObject statusCheck = new JSONObject(responseString);
                    String status = statusCheck.getString("status");
                    // Only a status equal to "success" in any letter case sets the flag; any other
                    // status or an unreadable body leaves it false.
                    if ("success".equalsIgnoreCase(status)) {
                        isUpdatedFoodAggregates = true;
                    }else{
                        isUpdatedFoodAggregates = false;
                    }
                } catch (JSONException e) {
                    Log.v(TAG, "Error parsing JSON");
                }
                // Counted down after the flag is written, so the waiting thread reads this
                // response's result.
                latch.countDown();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: updateDailyFoodAggregates : " + error.toString());
                // An error leaves the flag at the false set before queuing, so the method returns
                // false.
                latch.countDown();
            }
        };

        try {
            jsonBody.put("user_id", userServerIdentifier);
            jsonBody.put("food_summary", foodSummary);
            SignUpFlowAuthJSONRequest jsonAuthRequest = new SignUpFlowAuthJSONRequest(context,
                    username, currentPassword, Request.Method.POST, SERVER_AGGREGATE_FOOD_URL,
                    jsonBody, successListener, errorListener);
            // Cleared before the request is queued so that its listener's write cannot be
            // overwritten by this reset.
            isUpdatedFoodAggregates = false;
            Habits.getRequestQueue().add(jsonAuthRequest);
            // Blocks until one listener counts down; if the calling thread is interrupted first,
            // false is returned.
            latch.await();
            return isUpdatedFoodAggregates;
        } catch (JSONException e) {
            Log.v(TAG, "Error parsing JSON");
            return false;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * This uses the shared request queue. On success, content_id and week are persisted
     * under "Habits".
     */
    public static void updateUserLearningContent(final Context context, String username, String password, final String userId) {
        RequestQueue requestQueue = Habits.getRequestQueue();
        // The user id is appended to the query as given.
        String SERVER_LEARNING_PROGRESS_URL = "https://api.wellness-service.example/learning/" +
                "progress/?user_id=" + userId;

        Response.Listener<JSONObject> learningProgressSuccessListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Both keys are required; a response missing either falls to the status probe
                    // and nothing is persisted.
                    Integer contentId = response.getInt("content_id");
                    Integer weekId = response.getInt("week");
                    UserLearningState.persistLearningState("Habits",
                            context, contentId, weekId);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in learningProgressRequest");
                    }
                }
            }
        };

        Response.ErrorListener learningProgressErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse learningProgressRequest");
            }
        };

        SignUpFlowAuthJSONRequest learningProgressRequest;

        learningProgressRequest = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_LEARNING_PROGRESS_URL, learningProgressSuccessListener, learningProgressErrorListener);

        requestQueue.add(learningProgressRequest);

    }

    /**
     * Sends the same learning-progress request as updateUserLearningContent and handles its
     * response in the same way, persisting content_id and week under "Habits".
     */
    public static void updateUserLoaction(final Context context, String username, String password, final String userId) {
        RequestQueue requestQueue = Habits.getRequestQueue();
        String SERVER_LEARNING_PROGRESS_URL = "https://api.wellness-service.example/learning/" +
                "progress/?user_id=" + userId;

        Response.Listener<JSONObject> learningProgressSuccessListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Integer contentId = response.getInt("content_id");
                    Integer weekId = response.getInt("week");
                    UserLearningState.persistLearningState("Habits",
                            context, contentId, weekId);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in learningProgressRequest");
                    }
                }
            }
        };

        Response.ErrorListener learningProgressErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse learningProgressRequest");
            }
        };

        SignUpFlowAuthJSONRequest learningProgressRequest;

        learningProgressRequest = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_LEARNING_PROGRESS_URL, learningProgressSuccessListener, learningProgressErrorListener);

        requestQueue.add(learningProgressRequest);

    }

    /* Fetches medication logs changed on the server since the last sync and stores them locally.
     */
    public static void fetchMedicationLoggerUpdates(final Context context, String username,
                                                    String password, String lastSyncDate) throws Exception {
        Log.v(TAG, "fetchMedicationLoggerUpdates for user name:" + username);
        // Medication logs come from their own endpoint, filtered by modified date and username
        // with a 200-record page.
        String SERVER_MEDICATION_LOGGER_URL =
                ("https://api.wellness-service.example/api/v2/medication-logger/?format=json&concept=1&limit=200&date_modified__gte=" +
                        URLEncoder.encode(lastSyncDate, "utf-8") + "&user__username=" +
                        URLEncoder.encode(username, "utf-8"));

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The parser already writes each row locally; the same list is then handed to
                    // MedicationLoggerManager.
                    List<MedicationLogger> medicationLoggers = parseMedicationLoggerJSON(response, context);
                    MedicationLoggerManager.syncMedicationLogger(context, medicationLoggers);
                } catch (JSONException ex) {
                    try {
                        Boolean success = response.getBoolean("status");
                        if (!success) {
                            String reason = response.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception while parsing response in request");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse request");
            }
        };

        SignUpFlowAuthJSONRequest request;

        request = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET, SERVER_MEDICATION_LOGGER_URL, successListener, errorListener);
        Habits.getRequestQueue().add(request);

    }

    /**
     * Reports a completed bundle purchase with the payment order, payment id and signature values,
     * then on success stores the returned feature metadata, notifies the callback and starts the
     * upgraded-user message flow. Failures are retried every two seconds while retryCount is not
     * below zero: retryCount 2 gives four attempts, with calls at 2, 1, 0 and -1, and only the
     * failure of the last reaches the callback.
     */
    public static void upgradeUser(final Context mContext,
                                   String bundleId,
                                   final String transactionId,
                                   String razorpayOrderId,
                                   final String razorpayPaymentId,
                                   String razorpaySignature,
                                   int retryCount,
                                   final NewMessageFragment.IUserCoachUpgrade userCoachUpgrade) {

        JSONObject requestBody;
        try {

            // Built from the bundle and payment values; any exception while building or queuing is
            // printed, nothing is sent and the callback is not told.
            requestBody = new BundleUpgradeRequest(bundleId,
                    true,
                    transactionId,
                    razorpayOrderId,
                    razorpayPaymentId,
                    razorpaySignature)
                    .getJSONObject(mContext);

            // Credentials come from Utils rather than from parameters, so the stored user is the
            // one upgraded.
            SignUpFlowAuthJSONRequest jsonRequest = new SignUpFlowAuthJSONRequest(mContext,
                    Utils.getUserName(mContext), Utils.getPassword(mContext), Request.Method.POST,
                    "https://api.wellness-service.example/dmanager/v1/user/upgrade/bundle", requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    SharedPreferences sharedPref = mContext.getSharedPreferences(
                            "Habits", Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sharedPref.edit();
                    try {
                        // feature_meta_data is stored as text under features_metadata; if it is
                        // absent, the exception is printed and the flow below still runs.
                        editor.putString("features_metadata", response.get("feature_meta_data").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    editor.apply();

                    if (userCoachUpgrade != null)
                        userCoachUpgrade.onSuccess(response);

                    MessageFlowQueueType flowType = MessageFlowQueueType.USER_UPGRADED_FLOW;

                    // Earlier lessons are marked missed before the new flow entry is created.
                    MessageFlowQueue.markOldLessonsMissed();

                    // The new entry starts NOT_STARTED with an empty third argument and the
                    // current time.
                    RealmRepository.createMessageFlowQueue(new MessageFlowQueue(
                            flowType.getCode(),
                            MessageFlowStatus.NOT_STARTED.getCode(),
                            "",
                            flowType.getFlowName(),
                            new Date()
                    ));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (retryCount > -1) {
                        // Retries are posted to the main looper after 2000 ms, so each retry
                        // request is queued from the main thread whatever thread delivered the
                        // error.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upgradeUser(mContext, bundleId, transactionId, razorpayOrderId,
                                        razorpayPaymentId, razorpaySignature, retryCount - 1, userCoachUpgrade);
                            }
                        }, 2000);
                    } else {
                        // Reached only once retryCount is below zero; a null callback means the
                        // final error is dropped.
                        if (userCoachUpgrade != null)
                            userCoachUpgrade.onError(error);
                    }
                }
            });

            Habits.getRequestQueue().add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
