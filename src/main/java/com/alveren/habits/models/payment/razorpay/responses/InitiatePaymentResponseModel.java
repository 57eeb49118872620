/*
 * Pairs a payment transaction id with a payment gateway transaction id, both plain Strings with
 * getters and setters. The first has the same field name as the first field of
 * FinishPaymentRequestModel.
 */
package com.alveren.habits.models.payment.razorpay.responses;

public class InitiatePaymentResponseModel {

    private String payment_transaction_id;
    private String payment_gateway_transaction_id;

    /**
     * Order matters here: both arguments are Strings.
     */
    public InitiatePaymentResponseModel(String payment_transaction_id,
                                        String payment_gateway_transaction_id) {
        this.payment_transaction_id = payment_transaction_id;
        this.payment_gateway_transaction_id = payment_gateway_transaction_id;
    }

    public String getPayment_transaction_id() {
        return payment_transaction_id;
    }

    public void setPayment_transaction_id(String payment_transaction_id) {
        this.payment_transaction_id = payment_transaction_id;
    }

    public String getPayment_gateway_transaction_id() {
        return payment_gateway_transaction_id;
    }

    public void setPayment_gateway_transaction_id(String payment_gateway_transaction_id) {
        this.payment_gateway_transaction_id = payment_gateway_transaction_id;
    }

}
