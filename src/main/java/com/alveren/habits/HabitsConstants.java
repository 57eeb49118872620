package com.alveren.habits;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * App-wide constants and the shared display formatters. The formatters are not thread-safe, so
 * they are meant for the UI thread.
 */
public class HabitsConstants {

    public static final long TWENTY_FOUR_HOURS_IN_MS = 24L * 60 * 60 * 1000;
    // Days with fewer calories than this count as not fully tracked (no feedback, not averaged).
    public static final long CALORIE_AVERAGE_CUTOFF = 500;
    public static final int REQ_CODE_TRACK_PRESCRIPTION = 74;
    public static final int UNIT_LIST = 1;
    public static final String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a");
    public static final SimpleDateFormat dateFormatter12h = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
    public static final SimpleDateFormat dateMonthFormatter = new SimpleDateFormat("dd MMMM yyyy");
    public static final SimpleDateFormat appointmentDateFormatter = new SimpleDateFormat("dd MMM yyyy");
    public static final SimpleDateFormat dayFormatter = new SimpleDateFormat("EEE");

    // Portion labels that take a plural "s" (FoodTrackingActivity.getPluralizedPortionLabel).
    public static final Set<String> whiteListedPortionLabelSet = new HashSet<>(Arrays.asList(
            "cup", "bowl", "glass", "piece", "slice", "plate", "serving", "spoon", "teaspoon", "tablespoon", "katori"));

    /** Names of the error codes the Aina app stores in its preferences. */
    public enum AINA_ERROR_CODE {ERROR_READING, LOW_READING, HIGH_READING}
}
