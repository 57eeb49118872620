package com.alveren.habits;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/** Robolectric's host has no content service to take sync-status listeners; it takes them and reports no change. */
@Implements(ContentResolver.class)
public class ShadowSyncStatusResolver extends ShadowContentResolver {
    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }
}
