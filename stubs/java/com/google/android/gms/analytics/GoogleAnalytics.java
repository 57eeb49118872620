// Stand-in for Google Analytics (com.google.android.gms.analytics): the served 16/17 artifacts are empty and 8.4.0 cannot load beside play-services 16. Hits stay in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int localDispatchPeriod;
    private boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /** The configuration resource is not read: the tracker only records. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
