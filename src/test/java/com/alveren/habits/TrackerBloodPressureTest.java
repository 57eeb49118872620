/*
 * Saves a blood pressure reading from the dashboard's third tile and follows it to the database
 * row and the feedback dialog. It then checks the tile's reading and the history list, and the
 * two-way sync started by pull-to-refresh. After every test, including failed ones,
 * OtherReadings.drainSync is called.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alveren.habits.provider.HabitsContentProvider;
import com.google.gson.JsonParser;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TrackerBloodPressureTest extends AppTestBase {
    @After
    public void drainSync() throws Exception {
        OtherReadings.drainSync();
    }

    @Test
    public void bloodPressureFromItsTileIsSavedListedShownAndSynced() throws Exception {
        signIn("bp@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is built from the intent the tile produced, so it opens exactly as the
        // dashboard would open it.
        Intent open = OtherReadings.open(main, OtherReadings.tile(main, 2));
        Activity screen = Robolectric.buildActivity(BloodPressureTrackingActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.etBPSystolicInput)).setText("132");
        ((EditText) screen.findViewById(R.id.etBPDiastolicInput)).setText("84");
        screen.findViewById(R.id.tvTrackingSave).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, OtherReadings.rows(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI, "systolic_bp = 132 AND diastolic_bp = 84"));

        // Handing the result back to main triggers the feedback dialog and refreshes the tile to
        // read 132/84.
        OtherReadings.back(main, open, screen);
        assertEquals(app().getString(R.string.feedback_01_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("132/84", ((TextView) OtherReadings.tile(main, 2).findViewById(R.id.tvReading)).getText().toString());
        Activity again = Robolectric.buildActivity(BloodPressureTrackingActivity.class, open).setup().get();
        ListView history = again.findViewById(R.id.lvBPHistory);
        // Reopening with the same intent shows the saved reading as the first history row, with
        // its unit added.
        assertEquals("132/84 mmHg", ((TextView) Trackers.row(history, 0).findViewById(R.id.tvTrackedGlucoseItemValue)).getText().toString());

        // A reading from another device sits only on the server. One pull must both upload 132/84
        // and download 118/76.
        backend.add("bp@example.com", "bloodpressure", JsonParser.parseString(
                "{\"uuid\":\"" + UUID.randomUUID() + "\",\"date_recorded\":\"2020-01-01T08:00:00\",\"systolic_bp\":118,\"diastolic_bp\":76}").getAsJsonObject());
        OtherReadings.pullToRefresh(main);
        waitFor(() -> backend.records("bp@example.com", "bloodpressure").stream().anyMatch(o -> o.get("systolic_bp").getAsInt() == 132)
                && OtherReadings.rows(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI, "systolic_bp = 118") == 1);
    }
}
