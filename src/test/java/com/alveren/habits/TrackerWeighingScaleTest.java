/*
 * Tests the Bluetooth LE weighing scale path. `phoneWithScaleOn` switches on the phone's features,
 * the scale setting and the permissions, then runs BLEService until it scans. `scaleAdvertises`
 * hands a scan result to every registered callback, and `scaleScreenFromTheNotification` opens the
 * scale screen from the notification the service posts. Readings are in 5 g units, so 14480
 * becomes 72.4 kg and 50000 becomes 250 kg. The `@After` hook resets the statics the screens keep
 * about the service, so each test starts as a fresh process would.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.service.BLEService;
import com.google.gson.JsonParser;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class TrackerWeighingScaleTest extends AppTestBase {
    /**
     * The permissions the screens request; the same set is granted up front and replayed in every
     * permission result below.
     */
    private static final String[] ASKED = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * A new int array holds zeros, and PackageManager.PERMISSION_GRANTED is 0, so every asked
     * permission reads as granted.
     */
    private static final int[] GRANTED = new int[ASKED.length];

    @After
    public void endProcess() throws Exception {
        OtherReadings.drainSync();
        // The screens keep the service state in statics, which a new process starts false.
        WeighingScaleActivity.mPermission = WeighingScaleActivity.mServiceRunning = WeighingScaleActivity.mServiceBounded = false;
        WeighingScaleActivity.weighingScaleActivity = null;
        BaseActivity.mServiceRunning = BaseActivity.mServiceBounded = false;
        // BaseActivity's mPermission is private, so it is reset by reflection; passing null as the
        // target works because the field is static.
        java.lang.reflect.Field permission = BaseActivity.class.getDeclaredField("mPermission");
        permission.setAccessible(true);
        permission.set(null, false);
    }

    @Test
    public void aScaleReadingScannedByTheBleServiceIsConfirmedSavedAndSynced() throws Exception {
        backend.createUser("scale@example.com", "secret123", JsonParser.parseString(
                "{\"first_name\":\"Asha\",\"age\":45,\"height\":165,\"weight\":74,\"gender\":\"female\",\"region\":\"IND_ENG\"}").getAsJsonObject());
        phoneWithScaleOn("scale@example.com");

        Activity scale = scaleScreenFromTheNotification(14480); // 72.4 kg
        // 14480 × 0.005 = 72.4, the value shown for confirmation.
        assertEquals("72.4", ((TextView) scale.findViewById(R.id.tvReceivedWeight)).getText().toString());
        scale.findViewById(R.id.btnConfirmWeight).performClick();
        // The float column is matched within 0.01 rather than exactly.
        assertEquals(1, OtherReadings.rows(HabitsContentProvider.WEIGHT_CONTENT_URI, "abs(value - 72.4) < 0.01"));
        waitFor(() -> backend.records("scale@example.com", "obs").stream().anyMatch(o -> o.get("concept").getAsString().endsWith("/2/")
                && Math.abs(o.get("float_value").getAsDouble() - 72.4) < 0.01));
    }

    @Test
    public void aReadingOutOfRangeWhileTheScreenIsOpenShowsErrorAndIsNotSaved() throws Exception {
        phoneWithScaleOn("scale2@example.com");
        Activity scale = scaleScreenFromTheNotification(14480);
        scaleAdvertises(50000); // 250 kg: the service hands it to the open screen
        // The 250 kg reading is shown as Error, not as a number.
        assertEquals("Error", ((TextView) scale.findViewById(R.id.tvReceivedWeight)).getText().toString());
        scale.findViewById(R.id.btnConfirmWeight).performClick();
        assertEquals(app().getString(R.string.text_weight_tracking_invalid_input), ShadowToast.getTextOfLatestToast());
        // No stored row exceeds 200, so the 250 kg reading was not saved, and the screen stays
        // open.
        assertEquals(0, OtherReadings.rows(HabitsContentProvider.WEIGHT_CONTENT_URI, "value > 200"));
        assertTrue(!scale.isFinishing());
    }

    @Test
    public void withTheScaleTurnedOffTheScaleScreenStopsTheBleService() {
        // Only BLE support and the adapter are set up; phoneWithScaleOn is not run, so the scale
        // setting stays off.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity scale = Robolectric.buildActivity(WeighingScaleActivity.class, new Intent().putExtra("fromNotification", true)
                .putExtra("WeightFromNotificationNonUS", "70.5")).setup().get(); // an older notification; "ble_on" is off now
        // The permission result is what makes the screen act on the off setting and stop the
        // service.
        scale.onRequestPermissionsResult(1, ASKED, GRANTED);
        assertEquals(BLEService.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** The scale advertises a reading as Weight Measurement service data (kg, in units of 5 g); the phone's BLE stack hands it to the scan. */
    private static void scaleAdvertises(int fiveGrams) {
        // The reading follows the fixed header bytes as its low byte, then its high byte; only
        // these two bytes change between readings.
        ScanRecord record = ScanRecord.parseFromBytes(new byte[] {6, 0x16, 0x1D, 0x18, 0, (byte) fiveGrams, (byte) (fiveGrams >> 8)});
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, -60, 0);
        // Every callback the scanner holds gets the result, as each active scan would.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        waitFor(() -> true);
    }

    /** A reading while no scale screen is open comes as a notification; tapping it opens the screen, which asks the permissions again. */
    private static Activity scaleScreenFromTheNotification(int fiveGrams) {
        scaleAdvertises(fiveGrams);
        // The reading is expected as notification 7000 with the weight in its title; Locale.US
        // fixes the decimal point in the expected text.
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7000);
        assertEquals("Weight recorded: " + String.format(java.util.Locale.US, "%.1f", fiveGrams * 0.005f) + " kg", shadowOf(n).getContentTitle().toString());
        // The notification's content intent is opened as a tap would, carrying the extras the
        // service put in.
        ActivityController<WeighingScaleActivity> screen = Robolectric.buildActivity(WeighingScaleActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        screen.pause(); // the permission dialog
        // The result is delivered while paused, then resume runs as when the dialog closes.
        screen.get().onRequestPermissionsResult(1, ASKED, GRANTED);
        screen.resume();
        return screen.get();
    }

    /** The phone has Bluetooth LE and GPS on; the user turns the scale on in the settings and grants what is asked; the OS runs the BLE service. */
    private static void phoneWithScaleOn(String email) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        ((CompoundButton) SettingsTest.openSettings(email).getView().findViewById(R.id.BLEOnOffSwitch)).setChecked(true);

        Intent service = new Intent(app(), BLEService.class);
        // The service is created but not started; its binder is registered so a bindService for
        // this intent reaches this instance.
        ServiceController<BLEService> ble = Robolectric.buildService(BLEService.class, service).create();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                service, new ComponentName(app(), BLEService.class), ble.get().onBind(service));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission result makes the dashboard start the BLE service; Robolectric only
        // records that start, so startCommand then runs it.
        main.onRequestPermissionsResult(1, ASKED, GRANTED);
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(i -> service.filterEquals(i)));
        ble.startCommand(0, 1);
        waitFor(() -> true);
        // A registered scan callback shows the service is scanning, which scaleAdvertises relies
        // on.
        assertTrue(!shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

    }
}
