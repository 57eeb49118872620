/*
 * Opens MainActivity under Robolectric and checks how notifications reach the dashboard. The first
 * test launches it with the extras of a tapped step-goal notification and expects the step dialog
 * and a share intent. It then runs MedicationReminderNotificationService's work directly and waits
 * for the medication card. The second test queues an insulin reminder before the activity starts,
 * expecting it as a card on open. It then saves a later PushNotification while the activity is
 * open, expecting the step dialog. Each UI check polls with waitFor, because the dashboard updates
 * asynchronously.
 */
package com.alveren.habits.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.alveren.habits.AppTestBase;
import com.alveren.habits.HomeDashboardTest;
import com.alveren.habits.MainActivity;
import com.alveren.habits.R;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.PhysicalActivityType;
import com.alveren.habits.models.PushNotification;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.PushNotificationType;
import com.alveren.habits.models.therapy.InsulinTherapyReminder;
import java.util.Collections;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w400dp-h3000dp")
public class DashboardNotificationsTest extends AppTestBase {

    @Test
    public void aStepGoalNotificationOpensItsDialogToShareAndAMedicationReminderBecomesACard() {
        signIn("notify@example.com");
        // The tap on the step-goal notification that GoogleFitService posts.
        Intent tap = new Intent(app(), MainActivity.class).putExtra("showNotificationDialog", true)
                .putExtra("notificationTitle", "You are an achiever! You crossed your 2000 step goal")
                .putExtra("notificationDescription", "Great walking today")
                .putExtra("notificationType", PushNotificationType.DAILY_GOAL.getCode())
                .putExtra("notificationStepCount", 2500).putExtra("notificationExtraStepsCount", 300);
        // setup() runs create, start, resume and visible, so the tap's extras are handled as on a
        // real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The dialog can show after setup returns, so the test waits for it.
        waitFor(() -> stepDialog() != null);
        Dialog dialog = stepDialog();
        // notificationStepCount (2500) fills the value view, and notificationDescription fills the
        // goal-type view.
        assertEquals("2500", text(dialog.findViewById(R.id.tvActivityNotificationValue)));
        assertEquals("Great walking today", text(dialog.findViewById(R.id.tvActivityNotificationGoalType)));
        dialog.findViewById(R.id.tvActivityNotificationShare).performClick();
        // The started activity carries the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text names the goal from getDailyStepsGoal, not the 2000 in the title, so the
        // check follows that setting.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("daily goal of " + PhysicalActivity.getDailyStepsGoal(app()) + " steps"));

        // A dose reminder fires while the dashboard is shown.
        MedicationReminder reminder = new MedicationReminder("Metformin", Collections.singletonList("20:00"), null, null, null,
                null, 0, null, 1, false, true, null, 0, 0);
        // Saved first so the service can find the reminder by its unique id.
        reminder.save(app(), false);
        // onHandleWork is called straight on the created service with the extras of a 20:00 dose
        // reminder, so no job scheduling is involved.
        Robolectric.buildService(MedicationReminderNotificationService.class).create().get().onHandleWork(new Intent()
                .putExtra("medication_reminder", reminder.getUniqueId().toString()).putExtra("intent_type", "dosage_reminder")
                .putExtra("hour_of_day", 20).putExtra("minutes", 0));
        waitFor(() -> text(main, R.id.tvMedicationContent).startsWith("Take your dose of Metformin"));
        // The card's section label names the medication as well as its content.
        assertEquals("Dosage reminder for Metformin", text(main, R.id.section_label));
    }

    @Test
    public void queuedNotificationsShowWhenTheAppOpensAndWhileItIsOpen() {
        signIn("queue@example.com");
        // An insulin reminder posted while the app was closed waits in the queue as an OTHER card.
        Robolectric.buildService(InsulinTherapyNotificationService.class).create().get().onHandleWork(new Intent()
                .putExtra("INSULIN_THERAPY", new InsulinTherapyReminder(new Date(), "Take 10 units of basal insulin", 1)));
        // The activity starts only after the reminder is queued, so the card must come from the
        // queue read on open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "Take 10 units of basal insulin".equals(text(main, R.id.tvNotificationContent)));
        // The insulin card's title is the insulin_dosage string, not text from the reminder.
        assertEquals(app().getString(R.string.insulin_dosage), text(main, R.id.tvNotificationTitle));

        // Better than yesterday, with no steps stored for today.
        new PhysicalActivity(new Date(System.currentTimeMillis() - 86400000L), 3000, User.getDefaultUser(app()).getId(),
                new PhysicalActivityType("WALKING", "Walking", 10, 1, "walking.png", 0)).save(app(), true);
        // Dated a second later: the queue orders by the second, and a tie could pick the insulin reminder again.
        new PushNotification("3000 steps better than yesterday!", "Keep going", PushNotificationType.GREATER_THAN_YESTERDAY,
                new Date(System.currentTimeMillis() + 1000), null, null).save(app());
        // Saved while the activity is open, so the dialog shows without a relaunch.
        waitFor(() -> stepDialog() != null);
        Dialog dialog = stepDialog();
        assertEquals("3000 steps better than yesterday!", text(dialog.findViewById(R.id.tvActivityNotificationHeader)));
        // The value is today's count with the steps_unit string, not the 3000 of the header.
        assertEquals("0 " + app().getString(R.string.steps_unit), text(dialog.findViewById(R.id.tvActivityNotificationValue)));
    }

    /** The step-goal dialog (the coach tab's loading dialog may be shown after it). */
    private static Dialog stepDialog() {
        // reduce keeps the last match, so the most recently shown step dialog is returned; null if
        // none was shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tvActivityNotificationValue) != null)
                .reduce((a, b) -> b).orElse(null);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(MainActivity a, int id) {
        // Reads a view of the activity by id through HomeDashboardTest's helper.
        return HomeDashboardTest.text(a, id);
    }
}
