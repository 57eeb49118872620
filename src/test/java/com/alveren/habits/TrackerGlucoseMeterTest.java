/*
 * Robolectric tests of the glucose screen's meter flow, from the screen that starts the meter to
 * the saved reading. Tapping the meter button on the glucose screen starts the meter activity for
 * a result. DnurseDeviceTest.measure feeds it a simulated reading, and Done returns that result.
 * The intent is then handed back to the glucose screen, which asks for the meal period and saves.
 * Assertions check the meter log table, the glucose table and the fake backend's observations.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.alveren.habits.provider.HabitsContentProvider;
import com.dnurse.exttestlib.DnurseDeviceTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackerGlucoseMeterTest extends AppTestBase {
    /**
     * Shared by both tests through openGlucose, so each test runs as this same signed-in user.
     */
    private static final String USER = "meter@example.com";

    @Test
    public void meterReadingStartedFromTheGlucoseScreenIsLoggedAndSavedAsAfterMealGlucose() {
        GlucoseTrackingActivity glucose = openGlucose();
        // The click in openGlucose queued this for-result start. The same intent builds the meter
        // screen and is later passed to receiveResult, which matches the result to that request.
        Intent toMeter = shadowOf(glucose).getNextStartedActivityForResult().intent;
        SinocareTrackingActivity meter = Robolectric.buildActivity(SinocareTrackingActivity.class, toMeter).setup().get();
        // Runs work posted to the main thread so the instruction text is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(meter.getString(R.string.plug_in_device), text(meter, R.id.tvInstruction));

        assertTrue(DnurseDeviceTest.measure(7.8f)); // mmol/L, 140.5 mg/dL
        shadowOf(Looper.getMainLooper()).idle();
        // The screen shows the reading rounded to a whole mg/dL, so 140.5 becomes 141.
        assertEquals("141 mg/dL", text(meter, R.id.tvReading));
        meter.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(meter).getResultCode());
        // No zero-valued log row may exist, so the only log entry is the real measurement.
        assertEquals(0, Trackers.rows(HabitsContentProvider.AINA_LOG_URI, "habits_reading = 0"));
        // The log keeps the unrounded value, so the test checks it through a narrow window rather
        // than an exact match.
        assertEquals(1, Trackers.rows(HabitsContentProvider.AINA_LOG_URI,
                "habits_test_type = 'SINOCARE' AND habits_reading > 140.5 AND habits_reading < 140.6"));

        // Hands the meter's result intent to the glucose screen as the system's activity-result
        // callback would.
        shadowOf(glucose).receiveResult(toMeter, Activity.RESULT_OK, shadowOf(meter).getResultIntent());
        Dialog pick = ShadowDialog.getLatestDialog();
        assertEquals("141 mg/dL", ((TextView) pick.findViewById(R.id.tvGlucoseReading)).getText().toString());
        pick.findViewById(R.id.btnAfterMeal).performClick();
        assertEquals("Within Range", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHypoglycemiaWarningMessageHeader)).getText().toString());
        // The saved glucose row carries the rounded 141, not the logged 140.5, plus the source tag
        // and type 4.
        assertEquals(1, Trackers.rows(HabitsContentProvider.GLUCOSE_CONTENT_URI, "value = 141 AND glucose_source = 'ainahabitsandroid' AND type = 4"));
        // waitFor polls until background sync has uploaded the observation to the fake backend.
        waitFor(() -> backend.records(USER, "obs").stream().anyMatch(o -> "ainahabitsandroid".equals(o.get("source").getAsString())
                && o.get("int_value").getAsDouble() == 141));
    }

    @Test
    public void lowMeterReadingIsReportedAndNotSaved() {
        GlucoseTrackingActivity glucose = openGlucose();
        Intent toMeter = shadowOf(glucose).getNextStartedActivityForResult().intent;
        SinocareTrackingActivity meter = Robolectric.buildActivity(SinocareTrackingActivity.class, toMeter).setup().get();
        // The return value is not checked here; only the screen's reaction to a 0.5 reading
        // matters.
        DnurseDeviceTest.measure(0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen shows the low_reading text instead of a number.
        assertEquals(meter.getString(R.string.low_reading), text(meter, R.id.tvReading));
        meter.findViewById(R.id.btnDone).performClick();
        shadowOf(glucose).receiveResult(toMeter, Activity.RESULT_OK, shadowOf(meter).getResultIntent());
        // The toast text is matched exactly as the app writes it.
        assertEquals("An error occured. Please try agin.", ShadowToast.getTextOfLatestToast());
        // Unlike the first test, the low reading leaves no row in either the glucose table or the
        // meter log.
        assertEquals(0, Trackers.rows(HabitsContentProvider.GLUCOSE_CONTENT_URI, null));
        assertEquals(0, Trackers.rows(HabitsContentProvider.AINA_LOG_URI, null));
    }

    /**
     * Signs in, builds the glucose screen and clicks the meter button, leaving a for-result intent
     * for the caller to collect.
     */
    private static GlucoseTrackingActivity openGlucose() {
        signIn(USER);
        GlucoseTrackingActivity glucose = Robolectric.buildActivity(GlucoseTrackingActivity.class).setup().get();
        glucose.findViewById(R.id.testWithAinaMini).performClick();
        return glucose;
    }

    /**
     * Casts without checking, so an id that is not a TextView throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
