package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class extends Parameter abstract class
 * It holds values related to HbA1c values (as well as overridden methods)
 * @see Parameter
 */
public class HbA1c extends Parameter<Double> {

    private String uniqueId;
    private SyncStatus syncStatus;

    /**
     * Public constructor
     *
     * @param dateRecorded Date at which HbA1c was recorded
     * @param value HbA1c value
     * @param userId User ID whose HbA1c was recorded
     */
    public HbA1c(Date dateRecorded, Double value, Integer userId) {
        super(dateRecorded, value, userId, Type.HBA1C, false);
    }

    /**
     * Constructor which is used to create an object representing a HbA1c that has been saved in
     * the database, and is being read or updated
     * @param dateRecorded Date at which HbA1c was recorded
     * @param value HbA1c value
     * @param userId User ID whose HbA1c was recorded
     * @param id ID of the HbA1c value when saved in the db, in the hbA1c table
     * @param dateCreated Creation Date
     * @param dateUpdated Updated Date
     * @param syncStatus Syncing status with the server
     * @param uniqueId Unique ID assigned to the HbA1c value
     */
    public HbA1c(Date dateRecorded, Double value, Integer userId,
                    Integer id, Date dateCreated, Date dateUpdated,
                    SyncStatus syncStatus, String uniqueId) {
        super(dateRecorded, value, userId, id, dateCreated, dateUpdated,
                Type.HBA1C, false);
        this.syncStatus = syncStatus;
        this.uniqueId = uniqueId;
    }

    /**
     * This method saves the HbA1c object to the database, using the content resolver and the
     * HbA1c content uri
     * @param context The Activity context
     * @param notifyListeners True if listeners are to be notified, false otherwise
     * @return The content resolved URI for the HbA1c in the database
     */
    public Uri save(Context context, boolean notifyListeners) {
        return super.save(context, HabitsContentProvider.HBA1C_CONTENT_URI, notifyListeners);
    }

    /**
     * This method is used to delete the current HbA1c from the database
     * It uses the HbA1c content URI and the delete method of the parent class
     * @param context The Activity context
     * @return Number of rows affected
     */
    public int delete(Context context) {
        return super.delete(context, HabitsContentProvider.HBA1C_CONTENT_URI);
    }

    /**
     * Returns the sync status of this HbA1c object
     * @return The SyncStatus object
     */
    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    /**
     * Returns the Unique Parameter ID used for syncing this HbA1c value
     * @return The String unique ID for this HbA1c Value
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Returns the ContentValues for this HbA1c to be used for load using the content Provider
     * @param serverSync Boolean True if date-time values need to be translated to UTC
     * @return The constructed ContentValues object from values of this HbA1c
     */
    @Override
    public ContentValues getContentValues (boolean serverSync) {
        ContentValues values = new ContentValues();
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits in ASCII on any device. Without serverSync the device's
        // default time zone is used, and milliseconds are dropped either way.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);
        if(serverSync) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        values.put("date_created", sdf.format(getDateCreated()));
        values.put("date_updated", sdf.format(getDateUpdated()));
        values.put("date_recorded", sdf.format(getDateRecorded()));
        values.put("value", getValue());
        values.put("user_id", getUserId());
        // Filling in a missing sync status and unique ID changes this object, so repeated calls
        // reuse the same ID. Until this method has run on a new HbA1c, getUniqueId returns null.
        if(this.syncStatus == null) {
            this.syncStatus = SyncStatus.NEVER_SYNCED;
        }
        values.put("sync_status",
                this.syncStatus.getCode());
        if(this.uniqueId == null) {
            this.uniqueId = UUID.randomUUID().toString();
        }
        values.put("unique_id", this.uniqueId);
        return values;
    }

    /**
     * Returns the JSON representation of the HbA1c value used for syncing with the server
     * @param uri The user URI associated with the HbA1c value
     * @return The JSONObject used for syncing the data Value of the HbA1c with the server
     * @throws JSONException might throw JSON Exception when the value cannot be loaded into the
     * JSONObject
     */
    public JSONObject getJSONObject (String uri) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user", uri);
        jsonObject.put("concept", "/api/v1/concept/7/");
        // If getContentValues has not run yet, getUniqueId is null and org.json leaves the uuid
        // key out entirely.
        jsonObject.put("uuid", getUniqueId());
        // Example - "2014-08-26T13:09:34.360"
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.US);
        // The server form is always UTC with milliseconds, independent of the serverSync flag used
        // for the database form.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        jsonObject.put("date_recorded", sdf.format(getDateRecorded()));
        jsonObject.put("float_value", getValue());
        return jsonObject;
    }
}
