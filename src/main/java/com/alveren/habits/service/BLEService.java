/*
 * Scans for a weighing scale over Bluetooth LE and routes each decoded weight either to the open
 * weighing screen or to a notification. A scan starts from onStartCommand or from the binder's
 * StartBLEScan, and both go through startScan, which starts at most one scan while mScanner is
 * set; onDestroy stops it. A bound activity gets state and update messages only after it registers
 * its Messenger, and onUnbind drops that Messenger so later messages are skipped.
 */
package com.alveren.habits.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alveren.habits.BaseActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.WeighingScaleActivity;

import java.util.Locale;

/**
 * Listens for a Bluetooth LE weighing scale while the "ble_on" setting is on. A scale is read
 * from the Weight Measurement data it advertises under the Weight Scale service (0x181D). Each
 * reading goes to the open WeighingScaleActivity as the local broadcast "ScannedWeight", or, when
 * that screen is not in front, as a notification that opens it with the reading.
 */
public class BLEService extends Service {

    private static final String TAG = BLEService.class.getSimpleName();
    private static final ParcelUuid WEIGHT_SCALE_SERVICE = ParcelUuid.fromString("0000181d-0000-1000-8000-00805f9b34fb");
    /**
     * Exact kilograms in one pound, used both to turn a pound reading into kg and to show a kg
     * value in lb.
     */
    private static final float KG_PER_LB = 0.45359237f;
    private final BluetoothServiceBinder mBinder = new BluetoothServiceBinder();
    private Messenger mActivityMessenger;
    private BluetoothLeScanner mScanner;

    public class BluetoothServiceBinder extends Binder {
        public void registerActivityMessenger(Messenger messenger) {
            mActivityMessenger = messenger;
        }

        public void StartBLEScan() {
            startScan();
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] data = result.getScanRecord() == null ? null : result.getScanRecord().getServiceData(WEIGHT_SCALE_SERVICE);
            // Weight Measurement: flags (bit 0 set = pounds), then the weight as uint16 in units
            // of 0.005 kg or 0.01 lb.
            if (data != null && data.length >= 3) {
                // The weight is little-endian: bytes 0x50 0x46 give 0x4650 = 18000, which with the
                // kg flag is 18000 * 0.005 = 90.0 kg.
                int raw = (data[1] & 0xFF) | (data[2] & 0xFF) << 8;
                // With the pound bit set, raw 20000 means 200.00 lb and becomes about 90.72 kg, so
                // onWeight always receives kilograms.
                onWeight((data[0] & 1) == 0 ? raw * 0.005f : raw * 0.01f * KG_PER_LB);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sendBroadcast(new Intent("android.action.service"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startScan();
        // START_STICKY lets the system recreate a killed service and call onStartCommand again,
        // which restarts the scan.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mActivityMessenger = null;
        sendBroadcast(new Intent("android.action.unbinded").putExtra("unbind", "service Unbinded"));
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (mScanner != null) mScanner.stopScan(mScanCallback);
        mScanner = null;
        sendBroadcast(new Intent("android.action.destroyed").putExtra("destroy", "ServiceDestroyed"));
        super.onDestroy();
    }

    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an enabled adapter no scan starts and mScanner stays null, so a later call can
        // try again.
        if (adapter == null || !adapter.isEnabled()) {
            sendBroadcast(new Intent("android.action.BluetoothOFF"));
            return;
        }
        // A disabled GPS provider is only reported by broadcast; the scan still starts.
        if (!((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            sendBroadcast(new Intent("android.location.GPSON"));
        }
        if (mScanner == null) {
            mScanner = adapter.getBluetoothLeScanner();
            // getBluetoothLeScanner returns null when Bluetooth is not on; then no scan runs, but
            // the state message is still sent.
            if (mScanner != null) mScanner.startScan(mScanCallback);
            notifyActivity(BaseActivity.MSG_NOTIFY_STATE_CHANGE);
        }
    }

    /** Hands a reading in kg to the weighing screen, in kg ("WeightNonUS") and lb ("WeightUS"). */
    void onWeight(float kg) {
        // For 90 kg this gives "90.0" and "198.4", since 90 / 0.45359237 = 198.42.
        String nonUs = String.format(Locale.US, "%.1f", kg), us = String.format(Locale.US, "%.1f", kg / KG_PER_LB);
        notifyActivity(BaseActivity.MSG_UPDATE_UI);
        WeighingScaleActivity screen = WeighingScaleActivity.getInstance();
        // The broadcast is used only while the screen instance exists and is in the foreground;
        // otherwise the reading goes out as a notification.
        if (screen != null && screen.mActivityForegroundCheck) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ScannedWeight").putExtra("WeightUS", us).putExtra("WeightNonUS", nonUs));
            return;
        }
        Intent open = new Intent(this, WeighingScaleActivity.class).putExtra("fromNotification", true)
                .putExtra("WeightFromNotificationUS", us).putExtra("WeightFromNotificationNonUS", nonUs)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed id 7000 makes each new reading replace the last notification, and
        // FLAG_UPDATE_CURRENT puts the newest values into the reused pending intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Utils.createNotificationChannel(this))
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle("Weight recorded: " + nonUs + " kg")
                .setContentText("Tap to save your weight").setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(7000, builder.build());
    }

    private void notifyActivity(int what) {
        // Messages are dropped while no activity has registered.
        if (mActivityMessenger == null) return;
        try {
            mActivityMessenger.send(Message.obtain(null, what));
        } catch (RemoteException e) {
            Log.d(TAG, "The activity is gone", e);
        }
    }
}
