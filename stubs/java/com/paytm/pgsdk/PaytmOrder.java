// Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves.
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }
}
