package com.alveren.habits.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the one SyncAdapter instance of the process for the sync manager (action
 * android.content.SyncAdapter).
 */
public class SyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
