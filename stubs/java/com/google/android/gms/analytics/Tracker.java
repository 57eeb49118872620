// Stand-in for Google Analytics (com.google.android.gms.analytics): the served 16/17 artifacts are empty and 8.4.0 cannot load beside play-services 16. Hits stay in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each sent hit is recorded, merged with the tracker's values (&cd screen name, &cid client id, ...). */
public class Tracker {

    public final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> values = new HashMap<>();
    private boolean exceptionReporting, autoActivityTracking, advertisingIdCollection;

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setClientId(String clientId) {
        set("&cid", clientId);
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(values);
        merged.putAll(hit);
        sentHits.add(merged);
    }
}
