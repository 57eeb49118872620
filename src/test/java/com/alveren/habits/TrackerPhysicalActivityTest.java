/*
 * Checks that manual physical activity entries add up to the dashboard's daily total and reach the
 * backend. A session seeded on the backend ends up in the local store. A walk entered as steps and
 * a run entered as minutes are then saved through the tracker screen, opened from the dashboard
 * card. The `@After` hook drains pending sync so it does not spill into the next test.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.alveren.habits.provider.HabitsContentProvider;
import com.google.gson.JsonParser;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TrackerPhysicalActivityTest extends AppTestBase {
    @After
    public void drainSync() throws Exception {
        // Drains sync work left by the test so it cannot post to the backend during the next one.
        OtherReadings.drainSync();
    }

    @Test
    public void stepsAndATimedActivityAddUpToTheDailyTotalShownAndSynced() {
        signIn("steps@example.com");
        backend.add("steps@example.com", "activitysession", JsonParser.parseString("{\"uuid\":\"" + UUID.randomUUID()
                + "\",\"start_time\":\"2020-01-01T07:00:00\",\"end_time\":\"2020-01-01T07:30:00\",\"activity_type\":12,\"description\":\"\"}").getAsJsonObject());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = OtherReadings.open(main, OtherReadings.card(main, 4));
        Activity screen = Robolectric.buildActivity(PhysicalActivityTracking.class, open).setup().get();
        screen.findViewById(R.id.tvTrackingSave).performClick(); // nothing entered: the screen stays for a correction
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.etvStepsInput)).setText("2500"); // Walking: steps
        screen.findViewById(R.id.tvTrackingSave).performClick();
        assertTrue(screen.isFinishing());
        OtherReadings.back(main, open, screen);
        assertEquals("2500", ((TextView) OtherReadings.card(main, 4).findViewById(R.id.tvActivityValue)).getText().toString());

        screen = Robolectric.buildActivity(PhysicalActivityTracking.class, open).setup().get();
        ((Spinner) screen.findViewById(R.id.spActivityType)).setSelection(1); // Running: minutes, 160 steps each
        waitFor(() -> true);
        ((EditText) screen.findViewById(R.id.etvStepsInput)).setText("20");
        // 20 minutes at 160 steps each gives 3200, shown as the equivalent before saving.
        assertEquals("3200 steps", ((TextView) screen.findViewById(R.id.tvEquivalentStepsValue)).getText().toString());
        screen.findViewById(R.id.tvTrackingSave).performClick();
        OtherReadings.back(main, open, screen);
        // 2500 walked plus 3200 from running makes 5700.
        assertEquals("5700", ((TextView) OtherReadings.card(main, 4).findViewById(R.id.tvActivityValue)).getText().toString());
        screen = Robolectric.buildActivity(PhysicalActivityTracking.class, open).setup().get();
        assertEquals(app().getString(R.string.total_steps_today) + " 5700", ((TextView) screen.findViewById(R.id.tvActivitySummary)).getText().toString());

        // The backend ends with three sessions (the seeded one and the two saved) and a daily
        // observation of 5700.
        waitFor(() -> backend.records("steps@example.com", "activitysession").size() == 3
                && backend.records("steps@example.com", "obs").stream().anyMatch(o -> o.get("concept").getAsString().endsWith("/3/")
                && o.get("int_value").getAsInt() == 5700));
        // Only the seeded session has type 12 locally, so it was stored once.
        assertEquals(1, OtherReadings.rows(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI, "type = 12"));
    }
}
