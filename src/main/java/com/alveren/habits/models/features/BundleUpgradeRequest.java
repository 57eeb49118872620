/*
 * Carries the fields of a bundle upgrade request and turns them into a JSON body. Callers build it
 * with all six values and may change five of them through setters. They then call getJSONObject
 * with a Context, which adds the user id read from the app's "Habits" preferences to the stored
 * fields.
 */
package com.alveren.habits.models.features;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleUpgradeRequest {

    private String bundleId;
    /**
     * Has a getter but no setter, so it is fixed at construction.
     */
    private boolean isValidationRequired;
    private String transactionId;
    private String razorpayOrderId;
    private String razorpayPaymentId;
    private String razorpaySignature;


    public BundleUpgradeRequest(String bundleId,
                                boolean isValidationRequired,
                                String transactionId,
                                String razorpayOrderId,
                                String razorpayPaymentId,
                                String razorpaySignature) {
        this.bundleId = bundleId;
        this.isValidationRequired = isValidationRequired;
        this.transactionId = transactionId;
        this.razorpayOrderId = razorpayOrderId;
        this.razorpayPaymentId = razorpayPaymentId;
        this.razorpaySignature = razorpaySignature;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getRazorpayOrderId() {
        return razorpayOrderId;
    }

    public void setRazorpayOrderId(String razorpayOrderId) {
        this.razorpayOrderId = razorpayOrderId;
    }

    public String getRazorpayPaymentId() {
        return razorpayPaymentId;
    }

    public void setRazorpayPaymentId(String razorpayPaymentId) {
        this.razorpayPaymentId = razorpayPaymentId;
    }

    public String getRazorpaySignature() {
        return razorpaySignature;
    }

    public void setRazorpaySignature(String razorpaySignature) {
        this.razorpaySignature = razorpaySignature;
    }

    public boolean isValidationRequired() {
        return isValidationRequired;
    }

    /**
     * Builds a new JSONObject on each call; org.json removes a key whose put value is null, so
     * unset bundle, order, payment, signature or transaction values are left out of the result
     * rather than sent as nulls.
     */
    public JSONObject getJSONObject(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        SharedPreferences preferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // Requires the preferences to hold user_id as a decimal string, for example "42", which is
        // sent as the number 42. A missing entry passes null to Integer.parseInt, which throws
        // NumberFormatException rather than the declared JSONException.
        jsonObject.put("user_id", Integer.parseInt(preferences.getString("user_id", null)));
        jsonObject.put("bundle_id", getBundleId());
        jsonObject.put("is_payment_validation_required", isValidationRequired());
        jsonObject.put("razorpay_order_id", getRazorpayOrderId());
        jsonObject.put("razorpay_payment_id", getRazorpayPaymentId());
        jsonObject.put("razorpay_signature", getRazorpaySignature());
        jsonObject.put("transaction_id", getTransactionId());
        return jsonObject;
    }
}
