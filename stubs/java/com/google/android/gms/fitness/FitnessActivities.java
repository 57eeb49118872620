// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry serves: the phone's step sensors and fitness store, kept in memory.
package com.google.android.gms.fitness;

public class FitnessActivities {

    private static final String[] NAMES = {"in_vehicle", "biking", "on_foot", "still", "unknown", "tilting", "other", "walking", "running"};

    /** The name of an activity code, e.g. 7 is "walking"; "unknown" for codes it does not know. */
    public static String getName(int activity) {
        return activity >= 0 && activity < NAMES.length ? NAMES[activity] : "unknown";
    }
}
