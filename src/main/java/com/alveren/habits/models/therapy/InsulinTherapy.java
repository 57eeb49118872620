/*
 * Loads insulin therapies from a bundled JSON asset and schedules or cancels one daily repeating
 * alarm for each therapy's reminders. Each therapy holds its timed reminders and three range
 * rules; each rule maps a glucose type to a recommendation message. getInsulinTherapy reparses the
 * whole asset on every call and picks a therapy by id. Scheduling and unscheduling share the
 * "insulin_therapy_reminder" preference flag and REMINDER_LOCK, so a cancel never interleaves with
 * a scheduling loop. Both build their PendingIntents from the same receiver class, using each
 * reminder's alarm id as the request code.
 */
package com.alveren.habits.models.therapy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.alveren.habits.Utils;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.receiver.InsulinTherapyNotificationServiceBR;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsulinTherapy {

    /**
     * Asset file read by parseTherapies; a JSON array of therapy objects.
     */
    private static final String INSULIN_THERAPY_PATH = "insulin_therapy.json";

    private static final String TAG = InsulinTherapy.class.getSimpleName();

    /**
     * Guards the flag check plus alarm loop in scheduling against the flag write in unscheduling.
     */
    private static final Object REMINDER_LOCK = new Object();

    String id;
    String name;
    List<InsulinTherapyReminder> insulinTherapyReminderList;
    InsulinTherapyRangeRule belowRangeRule;
    InsulinTherapyRangeRule inRangeRule;
    InsulinTherapyRangeRule aboveRangeRule;

    public InsulinTherapy(String id, String name, List<InsulinTherapyReminder>
            insulinTherapyReminderList, InsulinTherapyRangeRule belowRangeRule, InsulinTherapyRangeRule
                                  inRangeRule, InsulinTherapyRangeRule aboveRangeRule) {
        this.id = id;
        this.name = name;
        this.insulinTherapyReminderList = insulinTherapyReminderList;
        this.belowRangeRule = belowRangeRule;
        this.inRangeRule = inRangeRule;
        this.aboveRangeRule = aboveRangeRule;
    }

    /**
     * Reads and parses the asset again on each call and returns the first therapy whose id equals
     * therapyId. Returns null when no therapy matches, including when parsing failed and the list
     * is empty.
     */
    public static InsulinTherapy getInsulinTherapy(Context context, String therapyId) {
        List<InsulinTherapy> insulinTherapyList = parseTherapies(context, INSULIN_THERAPY_PATH);

        for (InsulinTherapy insulinTherapy: insulinTherapyList) {
            if(insulinTherapy.getId().equals(therapyId)) {
                return insulinTherapy;
            }
        }

        return null;
    }

    /**
     * Expects each element to have id, name, a reminders array (time as "HH:mm", message,
     * alarm_id) and below_range, in_range and above_range objects. A JSONException stops the whole
     * parse, and only therapies completed before it are returned.
     */
    private static List<InsulinTherapy> parseTherapies(Context context, String path) {

        List<InsulinTherapy> insulinTherapyList = new ArrayList<>();

        String jsonString = Utils.loadJSONFromAsset(context, path);
        String timePattern = "HH:mm";
        // A time-only pattern parses to that clock time on 1 January 1970 in the default zone;
        // later code reads only the hour and minute.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timePattern);

        try {
            JSONArray insulinTherapies = new JSONArray(jsonString);

            for (int i = 0; i < insulinTherapies.length(); i++) {
                JSONObject insulinTherapyObject = insulinTherapies.getJSONObject(i);

                String id = insulinTherapyObject.getString("id");
                String name = insulinTherapyObject.getString("name");

                JSONArray therapyReminders = insulinTherapyObject.getJSONArray("reminders");
                List<InsulinTherapyReminder> insulinTherapyReminderList = new ArrayList<>();

                for(int j = 0; j < therapyReminders.length(); j++) {
                    JSONObject therapyReminderObject = therapyReminders.getJSONObject(j);

                    String time = therapyReminderObject.getString("time");
                    String message = therapyReminderObject.getString("message");
                    int alarmID = therapyReminderObject.getInt("alarm_id");
                    Date timeDate;
                    try {
                        timeDate = simpleDateFormat.parse(time);
                    } catch (ParseException ex) {
                        Log.e(TAG, "Error parsing time for reminder in therapy " + name);
                        // An unparsable time drops only this reminder, and the therapy is still
                        // added with the rest.
                        continue;
                    }

                    insulinTherapyReminderList.add(new InsulinTherapyReminder(timeDate, message, alarmID));
                }

                // Each of the three keys must be present; a missing one throws and ends parsing of
                // all later therapies too.
                InsulinTherapyRangeRule belowRangeRule = parseTherapyRangeRule(insulinTherapyObject, "below_range");
                InsulinTherapyRangeRule inRangeRule = parseTherapyRangeRule(insulinTherapyObject, "in_range");
                InsulinTherapyRangeRule aboveRangeRule = parseTherapyRangeRule(insulinTherapyObject, "above_range");

                insulinTherapyList.add(new InsulinTherapy(id, name, insulinTherapyReminderList, belowRangeRule, inRangeRule, aboveRangeRule));
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "Error parsing therapies");
        }

        return insulinTherapyList;
    }

    /**
     * Each key of the named object is a therapy code converted to a glucose type, and its value
     * must be an object with a "message". If two codes give the same type, one entry replaces the
     * other in the map.
     */
    private static InsulinTherapyRangeRule parseTherapyRangeRule(JSONObject object, String key) throws JSONException {

        JSONObject rangeRuleObject = object.getJSONObject(key);
        Iterator<String> rangeRuleIterator = rangeRuleObject.keys();

        Map<HabitsContract.Glucose.GlucoseType, InsulinTherapyRecommendation> therapyRecommendationMap = new HashMap<>();

        while(rangeRuleIterator.hasNext()) {

            String rangeKeyCode = rangeRuleIterator.next();
            JSONObject glucoseRangeObject = rangeRuleObject.getJSONObject(rangeKeyCode);
            String glucoseRangeMessage = glucoseRangeObject.getString("message");

            HabitsContract.Glucose.GlucoseType glucoseType  = HabitsContract.Glucose.GlucoseType.getTypeFromTherapyCode(rangeKeyCode);
            InsulinTherapyRecommendation therapyRecommendation = new InsulinTherapyRecommendation(glucoseRangeMessage);

            therapyRecommendationMap.put(glucoseType, therapyRecommendation);
        }

        return new InsulinTherapyRangeRule(therapyRecommendationMap);

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<InsulinTherapyReminder> getInsulinTherapyReminderList() {
        return insulinTherapyReminderList;
    }

    public InsulinTherapyRangeRule getBelowRangeRule() {
        return belowRangeRule;
    }

    public InsulinTherapyRangeRule getInRangeRule() {
        return inRangeRule;
    }

    public InsulinTherapyRangeRule getAboveRangeRule() {
        return aboveRangeRule;
    }

    /**
     * The flag is set to true before the background task starts. An unschedule call made before
     * the task reaches its check therefore makes the task skip scheduling. apply() updates the
     * in-memory preferences at once, so the task's read sees the new value.
     */
    public static void scheduleInsulinTherapyReminders(final Context context,final String therapyID) {

        final SharedPreferences sharedPreferences =  context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("insulin_therapy_reminder",Boolean.valueOf(true));
        editor.apply();

        Utils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                // therapyID must name a therapy in the asset, since the result is used without a
                // check.
                InsulinTherapy insulinTherapy = getInsulinTherapy(context, therapyID);
                Log.d(TAG, insulinTherapy.getInsulinTherapyReminderList().size() + " insulin reminders");
                Intent intent = new Intent(context,InsulinTherapyNotificationServiceBR.class);
                intent.setClass(context,InsulinTherapyNotificationServiceBR.class);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Log.d(TAG, "insulin reminder size " + insulinTherapy.getInsulinTherapyReminderList().size());
                // The lock holds back a cancel until the loop below has finished.
                synchronized (REMINDER_LOCK) {
                boolean insulinReminderFlag = sharedPreferences.getBoolean("insulin_therapy_reminder",Boolean.valueOf(false));
                if(!insulinReminderFlag){
                    Log.d(TAG,"user canceled scheduling insulin reminders");
                    return null;
                }

                for(InsulinTherapyReminder insulinTherapyReminder : insulinTherapy.getInsulinTherapyReminderList()) {

                    // One Intent is reused, and each putExtra replaces the previous reminder.
                    // getBroadcast with FLAG_UPDATE_CURRENT stores the extras present at that
                    // moment in the PendingIntent for this alarm id.
                    intent.putExtra("INSULIN_THERAPY", insulinTherapyReminder);

                    Calendar calendarNow = Calendar.getInstance();
                    calendarNow.setTime(new Date());

                    Calendar therapyTime = Calendar.getInstance();
                    therapyTime.setTime(insulinTherapyReminder.getTime());


                    // Keeps today's date and the current seconds. At 09:40:12 a 07:30 reminder
                    // gives 07:30:12 today, which is already past, so it is moved to tomorrow.
                    calendarNow.set(Calendar.HOUR_OF_DAY, therapyTime.get(Calendar.HOUR_OF_DAY));
                    calendarNow.set(Calendar.MINUTE, therapyTime.get(Calendar.MINUTE));
                    // Compared with a fresh "now", so a reminder set for the current minute but
                    // with earlier seconds also moves to tomorrow.
                    if (calendarNow.before(Calendar.getInstance())) {
                        calendarNow.add(Calendar.DAY_OF_MONTH, 1);
                    }

                    Log.d(TAG, "insulin reminder time " + calendarNow.toString());

                    // The alarm id is the request code. Two reminders sharing one id would share a
                    // PendingIntent, and the later would replace the earlier.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, insulinTherapyReminder.getAlarmId(), intent,PendingIntent.FLAG_UPDATE_CURRENT);

                    // Repeats every day from the first trigger, though the system may shift
                    // delivery. Setting it again with the same PendingIntent replaces the earlier
                    // alarm rather than adding one.
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,calendarNow.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }, null);
    }


    /**
     * If a scheduling task is inside its loop, the flag write waits for it, so the cancel loop
     * below then removes every alarm it set. If the task has not reached its check yet, it sees
     * false and sets nothing.
     */
    public static void unscheduleInsulinTherapyReminders(Context context, String therapyId) {

        synchronized (REMINDER_LOCK) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Habits",Context.MODE_PRIVATE).edit();
        editor.putBoolean("insulin_therapy_reminder",Boolean.valueOf(false));
        editor.apply();
        }

        InsulinTherapy insulinTherapy = getInsulinTherapy(context, therapyId);
        Log.d(TAG, insulinTherapy.getInsulinTherapyReminderList().size() + " insulin reminders");
        // Must match the broadcast intent used when scheduling, or the alarms are not cancelled
        Intent intent = new Intent(context, InsulinTherapyNotificationServiceBR.class);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Log.d(TAG, "insulin reminder size " + insulinTherapy.getInsulinTherapyReminderList().size());

        // Extras are not part of PendingIntent matching, so this bare intent with the same alarm
        // id finds the scheduled one.
        for (InsulinTherapyReminder insulinTherapyReminder : insulinTherapy.getInsulinTherapyReminderList()) {

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    insulinTherapyReminder.getAlarmId(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(pendingIntent);
            // Also drops the PendingIntent record, so a later schedule creates a fresh one.
            pendingIntent.cancel();
        }
    }

}
