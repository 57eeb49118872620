/*
 * Robolectric test of the insulin prescription flow, run for a user whose backend cohort is set
 * first. From dashboard card 5 it opens the prescription list and starts the setup screen for a
 * result. It fills the type and the morning, night and refill pickers, then saves. It checks the
 * exact record posted to the fake backend, the refreshed list row, and that a second setup screen
 * no longer offers the chosen type. Deleting the row empties the list and marks the backend record
 * deleted.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackerInsulinPrescriptionTest extends AppTestBase {
    private static final String USER = "rx@example.com";

    @Test
    public void prescriptionAddedFromTheDashboardCardIsListedPostedAndDeleted() {
        (backend.user(USER) != null ? backend.user(USER) : backend.createUser(USER, "secret123", Trackers.json(
                "{\"first_name\":\"Meena\",\"age\":58,\"height\":160,\"weight\":70,\"gender\":\"female\"}"))).cohort = "BIOCON01";
        signIn(USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toList = OtherReadings.open(main, OtherReadings.card(main, 5));
        PrescriptionListActivity list = Robolectric.buildActivity(PrescriptionListActivity.class, toList).setup().get();
        list.findViewById(R.id.btnAddPrescription).performClick();
        // The Add button started setup for a result; this intent is used again to deliver the
        // result to the list.
        Intent toSetup = shadowOf(list).getNextStartedActivityForResult().intent;
        InsulinSetupActivity setup = Robolectric.buildActivity(InsulinSetupActivity.class, toSetup).setup().get();
        Spinner types = setup.findViewById(R.id.spInsulinType);
        // The insulin types load asynchronously, so the test waits for all six before choosing
        // one.
        waitFor(() -> types.getAdapter().getCount() == 6);
        types.setSelection(2); // Insulin Lispro
        shadowOf(Looper.getMainLooper()).idle();
        // The noon dose is never set, so the posted metadata carries noon 0.
        pick(setup, R.id.tvMorningDosageSelect, R.id.npDosageUnits, 8);
        pick(setup, R.id.tvNightDosageSelect, R.id.npDosageUnits, 10);
        pick(setup, R.id.tvRefillSelect, R.id.npRefillUnits, 3);
        shadowOf(setup).clickMenuItem(R.id.insulinMenuSave);
        assertTrue(setup.isFinishing());
        assertEquals(setup.getString(R.string.insulin_data_saved), ShadowToast.getTextOfLatestToast());
        waitFor(() -> backend.records(USER, "insulin-prescription").size() == 1);
        JsonObject posted = backend.records(USER, "insulin-prescription").get(0);
        // Spinner position 2 is posted as the type whose URL ends in /3/.
        assertEquals("/api/v5/insulin-type/3/", posted.get("insulin_type").getAsString());
        assertEquals(3, posted.get("refill_count").getAsInt());
        // Compared as an exact string, so the key order and the morning dose appearing under "day"
        // are both fixed.
        assertEquals("{\"data\":{\"noon\":0,\"day\":8,\"night\":10},\"v\":1}", posted.get("metadata").getAsString());

        // The result carries no data; the list refreshes itself on receiving it.
        shadowOf(list).receiveResult(toSetup, Activity.RESULT_OK, null);
        View row = Trackers.row((ListView) list.findViewById(R.id.lvPrescriptionList), 0);
        assertEquals("Insulin Lispro 8 0 10 3", text(row, R.id.tvInsulinType) + " " + text(row, R.id.tvMorningDosageSelect) + " "
                + text(row, R.id.tvNoonDosageSelect) + " " + text(row, R.id.tvNightDosageSelect) + " " + text(row, R.id.tvRefillCount));
        InsulinSetupActivity again = Robolectric.buildActivity(InsulinSetupActivity.class).setup().get();
        // A fresh setup screen offers one type fewer, 5 instead of 6.
        waitFor(() -> ((Spinner) again.findViewById(R.id.spInsulinType)).getAdapter().getCount() == 5); // Lispro is taken

        row.findViewById(R.id.deleteButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // After the confirmed delete, the list adapter holds no rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.lvPrescriptionList)).getAdapter().getCount());
        // The backend keeps the record and sets is_deleted, so get(0) still finds it.
        waitFor(() -> backend.records(USER, "insulin-prescription").get(0).get("is_deleted").getAsBoolean());
    }

    /** Opens one of the screen's number pickers, sets it and confirms with Ok. */
    private static void pick(Activity screen, int label, int picker, int value) {
        screen.findViewById(label).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(picker)).setValue(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted UI updates so the label shows the value before the next picker is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a TextView inside a list row; throws if the id is missing or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
