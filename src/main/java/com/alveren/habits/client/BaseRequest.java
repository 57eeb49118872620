/*
 * Base Volley JSON request that takes the user name from the connected account and adds an ApiKey
 * Authorization header. The key in that header is read from the "Habits" shared preferences each
 * time the headers are built. Subclasses inherit the header and the fields set here.
 */
package com.alveren.habits.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alveren.habits.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseRequest extends JsonObjectRequest {
    public static final String TAG = BaseRequest.class.getSimpleName();

    protected String mUsername;
    protected String mPassword;
    protected Context mContext;

    public BaseRequest(Context context, int method, String url, JSONObject jsonRequest,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // With no connected account the constructor returns early, leaving mContext, mUsername and
        // mPassword null.
        Account account = Utils.getConnectedAccount(context);
        if (account == null) {
            return;
        }
        mContext = context;
        mUsername = account.name;
        AccountManager mAccountManager = AccountManager.get(context);
        // The account password is stored but not used in the header below.
        mPassword = mAccountManager.getPassword(account);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // A missing key yields an empty string, so the header becomes "ApiKey name:".
        String apiKey = sharedPreferences.getString("API_KEY", "");
        headers.put("Authorization", "ApiKey " + mUsername + ":" + apiKey);
        return headers;
    }
}
