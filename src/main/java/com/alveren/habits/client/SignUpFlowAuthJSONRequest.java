/*
 * Volley JSON request that adds an Authorization header to each send and records the HTTP status
 * code of the parsed reply. The constructors either take a username and password or fall back to
 * the connected Android account, both through init, and POST requests get a no-retry policy.
 * getHeaders builds the header from the stored API key when one is saved, otherwise from the
 * username and password.
 */
package com.alveren.habits.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alveren.habits.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Json request that sets authentication in the header, using the stored API key or else the
 * username and password.
 */
public class SignUpFlowAuthJSONRequest extends JsonObjectRequest {

    private String mUsername;
    private String mPassword;
    private Context mContext;
    /**
     * HTTP status of the last parsed reply; 0 until parseNetworkResponse runs.
     */
    private int mStatusCode;

    public SignUpFlowAuthJSONRequest(Context ctx, String username, String password, int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Passes a null body, as used for GET requests.
        this(ctx, username, password, method, url, null, listener, errorListener);
    }

    public SignUpFlowAuthJSONRequest(Context ctx, String username, String password, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        init(ctx, method, username, password);
    }

    /**
     * Uses the credentials of the currently connected account.
     */
    public SignUpFlowAuthJSONRequest(Context ctx, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        init(ctx, method);
    }

    private void init(Context ctx, int method) {
        init(ctx, method, null, null);
    }

    /**
     * Initialize the variables, sets the class variables, and sets the retry policy if this is
     * a POST request.
     */
    private void init(Context ctx, int method, String username, String password) {
        mContext = ctx;
        // If either value is missing, both are replaced from the connected account, which must
        // exist for account.name to be read.
        if (username == null || password == null) {
            // get the account to login with based on what account is currently connected
            Account account = Utils.getConnectedAccount(ctx);

            username = account.name;
            AccountManager am = AccountManager.get(mContext);
            password = am.getPassword(account);

        }

        mUsername = username;
        mPassword = password;

        // for POST statements, use a custom retry policy
        if (method == Request.Method.POST) {
            // Initial timeout 0 ms, -1 retries and backoff 1: Volley's retry count is already
            // above -1 after the first failure, so a failed POST is not sent a second time.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(0, -1, 1);
            this.setRetryPolicy(retryPolicy);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley calls this when the request is performed, so the API key is read at send time
        // rather than at construction.
        Map<String, String> headers = new HashMap<String, String>();
        SharedPreferences preferences = mContext.getSharedPreferences("Habits", 0);
        String API_KEY = preferences.getString("API_KEY", "");
        try {
            String auth_string = "";
            // An empty or absent key gives Basic auth; a stored key gives a header like "ApiKey
            // ann:k7" for user ann and key k7.
            if (API_KEY.isEmpty()) {
                String creds = String.format("%s:%s", mUsername, mPassword);
                auth_string = "Basic " + Base64.encodeToString(creds.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
            } else {
                auth_string = "ApiKey " + mUsername + ":" + API_KEY;
            }
            headers.put("Authorization", auth_string);
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding failed, no Authorization header is set and the request goes out
            // without one.
            Log.d("BasicAuthJSONRequest", "Error auth " + e);
            e.printStackTrace();
        }
        Log.d("SignUpFlo", "getHeaders: Authorization set " + headers.containsKey("Authorization"));
        return headers;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    // Saves the status code when parsing the response
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Volley runs this on its worker thread before delivering the result, so getStatusCode is
        // already set when the listener runs.
        mStatusCode = response.statusCode;
        Log.d(SignUpFlowAuthJSONRequest.class.getSimpleName(), "Response code "+mStatusCode);
        return super.parseNetworkResponse(response);
    }
}
