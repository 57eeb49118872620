package com.alveren.habits;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.service.DailyAfterNoonService;
import com.alveren.habits.service.DailyMorningService;
import com.alveren.habits.service.PhysicalActivityService;
import com.alveren.habits.service.ServiceFoodFlows;
import com.alveren.habits.service.VirtualCoachNotificationService;
import com.google.gson.JsonParser;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The alarms the app sets, restored after a reboot, and the coach's services they run. */
@Config(shadows = HostJobs.Recorder.class)
public class AlarmsTest extends AppTestBase {

    @Before
    public void noWork() {
        HostJobs.Recorder.work.clear();
    }


    private static AlarmManager alarms() {
        return app().getSystemService(AlarmManager.class);
    }

    /** The alarm whose pending intent matches. */
    private static ScheduledAlarm alarm(Predicate<PendingIntent> which) {
        for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            if (which.test(a.operation)) return a;
        }
        throw new AssertionError("no such alarm");
    }

    /** An alarm that runs this service (directly or through AlarmReceiver). */
    private static Predicate<PendingIntent> service(Class<?> c) {
        return p -> {
            Intent i = shadowOf(p).getSavedIntent();
            return c.getName().equals(i.getStringExtra("daily_service")) || i.getComponent().getClassName().equals(c.getName());
        };
    }

    private static Predicate<PendingIntent> code(int requestCode) {
        return p -> shadowOf(p).getRequestCode() == requestCode;
    }

    /** That hour, days ahead of today. */
    private static long day(int daysAhead, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The next time of day at that hour: today if still ahead, else tomorrow. */
    private static long next(int hour) {
        return day(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < hour ? 0 : 1, hour);
    }

    /** A reboot: the alarms and their pending intents are gone, then BOOT_COMPLETED reaches the app. */
    private static void reboot() {
        for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            alarms().cancel(a.operation);
            a.operation.cancel();
        }
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void bootRestoresEachAlarmAtItsTime() {
        signIn("alarms@example.com");
        reboot();
        assertEquals(next(11), alarm(service(DailyMorningService.class)).getTriggerAtMs());
        assertEquals(next(17), alarm(service(DailyAfterNoonService.class)).getTriggerAtMs());
        assertEquals(next(9), alarm(service(VirtualCoachNotificationService.class)).getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm(service(ServiceFoodFlows.class)).getIntervalMs());
        assertEquals(day(1, 18) / 60000, alarm(service(PhysicalActivityService.class)).getTriggerAtMs() / 60000);
        // The food check daily from today at 15; the coach's message of each coming day at 9, the first tomorrow.
        assertEquals(day(0, 15), alarm(code(55555)).getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(code(55555)).getIntervalMs());
        assertEquals(day(1, 9), alarm(code(50001)).getTriggerAtMs());
        assertEquals(day(2, 9), alarm(code(50002)).getTriggerAtMs());
    }

    /** The alarm goes off: the host sends its pending intent and the app's receiver handles it. */
    private static void fire(ScheduledAlarm a) throws Exception {
        a.operation.send();
        shadowOf(getMainLooper()).idle();
    }

    /** The screen a notification opens: the last intent of its pending intent. */
    private static Intent opens(int id) {
        Notification n = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
        assertNotNull("notification " + id, n);
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private static String title(int id) {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void alarmsRunTheCoachsServicesWhichNotify() throws Exception {
        String email = "dailies@example.com";
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        backend.createUser(email, "secret123", JsonParser.parseString("{\"first_name\":\"Lena\",\"age\":52,\"height\":160,\"weight\":70,"
                + "\"gender\":\"female\",\"first_login\":\"" + utc.format(new Date(System.currentTimeMillis() - 5 * 86400000L)) + "\"}").getAsJsonObject());
        signIn(email); // day 6 of the program, the fifth day of its first week
        reboot();

        fire(alarm(code(50001))); // the coach's message of the day
        assertEquals("Day 6 - A new message from your coach", title(2006));
        assertTrue(opens(2006).getBooleanExtra("open_virtual_coach_tab", false));
        app().getSystemService(NotificationManager.class).cancelAll();

        fire(alarm(service(DailyMorningService.class)));
        fire(alarm(service(DailyAfterNoonService.class)));
        fire(alarm(service(VirtualCoachNotificationService.class)));
        HostJobs.run(DailyMorningService.class, DailyAfterNoonService.class, VirtualCoachNotificationService.class);
        assertEquals(FoodTrackingActivity.class.getName(), opens(2002).getComponent().getClassName()); // no food logged for two days
        assertEquals("Day 6 - A new message from your coach", title(2006));
        waitFor(() -> shadowOf(app().getSystemService(NotificationManager.class)).getNotification(3002) != null); // after the lessons request
        assertTrue(opens(3002).getBooleanExtra("finish_video_notification", false)); // the week's lessons are not watched

        fire(alarm(service(ServiceFoodFlows.class))); // the hourly food check starts its service
        Intent started;
        do started = shadowOf((Application) app()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(ServiceFoodFlows.class.getName()));
        Robolectric.buildService(ServiceFoodFlows.class, started).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app().getSystemService(NotificationManager.class)).getNotification(6000) != null);
        assertTrue(opens(6000).getBooleanExtra("go_to_message_screen", false));
        assertTrue(new RealmRepository().getUnprocessedMessageFlows().stream()
                .anyMatch(q -> q.getReference().equals(MessageFlowQueueType.FOOD_NOT_TRACKED_FOR_THREE_DAYS.getFlowName())));
    }
}
