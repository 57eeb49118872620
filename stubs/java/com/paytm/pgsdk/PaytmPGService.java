// Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves. The user always cancels unless a test sets paid.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    /** Set by tests only: the next transactions succeed instead of being cancelled. */
    public static volatile boolean paid;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle response = new Bundle();
                response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
                if (paid) {
                    callback.onTransactionResponse(response);
                } else {
                    callback.onTransactionCancel("Transaction cancelled by user", response);
                }
            }
        });
    }
}
