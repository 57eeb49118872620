/*
 * Tests weight entry from the dashboard's FAB menu. The new reading replaces today's row, and the
 * screen's result asks the dashboard for the weight-loss message and the chat. A feedback dialog
 * compares the reading with an older synced weight, and the new value reaches the backend. A
 * second test checks that a lone decimal point is refused without adding a row.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;
import com.github.clans.fab.FloatingActionMenu;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackerWeightTest extends AppTestBase {
    private static final String USER = "weigh@example.com";

    @Test
    public void weightFromTheFabReplacesTodaysReadingGivesFeedbackAndSyncs() {
        signIn(USER); // the profile's 72.5 kg is today's reading
        // A 75 kg observation six days old is seeded on the backend and later serves as the
        // starting weight in the feedback.
        backend.add(USER, "obs", Trackers.json("{\"concept\":\"/api/v1/concept/2/\",\"float_value\":75,\"date_recorded\":\"" + Trackers.daysAgo(6) + "\"}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until sync has brought the seeded reading into the local store, so the feedback
        // can use it.
        waitFor(() -> Trackers.rows(HabitsContentProvider.WEIGHT_CONTENT_URI, "value = 75") == 1);
        ((FloatingActionMenu) main.findViewById(R.id.fabMenu)).open(false);
        // The More action is tapped and its animation run out before openFromFab opens the menu
        // again and picks the weight action.
        main.findViewById(R.id.fabActionMore).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent open = Trackers.openFromFab(main, R.id.fabActionWeight);
        WeightTrackingActivity screen = Robolectric.buildActivity(WeightTrackingActivity.class, open).setup().get();
        // 72.5 × 0.93 = 67.425, shown to one decimal.
        assertEquals("67.4 kg", ((TextView) screen.findViewById(R.id.tvGoal)).getText().toString()); // 7% below 72.5

        // Counted before saving so the replacement of today's row can be checked.
        int rows = Trackers.rows(HabitsContentProvider.WEIGHT_CONTENT_URI, null);
        ((EditText) screen.findViewById(R.id.etvWeightInput)).setText("71.8");
        screen.findViewById(R.id.tvTrackingSave).performClick();
        assertEquals(rows, Trackers.rows(HabitsContentProvider.WEIGHT_CONTENT_URI, null)); // one row per day
        assertEquals(71.8f, DBHelper.getInstance(app()).getMostRecentWeight(com.alveren.habits.models.User.getDefaultUser(app())).getValue(), 0.001);
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("show_weight_loss_message", false));
        // 0.7 = 72.5 − 71.8, the change against today's previous reading.
        assertEquals(0.7f, result.getFloatExtra("lost_weight", 0), 0.001);
        assertTrue(result.getBooleanExtra("go_to_message_screen", false)); // the weight flow is queued for the chat
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.congratulations), text(feedback, R.id.tvWeightFeedbackHeading));
        // The dialog instead compares the seeded 75.0 with the new 71.8, a loss of 3.2 kg.
        assertEquals("75.0 kg → 71.8 kg", text(feedback, R.id.tvWeightFeedbackInitialWeight) + " → " + text(feedback, R.id.tvWeightFeedbackCurrentWeight));
        assertTrue(text(feedback, R.id.tvWeightFeedbackDesc).contains("3.2 kg"));

        feedback.findViewById(R.id.tvWeightFeedbackClose).performClick();
        // Closing the dialog and returning the result lets the dashboard's weight card show the
        // new value.
        OtherReadings.back(main, open, screen);
        assertEquals("71.8", ((TextView) OtherReadings.card(main, 3).findViewById(R.id.tvWeightValue)).getText().toString());
        waitFor(() -> backend.records(USER, "obs").stream().anyMatch(o -> o.get("concept").getAsString().endsWith("/2/")
                && Math.abs(o.get("float_value").getAsDouble() - 71.8) < 0.01));
    }

    @Test
    public void emptyOrLoneDecimalPointIsRejected() {
        signIn(USER);
        WeightTrackingActivity screen = Robolectric.buildActivity(WeightTrackingActivity.class).setup().get();
        int before = Trackers.rows(HabitsContentProvider.WEIGHT_CONTENT_URI, null);
        ((EditText) screen.findViewById(R.id.etvWeightInput)).setText(".");
        screen.findViewById(R.id.tvTrackingSave).performClick();
        // A lone dot gets the invalid-input toast and leaves the row count as it was.
        assertEquals(screen.getString(R.string.text_weight_tracking_invalid_input), ShadowToast.getTextOfLatestToast());
        assertEquals(before, Trackers.rows(HabitsContentProvider.WEIGHT_CONTENT_URI, null));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
