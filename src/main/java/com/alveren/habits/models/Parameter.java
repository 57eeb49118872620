package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.alveren.habits.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for parameter entities; holds the attributes every parameter persists
 * and the common save and delete handling.
 */
public abstract class Parameter<DataType> {


    /**
     * id stays null until the row exists. userId is filled from the default user on save when it
     * is null.
     */
    private Integer id,userId;

    /**
     * To tell whether this datum has already been persisted.
     */
    boolean isCreated;

    /**
     * Date and time when the parameter was recorded.
     */
    private Date dateRecorded;

    /**
     * When this datum was created.
     */
    private Date dateCreated;

    /**
     * When this datum was last updated.
     */
    private Date dateUpdated;


    /**
     * Use this to cache app Context
     */
    private Context context;

    /**
     * Value of the parameter,
     * Example a glucose level could be 5.0 mmol/l
     * 3 units of insulin were administered.
     */
    DataType value;

    private Type type;

    /**
     * Use this when adding a completely new datum.
     * @param dateRecorded When the parameter was recorded.
     * @param value Value / quantity of parameter recorded.
     */
    public Parameter(Date dateRecorded, DataType value, Integer userId, Type type, Boolean setBeginningDate) {
        this(dateRecorded, value, userId, null, null, null, type, setBeginningDate);
        // The delegated constructor sets isCreated to true, so it has to be reset after the
        // this(...) call.
        isCreated = false;
    }

    /**
     * Use this when to reload an already persisted datum.
     */
    public Parameter(Date dateRecorded, DataType value, Integer userId, Integer id, Date dateCreated, Date dateUpdated, Type type, Boolean setBeginningDate) {
        // setBeginningDate is unboxed here, so passing null throws. When true, dateRecorded is
        // moved to the start of its day.
        if(setBeginningDate) {
            this.dateRecorded = DateUtils.getStartOfDate(dateRecorded);
        } else {
            this.dateRecorded = dateRecorded;
        }
        this.dateCreated = dateCreated;
        this.dateUpdated = dateUpdated;
        this.value = value;
        this.userId = userId;
        this.id = id;
        this.isCreated = true;
        this.type = type;
    }

    /**
     * Filter out some important data fields that should exist.
     */
    public void preSave(Context context) {
        // The first save sets both timestamps. Later saves refresh only dateUpdated.
        if(dateCreated==null) {
            this.dateCreated = new Date();
            this.dateUpdated = new Date();
        } else {
            this.dateUpdated = new Date();
        }
        // isCreated is recomputed from id, so a datum with a null id is inserted whichever
        // constructor built it.
        this.isCreated = this.id == null ? false : true;
        if(this.userId == null) {
            this.userId = User.getDefaultUser(context).getId();
        }
        // Only the first context passed in is kept; later calls do not replace it.
        if(this.context==null) {
            this.context = context;
        }
    }

    /**
     * Returns the new row's Uri after an insert and null after an update. An update addresses the
     * row by appending the id, e.g. id 42 gives contentUri/42.
     */
    public Uri save(Context context, Uri contentUri, boolean dirty) {
        preSave(context);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = null;
        if(!isCreated) {
            uri = contentResolver.insert(contentUri,getContentValues(dirty));
        } else {
            contentResolver.update(Uri.withAppendedPath(contentUri, getId().toString()), getContentValues(dirty), null, null);
        }
        return uri;
    }

    /**
     * Deletes only a datum marked as persisted. Returns the number of rows removed, or 0 when
     * nothing was saved.
     */
    public int delete(Context context, Uri contentUri) {
        if(isCreated) {
            return context.getContentResolver().delete(Uri.withAppendedPath(contentUri,getId().toString()),null,null);
        }
        return 0;
    }

    public DataType getValue() {
        return value;
    }

    public Type getParamType() {
        return type;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateRecorded() {
        return dateRecorded;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getId() {
        return id;
    }

    public Context getContext() {
        return context;
    }

    public abstract ContentValues getContentValues(boolean status);

    public enum Type {
        GLUCOSE,
        INSULIN,
        WEIGHT,
        PHYSICAL_ACTIVITY,
        HBA1C,
        LIPIDS,
        KETONE,
        NOTSPECIFIED;


    }

    /**
     * Each call generates a new random uuid, so two calls for the same datum produce different
     * uuids. The value goes under int_value whatever DataType is, and date_recorded is formatted
     * in UTC with milliseconds.
     */
    public JSONObject getJSONObjectWithConcept(String URI, String conceptUUid) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user", URI);
        jsonObject.put("concept", "/api/v1/concept/" + conceptUUid);
        jsonObject.put("uuid", UUID.randomUUID().toString());
        SimpleDateFormat converter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        converter.setTimeZone(TimeZone.getTimeZone ("UTC"));
        jsonObject.put("date_recorded", converter.format(getDateRecorded()));
        jsonObject.put("int_value", getValue());
        jsonObject.put("metadata", "");
        jsonObject.put("source", "habits");
        return jsonObject;
    }


}
