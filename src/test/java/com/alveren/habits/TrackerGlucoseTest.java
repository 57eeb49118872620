/*
 * Robolectric tests of manual glucose entry. They cover saving a reading opened from the dashboard
 * FAB, mmol/L input with its range checks, and the high-reading symptom flow with its delayed
 * coaching alarm. Each test signs in, types a value, picks a meal-period row and taps save. It
 * then inspects the feedback dialog, the local content-provider rows and the fake backend. Sync
 * runs in the background, so results from it are awaited with waitFor rather than asserted at
 * once.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.service.GlucoseSmartMessageService;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackerGlucoseTest extends AppTestBase {
    /**
     * The second and third tests use a variant of this address with "+rules" before the "@".
     */
    private static final String USER = "gluco@example.com";

    @Test
    public void glucoseFromTheFabIsSavedFedBackShownOnTheCardAndSynced() throws Exception {
        // The user is created only on the first run against this backend. The metadata is JSON
        // text nested inside the JSON, hence the doubly escaped quotes.
        if (backend.user(USER) == null) backend.createUser(USER, "secret123", Trackers.json("{\"first_name\":\"Ravi\",\"age\":50,"
                + "\"height\":170,\"weight\":80,\"gender\":\"male\",\"metadata\":\"{\\\"therapy\\\":\\\"basal_bolus\\\"}\"}"));
        signIn(USER);
        // Seeds a reading of 95 dated yesterday on the backend; the check at the end expects sync
        // to pull it into the local glucose table.
        backend.add(USER, "obs", Trackers.json("{\"concept\":\"/api/v1/concept/1/\",\"int_value\":95,\"source\":\"habitsandroid\","
                + "\"date_recorded\":\"" + Trackers.daysAgo(1) + "\",\"metadata\":\"{\\\"type\\\":\\\"BM\\\",\\\"period\\\":\\\"Before Lunch\\\"}\"}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The returned intent is the one main started. It is reused later to deliver the screen's
        // result back to main.
        Intent open = Trackers.openFromFab(main, R.id.fabActionGlucose);
        GlucoseTrackingActivity screen = Robolectric.buildActivity(GlucoseTrackingActivity.class, open).setup().get();

        ((EditText) screen.findViewById(R.id.etGlucoseInput)).setText("150");
        View row = Trackers.row((ListView) screen.findViewById(R.id.mealTypeList), 1); // After breakfast
        row.findViewById(R.id.radio).performClick();
        row.findViewById(R.id.llGlucoseTimePickerInputLayout).performClick();
        // Sets 8:30, which the assertion below checks as 510 minutes after midnight.
        Trackers.pickTime(8, 30);
        screen.findViewById(R.id.tvTrackingSave).performClick();

        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals("Within Range", text(feedback, R.id.tvHypoglycemiaWarningMessageHeader));
        assertTrue(text(feedback, R.id.tvInsulinTherapySuggestion).startsWith("Your glucose after breakfast is in range"));
        // The newest stored reading is expected to be the 150 just saved, not the seeded 95 from
        // yesterday.
        List<Glucose> saved = Glucose.getLastNGlucoseValues(app(), 1);
        assertEquals(150f, saved.get(0).getValue(), 0.01);
        assertEquals(HabitsContract.Glucose.GlucoseType.AFTER_BREAKFAST, saved.get(0).getType());
        Calendar at = Calendar.getInstance();
        at.setTime(saved.get(0).getDateRecorded());
        // 8 * 60 + 30 = 510; comparing minutes of the day ignores seconds and the date.
        assertEquals(8 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // The uploaded observation carries the meal period as the label "After Breakfast" inside
        // its metadata string.
        waitFor(() -> backend.records(USER, "obs").stream().anyMatch(o -> o.get("int_value").getAsDouble() == 150
                && o.get("metadata").getAsString().contains("After Breakfast")));
        // Sync also runs the other way: the seeded 95 must appear exactly once as a local row.
        waitFor(() -> Trackers.rows(HabitsContentProvider.GLUCOSE_CONTENT_URI, "value=95") == 1);
        feedback.findViewById(R.id.doneButton).performClick();
        assertTrue(screen.isFinishing());
        // Delivers the finished screen's result to main, after which the dashboard glucose card
        // should show the new value.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> "150".equals(HomeDashboardTest.text(main, R.id.tvGlucoseValue)));
    }

    @Test
    public void mmolInputIsStoredInMgdlAndInputOutOfRangeIsRejected() throws Exception {
        signIn(USER.replace("@", "+rules@"));
        // The units the settings screen stores for mmol/L.
        app().getSharedPreferences("Habits", 0).edit().putString("glucoseUnit", "mmol/L")
                .putFloat("mmolToMgdl", 18.0182f).putFloat("mgdlToMmol", 0.0555f).commit();
        GlucoseTrackingActivity screen = Robolectric.buildActivity(GlucoseTrackingActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.etGlucoseInput);
        Trackers.row((ListView) screen.findViewById(R.id.mealTypeList), 0).findViewById(R.id.radio).performClick();
        input.setText("0.5");
        // With 0.5 typed, Save stays disabled.
        assertFalse(screen.findViewById(R.id.tvTrackingSave).isEnabled());
        input.setText("1000");
        // 1000 enables Save, but the click is refused with the invalid-input toast.
        screen.findViewById(R.id.tvTrackingSave).performClick();
        assertEquals(screen.getString(R.string.text_glucose_tracking_invalid_input), ShadowToast.getTextOfLatestToast());
        input.setText(".");
        // Because Save stays enabled, the click below still reaches validation.
        assertTrue(screen.findViewById(R.id.tvTrackingSave).isEnabled()); // kept from "1000"
        // Clears the earlier toast so the next assertion can only see a toast raised by this
        // click.
        ShadowToast.reset();
        screen.findViewById(R.id.tvTrackingSave).performClick();
        assertEquals(screen.getString(R.string.text_glucose_tracking_invalid_input), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt saved a row.
        assertEquals(0, Trackers.rows(HabitsContentProvider.GLUCOSE_CONTENT_URI, "value >= 1000"));

        input.setText("8.3");
        screen.findViewById(R.id.tvTrackingSave).performClick();
        // 8.3 × 18.0182 ≈ 149.55, which is why the window is 149.5 to 149.6.
        assertEquals(1, Trackers.rows(HabitsContentProvider.GLUCOSE_CONTENT_URI, "value > 149.5 AND value < 149.6")); // 8.3 x 18.0182
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals("Tiny Bit High", text(feedback, R.id.tvHypoglycemiaWarningMessageHeader));
        // The dialog shows the value back in mmol/L; the number and the unit sit in two TextViews
        // and are joined here.
        assertEquals("8.3 mmol/L", text(feedback, R.id.tvHypoglycemiaGlucoseValue) + text(feedback, R.id.tvGlucoseUnit));
    }

    @Test
    public void highReadingTakesSymptomsAndQueuesTheCoachingFlowTwentyMinutesLater() throws Exception {
        signIn(USER.replace("@", "+rules@"));
        GlucoseTrackingActivity screen = Robolectric.buildActivity(GlucoseTrackingActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etGlucoseInput)).setText("300");
        Trackers.row((ListView) screen.findViewById(R.id.mealTypeList), 0).findViewById(R.id.radio).performClick();
        // A value of 300 with the first meal row selected.
        screen.findViewById(R.id.tvTrackingSave).performClick();

        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals("High", text(feedback, R.id.tvHypoglycemiaWarningMessageHeader));
        // The footer button of the feedback dialog opens the symptoms dialog.
        feedback.findViewById(R.id.tvHypoglycemiaWarningFooterButton).performClick();
        Dialog symptoms = ShadowDialog.getLatestDialog();
        // The first cell of the grid is expected to be saved as the symptom "Thirsty".
        Trackers.row((GridView) symptoms.findViewById(R.id.gvSymptomsIconGrid), 0).performClick();
        symptoms.findViewById(R.id.tvSymptomsFooterButton).performClick();
        assertTrue(screen.isFinishing());
        // The LIKE pattern is passed as a bound argument, so its quotes and brackets need no
        // escaping in the selection.
        assertEquals(1, Trackers.rows(HabitsContentProvider.GLUCOSE_CONTENT_URI, "meta_data LIKE ? AND sync_status=0", "%\"symptoms\":[\"Thirsty\"]%"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Activity.ALARM_SERVICE));
        // The login's food alarm may also be queued, at 15:00 today; this one is the coaching flow's.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream().filter(a -> GlucoseSmartMessageService.class.getName()
                .equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).findFirst().get();
        // Converts the milliseconds until the trigger into whole minutes, which must round to 20.
        assertEquals(20, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0));
        Intent flow = shadowOf(alarm.operation).getSavedIntent();
        // Runs the service on the alarm's saved intent directly, rather than waiting for the alarm
        // to fire.
        Robolectric.buildIntentService(GlucoseSmartMessageService.class, flow).create().handleIntent();
        NotificationManager nm = (NotificationManager) app().getSystemService(Activity.NOTIFICATION_SERVICE);
        // The title shows the reading as a float, so 300 appears as "300.0".
        assertEquals("Your last glucose reading was 300.0",
                shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
    }

    /**
     * Reads a TextView inside a dialog; throws if the id is missing or is not a TextView.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
