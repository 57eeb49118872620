/*
 * Wraps a Razorpay checkout and the two payment endpoints the app calls around it. The fluent
 * setters fill one shared JSONObject of checkout options, and checkout() opens the Razorpay screen
 * with whatever has built up by then. initiatePayment and finishPayment each serialize a request
 * model with Gson, post it through the app's shared Volley queue, and add an Authorization header
 * built from the stored API key or, without one, from the username and password fields. Results
 * come back through PaymentCallback on the Volley listeners.
 */
package com.alveren.habits.client.payment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.alveren.habits.Habits;
import com.alveren.habits.models.payment.razorpay.requests.FinishPaymentRequestModel;
import com.alveren.habits.models.payment.razorpay.requests.InitiatePaymentRequestModel;
import com.alveren.habits.models.payment.razorpay.responses.InitiatePaymentResponseModel;
import com.razorpay.Checkout;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the RazorPay Payment Routines
 */
public class RazorPayPaymentService {

    /**
     * One Checkout and one options object last as long as this service, so options from earlier
     * setter calls stay until overwritten under the same key.
     */
    private Checkout razorpayCheckout = new Checkout();
    private JSONObject chekoutOptions = new JSONObject();
    private final Gson gson = new Gson();
    /**
     * Only stored and returned here; neither request reads it.
     */
    private String habitsPaymentTransactionID;      // The Habits Payment Transaction ID
    private String username;
    private String password;

   //Keys to the Checkout Options
    private final String DESCRIPTION = "description";
    private final String CURRENCY = "currency";
    private final String AMOUNT = "amount";
    private final String NAME = "name";
    private final String PREFILL_EMAIL = "prefill.email";
    private final String PREFILL_CONTACT = "prefill.contact";
    private final String ORDER_ID = "order_id";

   /**
    * Either method may be called with a null callback, in which case the response or error is
    * dropped.
    */
   public interface PaymentCallback<T>{
        void onSuccess(T response);
        void onError(VolleyError error);
    }

    public String getHabitsPaymentTransactionID() {
        return habitsPaymentTransactionID;
    }

    public RazorPayPaymentService setHabitsPaymentTransactionID(String habitsPaymentTransactionID) {
        this.habitsPaymentTransactionID = habitsPaymentTransactionID;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public RazorPayPaymentService setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public RazorPayPaymentService setPassword(String password) {
        this.password = password;
        return this;
    }

    public RazorPayPaymentService setImage(int drawableResId){
        razorpayCheckout.setImage(drawableResId);
        return this;
    }

    public RazorPayPaymentService setDescription(String description) throws JSONException {
        chekoutOptions.put(DESCRIPTION, description);
        return this;
    }

    /**
     * This the total amount to be paid
     */
    public RazorPayPaymentService setAmount(float amount) throws JSONException {
        // The float is stored as text, so 499.5f becomes the string "499.5", not a number.
        chekoutOptions.put(AMOUNT, String.valueOf(amount));
        return this;
    }

    public RazorPayPaymentService setCurrency(String currency) throws JSONException {
        chekoutOptions.put(CURRENCY, currency);
        return this;
    }

    public RazorPayPaymentService setName(String name) throws JSONException {
        chekoutOptions.put(NAME, name);
        return this;
    }

    public RazorPayPaymentService setEmail(String email) throws JSONException {
        // The key is put as one flat name containing a dot; JSONObject does not nest it under a
        // "prefill" object.
        chekoutOptions.put(PREFILL_EMAIL, email);
        return this;
    }

    public RazorPayPaymentService setContactNumber(String contactNumber) throws JSONException {
        chekoutOptions.put(PREFILL_CONTACT, contactNumber);
        return this;
    }

    public RazorPayPaymentService setOrderID(String orderID) throws JSONException {
        chekoutOptions.put(ORDER_ID, orderID);
        return this;
    }

    public RazorPayPaymentService checkout(Activity parent){
        // Opens with the options collected so far, so every setter meant to apply must run before
        // this.
        razorpayCheckout.open(parent, chekoutOptions);
        return this;
    }

    public void initiatePayment(InitiatePaymentRequestModel initiatePaymentRequestModel, final PaymentCallback<InitiatePaymentResponseModel> initiatePaymentCallback) throws JSONException {
        String json = gson.toJson(initiatePaymentRequestModel);
        // The model goes through Gson to a string and then to a JSONObject; a null model
        // serializes to "null", which the JSONObject constructor rejects with JSONException before
        // anything is queued.
        JsonObjectRequest initiatePaymentRequest = new JsonObjectRequest(Request.Method.POST, "https://www.habitsprogram.com/payment/v1/razorpay/initiate", new JSONObject(gson.toJson(initiatePaymentRequestModel)), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(initiatePaymentCallback != null){
                    // The reply is turned back into text and parsed by Gson into the response
                    // model.
                    initiatePaymentCallback.onSuccess(gson.fromJson(response.toString(), InitiatePaymentResponseModel.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(initiatePaymentCallback != null){
                    initiatePaymentCallback.onError(error);
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it builds the request, so username, password and the
                // stored key are read then, not when initiatePayment is called.
                Map<String, String> params = new HashMap();
                // Mode 0 is Context.MODE_PRIVATE; the key is looked up again for every request, so
                // a key saved later takes effect on the next call.
                SharedPreferences mPreferences = Habits.getAppContext().getSharedPreferences("Habits", 0);

               String api_key = mPreferences.getString("API_KEY", "");
               String final_auth_string = "";

                // Falls back to Basic auth when no API key is stored
                try {
                    String apiKeyAuthHeader = "ApiKey" + " " + username + ":" + api_key;

                    // An empty or absent key picks Basic auth: username "ana" and password "pw"
                    // give bytes "ana:pw" and the header "Basic YW5hOnB3"; otherwise the header is
                    // "ApiKey ana:" followed by the key.
                    if (api_key.isEmpty()) {
                        byte[] data = (username + ":" + password).getBytes("UTF-8");
                        // URL_SAFE swaps '+' and '/' for '-' and '_', and NO_WRAP keeps the value
                        // on one line as a header requires.
                        String base64 = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
                        final_auth_string = "Basic" + " " + base64;
                    } else {
                        final_auth_string = apiKeyAuthHeader;
                    }
                    // Only reached when encoding succeeds, so if the UTF-8 lookup throws, the map
                    // goes back with no Authorization entry.
                    params.put("Authorization",final_auth_string);
                } catch (UnsupportedEncodingException e) {
                    Log.d("BasicAuthJSONRequest", "Error auth " +  e);
                    e.printStackTrace();
                }
                // Logs only whether the header exists, never its value.
                Log.d("SignUpFlo", "getHeaders: Authorization header " + (params.containsKey("Authorization") ? "set" : "missing"));
                return params;
            }
        };

        Habits.getRequestQueue().add(initiatePaymentRequest);
    }

    public void finishPayment(FinishPaymentRequestModel finishPaymentRequestModel, final PaymentCallback<JSONObject> finalPaymentCallback) throws JSONException {
        JsonObjectRequest finishPaymentRequest = new JsonObjectRequest(Request.Method.POST, "https://www.habitsprogram.com/payment/v1/razorpay/finish", new JSONObject(gson.toJson(finishPaymentRequestModel)), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(finalPaymentCallback != null){
                    // The server's JSON body is ignored, so callers learn only that the call
                    // succeeded.
                    finalPaymentCallback.onSuccess(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(finalPaymentCallback != null){
                    finalPaymentCallback.onError(error);
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds the same header as initiatePayment, by the same rules, but logs nothing
                // when encoding fails.
                Map<String, String> params = new HashMap();
                SharedPreferences mPreferences = Habits.getAppContext().getSharedPreferences("Habits", 0);

               String api_key = mPreferences.getString("API_KEY", "");
               String final_auth_string = "";

                try {
                    String apiKeyAuthHeader = "ApiKey" + " " + username + ":" + api_key;

                    if (api_key.isEmpty()) {
                        byte[] data = (username + ":" + password).getBytes("UTF-8");
                        String base64 = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
                        final_auth_string = "Basic" + " " + base64;
                    } else {
                        final_auth_string = apiKeyAuthHeader;
                    }
                    params.put("Authorization",final_auth_string);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        // Queued asynchronously; the callbacks fire later on Volley's delivery thread.
        Habits.getRequestQueue().add(finishPaymentRequest);
    }
}
