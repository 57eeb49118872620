/*
 * Checks the input rules of the blood pressure, HbA1c, ketone and lipids screens, and how the
 * HbA1c screen handles an error result and a cancel from an external meter app. Each bad entry
 * goes through the `refused` helpers. They tap save, then check the invalid-input toast, that the
 * screen stays open, and that the screen's content provider store gained no row. `aina` builds the
 * result intent the meter app would hand back.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import com.alveren.habits.provider.HabitsContentProvider;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules of the blood pressure, HbA1c, lipids and ketone screens: what input they refuse, what the Aina app's errors do. */
public class TrackerOtherRulesTest extends AppTestBase {

    @Test
    public void emptyOrLoneDotReadingsAreRefused() {
        // Blood pressure is checked by the save button's enabled state rather than through
        // `refused`: with one of its two values filled, the button is off before any tap.
        Activity bp = Robolectric.buildActivity(BloodPressureTrackingActivity.class).setup().get();
        ((EditText) bp.findViewById(R.id.etBPSystolicInput)).setText("120");
        assertFalse(bp.findViewById(R.id.tvTrackingSave).isEnabled()); // diastolic still empty

        refused(HBA1CTrackingActivity.class, R.id.etA1CInput, HabitsContentProvider.HBA1C_CONTENT_URI);
        refused(KetoneTrackingActivity.class, R.id.etKetoneInput, HabitsContentProvider.KETONE_CONTENT_URI);
        Activity lipids = Robolectric.buildActivity(LipidsTrackingActivity.class).setup().get();
        // The lipids screen is built here so a fasting option can be picked before the LDL entry
        // is tried, which is why the overload taking an instance is used.
        lipids.findViewById(R.id.rbLipidsFasting).performClick();
        refused(lipids, R.id.etvLipidsLDLInput, HabitsContentProvider.LIPIDS_CONTENT_URI);
    }

    @Test
    public void anAinaErrorOrCancelIsLoggedButSavesNoReading() {
        Activity screen = Robolectric.buildActivity(HBA1CTrackingActivity.class).setup().get();
        screen.findViewById(R.id.tvTesthba1cWithAina).performClick(); // the Aina app is not installed: its store page opens
        assertEquals("https://play.google.com/store/apps/details?id=com.alveren.aina.production", shadowOf(screen).getNextStartedActivity().getDataString());

        OtherReadings.installAina();
        screen.findViewById(R.id.tvTesthba1cWithAina).performClick();
        // The result for the started request comes back as OK but carries reading -1, which the
        // screen answers with an error dialog.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, aina(-1));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.error_reading), shadowOf(error).getTitle().toString());
        screen.findViewById(R.id.tvTesthba1cWithAina).performClick();
        // A cancel carrying reading 0 must leave the screen open.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, aina(0));
        assertFalse(screen.isFinishing());
        // Neither result stored an HbA1c reading, yet both were logged: the error as -1, and the
        // cancel as -10 although its intent carried 0.
        assertEquals(0, OtherReadings.rows(HabitsContentProvider.HBA1C_CONTENT_URI, null));
        assertEquals(1, OtherReadings.rows(HabitsContentProvider.AINA_LOG_URI, "habits_reading = -1"));
        assertEquals(1, OtherReadings.rows(HabitsContentProvider.AINA_LOG_URI, "habits_reading = -10"));
    }

    private static void refused(Class<? extends Activity> screen, int input, android.net.Uri store) {
        refused(Robolectric.buildActivity(screen).setup().get(), input, store);
    }

    /**
     * A lone dot is typed and save tapped; the expected toast reuses the glucose screen's
     * invalid-input string. Resetting the toast shadow at the end keeps a later check from reading
     * this toast again.
     */
    private static void refused(Activity screen, int input, android.net.Uri store) {
        ((EditText) screen.findViewById(input)).setText(".");
        screen.findViewById(R.id.tvTrackingSave).performClick();
        assertEquals(app().getString(R.string.text_glucose_tracking_invalid_input), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, OtherReadings.rows(store, null));
        ShadowToast.reset();
    }

    private static Intent aina(int reading) {
        ArrayList<String> states = new ArrayList<>();
        states.add("insert_strip");
        return new Intent().putExtra("reading", reading).putStringArrayListExtra("ui_states_list", states)
                .putExtra("ui_states_data_list", new double[] {1});
    }
}
