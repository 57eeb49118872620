/*
 * Holds a float-valued parameter reading with a sync status and serialises it to a JSON object for
 * upload, storing the value under a key the caller chooses.
 */
package com.alveren.habits.models;

import android.content.ContentValues;

import com.alveren.habits.models.enums.SyncStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ParmeshFormData extends Parameter<Float> {

    private SyncStatus syncStatus;

    public ParmeshFormData(Date dateRecorded, Float value, Integer userId, Type type, String valueType) {
        // Passes false for setBeginningDate, so dateRecorded keeps its time of day, and Parameter
        // marks this datum as not yet persisted.
        super(dateRecorded, value, userId, type, false);
        this.syncStatus = syncStatus;
    }

    public ParmeshFormData(Date dateRecorded, Float value, Integer userId, Integer id, Date dateCreated, Date dateUpdated, Type type, Boolean setBeginningDate, SyncStatus syncStatus) {
        super(dateRecorded, value, userId, id, dateCreated, dateUpdated, type, setBeginningDate);
        this.syncStatus = syncStatus;


    }

    @Override
    public ContentValues getContentValues(boolean dirty) {
        return null;
    }

    /**
     * Each call draws a new random uuid, so serialising the same reading twice yields two
     * different uuids. The date is written in UTC with milliseconds and no zone suffix, and the
     * concept path ends with a slash.
     */
    public JSONObject getJSONObjectWithConcept(String URI, String conceptUUid, String valueType) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user", URI);
        jsonObject.put("concept", "/api/v1/concept/" + conceptUUid + "/");
        jsonObject.put("uuid", UUID.randomUUID().toString());
        SimpleDateFormat converter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        converter.setTimeZone(TimeZone.getTimeZone ("UTC"));
        jsonObject.put("date_recorded", converter.format(getDateRecorded()));
        jsonObject.put(valueType, getValue());
        jsonObject.put("metadata", "");
        jsonObject.put("source", "habits");
        return jsonObject;
    }
}
