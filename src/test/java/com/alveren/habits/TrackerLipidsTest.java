/*
 * Robolectric test of lipid entry while the user's unit preference is mmol/L. Total and HDL typed
 * in mmol/L are saved as converted rows with a fasting flag. The tile then shows the total back in
 * the user's unit, and sync both uploads the new values and pulls down a seeded one.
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

public class TrackerLipidsTest extends AppTestBase {
    @After
    public void drainSync() throws Exception {
        OtherReadings.drainSync();
    }

    @Test
    public void lipidsInMmolAreStoredInMgdlShownAndSynced() {
        signIn("lipids@example.com");
        // The user's glucose unit is mmol/L, as the settings screen stores it.
        app().getSharedPreferences("Habits", 0).edit().putString("glucoseUnit", app().getString(R.string.glucose_units_mol))
                .putFloat("mmolToMgdl", 18.0182f).putFloat("mgdlToMmol", 0.0555f).apply();
        // Seeds a non-fasting value of 40 under concept 9; the final wait expects it locally as a
        // type 4 row with value 40 and is_fasting 0.
        backend.add("lipids@example.com", "obs", JsonParser.parseString("{\"concept\":\"/api/v1/concept/9/\",\"uuid\":\"" + UUID.randomUUID()
                + "\",\"date_recorded\":\"2020-01-01T08:00:00.000\",\"int_value\":40,\"metadata\":{\"is_fasting\":false}}").getAsJsonObject());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = OtherReadings.open(main, OtherReadings.tile(main, 1));
        Activity screen = Robolectric.buildActivity(LipidsTrackingActivity.class, open).setup().get();
        // The unit label follows the stored preference.
        assertEquals("mmol/L", ((TextView) screen.findViewById(R.id.tvLipidsTotalUnits)).getText().toString());
        ((EditText) screen.findViewById(R.id.etvLipidsTotalInput)).setText("5.2");
        ((EditText) screen.findViewById(R.id.etvLipidsHDLInput)).setText("1.3");
        assertTrue(!screen.findViewById(R.id.tvTrackingSave).isEnabled()); // no fasting choice yet
        screen.findViewById(R.id.rbLipidsFasting).performClick();
        // Save works only after a fasting choice has been made.
        screen.findViewById(R.id.tvTrackingSave).performClick();
        assertTrue(screen.isFinishing());
        // Both expected values are the input times about 38.67, not the 18.0182 stored above: 5.2
        // gives 201.08, and 1.3 gives 50.27.
        assertEquals(1, OtherReadings.rows(HabitsContentProvider.LIPIDS_CONTENT_URI, "type = 0 AND is_fasting = 1 AND abs(value - 201.08) < 0.01"));
        assertEquals(1, OtherReadings.rows(HabitsContentProvider.LIPIDS_CONTENT_URI, "type = 4 AND abs(value - 50.27) < 0.01"));

        OtherReadings.back(main, open, screen);
        // The tile converts the stored 201.08 back into the mmol/L value the user typed.
        assertEquals("5.2", ((TextView) OtherReadings.tile(main, 1).findViewById(R.id.tvReading)).getText().toString());
        // Three records match concept paths ending /8/ or /9/: the seeded one plus the two just
        // entered.
        waitFor(() -> backend.records("lipids@example.com", "obs").stream().filter(o -> o.get("concept").getAsString().matches(".*/(8|9)/")).count() == 3
                && OtherReadings.rows(HabitsContentProvider.LIPIDS_CONTENT_URI, "type = 4 AND value = 40 AND is_fasting = 0") == 1);
    }
}
