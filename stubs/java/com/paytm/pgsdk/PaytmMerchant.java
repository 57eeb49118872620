// Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves.
package com.paytm.pgsdk;

public class PaytmMerchant {

    private final String checksumGenerationUrl, checksumVerificationUrl;

    public PaytmMerchant(String checksumGenerationUrl, String checksumVerificationUrl) {
        this.checksumGenerationUrl = checksumGenerationUrl;
        this.checksumVerificationUrl = checksumVerificationUrl;
    }
}
