/*
 * Builds a JSON body from the five contact fields and queues an authenticated POST on the app's
 * shared Volley request queue; save returns at once, and the server's answer or error is only
 * written to the log.
 */
package com.alveren.habits.models;

import android.content.Context;
import android.util.Log;

import com.alveren.habits.Habits;
import com.alveren.habits.Utils;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact details of a new user, sent to the coach service as a lead.
 */
public class UserLead {

    private static final String TAG = UserLead.class.getSimpleName();
    private String name, phone, email, message, app;

    public UserLead(String name, String phone, String email, String message, String app) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.message = message;
        this.app = app;
    }

    /**
     * Queues the POST; the answer is only logged.
     */
    public void save(Context context) {
        try {
            // JSONObject.put with a null value removes the key, so any field left null is absent
            // from the body.
            JSONObject body = new JSONObject().put("name", name).put("phone", phone).put("email", email)
                    .put("message", message).put("app", app);
            // The request is signed with the user name and password that Utils has stored, and it
            // runs later on the queue, not during this call.
            Habits.getRequestQueue().add(new SignUpFlowAuthJSONRequest(context, Utils.getUserName(context),
                    Utils.getPassword(context), Request.Method.POST,
                    "https://www.coach-service.example/api/v2/userlead/", body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "User lead saved " + response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request is only logged; the lead is not kept or sent again.
                            Log.e(TAG, "Error saving user lead " + error);
                        }
                    }));
        } catch (JSONException e) {
            Log.e(TAG, "Error building user lead", e);
        }
    }
}
