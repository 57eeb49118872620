/*
 * Records whether one dose of a medication reminder was taken. Local rows are kept through the
 * medication-logger content URI, and logs are sent to the server. Rows are matched by reminder
 * uuid and the dose time in the device's zone, and updateOrInsert keeps one row per dose.
 * isRecordForMedicationEvent reads a dose back, and uploadMedicationLogger sends the logs that
 * MedicationLoggerManager selects.
 */
package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alveren.habits.Utils;
import com.alveren.habits.client.MedicationLoggerManager;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether one scheduled dose of a medication reminder (uniqueId = the reminder's uuid, dateTaken =
 * the dose time) was taken. A dose has at most one row, found by uniqueId and dateTaken.
 */
public class MedicationLogger {

    private static final String TAG = MedicationLogger.class.getSimpleName();
    private int loggerId;
    private String uniqueId, medicationName, metadata, contentUri;
    private Date dateTaken, dateUpdated, dateCreated;
    /**
     * Stored and sent as an int, not a boolean.
     */
    private int isTaken;
    private SyncStatus syncStatus;

    public MedicationLogger(String uniqueId, String medicationName, Date dateTaken, int isTaken,
                            String metadata, String contentUri) {
        // A new log gets id 0, creation and update stamps of now, and the status NEVER_SYNCED.
        this(0, uniqueId, medicationName, dateTaken, isTaken, new Date(), new Date(),
                SyncStatus.NEVER_SYNCED, metadata, contentUri);
    }

    public MedicationLogger(int loggerId, String uniqueId, String medicationName, Date dateTaken,
                            int isTaken, Date dateUpdated, Date dateCreated, SyncStatus syncStatus,
                            String metadata, String contentUri) {
        this.loggerId = loggerId;
        this.uniqueId = uniqueId;
        this.medicationName = medicationName;
        this.dateTaken = dateTaken;
        this.isTaken = isTaken;
        this.dateUpdated = dateUpdated;
        this.dateCreated = dateCreated;
        this.syncStatus = syncStatus;
        this.metadata = metadata;
        this.contentUri = contentUri;
    }

    public int getLoggerId() {
        return loggerId;
    }

    public int getIsTaken() {
        return isTaken;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Date getDateTaken() {
        return dateTaken;
    }

    /**
     * The dose time is always in the device's zone (as DBHelper.getMedicationLogs reads it and
     * dose lookups match it); utc applies to the created and updated stamps.
     */
    public static String formatDateTaken(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public ContentValues getContentValues(boolean utc) {
        ContentValues values = new ContentValues();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (utc) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        values.put("unique_id", uniqueId);
        values.put("medication_name", medicationName);
        // The dose time ignores utc, so it always matches the string the lookups below build. A
        // 08:00 dose in a UTC+2 zone is stored as 08:00.
        values.put("date_taken", formatDateTaken(dateTaken));
        values.put("is_taken", isTaken);
        values.put("date_created", sdf.format(dateCreated));
        values.put("date_updated", sdf.format(dateUpdated));
        values.put("content_uri", contentUri);
        values.put("meta_data", metadata);
        // A null status is written as NEVER_SYNCED without changing the field.
        values.put("sync_status", (syncStatus == null ? SyncStatus.NEVER_SYNCED : syncStatus).getCode());
        return values;
    }

    /**
     * Updates this dose's row with its values overridden by extra, or inserts it when the dose
     * has no row yet.
     */
    public void updateOrInsert(Context context, boolean utc, ContentValues extra) {
        ContentValues values = getContentValues(utc);
        if (extra != null) {
            // Keys in extra replace the ones just built, for example a new sync status.
            values.putAll(extra);
        }
        // An update first, an insert only if nothing matched, keeps one row per dose even when the
        // same dose is logged twice. The update also rewrites the stamps and other columns.
        int rows = context.getContentResolver().update(HabitsContentProvider.MEDICATION_LOGGER_URI, values,
                "unique_id=? AND date_taken=?", new String[]{uniqueId, formatDateTaken(dateTaken)});
        if (rows == 0) {
            context.getContentResolver().insert(HabitsContentProvider.MEDICATION_LOGGER_URI, values);
        }
    }

    /**
     * The log of the dose of reminder uniqueId at time, or null when none is stored.
     */
    public static MedicationLogger isRecordForMedicationEvent(Date time, String uniqueId, Context context, boolean utc) {
        // The dose time is formatted the same way as when stored, so the string compare finds the
        // row.
        Cursor cursor = context.getContentResolver().query(HabitsContentProvider.MEDICATION_LOGGER_URI, null,
                "unique_id=? AND date_taken=?", new String[]{uniqueId, formatDateTaken(time)}, null);
        if (cursor == null) {
            return null;
        }
        List<MedicationLogger> logs = DBHelper.getMedicationLogs(cursor);
        cursor.close();
        // Only the first matching row is returned; updateOrInsert keeps at most one per dose.
        return logs.isEmpty() ? null : logs.get(0);
    }

    /**
     * Body for the medication-logger endpoint, in the form the server returns logs.
     */
    public JSONObject getJSONObject(Context context, String userUri) {
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            jsonObject.put("uuid", uniqueId);
            jsonObject.put("medication_name", medicationName);
            // Unlike the local row, the dose time goes to the server in UTC, with no milliseconds.
            // 08:00 in a UTC+2 zone is sent as 06:00.
            jsonObject.put("date_taken", sdf.format(dateTaken));
            jsonObject.put("is_taken", isTaken);
            jsonObject.put("user", userUri);
            jsonObject.put("metadata", metadata);
        } catch (JSONException e) {
            // A failed put is only logged, so a partly filled object is still returned.
            Log.e(TAG, "Error building medication log JSON", e);
        }
        return jsonObject;
    }

    public static void uploadMedicationLogger(Context context) {
        // Sends the stored credentials and the logs MedicationLoggerManager picks as waiting for
        // upload.
        NetworkUtilities.uploadMedicationLog(context, Utils.getUserName(context), Utils.getPassword(context),
                MedicationLoggerManager.getItemsToBeUploaded(context));
    }
}
