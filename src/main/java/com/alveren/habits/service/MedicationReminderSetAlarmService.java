/*
 * Schedules today's dose and refill alarms for each stored reminder that is a medication reminder.
 * onHandleWork first cancels the dose alarms from an earlier run, using the count passed in
 * reminders_for_day. It then walks all reminders, skipping those not yet started or already ended.
 * For each reminder whose day rule fits today, it calls setDosageReminderAlarm, which sets an
 * RTC_WAKEUP broadcast to MedicationReminderAlarmServiceBR for each timing still ahead. Dose
 * request codes come from the static counter alarmUniqueIDs. The cancel loop resets that counter
 * and scheduling increments it, so cancelling must come first.
 */
package com.alveren.habits.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.receiver.MedicationReminderAlarmServiceBR;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MedicationReminderSetAlarmService extends JobIntentService {

    private static AlarmManager alarmMgr;
    private static String TAG = MedicationReminderSetAlarmService.class.getSimpleName();
    /**
     * Parses timings stored as 24-hour HH:mm:ss strings.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    /**
     * After a run, the dose alarms use request codes 5001 up to this value.
     */
    private static int alarmUniqueIDs = 5000;
    /**
     * Set to true on the first piece of work and left true after that.
     */
    public static boolean isIntentServiceRunning = false;

    public static void enqueueMedicationReminderWork(Context context, Intent intent) {
        enqueueWork(context, MedicationReminderSetAlarmService.class, 2, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }
        Log.d(TAG, "onHandleWork: " + isIntentServiceRunning);
        if (!isIntentServiceRunning) {
            isIntentServiceRunning = true;
        }
        Calendar calendar = Calendar.getInstance();
        Intent intent1 = new Intent(this, MedicationReminderAlarmServiceBR.class);
        alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        try {

            List<MedicationReminder> mObjects = MedicationReminder.getAllMedications(Habits.getAppContext());
            Log.d(TAG, "Count of medicationReminder items " + mObjects.size());

            // cancel the alarms set earlier for the current day, ids counting down from the latest one
            alarmUniqueIDs = intent.getIntExtra("reminders_for_day", 0) + 5000;
            while (alarmUniqueIDs > 5000) {
                Log.d(TAG, "cancelling " + alarmUniqueIDs);
                PendingIntent pendingInt1 = PendingIntent.getBroadcast(getApplicationContext(), alarmUniqueIDs,
                        intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.cancel(pendingInt1);
                pendingInt1.cancel();
                --alarmUniqueIDs;
            }

            for (MedicationReminder mReminder : mObjects) {
                if (!mReminder.isMedicationReminder()) {
                    continue;
                }

                // A schedule that starts in the future is skipped, and so is one whose end date is
                // now or earlier.
                if (mReminder.getScheduleStartDate().after(new Date())) {
                    Log.d(TAG, "future reminders");
                    continue;
                }
                if (mReminder.getScheduleEndDate() != null &&
                        !mReminder.getScheduleEndDate().after(new Date())) {
                    continue;
                }
                // now add the timings
                mReminder.getReminderTimings();
                switch (mReminder.getScheduleDaysType()) {
                    case EVERYDAY:
                        setDosageReminderAlarm(mReminder);
                        break;
                    case SPECIFIC_DAYS: {
                        // Day names come out in US English, such as Monday, so getSpecificDays
                        // must hold full English names to match.
                        String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                                Calendar.LONG, Locale.US);
                        Log.d(TAG, "current day of week " + dayOfWeek);
                        if (mReminder.getSpecificDays().contains(dayOfWeek)) {
                            Log.d(TAG, "medication day of week matched");
                            setDosageReminderAlarm(mReminder);
                        }
                    }
                    break;
                    case DAYS_INTERVAL: {
                        // Alarms are set when the day difference to the start date is a multiple
                        // of the interval. For example, 6 days with an interval of 3 gives 6 % 3 =
                        // 0.
                        int days = DateUtils.getDifferenceInDays(new Date(), mReminder.getScheduleStartDate());
                        if ((days % mReminder.getDaysInterval()) == 0) {
                            setDosageReminderAlarm(mReminder);
                        }
                    }
                    break;
                }

                // Now add the refill alarm
                if (mReminder.isRefillReminder()) {
                    // Refill request codes are 100 plus the reminder's position in the list, away
                    // from the 5001-and-up dose range, so refill and dose alarms don't replace one
                    // another.
                    int refillRequestCode = 100 + mObjects.indexOf(mReminder);
                    int days = DateUtils.getDifferenceInDays(new Date(), mReminder.getScheduleStartDate());
                    // set the extras
                    intent1.putExtra("medication_reminder", mReminder.getUniqueId().toString());
                    intent1.putExtra("intent_type", "refill_reminder");
                    // set to 10 AM
                    calendar.set(Calendar.HOUR_OF_DAY, 10);
                    if (days == mReminder.getDaysToRefillInitial()) {
                        // Both refill checks use the same request code and intent, so when both
                        // are true the second call just reschedules the same alarm instead of
                        // adding another.
                        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(), refillRequestCode, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent2);
                    }
                    if ((days % mReminder.getRepeatingDaysToRefill()) == 0) {
                        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(), refillRequestCode, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent2);
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets one alarm for each of the reminder's timings that is still ahead today, copying each
     * parsed timing onto today's date. The hour and minute go into the broadcast so the
     * notification service can rebuild the dose slot.
     */
    private void setDosageReminderAlarm(MedicationReminder mReminder) throws ParseException {
        PendingIntent pendingIntent;
        for (String strTime : (List<String>) mReminder.getReminderTimings()) {
            long currentTime = System.currentTimeMillis();
            Date beforeDate = sdf.parse(strTime);
            Calendar calendar = Calendar.getInstance();
            Calendar calendarCurrent = Calendar.getInstance();
            calendarCurrent.setTime(new Date());
            calendar.setTime(beforeDate);
            // A timing in an earlier hour has already passed today and gets no alarm.
            if (calendar.get(Calendar.HOUR_OF_DAY) < calendarCurrent.get(Calendar.HOUR_OF_DAY)) {
                continue;
            }

            // A timing in the current hour counts only if its minute is now or later. At 09:30, a
            // 09:30 timing is set but 09:15 is not.
            if (calendar.get(Calendar.HOUR_OF_DAY) > calendarCurrent.get(Calendar.HOUR_OF_DAY) ||
                    (calendar.get(Calendar.HOUR_OF_DAY) <= calendarCurrent.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.MINUTE) >= calendarCurrent.get(Calendar.MINUTE))) {
                // The parsed timing lies on the epoch day, so only its hour and minute are copied
                // onto today's calendar to get the trigger time.
                calendarCurrent.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                calendarCurrent.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                calendarCurrent.set(Calendar.SECOND, 0);
                Intent intent1 = new Intent(this, MedicationReminderAlarmServiceBR.class);
                intent1.setClass(getApplicationContext(), MedicationReminderAlarmServiceBR.class);
                intent1.putExtra("medication_reminder", mReminder.getUniqueId().toString());
                intent1.putExtra("intent_type", "dosage_reminder");
                intent1.putExtra("hour_of_day", calendarCurrent.get(Calendar.HOUR_OF_DAY));
                intent1.putExtra("minutes", calendarCurrent.get(Calendar.MINUTE));
                // Pre-incrementing gives each alarm the next request code after the cancel loop's
                // reset. A later run cancels these alarms only if its reminders_for_day covers
                // them all.
                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), ++MedicationReminderSetAlarmService.alarmUniqueIDs, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.set(AlarmManager.RTC_WAKEUP, calendarCurrent.getTimeInMillis(), pendingIntent);
                Log.d(TAG, "alarm id " + alarmUniqueIDs);
            } else {
                Log.d(TAG, "old alarm " + calendar.get(Calendar.HOUR_OF_DAY) + " " + calendarCurrent.get(Calendar.HOUR_OF_DAY) + "\n minutes " + calendar.get(Calendar.MINUTE) + " " + calendarCurrent.get(Calendar.MINUTE));
            }
        }
    }
}
