package com.alveren.habits.models.payment.razorpay.requests;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Body that starts a payment: amount in the currency's smallest unit, currency, and metadata
 * naming the bundle bought (a JSON string).
 */
@Getter
@AllArgsConstructor
public class InitiatePaymentRequestModel {

    private float amount;
    private String currency;
    private String metadata;
}
