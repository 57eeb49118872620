/*
 * Shows a local notification for an insulin therapy reminder carried in the work intent. The
 * enqueue helper queues the intent with JobIntentService. onHandleWork reads the serialized
 * reminder and builds a launch intent for the component Utils returns. It wraps the title, the
 * reminder's message and the icons in a NotificationContent and hands that to the inherited
 * displayNotification, which records the notification and wires up its tap action.
 */
package com.alveren.habits.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alveren.habits.Habits;
import com.alveren.habits.MainActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.therapy.InsulinTherapyReminder;

public class InsulinTherapyNotificationService extends PeriodicBaseAbstractClass {

    private static String TAG = InsulinTherapyNotificationService.class.getSimpleName();

    public InsulinTherapyNotificationService() {
        super(InsulinTherapyNotificationService.class.getName());
    }

    public static void enqueueInsulinTherapyNotificationServiceWork(Context context, Intent intent) {
        enqueueWork(context, InsulinTherapyNotificationService.class, 5, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The caller must put an InsulinTherapyReminder under INSULIN_THERAPY, because getMessage
        // is called on it without a null check.
        InsulinTherapyReminder therapyReminder = (InsulinTherapyReminder) intent
                .getSerializableExtra("INSULIN_THERAPY");

        Intent launchIntent = new Intent(this, MainActivity.class);
        ComponentName launchClass = Utils.getComponentName(Habits.getAppContext());
        launchIntent.setComponent(launchClass);
        String contentTitle = getString(R.string.insulin_dosage);
        String contentText = therapyReminder.getMessage();
        String tickerText = contentTitle;
        NotificationContent notificationContent = new NotificationContent(contentTitle, contentText, tickerText,
                R.drawable.ic_launcher, launchIntent, launchClass);
        // The id is fixed at 4003, so a newer insulin notification replaces the one already shown
        // instead of stacking beside it.
        this.displayNotification(4003, notificationContent, "insulin_therapy");
    }
}
