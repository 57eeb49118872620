/*
 * Payment outcomes, each storing a string equal to its own constant name.
 */
package com.alveren.habits.models.payment.razorpay;

public enum PaymentState {

    INITIATED("INITIATED"),
    ERROR("ERROR"),
    SUCCESS("SUCCESS"),
    REFUND("REFUND"),
    CANCELLED("CANCELLED");

    String paymentState;

    PaymentState(String state) {
        paymentState = state;
    }

    /**
     * Returns the string this constant was built with, e.g. "REFUND" for REFUND.
     */
    public String getPaymentStateFor(String state) {
        return paymentState;
    }

}
