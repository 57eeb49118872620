/*
 * A Volley request that sends the user name and password as form parameters named user_id and
 * nonce. It passes the raw response body to a listener as a String, and the response headers
 * decide how it is cached.
 */
package com.alveren.habits.client;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Request to customized StringRequest class that gives the response from the server
 */
public class CustomStringRequestWithResponseBody extends Request<String> {

    private static final String TAG = CustomStringRequestWithResponseBody.class.getSimpleName();

    private final Response.Listener<String> mListener;
    //Post parameters
    private Map<String, String> mParams;

    public CustomStringRequestWithResponseBody(int method, String username, String password, String url, Response.Listener listener,
                                               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        mParams = new HashMap<>();
        // Parameters are fixed at construction. getParams is what Volley reads when it builds the
        // body for methods that carry one.
        mParams.put("user_id", username);
        mParams.put("nonce", password);
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Log.d(TAG, "response " + response.toString());
        // new String(byte[]) decodes with the platform default charset, not a charset named in the
        // response headers.
        String parsed = new String(response.data);
        Log.d(TAG, "response1 " + parsed);

        return Response.success(parsed,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Passes the decoded body unchanged to the listener on Volley's delivery thread.
        mListener.onResponse(response);
    }
}
