/*
 * Holds the values of a finish-payment request: a payment transaction id, a payment id, a
 * PaymentState, a signature, error details and metadata. All six are set by the constructor and
 * each has a matching getter and setter. Nothing is validated, so any field may be null.
 */
package com.alveren.habits.models.payment.razorpay.requests;

import com.alveren.habits.models.payment.razorpay.PaymentState;

public class FinishPaymentRequestModel {

    private String payment_transaction_id;
    private String payment_id;
    /**
     * Stored as the enum itself, not its text; PaymentState.getPaymentStateFor gives the text
     * form, which for these constants equals the constant name.
     */
    private PaymentState payment_state;
    private String signature;
    private String error_details;
    private String metadata;

    /**
     * Arguments follow field order; the String parameters on either side of the enum can be
     * swapped without a compile error.
     */
    public FinishPaymentRequestModel(String payment_transaction_id,
                                     String payment_id,
                                     PaymentState payment_state,
                                     String signature,
                                     String error_details,
                                     String metadata) {
        this.payment_transaction_id = payment_transaction_id;
        this.payment_id = payment_id;
        this.payment_state = payment_state;
        this.signature = signature;
        this.error_details = error_details;
        this.metadata = metadata;
    }

    public String getPayment_transaction_id() {
        return payment_transaction_id;
    }

    public void setPayment_transaction_id(String payment_transaction_id) {
        this.payment_transaction_id = payment_transaction_id;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public PaymentState getPayment_state() {
        return payment_state;
    }

    public void setPayment_state(PaymentState payment_state) {
        this.payment_state = payment_state;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getError_details() {
        return error_details;
    }

    public void setError_details(String error_details) {
        this.error_details = error_details;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

}
