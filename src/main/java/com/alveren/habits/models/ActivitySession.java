/*
 * Models one recorded physical activity and moves it between the app's content provider and a JSON
 * upload payload. save fills default values and inserts the row built by getContentValues. The
 * static queries pick rows by calendar day and turn the cursor into objects through DBHelper. Step
 * totals either derive steps from the duration and the type's conversion factor, or read the
 * description as a step count, depending on the type's mode.
 */
package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySession {
    private static final String TAG = com.alveren.habits.models.ActivitySession.class.getSimpleName();

    private Date startTime;
    private Date endTime;
    private PhysicalActivityType type;
    private String description;
    private UUID uniqueId;
    private Date dateCreated;
    private SyncStatus syncStatus;


    /**
     * Leaves syncStatus null; preSave sets it to NEVER_SYNCED when the session is saved.
     */
    public ActivitySession(Date startTime, Date endTime, PhysicalActivityType type, String description, UUID uniqueId, Date dateCreated) {
        this(startTime, endTime, type, description, uniqueId, dateCreated, null);
    }

    public ActivitySession(Date startTime, Date endTime, PhysicalActivityType type, String description, UUID uniqueId, Date dateCreated, SyncStatus syncStatus) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.description = description;
        this.uniqueId = uniqueId;
        this.dateCreated = dateCreated;
        this.syncStatus = syncStatus;
    }

    /**
     * Required before getContentValues, which formats dateCreated and calls
     * getSyncStatus().getCode(); either would throw on null. uniqueId gets no default, so it must
     * be supplied.
     */
    private void preSave() {
        if (dateCreated == null) {
            dateCreated = new Date();
        }
        if (syncStatus == null) {
            syncStatus = SyncStatus.NEVER_SYNCED;
        }
    }

    /**
     * Returns the inserted row's URI, or null if the insert threw; the log line carries no
     * exception detail.
     */
    public Uri save(Context context, boolean saveInUTC) {
        Uri uri = null;
        preSave();
        ContentResolver cr = context.getContentResolver();
        try {
            uri = cr.insert(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI, getContentValues(saveInUTC));
        } catch (Exception ex) {
            Log.e(TAG, "Error while saving activity session ");
        }
        return uri;
    }

    /**
     * saveInUTC chooses the zone of the stored strings. For example, a 10:00 start in a zone at
     * UTC+2 is stored as 08:00 when true and as 10:00 when false. The query methods below format
     * their arguments in the default zone.
     */
    public ContentValues getContentValues(boolean saveInUTC) {
        ContentValues cv = new ContentValues();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (saveInUTC) {
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        cv.put("date_created", fmt.format(getDateCreated()));
        cv.put("start_time", fmt.format(getStartTime()));
        cv.put("end_time", fmt.format(getEndTime()));
        cv.put("description", getDescription());
        cv.put("unique_id", getUniqueId().toString());
        cv.put("type", getType().getPhysicalActivityCode());
        cv.put("sync_status", getSyncStatus().getCode());
        return cv;
    }

    /**
     * The upload body always uses UTC and the 'T' separator, whatever zone the row was stored in.
     * It omits date_created and sync_status.
     */
    public JSONObject getJSONObject(String user) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user", user);
        jsonObject.put("uuid", getUniqueId().toString());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        jsonObject.put("start_time", df.format(getStartTime()));
        jsonObject.put("end_time", df.format(getEndTime()));
        jsonObject.put("description", description);
        jsonObject.put("activity_type", type.getPhysicalActivityCode());
        return jsonObject;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public PhysicalActivityType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    @Override
    public String toString() {
        // Times are printed in the default zone; dateCreated uses Date's own toString.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return "Start Time : " + df.format(startTime) +
                ", End Time : " + df.format(endTime) +
                ", Type : " + type.getPhysicalActivityName() +
                ", Id : " + uniqueId +
                " description : " +description+
                " Date Created : " + dateCreated;
    }

    /**
     * Filters on date_created, not start_time, and compares only the yyyyMMdd part, inclusive at
     * both ends. Normalising to the start and end of day therefore does not change the match.
     * Returns null if DBHelper throws a ParseException; the cursor is closed either way.
     */
    public static List<com.alveren.habits.models.ActivitySession> getActivitySessionInRange(Context context, Calendar startDate, Calendar endDate) {
        List<com.alveren.habits.models.ActivitySession> allActivitySessions = null;
        Cursor cursor = null;

        startDate = DateUtils.getStartOfDate(startDate);
        endDate = DateUtils.getEndOfDate(endDate);

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String[] selectionArgs = new String[]{fmt.format(startDate.getTime()), fmt.format(endDate.getTime())};

        ContentResolver cr = context.getContentResolver();
        cursor = cr.query(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI,
                null,
                " strftime('%Y%m%d', date_created) BETWEEN strftime('%Y%m%d', ?) AND strftime('%Y%m%d', ?)",
                selectionArgs,
                null);

        try {
            allActivitySessions = DBHelper.getInstance(context).getActivitySessionList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return allActivitySessions;
    }


    public static List<com.alveren.habits.models.ActivitySession> getActivitySessionsForDay(Context context, Date date) {
        List<com.alveren.habits.models.ActivitySession> listOfActivitySessions =null;
        Cursor cursor = null;

        // Matches any row whose start_time falls on the same calendar date as date, whatever its
        // time of day.
        String selection = " strftime('%Y%m%d', start_time) = strftime('%Y%m%d', ?)";
        Log.v(TAG, "Date selection query " + selection);

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String[] selectionArgs = new String[]{fmt.format(date)};
        Log.v(TAG, "getActivitySessionsForDay sdf.format(calendar.getTime())" + fmt.format(date));

        ContentResolver cr = context.getContentResolver();
        cursor = cr.query(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);

        try {
            listOfActivitySessions = DBHelper.getInstance(context).getActivitySessionList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "Error while parsing dates while retrieving Activity Session for the day");
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.v(TAG, "Activity Sessions retrieved for day "+listOfActivitySessions);
        return listOfActivitySessions;
    }

    /**
     * Adds the condition type = 10000 (passed as a string argument) and returns only the first
     * matching session. Returns null when nothing matches or parsing fails.
     */
    public static ActivitySession getFitActivitySessionsForDay(Context context, Date date){
        ActivitySession activitySession = null;
        Cursor cursor = null;

        String selection = " strftime('%Y%m%d', start_time) = strftime('%Y%m%d', ?) AND type = ? ";
        Log.v(TAG, "Date selection query "+selection);

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String[] selectionArgs = new String[]{fmt.format(date),String.valueOf(10000)};
        Log.v(TAG,"getActivitySessionsForDay sdf.format(calendar.getTime())"+fmt.format(date));

        ContentResolver cr = context.getContentResolver();
        cursor = cr.query(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);

        try {
            List<com.alveren.habits.models.ActivitySession> list = DBHelper.getInstance(context).getActivitySessionList(cursor);
            if(list != null && list.size() > 0){
                activitySession = list.get(0);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "Error while parsing dates while retrieving Activity Session for the day");
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.v(TAG, "Activity Sessions retrieved for day "+activitySession);
        return activitySession;
    }

    /**
     * Whole minutes between start and end are cast to int before multiplying by the type's
     * conversion factor. For example, 30 minutes with a factor of 100 gives 3000 steps.
     */
    public int getSteps(){
        return (int)DateUtils.getDifferenceInMinutes(getStartTime(),getEndTime()) * type.getPhysicalActivityConversionFactor();
    }


    /**
     * Skips sessions whose type id is "WALKING". Mode 1 adds the duration-based steps; any other
     * mode adds the description parsed as an integer. A null description adds nothing, and a
     * non-numeric one throws NumberFormatException out of the method. For example, a 20-minute
     * mode-1 session with factor 50 plus a session described as "2500" totals 3500.
     */
    public static int getTotalStepCountFromListExceptWalking(List<ActivitySession> activitySessions) {
        int stepCount = 0;
        for (ActivitySession activitySession : activitySessions) {
            if(activitySession.getType().getPhysicalActivityId().equals("WALKING"))
                continue;
            Log.d(TAG,activitySession.getType().getPhysicalActivityName()+" "+activitySession.getSteps()+" mode "+activitySession.getType().getPhysicalActivityMode());
            if (activitySession.getType().getPhysicalActivityMode() == 1) {
                stepCount += activitySession.getSteps();
            } else if (activitySession.getDescription() != null) {
                Log.d(TAG,activitySession.getType().getPhysicalActivityName()+" "+activitySession.getDescription());
                stepCount += Integer.parseInt(activitySession.getDescription());
            }
        }
        return stepCount;
    }

    /**
     * Same counting rules as above, but walking sessions are included.
     */
    public static int getTotalStepCountFromList(List<ActivitySession> activitySessions) {
        int stepCount = 0;
        for (ActivitySession activitySession : activitySessions) {
            Log.d(TAG,activitySession.getType().getPhysicalActivityName()+" "+activitySession.getSteps()+" mode "+activitySession.getType().getPhysicalActivityMode());
            if (activitySession.getType().getPhysicalActivityMode() == 1) {
                stepCount += activitySession.getSteps();
            } else if (activitySession.getDescription() != null) {
                Log.d(TAG,activitySession.getType().getPhysicalActivityName()+" "+activitySession.getDescription());
                stepCount += Integer.parseInt(activitySession.getDescription());
            }
        }
        return stepCount;
    }


}
