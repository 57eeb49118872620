/*
 * Tests medication features against the app's content provider, a fake backend and Robolectric's
 * alarm and notification shadows. The helpers build and store reminders, find alarms by their
 * saved intents and play the system's part. fire() triggers an alarm and idles the main looper,
 * then runJobs() takes the work recorded by the HostJobs.Recorder shadow and calls each
 * JobIntentService's onHandleWork directly. The tests cover adding, listing, editing and deleting
 * a reminder through its screens, marking and syncing doses in the logger, dose alarms with snooze
 * and taken actions, insulin therapy alarms switched from settings, which doses each schedule rule
 * gives on a day, and refill alarms.
 */
package com.alveren.habits;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.JobIntentService;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.alveren.habits.models.MedicationLogger;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.MedicationToday;
import com.alveren.habits.models.enums.DosageUnitType;
import com.alveren.habits.models.enums.InstructionsType;
import com.alveren.habits.models.enums.ScheduleDaysType;
import com.alveren.habits.models.therapy.InsulinTherapyReminder;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.service.MedicationReminderNotificationActions;
import com.alveren.habits.service.MedicationReminderSetAlarmService;
import com.google.gson.JsonObject;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Medication reminders, the logger, dose alarms and insulin therapy reminders. */
@Config(shadows = {HostJobs.Recorder.class, ShadowSyncStatusResolver.class})
public class MedicationTest extends AppTestBase {
    // Used both to sign in and to read this user's records from the fake backend.
    private static final String EMAIL = "meds@example.com";

    /** Each test starts with no reminders or logs (the app's database outlives a test). */
    @Before
    public void clearJobsAndMedication() {
        // The recorded work is a field on the shadow class, not on an instance, so without
        // clearing it a test would run jobs left over from the previous one.
        HostJobs.Recorder.work.clear();
        app().getContentResolver().delete(HabitsContentProvider.MEDICATION_URI, null, null);
        app().getContentResolver().delete(HabitsContentProvider.MEDICATION_LOGGER_URI, null, null);
    }

    /** Runs the enqueued work as the job scheduler does: each JobIntentService handles its intents. */
    private static void runJobs() throws Exception {
        // onHandleWork is protected, so reflection with setAccessible is needed to call it from
        // the test.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // The loop drains the list instead of walking a snapshot, so work enqueued by a handler
        // while it runs is also handled, oldest first, because entries are removed from index 0.
        while (!HostJobs.Recorder.work.isEmpty()) {
            // Each recorded entry holds the JobInfo at index 0, which names the service class, and
            // the JobWorkItem at index 1, which carries the intent.
            Object[] w = HostJobs.Recorder.work.remove(0);
            Class<?> c = Class.forName(((JobInfo) w[0]).getService().getClassName());
            // A new service instance is built and created for every work item, just as
            // onHandleWork would run on a created service.
            handle.invoke(Robolectric.buildService(c.asSubclass(JobIntentService.class)).create().get(), ((JobWorkItem) w[1]).getIntent());
        }
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    // Returns the first scheduled alarm whose PendingIntent's saved intent passes the predicate,
    // in the shadow's list order, or null when none does.
    private static ScheduledAlarm alarm(Predicate<Intent> which) {
        for (ScheduledAlarm a : alarms().getScheduledAlarms())
            if (which.test(shadowOf(a.operation).getSavedIntent())) return a;
        return null;
    }

    /** Fires an alarm as the OS does at its time, then runs the work its receiver enqueued. */
    private static void fire(ScheduledAlarm a) throws Exception {
        // The order matters: the receiver only runs once the main looper is idled, and only after
        // that has its work been recorded for runJobs to pick up.
        alarms().fireAlarm(a);
        shadowOf(getMainLooper()).idle();
        runJobs();
    }

    /** Opens a drawer item as the user does (the drawer laid out at a phone's size); returns the screen shown. */
    private static Fragment openDrawerItem(MainActivity main, Constants.DrawerMenuItem item) {
        DrawerLayout drawer = main.findViewById(R.id.sampleDrawerLayout);
        // The drawer needs a size before it can be opened and its menu rows can exist.
        layout(drawer);
        // Passing false opens and closes the drawer without animation, so its state changes at
        // once.
        drawer.openDrawer(Gravity.START, false);
        waitFor(() -> true);
        ListView menu = main.findViewById(R.id.lvDrawerMenuList);
        // The menu's items depend on the stored region name, so the position is looked up in the
        // same array the app builds for that region; if the region has no such item, indexOf gives
        // -1.
        int position = Arrays.asList(Utils.getMenuArray(main, main.getSharedPreferences("Habits", 0).getString("region_name", ""))).indexOf(item);
        layout(menu);
        // The laid-out row is passed so the list's item click listener receives a real view along
        // with the position and id.
        menu.performItemClick(menu.getChildAt(position), position, position);
        drawer.closeDrawer(Gravity.START, false);
        // Fragments are added under their menu item's enum name as tag, and the wait lasts until
        // the fragment's view has been created, not merely until the fragment is added.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(item.name()) != null
                && main.getSupportFragmentManager().findFragmentByTag(item.name()).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(item.name());
    }

    // Measures with exact specs at 480 by 1600 pixels, so a list creates enough rows to fill that
    // height and getChildAt can find them.
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static MedicationReminder reminder(String name, int daysAgo, ScheduleDaysType type, List<String> days, int interval, String... times) {
        // The start date is daysAgo days before now at the current time of day, so a reminder made
        // with 0 starts today.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -daysAgo);
        // The times are copied into a new ArrayList before being handed to the reminder, so the
        // varargs array is not passed on directly.
        MedicationReminder r = new MedicationReminder(name, new ArrayList<>(Arrays.asList(times)), start.getTime(), null, type,
                days, interval, DosageUnitType.PILLS, 1, false, true, InstructionsType.AFTER_MEAL, 0, 0);
        r.save(app(), true);
        return r;
    }

    private static MedicationReminder stored(String name) {
        // Linear search by name, so with duplicate names the first stored reminder wins, and a
        // deleted or missing one gives null.
        for (MedicationReminder r : MedicationReminder.getAllMedications(app())) if (r.getMedicationName().equals(name)) return r;
        return null;
    }

    // Searches this user's medication-reminder records on the fake backend by name and returns the
    // first match or null.
    private static JsonObject onServer(String name) {
        for (JsonObject r : backend.records(EMAIL, "medication-reminder"))
            if (r.get("medication_name").getAsString().equals(name)) return r;
        return null;
    }

    /** Today (or daysBack days before) at hour:minute. */
    private static Date at(int hour, int minute, int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the result can equal a stored dose time; for
        // example, at(8, 0, 1) is yesterday at 08:00:00.000.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static boolean taken(MedicationReminder r, Date time) {
        // The log is looked up by exact event time and reminder id; no log and a log whose
        // is_taken is not 1 both count as not taken.
        MedicationLogger log = MedicationLogger.isRecordForMedicationEvent(time, r.getUniqueId().toString(), app(), false);
        return log != null && log.getIsTaken() == 1;
    }

    private static NumberPicker numberPicker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        // A depth-first search that returns the first NumberPicker under v, or null if there is
        // none; on a hit it searches the same child a second time to return it.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (numberPicker(((ViewGroup) v).getChildAt(i)) != null) return numberPicker(((ViewGroup) v).getChildAt(i));
        return null;
    }

    /** Sets the number picker of the app's latest dialog and presses Ok. */
    private static void pickNumber(int value) {
        // Works on the latest alert dialog, so it must be called right after the click that opens
        // the picker.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        numberPicker(d.getWindow().getDecorView()).setValue(value);
        ok(d);
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the button's listener finish its work before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void reminderAddedListedEditedDeleted() throws Exception {
        signIn(EMAIL);
        // isEditScreen false opens the screen for a new reminder rather than an existing one.
        AddMedicationReminderActivity add = Robolectric.buildActivity(AddMedicationReminderActivity.class,
                new Intent().putExtra("isEditScreen", false)).setup().get();
        ((EditText) add.findViewById(R.id.etMedicationName)).setText("Metformin");
        add.findViewById(R.id.tvReminderTimesDataSelectedTime).performClick();
        // The frequency choice appears in a popup window, not a dialog; choosing twice gives the
        // 08:00 and 14:00 timings checked against the backend below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvMedicationReminderTimeFrequencyTwice).performClick();
        add.findViewById(R.id.tvDosageSelect).performClick();
        ((Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spDosageType)).setSelection(DosageUnitType.MG.ordinal());
        pickNumber(2);
        add.findViewById(R.id.rbScheduleDaysSpecificDays).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ListView week = days.findViewById(R.id.lvMedicalReminderDaysSelectorList);
        // The days dialog's list is never laid out, so populateItems makes it create its rows
        // before they are tapped.
        shadowOf(week).populateItems();
        // Rows 0 and 2 are expected to come out as Monday and Wednesday in the server's
        // specific_days field.
        week.getChildAt(0).performClick();
        week.getChildAt(2).performClick();
        days.findViewById(R.id.tvMedicalReminderDaysSelectorDone).performClick();
        // Checking the refill option enables the refill rows: 30 days is set for the first refill
        // and 28 for the repeat, both checked on the server.
        add.findViewById(R.id.ctvRefillReminderSelect).performClick();
        add.findViewById(R.id.llRefillReminderSelectInitial).performClick();
        pickNumber(30);
        add.findViewById(R.id.llRefillReminderSelectNextReminder).performClick();
        pickNumber(28);
        add.findViewById(R.id.tvTrackingMedicationSave).performClick();
        assertTrue(add.isFinishing());
        // A non-empty server id shows the upload has finished and its resource_uri has been
        // written back to the local reminder.
        waitFor(() -> stored("Metformin") != null && !stored("Metformin").getServerId().isEmpty());
        MedicationReminder saved = stored("Metformin");
        JsonObject server = onServer("Metformin");
        assertEquals(saved.getServerId(), server.get("resource_uri").getAsString());
        assertEquals("08:00:00,14:00:00", server.get("reminder_timings").getAsString());
        assertEquals("Monday,Wednesday", server.get("specific_days").getAsString());
        assertEquals(2, server.get("dosage_value").getAsInt());
        assertEquals(30, server.get("days_to_refill_initial").getAsInt());
        assertEquals(28, server.get("repeating_days_to_refill").getAsInt());

        MedicationLoggerActivity host = Robolectric.buildActivity(MedicationLoggerActivity.class).setup().get();
        ((ViewPager) host.findViewById(R.id.vpMedicationLoggerPager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        ListView list = host.findViewById(R.id.lvExistingRemindersList);
        shadowOf(list).populateItems();
        assertEquals("Metformin", ((TextView) list.getChildAt(0).findViewById(R.id.tvMedicationReminderName)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btEditReminder).performClick();
        // The edit screen is started for a result; the same intent builds the edit activity and is
        // later passed to receiveResult.
        Intent editing = shadowOf(host).getNextStartedActivityForResult().intent;
        AddMedicationReminderActivity edit = Robolectric.buildActivity(AddMedicationReminderActivity.class, editing).setup().get();
        ((EditText) edit.findViewById(R.id.etMedicationName)).setText("Metformin XR");
        edit.findViewById(R.id.tvTrackingMedicationSave).performClick();
        MedicationReminder edited = stored("Metformin XR");
        // Only the name was changed, so the dose, its unit and the schedule start date must keep
        // their earlier values instead of being reset.
        assertEquals(2, edited.getDosageValue());
        assertEquals(DosageUnitType.MG, edited.getDosageUnitType());
        assertEquals(saved.getScheduleStartDate(), edited.getScheduleStartDate());
        waitFor(() -> onServer("Metformin XR") != null);
        // Returning RESULT_OK makes the logger reload its list, so the new name shows after the
        // rows are populated again.
        shadowOf(host).receiveResult(editing, Activity.RESULT_OK, null);
        shadowOf(list).populateItems();
        assertEquals("Metformin XR", ((TextView) list.getChildAt(0).findViewById(R.id.tvMedicationReminderName)).getText().toString());

        // Deleting asks for confirmation first; the local row is then gone at once, while the
        // server keeps the record and marks it with is_deleted 1.
        list.getChildAt(0).findViewById(R.id.ivMedicationReminderDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertNull(stored("Metformin XR"));
        waitFor(() -> onServer("Metformin XR").get("is_deleted").getAsInt() == 1);
    }

    @Test
    public void loggerShowsTheChosenDaysDosesAndMarksThemTaken() throws Exception {
        signIn(EMAIL);
        // Started five days ago with doses at 08:00, 14:00 and 20:00, so today and yesterday each
        // have all three.
        MedicationReminder r = reminder("Aspirin", 5, ScheduleDaysType.EVERYDAY, null, 0, "08:00:00", "14:00:00", "20:00:00");
        // Yesterday's morning dose was marked on another device.
        JsonObject log = new JsonObject();
        log.addProperty("uuid", r.getUniqueId().toString());
        log.addProperty("medication_name", "Aspirin");
        log.addProperty("is_taken", 1);
        // The backend stores date_taken as UTC text without a zone suffix, so yesterday's local
        // 08:00 is converted here and must come back as the same local minute after the sync.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        log.addProperty("date_taken", utc.format(at(8, 0, 1)));
        backend.add(EMAIL, "medication-logger", log);

        MedicationLoggerActivity host = Robolectric.buildActivity(MedicationLoggerActivity.class).setup().get();
        ListView morning = host.findViewById(R.id.lvMorningMedicationList);
        ListView afternoon = host.findViewById(R.id.lvAfternoonMedicationList);
        shadowOf(morning).populateItems();
        shadowOf(afternoon).populateItems();
        assertEquals("Aspirin", ((TextView) morning.getChildAt(0).findViewById(R.id.tvMedicationName)).getText().toString());
        // Mark-all on the morning list marks the 08:00 dose, and the afternoon row's checkbox
        // marks 14:00, leaving 20:00 unmarked.
        host.findViewById(R.id.morningMarkAll).performClick();
        afternoon.getChildAt(0).findViewById(R.id.checkbox1).performClick();
        assertTrue(taken(r, at(8, 0, 0)) && taken(r, at(14, 0, 0)));
        assertFalse(taken(r, at(20, 0, 0)));

        Utils.requestSync(app(), true);
        Predicate<JsonObject> aspirin = o -> o.get("uuid").getAsString().equals(r.getUniqueId().toString());
        // The sync must push today's two logs and pull yesterday's remote one; the server then
        // holds three logs for this reminder.
        waitFor(() -> backend.records(EMAIL, "medication-logger").stream().filter(aspirin).count() == 3 && taken(r, at(8, 0, 1)));
        Cursor rows = app().getContentResolver().query(HabitsContentProvider.MEDICATION_LOGGER_URI, null, "unique_id = ?",
                new String[] {r.getUniqueId().toString()}, null);
        // Three local rows mean the pulled log was added beside the two local ones without
        // duplicating either.
        assertEquals(3, rows.getCount());
        rows.close();

        host.findViewById(R.id.tvTrackingDatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Choosing yesterday in the date picker switches the logger to that day, where the synced
        // morning log shows mark-all checked and the afternoon stays unchecked.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        ok(picker);
        assertEquals(Utils.dateFormat.format(yesterday.getTime()), ((TextView) host.findViewById(R.id.tvTrackingDatePicker)).getText().toString());
        assertTrue(((CheckBox) host.findViewById(R.id.morningMarkAll)).isChecked());
        assertFalse(((CheckBox) host.findViewById(R.id.afternoonMarkAll)).isChecked());
    }

    @Test
    public void doseAlarmNotifiesSnoozesAndTakenLogsTheDose() throws Exception {
        signIn(EMAIL);
        Calendar due = Calendar.getInstance();
        // The dose is set one minute ahead unless it is 23:59, where adding would move into
        // tomorrow; for example, 14:30 gives 14:31, but 23:59 stays 23:59.
        if (due.get(Calendar.HOUR_OF_DAY) < 23 || due.get(Calendar.MINUTE) < 59) due.add(Calendar.MINUTE, 1);
        MedicationReminder r = reminder("Glipizide", 0, ScheduleDaysType.EVERYDAY, null, 0,
                new SimpleDateFormat("HH:mm:00", Locale.US).format(due.getTime()));
        Date doseTime = at(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), 0);
        // Scheduling the app's notifications sets its alarms, and the work recorded so far is
        // dropped so that only work from the fired alarm runs.
        Habits.scheduleNotifications();
        HostJobs.Recorder.work.clear();
        // The daily rescheduling alarm sets the day's dose alarms.
        fire(alarm(i -> i.getComponent().getClassName().endsWith("MedicationReminderAlarmServiceBR") && !i.hasExtra("intent_type")));
        Predicate<Intent> dose = i -> r.getUniqueId().toString().equals(i.getStringExtra("medication_reminder"));
        ScheduledAlarm doseAlarm = alarm(dose);
        // The trigger time is rounded down to the minute before comparing; for example,
        // 14:31:20.500 becomes 14:31:00.000.
        assertEquals(doseTime.getTime(), doseAlarm.getTriggerAtMs() / 60_000 * 60_000);

        fire(doseAlarm);
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals(app().getString(R.string.dosage_reminder_for) + "Glipizide", n.extras.getString(Notification.EXTRA_TITLE));
        // Action 0 is snooze: handling its intent must clear the notification and set the dose
        // alarm again.
        Robolectric.buildIntentService(MedicationReminderNotificationActions.class, shadowOf(n.actions[0].actionIntent).getSavedIntent())
                .create().handleIntent();
        assertEquals(0, notifications().size());
        ScheduledAlarm snoozed = alarm(dose);
        // Ten minutes on (the app keeps today's date when that passes midnight).
        assertEquals(0, (snoozed.getTriggerAtMs() - System.currentTimeMillis() - 600_000) % 86_400_000 / 60_000);

        fire(snoozed);
        n = notifications().getAllNotifications().get(0);
        // Action 1 marks the dose taken; the log is kept under the original dose time, not the
        // snoozed one, and reaches the backend.
        Robolectric.buildIntentService(MedicationReminderNotificationActions.class, shadowOf(n.actions[1].actionIntent).getSavedIntent())
                .create().handleIntent();
        assertEquals(0, notifications().size());
        assertTrue(taken(r, doseTime));
        waitFor(() -> backend.records(EMAIL, "medication-logger").stream()
                .anyMatch(o -> o.get("uuid").getAsString().equals(r.getUniqueId().toString()) && o.get("is_taken").getAsInt() == 1));
    }

    @Test
    public void insulinTherapyRemindersScheduledAndUnscheduledFromSettings() throws Exception {
        signIn(EMAIL);
        // An insulin therapy id must be stored for the settings screen to show the reminder
        // switch's row, which the visibility check confirms.
        app().getSharedPreferences("Habits", 0).edit().putString("insulin_therapy_id", "basal_bolus").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Switch reminders = openDrawerItem(main, Constants.DrawerMenuItem.SETTINGS).getView().findViewById(R.id.swInsulinReminder);
        assertEquals(View.VISIBLE, ((View) reminders.getParent()).getVisibility());
        reminders.performClick();
        Predicate<Intent> insulin = i -> i.hasExtra("INSULIN_THERAPY");
        // Switching on is expected to set exactly four alarms carrying the INSULIN_THERAPY extra,
        // each repeating once a day.
        waitFor(() -> alarms().getScheduledAlarms().stream().filter(a -> insulin.test(shadowOf(a.operation).getSavedIntent())).count() == 4);
        ScheduledAlarm first = alarm(insulin);
        // The serialized extra is the therapy reminder whose message text the notification must
        // show.
        InsulinTherapyReminder due = (InsulinTherapyReminder) shadowOf(first.operation).getSavedIntent().getSerializableExtra("INSULIN_THERAPY");
        assertEquals(AlarmManager.INTERVAL_DAY, first.getIntervalMs());
        fire(first);
        Notification n = notifications().getNotification(4003);
        assertEquals(app().getString(R.string.insulin_dosage), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(due.getMessage(), n.extras.getString(Notification.EXTRA_TEXT));
        // Switching off must cancel every insulin alarm, so the lookup then returns null.
        reminders.performClick();
        assertNull(alarm(insulin));
    }

    @Test
    public void scheduleRulesPickTheDosesOfTheChosenDay() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        String weekday = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        // Due only on the weekday three days back, named in US long form to match the app's day
        // names.
        MedicationReminder specific = reminder("Atorvastatin", 10, ScheduleDaysType.SPECIFIC_DAYS, Arrays.asList(weekday), 0, "21:00:00");
        // Every third day from nine days back means doses 9, 6, 3 and 0 days back, but none 2 or 5
        // days back.
        MedicationReminder everyThird = reminder("Vitamin D", 9, ScheduleDaysType.DAYS_INTERVAL, new ArrayList<>(), 3, "09:00:00");
        // The schedule runs from ten days back to four days back at 07:00, so only the
        // five-days-back check falls inside it.
        MedicationReminder ended = new MedicationReminder("Amoxicillin", Arrays.asList("07:00:00"), at(7, 0, 10), at(7, 0, 4),
                ScheduleDaysType.EVERYDAY, new ArrayList<>(), 0, DosageUnitType.PILLS, 1, false, true, InstructionsType.WITH_MEAL, 0, 0);
        ended.save(app(), true);
        // Three days back, the weekday matches and 9 - 3 = 6 is a multiple of three, while
        // Amoxicillin has already ended.
        assertEquals("Atorvastatin Vitamin D", dosesOn(3, specific, everyThird, ended));
        // Two days back, the weekday differs, 9 - 2 = 7 is not a multiple of three, and the end
        // date has passed.
        assertEquals("", dosesOn(2, specific, everyThird, ended));
        assertEquals("Amoxicillin", dosesOn(5, specific, everyThird, ended));
        // Today is nine days after the start, a multiple of three, and falls three days after the
        // chosen weekday.
        assertEquals("Vitamin D", dosesOn(0, specific, everyThird, ended));
    }

    /** Names of the given reminders' doses on the day daysBack days ago, as the logger lists them. */
    private static String dosesOn(int daysBack, MedicationReminder... reminders) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysBack);
        // Only the given reminders' ids are kept, so doses of other stored reminders don't change
        // the result; names are joined by spaces in the order the query returns them.
        List<String> ids = new ArrayList<>();
        for (MedicationReminder r : reminders) ids.add(r.getUniqueId().toString());
        StringBuilder names = new StringBuilder();
        for (MedicationToday m : MedicationReminder.getAllMedicationsForSelectedDate(app(), day))
            if (ids.contains(m.getUniqueId().toString())) names.append(names.length() > 0 ? " " : "").append(m.getMedicationName());
        return names.toString();
    }

    @Test
    public void refillReminderComesOnTheFirstAndRecurringDays() throws Exception {
        signIn(EMAIL);
        // With the first refill after five days and then every three, a start seven days back gets
        // no refill alarm today, while a start six days back does.
        assertNull(refillAlarm("Losartan", 7, 5, 3));
        fire(refillAlarm("Ramipril", 6, 5, 3));
        assertEquals(app().getString(R.string.refill_reminder_for) + "Ramipril",
                notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        ScheduledAlarm metoprolol = refillAlarm("Metoprolol", 5, 5, 30);
        // Metoprolol's reminder id is kept because the later lookup must find its alarm among
        // those of the other refill reminders.
        String metoprololId = shadowOf(metoprolol.operation).getSavedIntent().getStringExtra("medication_reminder");
        MedicationReminder ramipril = new MedicationReminder("Ramipril", Arrays.asList("23:59:00"), at(9, 0, 6), null, ScheduleDaysType.EVERYDAY,
                new ArrayList<>(), 0, DosageUnitType.PILLS, 1, true, true, InstructionsType.NO_INSTRUCTIONS, 3, 5);
        ramipril.save(app(), true); // a second refill due the same day gets its own alarm
        // An empty intent makes the alarm-setting work run again, so alarms are set for both
        // reminders due today.
        MedicationReminderSetAlarmService.enqueueMedicationReminderWork(app(), new Intent());
        runJobs();
        // Each alarm is matched by type and reminder id, which shows two refills due on the same
        // day get separate alarms.
        for (String id : Arrays.asList(metoprololId, ramipril.getUniqueId().toString()))
            assertNotNull(alarm(i -> "refill_reminder".equals(i.getStringExtra("intent_type")) && id.equals(i.getStringExtra("medication_reminder"))));
    }

    /** Stores a reminder whose refill reminder is the only one, sets the day's alarms and returns its refill alarm. */
    private static ScheduledAlarm refillAlarm(String name, int daysAgo, int firstAfter, int thenEvery) throws Exception {
        // Earlier refill reminders are marked deleted through edit rather than removed, so the
        // type-only lookup at the end can only find the new reminder's alarm.
        for (MedicationReminder r : MedicationReminder.getAllMedications(app()))
            if (r.isRefillReminder()) {
                r.setIsDeleted(1);
                r.edit(app(), true);
            }
        // The constructor takes the repeat interval before the first-refill delay, which is why
        // thenEvery comes before firstAfter here.
        new MedicationReminder(name, Arrays.asList("23:59:00"), at(9, 0, daysAgo), null, ScheduleDaysType.EVERYDAY, new ArrayList<>(), 0,
                DosageUnitType.PILLS, 1, true, true, InstructionsType.NO_INSTRUCTIONS, thenEvery, firstAfter).save(app(), true);
        MedicationReminderSetAlarmService.enqueueMedicationReminderWork(app(), new Intent());
        runJobs();
        return alarm(i -> "refill_reminder".equals(i.getStringExtra("intent_type")));
    }
}
