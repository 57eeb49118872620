/*
 * A blood ketone reading for the local store and the server. A new reading is built with only
 * date, value and user; rows read back also carry id, stamps, sync status and unique id.
 * getContentValues turns it into a database row, save and delete pass through the ketone content
 * URI, and getJSONObject builds the upload body.
 */
package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blood ketone reading, stored like HbA1c and sent to the server as concept 25.
 * @see Parameter
 */
public class Ketone extends Parameter<Double> {

    /**
     * Identifies the reading in uploads as "uuid". A new reading has none until getContentValues
     * assigns one.
     */
    private String uniqueId;
    private SyncStatus syncStatus;

    public Ketone(Date dateRecorded, Double value, Integer userId) {
        super(dateRecorded, value, userId, Type.KETONE, false);
    }

    /**
     * Builds a reading from a stored row, keeping its sync status and unique id so a later save
     * does not create new ones.
     */
    public Ketone(Date dateRecorded, Double value, Integer userId, Integer id, Date dateCreated,
                  Date dateUpdated, SyncStatus syncStatus, String uniqueId) {
        super(dateRecorded, value, userId, id, dateCreated, dateUpdated, Type.KETONE, false);
        this.syncStatus = syncStatus;
        this.uniqueId = uniqueId;
    }

    public Uri save(Context context, boolean serverSync) {
        return super.save(context, HabitsContentProvider.KETONE_CONTENT_URI, serverSync);
    }

    public int delete(Context context) {
        return super.delete(context, HabitsContentProvider.KETONE_CONTENT_URI);
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * The n most recently recorded readings, newest first.
     */
    public static List<Ketone> getLastNKetoneValues(Context context, int n) throws ParseException {
        // The query itself is done by DBHelper's singleton; the ParseException comes from reading
        // stored dates.
        return DBHelper.getInstance(context).getLastNKetoneInRange(context, n);
    }

    /**
     * Dates in UTC when serverSync is true (as DBHelper reads them), else in the device's zone.
     * A missing sync status and unique id are filled in here and kept.
     */
    @Override
    public ContentValues getContentValues(boolean serverSync) {
        ContentValues values = new ContentValues();
        // One formatter is used for all three stamps, so they always share one zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (serverSync) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        values.put("date_created", sdf.format(getDateCreated()));
        values.put("date_updated", sdf.format(getDateUpdated()));
        values.put("date_recorded", sdf.format(getDateRecorded()));
        values.put("value", getValue());
        values.put("user_id", getUserId());
        // Writing the default back into the field makes repeated calls return the same sync
        // status.
        syncStatus = syncStatus == null ? SyncStatus.NEVER_SYNCED : syncStatus;
        values.put("sync_status", syncStatus.getCode());
        // A random UUID is made only once; the value is kept for every later save and upload.
        uniqueId = uniqueId == null ? UUID.randomUUID().toString() : uniqueId;
        values.put("unique_id", uniqueId);
        return values;
    }

    public JSONObject getJSONObject(String uri) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user", uri);
        jsonObject.put("concept", "/api/v1/concept/25/");
        // Uses the stored unique id, so getContentValues should run first; org.json leaves out a
        // key whose value is null.
        jsonObject.put("uuid", getUniqueId());
        // Upload times are in UTC with milliseconds. For example, 14:30:05.250 in a UTC+2 zone is
        // sent as 12:30:05.250.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        jsonObject.put("date_recorded", sdf.format(getDateRecorded()));
        jsonObject.put("float_value", getValue());
        return jsonObject;
    }
}
