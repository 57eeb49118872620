/*
 * Holds one blood glucose reading as a Float Parameter, together with a meal-relative type, sync
 * status, unique id and source. It is saved and deleted through the glucose content URI, written
 * to ContentValues for storage, and written to JSON for upload. Static helpers load the newest
 * readings to test whether today's latest value is in the 250–350 or under-60 range.
 * checkRecentGlucose reads and then clears a value kept in shared preferences.
 */
package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Glucose extends Parameter<Float> {

    private HabitsContract.Glucose.GlucoseType type;
    private SyncStatus syncStatus;
    private String uniqueId;
    private String source;

    public Glucose(Date dateCreated, Float aFloat, Integer userId,
                   HabitsContract.Glucose.GlucoseType type, String source) {
        super(dateCreated, aFloat, userId, Type.GLUCOSE, false);
        this.type = type;
        this.source = source;
    }

    public Glucose(Date dateCreated, Float aFloat, Integer userId, Integer editedBy, Date dateUpdated,
                   Date dateRecorded, HabitsContract.Glucose.GlucoseType type, SyncStatus syncStatus,
                   String uniqueId, String source) {
        super(dateCreated, aFloat, userId, editedBy, dateUpdated, dateRecorded, Type.GLUCOSE,
                false);
        this.type = type;
        this.syncStatus = syncStatus;
        this.uniqueId = uniqueId;
        this.source = source;
    }

    public Uri save(Context context, boolean canSync){
        return super.save(context, HabitsContentProvider.GLUCOSE_CONTENT_URI, canSync);
    }

    public int delete(Context context){
        return super.delete(context, HabitsContentProvider.GLUCOSE_CONTENT_URI);
    }

    /**
     * Updates only the row whose _id equals id and returns the number of rows changed.
     */
    public static int update(Context context, ContentValues values, int id){
        ContentResolver resolver = context.getContentResolver();
        return resolver.update(HabitsContentProvider.GLUCOSE_CONTENT_URI, values,
                "_id" + "=?", new String[]{String.valueOf(id)});
    }

    public HabitsContract.Glucose.GlucoseType getType() {
        return type;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getSource() {
        return source;
    }

    @Override
    public ContentValues getContentValues(boolean convertTimeZone) {
        ContentValues values = new ContentValues();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Without conversion, dates are written in the device's default time zone, so the same
        // instant gives different strings depending on the flag.
        if(convertTimeZone){
            TimeZone tz = TimeZone.getTimeZone("UTC");
            format.setTimeZone(tz);
        }
        values.put("date_created", format.format(getDateCreated()));
        values.put("date_updated", format.format(getDateUpdated()));
        values.put("date_recorded", format.format(getDateRecorded()));
        values.put("value", getValue());
        values.put("type", getType().getCode());
        values.put("user_id", getUserId());
        // A missing sync status or unique id is filled in here and stored on the object, so
        // repeated calls reuse the same generated UUID.
        syncStatus = syncStatus == null ? SyncStatus.NEVER_SYNCED : syncStatus;
        values.put("sync_status", syncStatus.getCode());
        uniqueId = uniqueId == null ? UUID.randomUUID().toString() :uniqueId;
        values.put("unique_id", uniqueId);
        values.put("glucose_source", source);
        return values;
    }

    public JSONObject getJSONObject(String username) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user", username);
        jsonObject.put("concept", "/api/v1/concept/1/");
        // uniqueId is only generated by getContentValues, so this is null for an object built
        // without an id that never went through that method.
        jsonObject.put("uuid", getUniqueId());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        jsonObject.put("date_recorded", format.format(getDateRecorded()));
        jsonObject.put("int_value", getValue());
        JSONObject meta = new JSONObject();
        meta.put("type", getType().getType());
        meta.put("v", 1);
        // The period is taken from dateRecorded, using the device's default time zone.
        meta.put("period", getPeriod(getDateRecorded(), type));
        // The metadata is put in as a serialized JSON string, not as a nested object.
        jsonObject.put("metadata", meta.toString());
        jsonObject.put("source", source);
        return jsonObject;
    }

    /**
     * Meal-relative types get a prefix plus a meal chosen by hour: 4–10 is Breakfast, 11–16 is
     * Lunch, and 17–23 or 0–3 is Dinner. For example, BEFORE_MEAL recorded at 13:30 gives "Before
     * Lunch". Every other type returns its web code instead.
     */
    private String getPeriod(Date dateTimeRecorded, HabitsContract.Glucose.GlucoseType type) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTimeRecorded);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        StringBuffer bf = new StringBuffer();
        if(type == HabitsContract.Glucose.GlucoseType.BEFORE_MEAL){
            bf.append("Before ");
        }else if(type == HabitsContract.Glucose.GlucoseType.AFTER_MEAL){
            bf.append("After ");
        }
        if(type == HabitsContract.Glucose.GlucoseType.BEFORE_MEAL ||
                type == HabitsContract.Glucose.GlucoseType.AFTER_MEAL) {
            if (hour >= 4 && hour <= 10) {
                bf.append("Breakfast");
            } else if (hour >= 11 && hour <= 16) {
                bf.append("Lunch");
            } else if ((hour >= 17 && hour <= 24) || (hour >= 0 && hour <= 3)) {
                bf.append("Dinner");
            }
            return bf.toString();
        }else{
            return type.getWebCode();
        }
    }

    public static List<Glucose> getLastNGlucoseValues(Context context, int limit) throws ParseException {
        Uri uri = HabitsContentProvider.GLUCOSE_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null,
                null, "date_recorded" + " DESC LIMIT " + limit);
        List<Glucose> list = DBHelper.getGlucoseList(cursor);
        if(cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Checks if the last glucose value is between 250-350
     * @return true if last glucose value is between 250-350 else false
     */
    public static boolean isLastGlucoseHyperRange() {
        Glucose glu = null;
        // This value only feeds the log line below; the range decision uses the list read next.
        glu = DBHelper.getInstance(Habits.getAppContext()).getMostRecentGlucose();
        List<Glucose> glucoseList = new ArrayList<>();

        try {
            glucoseList = getLastNGlucoseValues(Habits.getAppContext(),1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("Glucose", "isLastGlucoseHyperRange: " + String.valueOf(glu == null ? null : glu.getValue()));
        if(glucoseList.size() < 1)
            glu = null;
        else
            glu = glucoseList.get(0);
        //only consider a glucose level measured today
        if (glu != null) {
            int daysSinceReading = DateUtils.getDifferenceInDays(new Date(), glu.getDateRecorded());
            Log.d("Glucose", "daysSinceReading " + daysSinceReading);
            // Only a reading whose day difference from now is 0 counts. Both bounds are inclusive:
            // 250 and 350 return true, while 351 returns false.
            if (daysSinceReading == 0) {
                if (glu.getValue() >= 250 && glu.getValue() <= 350) {
                    Log.d("Glucose", "isLastGlucoseHyperRange: " + String.valueOf(glu.getValue()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the last glucose value is <60
     * @return true if last glucose value is <60 else false
     */
    public static boolean isLastGlucoseHypoRange() {
        Glucose glu = null;
        glu = DBHelper.getInstance(Habits.getAppContext()).getMostRecentGlucose();
        List<Glucose> glucoseList = new ArrayList<>();

        try {
            glucoseList = getLastNGlucoseValues(Habits.getAppContext(),1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("Glucose", "isLastGlucoseHyperRange: " + String.valueOf(glu == null ? null : glu.getValue()));
        if(glucoseList.size() < 1)
            glu = null;
        else
            glu = glucoseList.get(0);
        //only consider a glucose level measured today
        if (glu != null) {
            int daysSinceReading = DateUtils.getDifferenceInDays(new Date(), glu.getDateRecorded());
            Log.d("Glucose", "daysSinceReading " + daysSinceReading);
            if (daysSinceReading == 0) {
                // Strict bound: a reading of exactly 60 returns false.
                if (glu.getValue() < 60) {
                    Log.d("Glucose", "isLastGlucoseHyperRange: " + String.valueOf(glu.getValue()));
                    return true;
                }
            }
        }
        return false;
    }

    public static String checkRecentGlucose(){
        String res;
        SharedPreferences sharedPreferences =
                Habits.getAppContext().getSharedPreferences("Habits",Context.MODE_PRIVATE);

        // A missing key reads as 0, the same as a cleared value, and both are reported as
        // not_tracked.
        float recentGlucoseValue =  sharedPreferences.getFloat("glucose_latest_value",0);
        Log.d("glucose","checkRecentGlucoseAfterTime: " + recentGlucoseValue);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing the stored value means a second call returns not_tracked until something writes
        // a new reading; apply saves it asynchronously.
        editor.putFloat("glucose_latest_value", 0.0F);
        editor.apply();

        if (recentGlucoseValue == 0) {
            res = "not_tracked";
        } else {
            // Any non-zero value of 60 or more, high readings included, is reported as
            // tracked_normal.
            if (recentGlucoseValue < 60)
                res = "tracked_low";
            else
                res = "tracked_normal";
        }
        return res;
    }

}
