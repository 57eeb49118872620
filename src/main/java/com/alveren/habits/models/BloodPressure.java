/*
 * Holds one blood pressure reading and moves it between three forms: a content provider row, a
 * JSON body for the server, and the in-memory object. save fills missing bookkeeping fields and
 * then inserts the row. delete removes a row by its UUID, and getJSONObject builds the upload
 * payload with UTC timestamps.
 */
package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressure {

    private static final String TAG = BloodPressure.class.getSimpleName();

    private Integer systolicBP;
    private Integer diastolicBP;
    private UUID uniqueId;
    private Date dateRecorded;
    private Date dateCreated;
    private SyncStatus syncStatus;

    /**
     * For a new reading: the creation date and sync status stay null until save fills them.
     */
    public BloodPressure(Integer systolicBP, Integer diastolicBP, UUID uniqueId, Date dateRecorded) {
        this(systolicBP, diastolicBP, uniqueId, dateRecorded, null, null);
    }

    public BloodPressure(Integer systolicBP, Integer diastolicBP, UUID uniqueId, Date dateRecorded, Date dateCreated, SyncStatus syncStatus) {
        this.systolicBP = systolicBP;
        this.diastolicBP = diastolicBP;
        this.uniqueId = uniqueId;
        this.dateRecorded = dateRecorded;
        this.dateCreated = dateCreated;
        this.syncStatus = syncStatus;
    }

    /**
     * Must run before getContentValues, which formats dateCreated and reads the code of
     * syncStatus. A null value there would throw.
     */
    private void preSave() {
        if (dateCreated == null) {
            this.dateCreated = new Date();
        }
        if (syncStatus == null) {
            this.syncStatus = SyncStatus.NEVER_SYNCED;
        }
    }

    /**
     * Returns the inserted row's URI. Any exception from the insert is logged and swallowed, so
     * callers see null and must check for it.
     */
    public Uri save(Context context, boolean isSync) {
        preSave();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = contentResolver.insert(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI,getContentValues(isSync));
        } catch (Exception e) {
            Log.e(TAG, "Error while saving activity session ");
        }
        return uri;
    }

    public int delete(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Addresses the row by appending the UUID to the table URI. The return value is the number
        // of rows the provider reports as deleted, 0 when none matched.
        return contentResolver.delete(Uri.withAppendedPath(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI,getUniqueId().toString()), null, null);
    }

    public ContentValues getContentValues(boolean isSync) {
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat dbTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // When isSync is true, timestamps are written in UTC; otherwise they use the device's
        // default time zone. For example, 10:00 local at UTC+5:30 is stored as 04:30:00 when
        // syncing.
        if(isSync)
            dbTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        contentValues.put("date_created", dbTimestampFormat.format(getDateCreated()));
        contentValues.put("date_recorded", dbTimestampFormat.format(getDateRecorded()));
        contentValues.put("systolic_bp",systolicBP);
        contentValues.put("diastolic_bp",diastolicBP);
        contentValues.put("unique_id",getUniqueId().toString());
        contentValues.put("sync_status",getSyncStatus().getCode());
        Log.d(TAG,"BP" + contentValues);
        return contentValues;
    }

    public JSONObject getJSONObject(Context context,String userEmail) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user",userEmail);
        jsonObject.put("uuid",getUniqueId().toString());

        // The API format always uses UTC and a 'T' separator, whatever isSync was for the stored
        // row.
        SimpleDateFormat apiTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        apiTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        jsonObject.put("date_recorded",apiTimestampFormat.format(getDateRecorded()));
        jsonObject.put("systolic_bp",getSystolicBP());
        jsonObject.put("diastolic_bp",getDiastolicBP());

        return jsonObject;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateRecorded() {
        return dateRecorded;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public Integer getSystolicBP() {
        return systolicBP;
    }

    public Integer getDiastolicBP() {
        return diastolicBP;
    }
}
