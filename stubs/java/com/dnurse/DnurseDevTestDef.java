// Stand-in for the Dnurse audio-jack glucose meter SDK (com.dnurse), which no registry serves: the meter's callbacks and value limits.
package com.dnurse;

import android.util.SparseArray;

public class DnurseDevTestDef {

    public interface IMeasureDataResultCallback {
        /** Keys: 1 = Float result in mmol/L, 2 = Calendar time, 3 = String device serial. */
        void onSuccess(SparseArray obj);

        /** state: 0-2 connect the device, 3 insert strip, 4 apply sample, 7 analysing, 8 result ready. */
        void onMeasuring(int state, int arg);
    }

    /** The meter reads 1.1 to 33.3 mmol/L; outside that it shows LO or HI. */
    public static class DnurseConstant {
        public static final float MIN_VALUE = 1.1f, MAX_VALUE = 33.3f;

        public static boolean isLowValue(float mmolPerL) {
            return mmolPerL < MIN_VALUE;
        }

        public static boolean isHighValue(float mmolPerL) {
            return mmolPerL > MAX_VALUE;
        }
    }
}
