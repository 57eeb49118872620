// Stand-in for the Razorpay checkout SDK (com.razorpay): the served artifact needs AndroidX and an unserved wallet library at run time. The user always cancels unless a test sets paid.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    /** Set by tests only: the next checkouts are paid instead of cancelled. */
    public static volatile boolean paid;

    private int imageResId;

    public void setImage(int drawableResId) {
        imageResId = drawableResId;
    }

    /** Answers the activity (a PaymentResultWithDataListener) once the main thread is free, as the checkout screen would. */
    public void open(final Activity activity, JSONObject options) {
        final String orderId = options.optString("order_id", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof PaymentResultWithDataListener)) {
                    return;
                }
                PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
                if (paid) {
                    String paymentId = "pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
                    listener.onPaymentSuccess(paymentId, new PaymentData(orderId, paymentId, Integer.toHexString((orderId + "|" + paymentId).hashCode())));
                } else {
                    listener.onPaymentError(PAYMENT_CANCELED, "Payment processing cancelled by user", new PaymentData(orderId, null, null));
                }
            }
        });
    }
}
