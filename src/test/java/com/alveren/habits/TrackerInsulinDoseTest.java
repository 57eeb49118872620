/*
 * Robolectric tests of the insulin dose screen. The first test opens the screen from dashboard
 * tile 0 and enters a bolus dose for the before-lunch row. It sets a time and then re-confirms
 * today's date, and expects that to keep the time. It then checks the stored value, type and time,
 * the tile text, and sync in both directions with the fake backend. The second test checks that a
 * lone decimal point disables Save.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alveren.habits.models.Insulin;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.provider.HabitsContentProvider;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TrackerInsulinDoseTest extends AppTestBase {
    private static final String USER = "dose@example.com";

    @Test
    public void doseFromItsTileIsSavedAtThePickedTimeShownAndSynced() throws Exception {
        signIn(USER);
        // Seeds yesterday's basal dose of 20 under concept 6; the last waitFor expects sync to
        // bring it down as a local row.
        backend.add(USER, "obs", Trackers.json("{\"concept\":\"/api/v1/concept/6/\",\"float_value\":20,\"date_recorded\":\""
                + Trackers.daysAgo(1) + "\",\"metadata\":\"{\\\"type\\\":\\\"After Dinner\\\",\\\"insulin_type\\\":\\\"basal\\\"}\"}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = OtherReadings.open(main, OtherReadings.tile(main, 0));
        InsulinTrackingActivity screen = Robolectric.buildActivity(InsulinTrackingActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.etInsulinInput)).setText("12");
        // Bolus is chosen here; the stored insulin type and the uploaded metadata both check for
        // it.
        screen.findViewById(R.id.rbBolus).performClick();
        View row = Trackers.row((ListView) screen.findViewById(R.id.mealTypeList), 2); // Before lunch
        row.findViewById(R.id.radio).performClick();
        row.findViewById(R.id.llInsulinTimePickerInputLayout).performClick();
        // 12:45 is 12 * 60 + 45 = 765 minutes after midnight, the value asserted below.
        Trackers.pickTime(12, 45);
        waitFor(() -> true);
        screen.findViewById(R.id.tvTrackingDatePicker).performClick(); // today, picked after the time, keeps the time
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !day.isShowing());
        screen.findViewById(R.id.tvTrackingSave).performClick();
        assertTrue(screen.isFinishing());

        // The newest stored dose is expected to be the one just saved.
        Insulin dose = DBHelper.getInstance(app()).getLastNInsulin(app(), 1).get(0);
        assertEquals(12.0, dose.getValue(), 0.001);
        assertEquals(HabitsContract.Insulin.Type.BEFORE_LUNCH, dose.getType());
        assertEquals(HabitsContract.Insulin.InsulinType.BOLUS, dose.getInsulinType());
        Calendar at = Calendar.getInstance();
        at.setTime(dose.getDateRecorded());
        assertEquals(12 * 60 + 45, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        OtherReadings.back(main, open, screen);
        // The tile shows the dose as a float, so "12" typed becomes "12.0".
        assertEquals("12.0", ((TextView) OtherReadings.tile(main, 0).findViewById(R.id.tvReading)).getText().toString());
        // Matches the upload by concept path, value and the lowercase "bolus" inside the metadata
        // string.
        waitFor(() -> backend.records(USER, "obs").stream().anyMatch(o -> o.get("concept").getAsString().endsWith("/6/")
                && o.get("float_value").getAsDouble() == 12 && o.get("metadata").getAsString().contains("\"insulin_type\":\"bolus\"")));
        waitFor(() -> Trackers.rows(HabitsContentProvider.INSULIN_CONTENT_URI, "value = 20") == 1);
    }

    @Test
    public void aLoneDecimalPointCannotBeSaved() {
        signIn(USER);
        InsulinTrackingActivity screen = Robolectric.buildActivity(InsulinTrackingActivity.class).setup().get();
        screen.findViewById(R.id.rbBasal).performClick();
        Trackers.row((ListView) screen.findViewById(R.id.mealTypeList), 0).findViewById(R.id.radio).performClick();
        ((EditText) screen.findViewById(R.id.etInsulinInput)).setText("4");
        // With a type, a meal row and "4" entered, Save is enabled, so the disabled state below
        // comes only from the "." input.
        assertTrue(screen.findViewById(R.id.tvTrackingSave).isEnabled());
        ((EditText) screen.findViewById(R.id.etInsulinInput)).setText(".");
        assertFalse(screen.findViewById(R.id.tvTrackingSave).isEnabled());
    }
}
