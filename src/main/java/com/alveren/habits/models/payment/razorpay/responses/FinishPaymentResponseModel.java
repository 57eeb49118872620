/*
 * Response type with no fields or methods, so it carries no data.
 */
package com.alveren.habits.models.payment.razorpay.responses;

public class FinishPaymentResponseModel {
}
