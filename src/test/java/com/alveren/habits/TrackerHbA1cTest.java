/*
 * Robolectric tests of the HbA1c screen: a manual entry for a picked past date, and a reading
 * returned by the external Aina app. The first test runs the path from the dashboard tile through
 * the date picker and Save. It then checks the local database, the tile, the history list and
 * two-way sync with the fake backend. The second test answers the screen's for-result request with
 * a crafted intent. It confirms the dialog and expects one row in both the HbA1c table and the
 * meter log.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alveren.habits.models.HbA1c;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TrackerHbA1cTest extends AppTestBase {
    @After
    public void drainSync() throws Exception {
        OtherReadings.drainSync();
    }

    @Test
    public void hba1cEnteredForYesterdayIsSavedListedShownAndSynced() throws Exception {
        signIn("a1c@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seeds an older 7.4 reading with a random uuid; the final waitFor expects it to appear
        // once as a local row.
        backend.add("a1c@example.com", "obs", JsonParser.parseString("{\"concept\":\"/api/v1/concept/7/\",\"uuid\":\""
                + UUID.randomUUID() + "\",\"date_recorded\":\"2020-01-01T08:00:00.000\",\"float_value\":7.4}").getAsJsonObject());
        // Tile index 3 opens the HbA1c screen; the intent is reused to return to main and to
        // reopen the screen.
        Intent open = OtherReadings.open(main, OtherReadings.tile(main, 3));
        Activity screen = Robolectric.buildActivity(HBA1CTrackingActivity.class, open).setup().get();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        screen.findViewById(R.id.tvTrackingDatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // Confirming applies yesterday's date; the wait lets the dialog close before the input is
        // filled.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        ((EditText) screen.findViewById(R.id.etA1CInput)).setText("6.8");
        screen.findViewById(R.id.tvTrackingSave).performClick();
        assertTrue(screen.isFinishing());
        // Moves the query's end to 23:59 yesterday so a reading saved at any time that day falls
        // within the one-day window.
        yesterday.set(Calendar.HOUR_OF_DAY, 23);
        yesterday.set(Calendar.MINUTE, 59);
        HbA1c saved = DBHelper.getInstance(app()).getLastNDaysA1CValues(yesterday.getTime(), 1).get(0);
        assertEquals(6.8, saved.getValue(), 0.001);
        Calendar on = Calendar.getInstance();
        on.setTime(saved.getDateRecorded());
        // Only the day is compared, because the time of day stored with the reading is not what
        // this test is about.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), on.get(Calendar.DAY_OF_YEAR));

        // Returns to main with the screen's result so the tile refreshes to 6.8.
        OtherReadings.back(main, open, screen);
        assertEquals("6.8", ((TextView) OtherReadings.tile(main, 3).findViewById(R.id.tvReading)).getText().toString());
        Activity again = Robolectric.buildActivity(HBA1CTrackingActivity.class, open).setup().get();
        ListView history = again.findViewById(R.id.lvA1CHistory);
        // The first history row should be the new reading; startsWith allows text after the
        // number.
        assertTrue(((TextView) Trackers.row(history, 0).findViewById(R.id.tvTrackedGlucoseItemValue)).getText().toString().startsWith("6.8"));
        // Waits for both directions of sync: the upload of 6.8 and the download of the seeded 7.4.
        waitFor(() -> backend.records("a1c@example.com", "obs").stream().anyMatch(o -> o.get("float_value").getAsDouble() == 6.8)
                && OtherReadings.rows(HabitsContentProvider.HBA1C_CONTENT_URI, "value = 7.4") == 1);
    }

    @Test
    public void hba1cMeasuredByTheAinaAppIsConfirmedAndSaved() {
        signIn("aina@example.com");
        // Makes the external app available so the screen can send its "com.alveren.aina.a1c"
        // request.
        OtherReadings.installAina();
        Activity screen = Robolectric.buildActivity(HBA1CTrackingActivity.class).setup().get();
        screen.findViewById(R.id.tvTesthba1cWithAina).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.alveren.aina.a1c", sent.getAction());

        // Mimics the external app's reply: the reading as a float, plus version, device id, UI
        // state names and a parallel array of values.
        Intent result = new Intent().putExtra("reading", 7.1f).putExtra("version", "2.0").putExtra("device_id", 42)
                .putStringArrayListExtra("ui_states_list", new ArrayList<>(Arrays.asList("insert_strip", "result")))
                .putExtra("ui_states_data_list", new double[] {1, 2});
        shadowOf(screen).receiveResult(sent, Activity.RESULT_OK, result);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("7.1 %", ((TextView) confirm.findViewById(R.id.tvHba1cReading)).getText().toString());
        confirm.findViewById(R.id.btnOkay).performClick();
        assertTrue(screen.isFinishing());
        // A tolerance is used because 7.1f widened to double is about 7.0999999, which never
        // equals the literal 7.1.
        assertEquals(1, OtherReadings.rows(HabitsContentProvider.HBA1C_CONTENT_URI, "abs(value - 7.1) < 0.001"));
        assertEquals(1, OtherReadings.rows(HabitsContentProvider.AINA_LOG_URI, "abs(habits_reading - 7.1) < 0.001"));
    }
}
