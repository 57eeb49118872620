/*
 * Robolectric test of ketone tracking for a user signed in with a clinic cohort whose dashboard
 * shows a ketone card at index 11. It saves a typed value and checks the local row, the card text
 * after returning, and sync in both directions with the fake backend.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.alveren.habits.provider.HabitsContentProvider;
import com.google.gson.JsonParser;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TrackerKetoneTest extends AppTestBase {
    @After
    public void drainSync() throws Exception {
        OtherReadings.drainSync();
    }

    @Test
    public void ketoneFromItsCardIsSavedShownAndSynced() {
        // Ketone is tracked by the users of a BDC clinic cohort: their dashboard has the ketone card.
        signIn("ketone@example.com", "BDC01");
        // Seeds an older 1.2 reading under concept 25; the final wait expects it to come down as
        // one local row.
        backend.add("ketone@example.com", "obs", JsonParser.parseString("{\"concept\":\"/api/v1/concept/25/\",\"uuid\":\"" + UUID.randomUUID()
                + "\",\"date_recorded\":\"2020-01-01T08:00:00.000\",\"float_value\":1.2}").getAsJsonObject());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = OtherReadings.open(main, OtherReadings.card(main, 11));
        Activity screen = Robolectric.buildActivity(KetoneTrackingActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.etKetoneInput)).setText("0.6");
        screen.findViewById(R.id.tvTrackingSave).performClick();
        assertTrue(screen.isFinishing());
        // A tolerance is used because 0.6 has no exact binary float form.
        assertEquals(1, OtherReadings.rows(HabitsContentProvider.KETONE_CONTENT_URI, "abs(value - 0.6) < 0.001"));

        OtherReadings.back(main, open, screen);
        assertEquals("0.6", ((TextView) OtherReadings.card(main, 11).findViewById(R.id.tvKetoneValue)).getText().toString());
        // Passes only when the 0.6 upload and the download of the seeded 1.2 have both happened.
        waitFor(() -> backend.records("ketone@example.com", "obs").stream().anyMatch(o -> o.get("concept").getAsString().endsWith("/25/")
                && o.get("float_value").getAsDouble() == 0.6) && OtherReadings.rows(HabitsContentProvider.KETONE_CONTENT_URI, "abs(value - 1.2) < 0.001") == 1);
    }
}
