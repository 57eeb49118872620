/*
 * Stores and reads one step-count record per day for a user as an integer-valued parameter,
 * persisted through the content provider's physical-activity table and converted to JSON for sync.
 * Daily rows are found by their exact start-of-day timestamp, and loops over those lookups give
 * interval and last-week totals, which in turn set an adaptive daily step goal. A merge routine
 * folds an outside step count together with the phone's own activity sessions into the day's row.
 * The remaining static methods build notification text by choosing one of several templates from a
 * random index, and report goal progress for the current day or week.
 */
package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.Utils;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day's step total of a given activity type; the inherited value holds the step count and the
 * date recorded marks the start of that day.
 */
public class PhysicalActivity extends Parameter<Integer> {


    /**
     * Tag for every log call in this class.
     */
    private static final String TAG = PhysicalActivity.class.getCanonicalName();
    /**
     * Activity kind; its code is written to the "type" column, so a record saved or printed with a
     * null type throws a NullPointerException.
     */
    private PhysicalActivityType type;
    /**
     * Only read and written through its getter and setter and printed by toString; neither the
     * content values nor the JSON use it, and the JSON's last_synced_value is taken from the
     * current value instead.
     */
    private Integer lastSyncedValue;

    /**
     * Builds a record with no id or timestamps of its own, as used when the merge routine creates
     * the first row for a day.
     */
    public PhysicalActivity(Date date_recorded, Integer value, Integer userId, PhysicalActivityType type) {
        super(date_recorded, value, userId, Type.PHYSICAL_ACTIVITY, true);
        this.type = type;
    }

    /**
     * Overwrites the step count before a re-save; the int is boxed into the inherited Integer
     * field.
     */
    public void setValue(int val) {
        this.value = val;
    }

    /**
     * Builds a record that already has a database id and creation and update times, as when rows
     * are read back through DBHelper.
     */
    public PhysicalActivity(Date dateRecorded, Integer value, Integer userId, Integer id, Date dateCreated,
                            Date dateUpdated, PhysicalActivityType type)
    {
        super(dateRecorded, value, userId, id, dateCreated, dateUpdated, Type.PHYSICAL_ACTIVITY, true);
        this.type = type;
    }

    /**
     * Saves through the parent's save using this table's URI; the flag is handed on unchanged to
     * the parent.
     */
    public Uri save(Context context, boolean storeInUTC) {
        return super.save(context, HabitsContentProvider.PHYSICAL_ACTIVITY_CONTENT_URI, storeInUTC);
    }

    /**
     * Deletes through the parent using the same table URI and returns the parent's result.
     */
    public int delete(Context context) {
        return super.delete(context, HabitsContentProvider.PHYSICAL_ACTIVITY_CONTENT_URI);
    }

    public PhysicalActivityType getType()
    {
        return type;
    }

    /**
     * Returns the first physical activity recorded at the start of that day.
     *
     * @param date    date in the local timezone
     */
    public static PhysicalActivity getPhysicalActivityForDay(Context context, Date date) {
        // getDate is the deprecated Date accessor and returns the day of the month, so the log
        // shows only that number.
        Log.v(TAG, "date " + date.getDate());
        // Rows are stored at the start of their day, so the lookup is normalised to that instant
        // and any time of day passed in finds the same row.
        Date startOfDay = DateUtils.getStartOfDate(date);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The query string uses a formatter with no time zone set, so it is written in the
        // device's default zone, the same way getContentValues writes date_recorded; a date at
        // local midnight becomes "yyyy-MM-dd 00:00:00" in local time.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US).format(startOfDay.getTime());
        // Both sides go through the same strftime pattern, so the match is to the second; a row
        // recorded even one second after midnight is not found, and with no sort order the
        // provider decides which matching row comes first.
        Cursor cursor = context.getContentResolver().query(HabitsContentProvider.PHYSICAL_ACTIVITY_CONTENT_URI,
                null,
                " strftime('%Y%m%d%H:%M:%S', date_recorded) = strftime('%Y%m%d%H:%M:%S', ?)",
                new String[]{dateStr},
                null);
        List<PhysicalActivity> physicalActivities = null;
        try {
            // DBHelper turns every cursor row into a record; a ParseException from a bad stored
            // date is only printed.
            physicalActivities = DBHelper.getInstance(context).getPhysicalActivityList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The list has been built by this point, so the cursor can be closed before the result is
        // examined.
        if (cursor != null) {
            cursor.close();
        }
        // An empty result gives null, which getStepsInInterval treats as zero steps and the merge
        // routine treats as a day that needs a new row.
        if (physicalActivities.size() == 0) {
            return null;
        } else {
            // When several rows share the same start-of-day timestamp, only the first one is
            // returned.
            return physicalActivities.get(0);
        }
    }

    /**
     * Builds the column map for inserts and updates. The UTC flag affects only date_created and
     * date_updated, while date_recorded is always written in the device zone so that
     * getPhysicalActivityForDay can still find it.
     */
    @Override
    public ContentValues getContentValues(boolean storeInUTC) {
        ContentValues contentValues = new ContentValues();

        // Without the flag this formatter keeps the default zone, so both audit timestamps then
        // use local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);
        if (storeInUTC) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        // No zone is set on this formatter, so date_recorded stays in local time whatever the flag
        // says.
        SimpleDateFormat dateRecordedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);

        contentValues.put("date_created", dateFormat.format(getDateCreated()));
        contentValues.put("date_updated", dateFormat.format(getDateUpdated()));
        // don't move this biostats into Android TZ here!
        contentValues.put("date_recorded", dateRecordedFormat.format(this.getDateRecorded()));
        contentValues.put("value", this.getValue());
        // The activity's numeric code is stored rather than the type object, so the type must be
        // non-null here.
        contentValues.put("type", this.getType().getPhysicalActivityCode());
        contentValues.put("user_id", this.getUserId());

        return contentValues;
    }

    /**
     * Builds the sync payload. The date is cut to yyyy-MM-dd using the default locale and zone,
     * the user id is the caller's string rather than this record's id, and the metadata is stored
     * as a JSON string, not as a nested object.
     */
    public JSONObject getJSONObject(Context context, String userLocalId) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("value", this.getValue());
        jsonObject.put("date_recorded", new
                SimpleDateFormat("yyyy-MM-dd").format
                (this.getDateRecorded()));
        // A fixed concept id, the same for every record of this class.
        jsonObject.put("concept_id", 3);
        jsonObject.put("user_id", userLocalId);

        JSONObject metadata = new JSONObject();
        // Records the value being sent now as the last synced value, regardless of the
        // lastSyncedValue field.
        metadata.put("last_synced_value", this.getValue());
        jsonObject.put("metadata", metadata.toString());
        return jsonObject;
    }

    public Integer getLastSyncedValue() {
        return lastSyncedValue;
    }

    public void setLastSyncedValue(Integer lastSyncedValue) {
        this.lastSyncedValue = lastSyncedValue;
    }


    /**
     * Derives the day's goal from last week's average. With a stored baseline of 2000: 21000 steps
     * last week give 3000, which is at or above 2000, so the goal becomes 4000; 45000 give 6428,
     * capped from 7428 to 7000; 10000 give 1428, so the baseline of 2000 stays.
     */
    public static int getDailyStepsGoal(Context context) {
        // The baseline is read from shared preferences, and 2000 is used when no value has been
        // stored.
        int defaultGoal = Utils.readIntFromSharedPrefs(context,
                "physical_activity_baseline_goal",
                2000);
        // The start of the current week is only a reference point; getStepsWalkedLastWeek steps
        // back from it to the previous week.
        int stepsLastWeek = getStepsWalkedLastWeek(context, DateUtils.getStartOfThisWeek(context));
        // Integer division by a fixed 7, so days without a row count as zero and the remainder is
        // dropped.
        int average = stepsLastWeek / 7;
        // The average is compared against the goal. An average at or above it lifts the goal to
        // average + 1000, capped at 7000.
        if (average >= defaultGoal) {
            return Math.min((average + 1000), 7000);
        }
        return defaultGoal;
    }

    /**
     * DateUtils turns any date within the current week into last week's first and last instants,
     * and the total is taken over that span.
     */
    public static int getStepsWalkedLastWeek(Context context, Date someDateOfCurrentWeek) {
        Date startOfLastWeek = DateUtils.getStartOfLastWeek(someDateOfCurrentWeek);
        Date endOfLastWeek = DateUtils.getEndOfLastWeek(someDateOfCurrentWeek);

        return getStepsInInterval(context, startOfLastWeek, endOfLastWeek);
    }

    /**
     * Walks day by day from start to end, including end, and sums one stored row per day. A start
     * at Monday midnight and an end late on Sunday give seven lookups.
     */
    public static int getStepsInInterval(Context context, Date start, Date end) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        User.getDefaultUser(context);
        int totalSteps = 0;
        // compareTo allows equality, so a day that begins exactly at end is still counted.
        while (cal.getTime().compareTo(end) <= 0) {
            // Each call normalises the date to the start of its day, so the time of day left in
            // cal does not change which row is found.
            PhysicalActivity physicalActivity = PhysicalActivity.getPhysicalActivityForDay(context,
                    cal.getTime());
            // A day with no row adds nothing to the total.
            if (physicalActivity == null) {
                // No data found. Move on.
            } else {
                totalSteps += physicalActivity.getValue();
            }
            // Calendar.add carries over month and year boundaries, so the walk continues correctly
            // across them.
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return totalSteps;
    }

    /**
     * Debug text built from the 12-hour formatter; a null lastSyncedValue prints as "null", and a
     * null type throws.
     */
    @Override
    public String toString()
    {
       return HabitsConstants.dateFormatter12h.format(this.getDateRecorded().getTime()) +
               " type " + getType().toString()
               + "  steps " + String.valueOf(this.getValue())  + " last synced val " + this.getLastSyncedValue();
    }

    /**
     * Picks one celebration template for a new all-time high. Indices 0 to 17 have their own text,
     * and any other value from getRandomRange falls to the default; case 1 is the only text
     * without the count.
     */
    public static String getAllTimeHighNotificationMessage(int stepCount) {
        int rand = Utils.getRandomRange(18);
        switch (rand) {
            case 0:
                return String.format("Did you just go to the moon and back? That was a lot of steps! %s steps to be precise.", stepCount);
            case 1:
                return "Rajinikanth and Chuck Norris walk into a bar. They both bow down to you. You broke all your records!";
            case 2:
                return String.format("Did you know that you just walked %s steps today? That is amazing!", stepCount);
            case 3:
                return String.format("That is a new all time high! You just took %s steps!", stepCount);
            case 4:
                return String.format("What a professional, you just achieved a new step milestone! %s steps!", stepCount);
            case 5:
                return String.format("You have surpassed your previous all time high with a total of %s steps! Amazing!", stepCount);
            case 6:
                return String.format("Fantastic job doing all this walking. You have made a new step record with %s steps!", stepCount);
            case 7:
                return String.format("You just shattered your previous step record with a total of %s steps! Great job!", stepCount);
            case 8:
                return String.format("You have reached a new all time step count! A total of %s steps! Good job!", stepCount);
            case 9:
                return String.format("Wow! You have just made a new record! You taken a total of %s steps.", stepCount);
            case 10:
                return String.format("Congratulations! New step record set! %s steps!", stepCount);
            case 11:
                return String.format("Keep up the great work! You have just set a new step record at %s steps!", stepCount);
            case 12:
                return String.format("New step record has been made! New record is %s steps! Good job!", stepCount);
            case 13:
                return String.format("You just broke your previous step record by %s steps! Amazing!", stepCount);
            case 14:
                return String.format("Congratulations on setting a new step record! You have taken a total of %s steps!", stepCount);
            case 15:
                return String.format("A new step record has been made! You were able to take %s steps!", stepCount);
            case 16:
                return String.format("Your hard work has not gone unnoticed! You just made a new step record with %s steps!", stepCount);
            case 17:
                return String.format("Amazing! You just set a new step record with a total of %s steps!", stepCount);
            default:
                return String.format("Did you realize that you just took %s steps today? That surpassed your previous record!", stepCount);

        }
    }

    /**
     * Picks a goal-met template by the same random index; every numbered branch uses only the
     * goal, and case 11 shows no number at all.
     */
    public static String getDailyGoalAchievedNotificationMessage(int goal,int steps) {
        int rand = Utils.getRandomRange(18);
        switch (rand) {
            case 0:
                return String.format("You did it! Congratulations you met your %s step goal for the day.", goal);
            case 1:
                return String.format("Good job meeting you %s step goal today!",goal);
            case 2:
                return String.format("Wow you did it! You met your %s step goal! Congratulations!",goal);
            case 3:
                return String.format("Here is to a healthier you, good job meeting your %s step goal!", goal);
            case 4:
                return String.format("Raise your glass of water and rehydrate. That was an intense day, good job meeting your %s step goal.", goal);
            case 5:
                return String.format("At this rate they will have to name a marathon after you! Good job meeting your goal of %s steps!", goal);
            case 6:
                return String.format("You have made it! You reached your daily goal of %s steps!", goal);
            case 7:
                return String.format("You made your %s step goal for the day, but don't let us stop you. Keep walking if you would like.", goal);
            case 8:
                return String.format("%s steps! You completed your daily goal! Nice!",goal);
            case 9:
                return String.format("What a great day! You successfully met your daily step goal of %s steps!",goal);
            case 10:
                return String.format("3 cheers for you! Huzzah! Huzzah! Huzzah! Great job meeting your %s step goal!",goal);
            case 11:
                return "Every time you reach your step goal, an angel gets it's wings. Maybe not, but don't you feel great?";
            case 12:
                return String.format("Here is to you, for reaching your %s step goal  Great job!",goal);
            case 13:
                return String.format("Give yourself a pat on the back, you have met your step goal for the day! %s steps!",goal);
            case 14:
                return String.format("Keep up this pace, and you will be living a healthier life in no time! Good job meeting your step goal of %s steps!",goal);
            case 15:
                return String.format("Meeting your daily step goal is key to living a healthier lifestyle! Congratulations completing your %s step goal!",goal);
            case 16:
                return String.format("You made your step goal of %s steps for the day, but don't let us stop you. Keep walking if you would like.", goal);
            case 17:
                return String.format("You made your step goal of %s steps for the day, but don't let us stop you. Keep walking if you would like.", goal);
            default:
                return String.format("Great job meeting your %s step goal for the day!", goal);
        }
    }

    /**
     * Picks a better-than-yesterday template. The differences are plain subtractions with no
     * guard, so if today is below yesterday they show a negative number.
     */
    public static String getStepsHigherThanYesterdayNotificationMessage(int yesterdaySteps, int todaySteps) {
        int rand = Utils.getRandomRange(17);
        switch (rand) {
            case 0:
                return String.format("I bet your body is thanking you for a great walk. Total of %s steps, better than yesterdays %s steps.", todaySteps, yesterdaySteps);
            case 1:
                return String.format("Wow %s steps! That was more steps than yesterday (%s steps)", todaySteps, yesterdaySteps);
            case 2:
                // With yesterday at 0 this difference equals today's full count, the same number
                // case 3 shows in its guarded branch.
                return String.format("Today was a great day for you. You walked %s steps more than yesterday.", todaySteps - yesterdaySteps);
            case 3:
                // Dividing by zero steps here would give a meaningless percentage, which is why
                // this branch exits early.
                if (yesterdaySteps == 0) {
                    return String.format("Today was a great day for you. You walked %s steps more than yesterday.", todaySteps);
                }
                int difference = todaySteps - yesterdaySteps;
                // Percentage of yesterday, truncated. Yesterday 4000 and today 5000 give 100 *
                // 1000 / 4000 = 25. With yesterday at 0, the step difference is shown instead.
                int percentMoreSteps = (int) ((float) (100 * difference) / yesterdaySteps);
                return String.format("Today was a great day for you. You walked %s percent more than yesterday.", percentMoreSteps);
            case 4:
                return String.format("Yesterday around this time you had %s steps. Today you have surpassed that currently with %s steps.", yesterdaySteps, todaySteps);
            case 5:
                return String.format("Doing good mate! You just made it past your step count yesterday, keep up the hard work. Total steps today - %s!", todaySteps);
            case 6:
                return String.format("You are doing great. You have already surpassed yesterday's step count by %s steps.", todaySteps - yesterdaySteps);
            case 7:
                return String.format("Doing pretty good today with a total of %s steps, which puts you past yesterday's  %s steps. ", todaySteps, yesterdaySteps);
            case 8:
                return String.format("Did you know that you just surpassed your step count from yesterday by %s steps? Nice!", todaySteps - yesterdaySteps);
            case 9:
                return String.format("Things are getting a little better all the time! You just passed your step count from yesterday by %s steps.", todaySteps - yesterdaySteps);
            case 10:
                return String.format("Great job getting in those extra steps today. You just beat yesterday's steps by %s steps!", todaySteps - yesterdaySteps);
            case 11:
                return String.format("Nice! Today you walked %s steps, which is %s steps better than yesterday!", todaySteps, todaySteps - yesterdaySteps);
            case 12:
                return String.format("That was a great day of walking for you! You tracked %s steps, which is %s steps more than yesterday!", todaySteps, todaySteps - yesterdaySteps);
            case 13:
                return String.format("Another day, another step towards personal victory! You bested your steps yesterday with a total of %s steps!", todaySteps);
            case 14:
                return String.format("Did you know that you tracked more steps today than yesterday? Today's total %s steps, yesterday's %s steps.", todaySteps, yesterdaySteps);
            case 15:
                return String.format("Whatever you did today to reach %s steps paid off! You tracked %s steps more than yesterday!", todaySteps, todaySteps - yesterdaySteps);
            case 16:
                return String.format("You are doing great. You have surpassed yesterdays steps by %s steps, for a total of %s steps!", todaySteps - yesterdaySteps, todaySteps);
            default:
                return String.format("Amazing, you have just passed yesterday's step count by %s steps. So far you have walked %s steps.", todaySteps - yesterdaySteps, todaySteps);
        }
    }

    /**
     * Picks a general progress template. stepCount is shown as the steps just taken, and
     * todaySteps is used for the share of the goal. Percentages use float division then truncate:
     * 1500 of a 2000 goal gives 75. A zero goal does not throw; it gives Integer.MAX_VALUE when
     * todaySteps is positive and 0 when it is zero.
     */
    public static String getStepsMessages(int stepCount, int stepGoal, int todaySteps) {

        String message = "";
        new Random();
        // Draws from a range of 27; the default branch repeats the text of case 1 for any other
        // value.
        int rand = Utils.getRandomRange(27);

        switch (rand) {
            case 0:
                message = String.format("Phew, that was intense, you just walked %s steps.", stepCount);
                break;
            case 1:
                message = String.format("Go the distance! You have completed %s percent of your step goal.", (int) ((float) (100 * todaySteps) / stepGoal));
                break;
            case 2:
                message = String.format("Great job getting out today! You have already taken %s steps.", todaySteps);
                break;
            case 3:
                message = String.format("All those steps must make you feel like a champ. Did you realize you just walked %s steps?", stepCount);
                break;
            case 4:
                message = String.format("Woah look at that! You just walked %s steps. ", stepCount);
                break;
            case 5:
                message = String.format("I would ask how you are doing, but it already seems you are doing great! You have tracked %s steps! Nice!", todaySteps);
                break;
            case 6:
                message = String.format("Great job taking %s steps just now! That was a great walking session.", stepCount);
                break;
            case 7:
                message = String.format("Nice walk, you just took %s steps. Keep that up and you will meet your goal in no time.", stepCount);
                break;
            case 8:
                message = String.format("Did you know that you just took %s steps? Keep that in mind for future travels.", stepCount);
                break;
            case 9:
                message = String.format("That was a great walk. You just took %s steps!", stepCount);
                break;
            case 10:
                message = String.format("What a nice walk that was! You just took %s steps!", stepCount);
                break;
            case 11:
                message = String.format("You are quite the traveller. That was %s steps. Good job!", stepCount);
                break;
            case 12:
                // Splits on remaining steps. Below the goal it shows this walk's share (400 of
                // 2000 gives 20); at exactly the goal it says so; above it, 2500 against 2000
                // shows 100 * 500 / 2000 = 25 percent over.
                int remainingStepsText = stepGoal - todaySteps;
                if (remainingStepsText > 0) {
                    message = String.format("You just took %s steps towards your goal! That is %s percent of goal. Good job!", stepCount, (int) ((float) (100 * stepCount) / stepGoal));
                } else if (remainingStepsText == 0) {
                    message = String.format("You just took %s steps. You have hit your goal!", stepCount);
                } else {
                    message = String.format("You just took %s steps. That is almost %s percent over your goal!", stepCount, (int) ((float) (100 * (todaySteps - stepGoal)) / stepGoal));
                }
                break;
            case 13:
                message = String.format("That was a nice walk. You just did a total of %s steps, which is %s percent of your goal.", stepCount, (int) ((float) (100 * stepCount) / stepGoal));
                break;
            case 14:
                // Same split as case 12, except that below the goal the percentage comes from the
                // day total rather than from this walk.
                int remainingSteps = stepGoal - todaySteps;
                if (remainingSteps > 0) {
                    message = String.format("You just took %s steps. That is almost %s percent of your goal!", stepCount, (int) ((float) (100 * todaySteps) / stepGoal));
                } else if (remainingSteps == 0) {
                    message = String.format("You just took %s steps. You have hit your goal!", stepCount);
                } else {
                    message = String.format("You just took %s steps. That is almost %s percent over your goal!", stepCount, (int) ((float) (100 * (todaySteps - stepGoal)) / stepGoal));
                }
                break;

            case 15:
                message = String.format("Time to go out for a nice stroll. You are about %s percent done with your goal.", (int) ((float) (100 * todaySteps) / stepGoal));
                break;
            case 16:
                message = String.format("%s percent of your step goal has been completed. Keep up the hard work.", (int) ((float) (100 * todaySteps) / stepGoal));
                break;
            case 17:
                message = String.format("Give yourself a round of applause, you just walked %s steps!", stepCount);
                break;
            case 18:
                message = String.format("Keep walking like that and you will meet your weight goal in no time! %s steps!", stepCount);
                break;
            case 19:
                message = String.format("That was a great walk! You just racked up %s steps! Don't forget to hydrate!", stepCount);
                break;
            case 20:
                message = String.format("The walk you just took added %s steps toward your daily goal!", stepCount);
                break;
            case 21:
                message = String.format("You are a walking machine! That was a total of %s steps you just pulled off!", stepCount);
                break;
            case 22:
                message = String.format("I bet you did not realize that you just took a total of %s steps!", stepCount);
                break;
            case 23:
                message = String.format("Keep this in mind for the next time you go out for a walk, you just took %s steps!", stepCount);
                break;
            case 24:
                message = String.format("Wow, that was a nice walk of %s steps, try to repeat that a few more times and you will meet your goal in no time.", (stepCount));
                break;
            case 25:
                message = String.format("You just added %s steps toward your step goal! Good job!", (stepCount));
                break;
            case 26:
                message = String.format("There are many walks of life, that one in particular was %s steps! ", (stepCount));
                break;
            default:
                message = String.format("Go the distance! You have completed %s percent of your step goal.", (int) ((float) (100 * todaySteps) / stepGoal));
                break;
        }


        return message;
    }

    /**
     * Picks a template about the steps left before the goal, as goal minus today's total, which
     * goes negative once the goal is passed. Cases 0 to 21 mostly use float percentages, while
     * cases 22 to 30 use plain integer division, which throws ArithmeticException when the goal is
     * 0.
     */
    public static String getGoalRelatedStepsMessages(int stepCount, int stepGoal, int todaySteps) {

        String message = "";
        int rand = Utils.getRandomRange(31);

        switch (rand) {
            case 0:
                message = String.format("Keep up the pace, stay in the race. You need %s steps to complete your goal.", (stepGoal - todaySteps));
                break;
            case 1:
                message = String.format("Take that call outside and on foot. You need %s steps to meet your goal.", (stepGoal - todaySteps));
                break;
            case 2:
                message = String.format("There is a daily goal with your name on it. Take %s steps to get there!", (stepGoal - todaySteps));
                break;
            case 3:
                message = String.format("Reach for the stars! You have %s steps to go! ", (stepGoal - todaySteps));
                break;
            case 4:
                message = String.format("You have almost met your step goal. You are %s steps away. Keep going!", (stepGoal - todaySteps));
                break;
            case 5:
                message = String.format("%s steps to meet your goal! Don't stop, get it, get it!", (stepGoal - todaySteps));
                break;
            case 6:
                message = String.format("To meet your daily step goal you only need %s steps! ", (stepGoal - todaySteps));
                break;
            case 7:
                message = String.format("Did you know you have %s steps left to meet your daily goal? Give it a try, you can do it.", (stepGoal - todaySteps));
                break;
            case 8:
                message = String.format("You are almost there. You have reached %s percent of your goal with a total of %s steps. Only a bit more to go!", (int) ((float) (100 * todaySteps) / stepGoal), todaySteps);
                break;
            case 9:
                message = String.format("Keep up the hard work. You are currently at %s percent of your goal. Only %s steps to go!", (int) ((float) (100 * todaySteps) / stepGoal), stepGoal - todaySteps);
                break;
            case 10:
                message = String.format("Amazing! You are %s percent done towards your goal!", (int) ((float) (100 * todaySteps) / stepGoal));
                break;
            case 11:
                // This percentage is of the steps still remaining, not of those done: a goal of
                // 2000 with 1500 walked gives 25.
                message = String.format("Your efforts are commendable! You are %s percent near finishing your step goal!", (int) ((float) (100 * (stepGoal - todaySteps)) / stepGoal));
                break;
            case 12:
                message = String.format("You are almost there! You only have %s steps to go!", stepGoal - todaySteps);
                break;
            case 13:
                message = String.format("Keep going! You have almost met your step goal for the day. You only have %s steps remaining!", stepGoal - todaySteps);
                break;
            case 14:
                message = String.format("Your step goal has almost been met for the day. All you needs is another %s steps!", stepGoal - todaySteps);
                break;
            case 15:
                message = String.format("There are only %s steps remaining before you meet your step goal! Try to get them in!", stepGoal - todaySteps);
                break;
            case 16:
                message = String.format("So close! Just %s steps left before you meet the daily step goal!", stepGoal - todaySteps);
                break;
            case 17:
                message = String.format("You have currently tracked %s steps and only need %s steps to reach your step goal! Go, go, go!", todaySteps, stepGoal - todaySteps);
                break;
            case 18:
                message = String.format("Maintain that moment! You only have %s steps to take in order to meet your goal!", stepGoal - todaySteps);
                break;
            case 19:
                message = String.format("Go for the gold! You only need %s steps to meet your step goal for the day!", stepGoal - todaySteps);
                break;
            case 20:
                message = String.format("You only have %s steps to take before you meet your step goal. Think you can do it? I know you can!", stepGoal - todaySteps);
                break;
            case 21:
                message = String.format("If you take another %s steps, then you will meet your step goal! Put in that little extra effort and reach for the stars!", stepGoal - todaySteps);
                break;
            case 22:
                // Integer arithmetic truncates the same way as the float form: 1999 of 2000 gives
                // 99.
                message = String.format("Doing great so far, you have complete %s percent of your step goal.", (100 * todaySteps) / stepGoal);
                break;
            case 23:
                message = String.format("%s percent has been completed of your step goal! Keep going!", (100 * todaySteps) / stepGoal);
                break;
            case 24:
                message = String.format("Doing pretty good today! You have a total of %s percent done of your goal! Try to finish off!", (100 * todaySteps) / stepGoal);
                break;
            case 25:
                message = String.format("You have met %s percent of your goal so far, try to see if you can finish it by the end of the day!", (100 * todaySteps) / stepGoal);
                break;
            case 26:
                message = String.format("Keep going! You have met %s percent  of your goal! Try to add %s steps to complete your goal!", (100 * todaySteps) / stepGoal, stepGoal - todaySteps);
                break;
            case 27:
                message =  String.format("You're efforts are commendable! You have completed a total of %s percent of your step goal!", (100 * todaySteps) / stepGoal);
                break;
            case 28:
                message = String.format("Make it to the finish line, you have completed %s percent of your step goal", (100 * todaySteps) / stepGoal);
                break;
            case 29:
                message = String.format("So far, so good, you have racked up %s percent of step goal! That is only %s steps until completion.", (100 * todaySteps) / stepGoal,stepGoal-todaySteps);
                break;
            case 30:
                message = String.format("All systems are a go! %s percent of your step goal has been completed. ", (100 * todaySteps) / stepGoal);
                break;
            default:
                message = String.format("Doing great, keep it up. You are %s steps from your goal!", stepGoal - todaySteps);
                break;
        }


        return message;
    }

    /**
     * Writes each record's toString to the debug log.
     */
    public static void printActivityList(List<PhysicalActivity> activities)
    {
        for (PhysicalActivity a : activities)
            Log.d(TAG,"PhysicalActivity: " + a.toString());
    }

    /**
     * Merges the fit step count for that day into the physical activity table,
     * creating the day's entry if none exists.
     */
    public static void updatePhysicalActivityWithFitSteps(Context context, Date day, int steps, User user) {

        // Without a user there is no id to store the row under, so nothing is changed.
        if (user == null)
            return;

        List<ActivitySession> activitySessionsForDay = ActivitySession.getActivitySessionsForDay(context,
                day);


        // Steps the phone recorded in its own activity sessions for that day.
        int stepsInPhone = ActivitySession.getTotalStepCountFromList(activitySessionsForDay);

        PhysicalActivity physicalActivityForDay = getPhysicalActivityForDay(context, day);
        // When the day has no row yet, the outside count alone becomes the stored value; the
        // phone's session steps are not added in this branch.
        if (physicalActivityForDay == null) {
            Log.d(TAG, "no physical actiivty data exists for that day");

            // A walking type is built inline for the new row, and the row is saved with UTC audit
            // timestamps.
            PhysicalActivity newPa = new PhysicalActivity(day,steps,user.getId(),new PhysicalActivityType("WALKING","Walking",10,1,"walking.png",0));
            newPa.save(context,true);

        } else {
            // The part of the stored total not covered by today's phone sessions is counted as
            // coming from earlier fit updates. With 5000 stored and 3000 from sessions, that
            // leaves 2000.
            // stepsInPhone is fetched from activity session
            int fromFitSyncsNotLinkedToPhoneSteps = physicalActivityForDay.getValue() - stepsInPhone;
            // Algebraically this equals steps + stepsInPhone, whatever was stored before. With
            // 5000 stored, 3000 from sessions and 4500 new outside steps: 4500 - 2000 + 5000 =
            // 7500.
            int newStepCount = (steps - fromFitSyncsNotLinkedToPhoneSteps) + physicalActivityForDay.getValue();
            Log.d(TAG,"getStepCountForAWeek: setps to update " + newStepCount);
            // The existing record keeps its id and dates, and only the step count changes before
            // it is saved again.
            physicalActivityForDay.setValue(newStepCount);
            physicalActivityForDay.save(context,true);
        }
    }



    /**
     * True only when today's stored steps exceed half the daily goal. With a goal of 2000 the
     * target is 1000, so 1000 steps return false and 1001 return true; any exception also gives
     * false.
     */
    public static boolean isActivityTrackedOrMetMinGoalPercent()
    {

        Context app = Habits.getAppContext();
        // The goal is recomputed from last week's data on every call, so each call runs that
        // week's seven daily queries as well.
        int goal = getDailyStepsGoal(app);
        int targetValue = goal/2;

        DBHelper dbHelper = DBHelper.getInstance(app);
        Calendar today = Calendar.getInstance();

        try {

            // The same Calendar is both ends of the range, so DBHelper decides how much of today
            // that covers.
            List<PhysicalActivity> tracks = dbHelper.getPhysicalActivityInRange(today,today);
            if (tracks == null) return false;

            int sum = getTotalStepsFromActivityList(tracks);
            if (sum > targetValue)
                return true;
        } catch (Exception e) {
        }

        return false;
    }
    /**
     * True when DBHelper returns at least one row between seven days ago and now; a null list or
     * any exception gives false.
     */
    public static boolean isStepsTracked()
    {
        Log.d(TAG,"isStepsTracked: ");

        DBHelper dbHelper = DBHelper.getInstance(Habits.getAppContext());
        Calendar today = Calendar.getInstance();
        Calendar lastWeek = Calendar.getInstance();
        // Subtracting from DAY_OF_MONTH crosses into the previous month or year as needed.
        lastWeek.add(Calendar.DAY_OF_MONTH,  -7);

        try {

            List<PhysicalActivity> tracks = dbHelper.getPhysicalActivityInRange(lastWeek,today);
            if (tracks == null) return false;

            if (tracks.size() > 0)
                return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Compares the sum over the last seven days with half of one day's goal, so the result can go
     * well past 100. With a goal of 2000 the target is 1000, and a week total of 5000 gives 500.
     */
    public static int getPercentGoalMetLastWeek()
    {

        Log.d(TAG,"getPercentGoalMetLastWeek: ");

        Context app = Habits.getAppContext();
        int goal = getDailyStepsGoal(app);
        // A goal of 0 or 1 makes this 0; the division below then throws, and the catch returns 0.
        int targetValue = goal/2;

        DBHelper dbHelper = DBHelper.getInstance(app);
        Calendar today = Calendar.getInstance();
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_MONTH,  -7);

        try {

            List<PhysicalActivity> tracks = dbHelper.getPhysicalActivityInRange(lastWeek,today);
            if (tracks == null) return 0;

            int sum = getTotalStepsFromActivityList(tracks);
            // sum * 100 is int arithmetic, so totals above about 21 million steps overflow.
            int percent = (sum * 100) / targetValue;
            Log.d(TAG,"getPercentGoalMetLastWeek: percentGoalMet " + percent);
            return percent;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Adds the step values of the list; an empty list gives 0, and a record with a null value
     * throws while unboxing.
     */
    public static int getTotalStepsFromActivityList(List<PhysicalActivity> activities)
    {
        int sum = 0;
        for (PhysicalActivity a : activities)
        {
            sum += a.getValue();
        }

        return sum;

    }
}
