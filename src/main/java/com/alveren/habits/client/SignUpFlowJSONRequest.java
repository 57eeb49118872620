/*
 * Plain Volley JSON request that sends no Authorization header. POST requests get a retry policy
 * with a 0 ms timeout, one retry and backoff 1.
 */
package com.alveren.habits.client;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class SignUpFlowJSONRequest extends JsonObjectRequest {

    private int mStatusCode;
    private int mMethod;

    public SignUpFlowJSONRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, null, listener, errorListener);
        mMethod = method;
    }

    public SignUpFlowJSONRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        mMethod = method;
        // for POST statements, use a custom retry policy
        if (mMethod == Request.Method.POST) {
            // Unlike SignUpFlowAuthJSONRequest, which allows no retry, this lets a failed POST be
            // sent once more.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(0, 1, 1);
            this.setRetryPolicy(retryPolicy);
        }
    }

}
