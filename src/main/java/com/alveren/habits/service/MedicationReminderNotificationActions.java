/*
 * Handles the Snooze and Taken buttons of a medication dose notification, choosing the branch by
 * the intent action that MedicationReminderNotificationService set. Each branch looks up the
 * reminder by its unique id and ends by cancelling the notification whose id came in the intent.
 * Snooze sets a one-off RTC_WAKEUP broadcast to MedicationReminderAlarmServiceBR ten minutes
 * ahead, carrying the original dose time. Taken marks today's dose as taken locally, then syncs
 * the taken log using the connected account's name and stored password.
 */
package com.alveren.habits.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alveren.habits.Habits;
import com.alveren.habits.Utils;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.MedicationToday;
import com.alveren.habits.receiver.MedicationReminderAlarmServiceBR;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class MedicationReminderNotificationActions extends IntentService {

    private static final String TAG = MedicationReminderNotificationActions.class.getSimpleName();
    /**
     * Request codes for snooze alarms. The counter is incremented before each use, so each snooze
     * in this process gets its own PendingIntent. It starts again at 5000 whenever the class is
     * loaded afresh.
     */
    private static int alarmUniqueIDs = 5000;

    public MedicationReminderNotificationActions(String name) {
        super(name);
    }

    public MedicationReminderNotificationActions() {
        super(MedicationReminderNotificationActions.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        NotificationManager notificationmanager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        int notificationId = intent.getIntExtra("notification_id", 0);
        // The account name and password are read up front because the Taken branch passes them to
        // the network sync.
        Account habitsAccount = Utils.getConnectedAccount(this);
        String accountName = habitsAccount.name;
        AccountManager mAccountManager = AccountManager.get(this);
        String accountPassword = mAccountManager.getPassword(habitsAccount);

        String uuid = intent.getStringExtra("medication_reminder");

        int medicationHour = intent.getIntExtra("hour_of_day", 0);
        int medicationMinute = intent.getIntExtra("minutes", 0);

        MedicationReminder mReminder = MedicationReminder.getMedicationReminderByUniqueId(uuid, this);
        // A reminder deleted after the notification was shown has nothing to snooze or mark, so
        // the notification is only dismissed.
        if (mReminder == null) {
            notificationmanager.cancel(notificationId);
            return;
        }

        // matches treats the action as a regular expression over the whole string, and the plain
        // words snooze and taken match only themselves.
        if (intent.getAction().matches("snooze")) {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

            long beforeTime = System.currentTimeMillis();
            Date snoozeDate = new Date();
            // Ten minutes in milliseconds: 1000 * 60 * 10 = 600000.
            snoozeDate.setTime(snoozeDate.getTime() + 1000 * 60 * 10);

            Log.d("TAG", String.valueOf(snoozeDate));

            Calendar calendar = Calendar.getInstance();
            Calendar calendarCurrent = Calendar.getInstance();
            calendarCurrent.setTime(new Date());
            calendar.setTime(snoozeDate);
            // This branch only logs; the snooze alarm below is set either way.
            if (calendar.get(Calendar.HOUR_OF_DAY) <= calendarCurrent.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.MINUTE) < calendarCurrent.get(Calendar.MINUTE)) {
                Log.d("TAG", "old alarm " + calendar.get(Calendar.HOUR_OF_DAY) + " " + calendarCurrent.get(Calendar.HOUR_OF_DAY) + "\n minutes " + calendar.get(Calendar.MINUTE) + " " + calendarCurrent.get(Calendar.MINUTE));
            }
            calendarCurrent.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            calendarCurrent.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            Intent intent1 = new Intent(this, MedicationReminderAlarmServiceBR.class);
            // Keeps snooze alarms apart from the dose alarms, which share the receiver and ids.
            intent1.setAction("snooze");
            intent1.putExtra("medication_reminder", mReminder.getUniqueId().toString());
            intent1.putExtra("intent_type", "dosage_reminder");
            // False here tells MedicationReminderNotificationService not to save another
            // PushNotification entry when the snoozed reminder is shown again.
            intent1.putExtra("add_to_push", false);
            // The scheduled dose time travels with the snooze, so a later Taken action still logs
            // the original slot and not the snooze time.
            intent1.putExtra("hour_of_day", medicationHour);
            intent1.putExtra("minutes", medicationMinute);
            // FLAG_CANCEL_CURRENT replaces any older PendingIntent with the same request code.
            // With the incrementing counter, two snoozes rarely share one.
            PendingIntent scheduledIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    ++alarmUniqueIDs, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
            // calendar holds the snooze moment. For example, a tap at 08:55 sets the alarm for
            // 09:05, and RTC_WAKEUP wakes the device for it.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), scheduledIntent);
            notificationmanager.cancel(notificationId);
            Utils.trackGoogleAnalyticsEvent("Medication", "medication_reminder_snooze", mReminder.getMedicationName(), 1);

        } else if (intent.getAction().matches("taken")) {

            // The taken event is dated today at the scheduled hour and minute with seconds zeroed.
            // The notification service builds its MedicationToday the same way before it calls
            // isMedicationTaken.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, medicationHour);
            cal.set(Calendar.MINUTE, medicationMinute);
            cal.set(Calendar.SECOND, 0);

            MedicationToday eventMedicationToday = new MedicationToday(UUID.fromString(uuid),
                    mReminder.getMedicationName(), mReminder.getMedicationType(),
                    cal.getTime(), mReminder.getDosageUnitType(),
                    mReminder.getDosageValue(), mReminder.getInstructionsType());
            // The local status is written before the network sync runs, so the taken record is in
            // place whatever the sync call does.
            MedicationToday.updateMedicationStatus(true, eventMedicationToday, Habits.getAppContext());
            notificationmanager.cancel(notificationId);
            NetworkUtilities.syncMedicationTakenLog(mReminder, true, this, accountName, accountPassword);
            Utils.trackGoogleAnalyticsEvent("Medication", "medication_taken", mReminder.getMedicationName(), 1);
        } else {
            // Any other action only dismisses the notification.
            notificationmanager.cancel(notificationId);
        }


    }
}
