/*
 * Sets up the process-wide services when the app starts and keeps them in static fields: crash
 * reporting, the Facebook SDK, a Volley request queue, the analytics tracker and the default Realm
 * configuration. onCreate must run before any static helper here, because each of them reads
 * mContext, alarmMgr or the prepared intents. The scheduling helpers register repeating
 * AlarmManager alarms for the activity service, the medication reminders and the coach's services.
 * Each alarm is first checked with FLAG_NO_CREATE, so one already set is left alone.
 * unScheduleNotifications cancels the same PendingIntents, which lets a later
 * scheduleNotifications create them again.
 */
package com.alveren.habits;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.alveren.habits.realm.Migration;
import com.alveren.habits.receiver.MedicationReminderAlarmServiceBR;
import com.alveren.habits.receiver.AlarmReceiver;
import com.alveren.habits.service.DailyAfterNoonService;
import com.alveren.habits.service.DailyMorningService;
import com.alveren.habits.service.MedicationReminderSetAlarmService;
import com.alveren.habits.service.ServiceFoodFlows;
import com.alveren.habits.service.VirtualCoachNotificationService;
import com.alveren.habits.service.PhysicalActivityService;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Calendar;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

public class Habits extends MultiDexApplication {

    /**
     * Created together by getDefaultTracker on its first call, and null until then.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private static final String TAG = Habits.class.getSimpleName();
    private static Habits instance;
    private static RequestQueue queue;
    private static Context mContext;
    private static AlarmManager alarmMgr;
    private static Intent physicalServiceIntent, medicationReminderIntent, medicationReminderIntentOnce;
    /**
     * Request codes for the PendingIntents. Together with the intent, the code decides which alarm
     * a FLAG_NO_CREATE check or a cancel finds, so each alarm must keep the same code.
     */
    private static int HOURLY_ALARM_ID = 1, DAILY_MORNING_ALARM_ID = 2, DAILY_AFTERNOON_ALARM_ID = 3,
            VIRTUAL_COACH_NOTIFICATION_ALARM_ID = 4, MEDICATION_REMINDER_ALARM_ID = 5,
            MEDICATION_REMINDER_ALARM_ID_ONCE_A_DAY = 6, PHYSICAL_SERVICE_ID = 7;
    private static Application sInstance;

    /**
     * Synchronized so that two simultaneous first calls still build a single tracker; later calls
     * return the cached one. It reads mContext, so it works only after onCreate has set it.
     */
    public synchronized static Tracker getDefaultTracker() {
        if (tracker == null) {
            analytics = GoogleAnalytics.getInstance(mContext);
            analytics.setLocalDispatchPeriod(1800);//every half hour sends to google
            analytics.setDryRun(false);

            tracker = analytics.newTracker(R.xml.analytics);
            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(false);
            tracker.enableAdvertisingIdCollection(true);
            // &uid attaches the user name from Utils as the user id on every hit this tracker
            // sends afterwards.
            tracker.set("&uid", Utils.getUserName(mContext));
        }
        return tracker;
    }

    public static Context getAppContext() {
        return Habits.mContext;
    }

    public static Application getInstance() {
        return sInstance;
    }

    /**
     * onCreate already fills the queue, so the lazy branch matters only if this runs before
     * onCreate.
     */
    public static RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext);
        }
        return queue;
    }

    public static void scheduleFoodNotTrackedNotification() {
        Log.d(TAG, "scheduleFoodNotTrackedNotification: ");
        Utils.setFoodNotifications(mContext, 0, 15, 0, 0, 55555);
    }

    /**
     * Calls setFoodNotifications twice, first with 0 and then with 1, both under id 55555, then
     * one trial notification per i with id 50000 + i. The loop runs while i < 110 -
     * daysSinceStart: after 100 days that is i = 1..9 (ids 50001..50009), and from day 109 on it
     * adds none.
     */
    public static void reScheduleDailyTipNotification() {
        Log.d(TAG, "reScheduleDailyTipNotification: ");
        scheduleFoodNotTrackedNotification();
        int daysSinceStart = DateUtils.daySinceStart(getAppContext());
        Utils.setFoodNotifications(mContext, 1, 15, 0, 0, 55555);
        for (int i = 1; i < 110 - daysSinceStart; i++) {
            Utils.setTrialNotifications(mContext, i, 9, 0, 0, i + 50000);
        }
    }

    public static void scheduleNotifications() {
        // The first trigger is tomorrow at 18:00:00; the milliseconds keep their current value.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the alarm is
        // registered only when none is already pending.
        final boolean physicalActivityAlarmUp = (PendingIntent.getService(mContext, PHYSICAL_SERVICE_ID,
                physicalServiceIntent, PendingIntent.FLAG_NO_CREATE) != null);
        if (physicalActivityAlarmUp) {
            Log.d(TAG, "Alarm is already active");
        } else {
            PendingIntent pendingIntent =
                    PendingIntent.getService(mContext, PHYSICAL_SERVICE_ID, physicalServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }

        // The same calendar, now set to tomorrow at 05:00:00, is used for the once-a-day
        // medication broadcast.
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        // medicationReminderIntent and medicationReminderIntentOnce name the same receiver, so
        // their PendingIntents differ only by request code (5 vs 6). After changing either code,
        // an alarm registered under the old code is no longer found by these checks or by cancel.
        final boolean medicationAlarmUp = (PendingIntent.getBroadcast(mContext, MEDICATION_REMINDER_ALARM_ID_ONCE_A_DAY,
                medicationReminderIntentOnce, PendingIntent.FLAG_NO_CREATE) != null);

        if (medicationAlarmUp) {
            Log.d(TAG, "Alarm is already active");
        } else {
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(mContext, MEDICATION_REMINDER_ALARM_ID_ONCE_A_DAY, medicationReminderIntentOnce, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }

        // The rest of the medication setup is handed to MedicationReminderSetAlarmService as
        // enqueued work.
        Intent alarmIntent = new Intent(mContext, MedicationReminderSetAlarmService.class);
        MedicationReminderSetAlarmService.enqueueMedicationReminderWork(mContext, alarmIntent);

        scheduleMedicalReminderNotifications();

        // The coach's services on their alarm ids: the morning nudge at 11, the afternoon message at
        // 17, the coach's message of the day at 9, and the food check every hour.
        scheduleServiceAlarm(DAILY_MORNING_ALARM_ID, new Intent().putExtra("daily_service", DailyMorningService.class.getName()).putExtra("job_id", 6), 11, AlarmManager.INTERVAL_DAY);
        scheduleServiceAlarm(DAILY_AFTERNOON_ALARM_ID, new Intent().putExtra("daily_service", DailyAfterNoonService.class.getName()).putExtra("job_id", 4), 17, AlarmManager.INTERVAL_DAY);
        scheduleServiceAlarm(VIRTUAL_COACH_NOTIFICATION_ALARM_ID, new Intent().putExtra("daily_service", VirtualCoachNotificationService.class.getName()).putExtra("job_id", 7), 9, AlarmManager.INTERVAL_DAY);
        scheduleServiceAlarm(HOURLY_ALARM_ID, new Intent().putExtra("daily_service", ServiceFoodFlows.class.getName())
                .putExtra("food_flows_service_extra", "food_flows_less_three"), -1, AlarmManager.INTERVAL_HOUR);
    }

    /**
     * A repeating alarm to AlarmReceiver, which starts the service the extras name; first at the next
     * given hour (-1: one interval from now). Like the alarms above, one already set is kept.
     */
    private static void scheduleServiceAlarm(int alarmId, Intent extras, int hour, long interval) {
        // PendingIntent matching ignores extras, so the four service alarms share one intent and
        // are told apart only by alarmId. FLAG_UPDATE_CURRENT then writes this call's extras into
        // the PendingIntent.
        Intent intent = new Intent(mContext, AlarmReceiver.class).putExtras(extras);
        if (PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_NO_CREATE) != null) return;
        Calendar first = Calendar.getInstance();
        if (hour < 0) {
            // The int cast holds for the intervals used here: an hour is 3,600,000 ms and a day
            // 86,400,000 ms, both within int range.
            first.add(Calendar.MILLISECOND, (int) interval);
        } else {
            // At 14:30 with hour 11, the first run moves to tomorrow at 11:00:00.000; with hour 17
            // it stays today at 17:00. From the hour itself onwards (11:00 to 23:59 for hour 11)
            // it moves a day.
            if (first.get(Calendar.HOUR_OF_DAY) >= hour) first.add(Calendar.DAY_OF_YEAR, 1);
            first.set(Calendar.HOUR_OF_DAY, hour);
            first.set(Calendar.MINUTE, 0);
            first.set(Calendar.SECOND, 0);
            first.set(Calendar.MILLISECOND, 0);
        }
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(), interval,
                PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Getting the PendingIntents with FLAG_UPDATE_CURRENT returns the registered ones, or makes
     * new ones that are cancelled straight away.
     */
    public static void unScheduleNotifications() {
        PendingIntent pend = PendingIntent.getService(mContext, PHYSICAL_SERVICE_ID,
                physicalServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingMedicationIntent = PendingIntent.getBroadcast(mContext, MEDICATION_REMINDER_ALARM_ID_ONCE_A_DAY, medicationReminderIntentOnce, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pend);
        alarmMgr.cancel(pendingMedicationIntent);
        // Cancelling the PendingIntent itself, not just the alarm, is what makes the
        // FLAG_NO_CREATE checks in scheduleNotifications return null again.
        pend.cancel();
        pendingMedicationIntent.cancel();
        unScheduleMedicalReminderNotifications();
        // The coach's service alarms (ids 1 to 4) go too.
        Utils.unScheduleDailyMorningAlarms(HOURLY_ALARM_ID, 4);
    }

    public static void unScheduleMedicalReminderNotifications() {
        PendingIntent pend = PendingIntent.getBroadcast(getAppContext(), MEDICATION_REMINDER_ALARM_ID,
                medicationReminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Matches only a PendingIntent with request code 100 and an equal intent for
        // MedicationReminderAlarmServiceBR. FLAG_UPDATE_CURRENT creates one if none exists,
        // and it is then cancelled straight away.
        PendingIntent refillReminderIntent = PendingIntent.getBroadcast(getAppContext(), 100, new Intent(getAppContext(), MedicationReminderAlarmServiceBR.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pend);
        alarmMgr.cancel(refillReminderIntent);
        pend.cancel();
        refillReminderIntent.cancel();
    }

    /**
     * Repeats every half day, first at today's hour 3 with the current minutes, seconds and
     * milliseconds kept, so after 3 a.m. that first time is already past. Like
     * scheduleNotifications, it leaves an alarm already registered under
     * MEDICATION_REMINDER_ALARM_ID untouched.
     */
    public static void scheduleMedicalReminderNotifications() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 3);

        final boolean medicationAlarmUp = (PendingIntent.getBroadcast(mContext, MEDICATION_REMINDER_ALARM_ID,
                medicationReminderIntent, PendingIntent.FLAG_NO_CREATE) != null);
        if (medicationAlarmUp) {
            Log.d(TAG, "Alarm is already active");
        } else {
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(mContext, MEDICATION_REMINDER_ALARM_ID, medicationReminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
        }
    }

    /**
     * Needs setUpRealm to have run in onCreate; the returned Realm is an open instance that the
     * caller should close.
     */
    public static Realm getRealmInstance() {
        //Realm is already initailised in application initialisation
        return Realm.getDefaultInstance();
    }

    /**
     * Order matters here: mContext is set before the request queue, the intents, alarmMgr and
     * getDefaultTracker, all of which read it.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: Habits Application");

        super.onCreate();
        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.newLogger(this).logEvent("fb_mobile_activate_app");
        mContext = getApplicationContext();
        queue = Volley.newRequestQueue(mContext);

        physicalServiceIntent = new Intent(mContext, PhysicalActivityService.class);
        medicationReminderIntent = new Intent(mContext, MedicationReminderAlarmServiceBR.class);
        medicationReminderIntentOnce = new Intent(mContext, MedicationReminderAlarmServiceBR.class);
        alarmMgr = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
        Habits.getDefaultTracker();
        // getInstance returns null until this line has run.
        this.sInstance = this;

        setUpRealm();
    }

    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    private void setUpRealm() {
        // The registered handler only passes the error on to the default RxJavaErrorHandler
        // behaviour.
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                super.handleError(e);
            }
        });
        // Realm.init must come before the builder, which needs Realm to be initialised. Schema
        // version 1 together with Migration decides how an older stored habits_realm file is
        // upgraded.
        Realm.init(getApplicationContext());
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("habits_realm")
                .schemaVersion(1L)
                .migration(new Migration())
                .build();
        Realm.setDefaultConfiguration(config);

    }
}
