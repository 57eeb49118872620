package com.alveren.habits;

import android.content.Intent;

/**
 * Base of the tracking screens.
 */
public abstract class BaseTrackingActivity extends HabitsParentActivity {

    /**
     * Sends the tracker-opened event labelled with where the screen was opened from (extra
     * AnalyticsConstants.ACTIVITY_SOURCE, else "from") and returns that label.
     */
    public static String trackScreenView(Intent intent, String category, String action) {
        String source = intent.getStringExtra(AnalyticsConstants.ACTIVITY_SOURCE);
        if (source == null) source = intent.getStringExtra("from");
        String label = "from_" + (source == null ? "" : source);
        Utils.trackGoogleAnalyticsEvent(category, action, label, 1);
        return label;
    }
}
