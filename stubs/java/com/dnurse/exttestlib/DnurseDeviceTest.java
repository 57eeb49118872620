// Stand-in for the Dnurse audio-jack glucose meter SDK (com.dnurse), which no registry serves: no meter is plugged in unless a test feeds a reading.
package com.dnurse.exttestlib;

import android.content.Context;
import android.util.SparseArray;

import com.dnurse.DnurseDevTestDef.IMeasureDataResultCallback;

import java.util.Calendar;

public class DnurseDeviceTest {

    static final int STATE_CONNECT_DEVICE = 0, STATE_RESULT = 8;
    static final String SERIAL = "DN-STANDIN-0001";

    private static DnurseDeviceTest running;
    private IMeasureDataResultCallback callback;

    public DnurseDeviceTest(Context context) {
    }

    /** With no meter in the jack the test asks for the device to be connected. */
    public void startTest(IMeasureDataResultCallback callback) {
        this.callback = callback;
        running = this;
        callback.onMeasuring(STATE_CONNECT_DEVICE, 0);
    }

    public void stopTest() {
        callback = null;
        if (running == this) {
            running = null;
        }
    }

    /** Test hook: the running test measures a strip reading mmolPerL. False when no test runs. */
    public static boolean measure(float mmolPerL) {
        DnurseDeviceTest test = running;
        if (test == null || test.callback == null) {
            return false;
        }
        SparseArray<Object> result = new SparseArray<>();
        result.put(1, mmolPerL);
        result.put(2, Calendar.getInstance());
        result.put(3, SERIAL);
        test.callback.onSuccess(result);
        test.callback.onMeasuring(STATE_RESULT, 0);
        return true;
    }
}
