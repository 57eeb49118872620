/*
 * Holds a feature id, a feature plan id, a transaction id and razorpay order, payment and
 * signature strings for a feature upgrade, each with a plain getter and setter. The transaction
 * and razorpay field names match the keys that BundleUpgradeRequest writes into its JSON. The
 * class itself does no serialisation or validation.
 */
package com.alveren.habits.models.features;

public class UserFeatureUpgradeRequest {
    private String feature_id;
    private String feature_plan_id;
    private String transaction_id;
    private String razorpay_order_id;
    private String razorpay_payment_id;
    private String razorpay_signature;

    /**
     * Takes its arguments in field order; all six are Strings, so swapping two of them still
     * compiles.
     */
    public UserFeatureUpgradeRequest(String feature_id, String feature_plan_id, String transaction_id,
                                     String razorpay_order_id, String razorpay_payment_id, String razorpay_signature) {
        this.feature_id = feature_id;
        this.feature_plan_id = feature_plan_id;
        this.transaction_id = transaction_id;
        this.razorpay_order_id = razorpay_order_id;
        this.razorpay_payment_id = razorpay_payment_id;
        this.razorpay_signature = razorpay_signature;
    }

    public String getFeature_id() {
        return feature_id;
    }

    public void setFeature_id(String feature_id) {
        this.feature_id = feature_id;
    }

    public String getFeature_plan_id() {
        return feature_plan_id;
    }

    public void setFeature_plan_id(String feature_plan_id) {
        this.feature_plan_id = feature_plan_id;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getRazorpay_order_id() {
        return razorpay_order_id;
    }

    public void setRazorpay_order_id(String razorpay_order_id) {
        this.razorpay_order_id = razorpay_order_id;
    }

    public String getRazorpay_payment_id() {
        return razorpay_payment_id;
    }

    public void setRazorpay_payment_id(String razorpay_payment_id) {
        this.razorpay_payment_id = razorpay_payment_id;
    }

    public String getRazorpay_signature() {
        return razorpay_signature;
    }

    public void setRazorpay_signature(String razorpay_signature) {
        this.razorpay_signature = razorpay_signature;
    }
}
