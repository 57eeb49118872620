/*
 * Turns a fired medication alarm into a notification for the user. onHandleWork reads the reminder
 * id, intent type and scheduled hour and minute, loads the MedicationReminder and branches on the
 * type. A dosage reminder is skipped if today's dose is already logged as taken. Otherwise it may
 * be saved to the push history, and it is shown with Snooze and Taken buttons that go to
 * MedicationReminderNotificationActions. A refill reminder goes through the inherited
 * displayNotification. The dose notification id is derived from the reminder's creation time, and
 * the button intents carry it so the handler can cancel the right notification.
 */
package com.alveren.habits.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alveren.habits.Habits;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.MainActivity;
import com.alveren.habits.MedicationLoggerActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.MedicationToday;
import com.alveren.habits.models.PushNotification;
import com.alveren.habits.models.enums.PushNotificationType;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class MedicationReminderNotificationService extends PeriodicBaseAbstractClass {

    private static final String TAG = MedicationReminderNotificationService.class.getSimpleName();

    public MedicationReminderNotificationService() {
        super(MedicationReminderNotificationService.class.getName());
    }

    public static void enqueueMedicationReminderNotificationWork(Context context, Intent intent) {
        enqueueWork(context, MedicationReminderNotificationService.class, 3, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String uuid = intent.getStringExtra("medication_reminder");

        // A missing hour or minute defaults to 0, which means 00:00.
        int medicationHour = intent.getIntExtra("hour_of_day", 0);
        int medicationMinute = intent.getIntExtra("minutes", 0);

        MedicationReminder mReminder = MedicationReminder.getMedicationReminderByUniqueId(uuid, this);
        // A reminder deleted after its alarm was set is only logged, and no notification is shown.
        if (mReminder == null) {
            Log.e(TAG, "onHandleIntent: " + uuid + " not found");
            return;
        }
        String intentType = intent.getStringExtra("intent_type");

        String contentTitle;
        String contentText;
        String tickerText;
        // This defaults to true, so only intents that set it to false skip the push history.
        boolean addToPush = intent.getBooleanExtra("add_to_push", true);

        Log.d(TAG, intentType + " medication name " + mReminder.getMedicationName());
        // intent_type must be present, because equals is called on it directly.
        if (intentType.equals("dosage_reminder")) {
            // These notifications will have  a 'actionable' link in them
            Intent launchIntent = new Intent(this, MainActivity.class);
            ComponentName launchClass = Utils.getComponentName(Habits.getAppContext());
            launchIntent.setComponent(launchClass);
            launchIntent.putExtra("notificationType", PushNotificationType.MEDICATION.getCode());

            contentTitle = getString(R.string.dosage_reminder_for) + mReminder.getMedicationName();
            // The time shown in the text is the current clock time formatted by HabitsConstants,
            // not the scheduled hour and minute.
            contentText = getString(R.string.take_your_dose_for) + mReminder.getMedicationName() + getString(R.string.scheduled_at) + HabitsConstants.timeFormatter.format(new Date());
            // This rebuilds today's dose moment with seconds zeroed, the same way the Taken action
            // does, so the check below finds the record that action writes.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.set(Calendar.HOUR_OF_DAY, medicationHour);
            c.set(Calendar.MINUTE, medicationMinute);
            c.set(Calendar.SECOND, 0);
            MedicationToday eventMedicationToday = new MedicationToday(UUID.fromString(uuid),
                    mReminder.getMedicationName(), mReminder.getMedicationType(),
                    c.getTime(), mReminder.getDosageUnitType(), mReminder.getDosageValue(),
                    mReminder.getInstructionsType());
            // When the dose is already logged as taken, no reminder is shown and nothing is saved.
            if (eventMedicationToday.isMedicationTaken(Habits.getAppContext())) {
                return;
            }

            // A snoozed reminder comes back with add_to_push false and is not queued again.
            if (addToPush) new PushNotification(contentTitle, contentText, PushNotificationType.MEDICATION, new Date(), null, null).save(this);
            // The id is the creation time modulo 10,000,000. Every dose time of one reminder
            // therefore shares one id, and a later reminder replaces an earlier one still showing.
            displayNotificationWithAction(getNotificationId(mReminder.getDateCreated().getTime()),
                    contentTitle, contentText, mReminder, medicationHour, medicationMinute);
        } else if (intentType.equals("refill_reminder")) {
            Intent launchIntent = new Intent(this, MainActivity.class);
            ComponentName launchClass = Utils.getComponentName(Habits.getAppContext());
            launchIntent.setComponent(launchClass);

            contentTitle = getString(R.string.refill_reminder_for) + mReminder.getMedicationName();
            contentText = getString(R.string.running_short_of_medicine) + mReminder.getMedicationName();
            tickerText = contentTitle;
            NotificationContent notificationContent = new NotificationContent(contentTitle, contentText, tickerText,
                    R.drawable.ic_launcher, launchIntent, launchClass, R.drawable.medication);
            // This extra is added after NotificationContent was built and still takes effect,
            // because the content holds this same Intent object, which displayNotification reads.
            launchIntent.putExtra("notificationType", PushNotificationType.MEDICATION.getCode());
            // Here the creation time is cast straight to int, keeping its low 32 bits. This is
            // computed differently from the modulo id used for dose notifications.
            displayNotification((int) mReminder.getDateCreated().getTime(), notificationContent, "Medication");
        }
    }

    /**
     * Builds and posts the dose notification directly with NotificationCompat. Tapping it opens
     * MedicationLoggerActivity. The Snooze and Taken buttons start
     * MedicationReminderNotificationActions with the reminder id, the notification id and the dose
     * hour and minute.
     */
    private void displayNotificationWithAction(int notificationId, String contentTitle, String contentText, MedicationReminder mReminder,
                                               int medicationHour, int medicationMinute) {
        // add the action to indicate that the medication has been taken

        // Intent for clicking on the notification
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, medicationHour);
        cal.set(Calendar.MINUTE, medicationMinute);
        Intent launchIntent = new Intent(this, MedicationLoggerActivity.class);
        launchIntent.putExtra("showNotificationDialog", true);
        launchIntent.putExtra("notificationType", PushNotificationType.MEDICATION.getCode());

        Intent itakenIntent = new Intent(this, MedicationReminderNotificationActions.class);
        itakenIntent.putExtra("medication_reminder", mReminder.getUniqueId().toString());
        itakenIntent.putExtra("notification_id", notificationId);
        itakenIntent.putExtra("time_to_take", notificationId);
        itakenIntent.putExtra("hour_of_day", cal.get(Calendar.HOUR_OF_DAY));
        itakenIntent.putExtra("minutes", cal.get(Calendar.MINUTE));
        // The action string keeps this intent apart from the snooze intent. PendingIntents that
        // share a request code and component but differ in action are separate, so both buttons
        // work.
        itakenIntent.setAction("taken");

        // The request code is the notification id, so a new notification for the same reminder
        // cancels and replaces the earlier Taken intent.
        PendingIntent pItakenIntent = PendingIntent.getService(this, notificationId, itakenIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent isnoozeIntent = new Intent(this, MedicationReminderNotificationActions.class);
        isnoozeIntent.putExtra("medication_reminder", mReminder.getUniqueId().toString());
        isnoozeIntent.putExtra("notification_id", notificationId);
        isnoozeIntent.setAction("snooze");
        isnoozeIntent.putExtra("hour_of_day", cal.get(Calendar.HOUR_OF_DAY));
        isnoozeIntent.putExtra("minutes", cal.get(Calendar.MINUTE));

        PendingIntent pISnoozeIntent = PendingIntent.getService(this, notificationId, isnoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Log.d(TAG, "notificationId: " + notificationId);
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId,
                launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(Habits.getAppContext().getResources(), R.drawable.ic_launcher);
        String channelID = Utils.createNotificationChannel(getApplicationContext());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelID);
        mBuilder.setContentTitle(contentTitle);
        mBuilder.setDefaults(21);
        mBuilder.setContentText(String.valueOf(contentText));
        mBuilder.setSmallIcon(R.drawable.medication);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setAutoCancel(true);
        mBuilder.addAction(R.drawable.ic_snooze_black_24dp, getString(R.string.snooze_notification),
                pISnoozeIntent).addAction(R.drawable.ic_done_black_24dp,
                                          getString(R.string.taken_notification), pItakenIntent).build();

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "sent_notification", "Medication", 1);

        // Posting under the same id replaces a notification already shown for this reminder.
        mNotificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Keeps the last seven decimal digits of a millisecond timestamp, which always fit in an int.
     * For example, 1500001234567 % 10000000 = 1234567.
     */
    private int getNotificationId(long input) {
        return (int) (input % 10000000L);
    }

}
