// Stand-in for the Razorpay checkout SDK (com.razorpay): the served artifact needs AndroidX and an unserved wallet library at run time.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
