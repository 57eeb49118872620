package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Insulin related parameter class
 */
public class Insulin extends Parameter<Double> {
    private HabitsContract.Insulin.Type type;
    private HabitsContract.Insulin.InsulinType insulinType;

    private String uniqueId;
    private SyncStatus syncStatus;

    /**
     * Constructor of the Insulin class
     *
     * @param date the date at which the insulin was recorded
     * @param value the insulin value in # of units
     * @param userId the user id for whom this insulin value is recorded
     * @param type whether the dose was before or after a meal
     * @param insulinType the type of insulin used
     */
    public Insulin(Date date, Double value, Integer userId,
                   HabitsContract.Insulin.Type type,
                   HabitsContract.Insulin.InsulinType insulinType) {
        super(date, value, userId, Parameter.Type.INSULIN, false);
        this.type = type;
        this.insulinType = insulinType;
    }

    /**
     * Constructor of the Insulin class
     *
     * @param date the date at which the insulin was recorded
     * @param value the insulin value in # of units
     * @param userId the user id for whom this insulin value is recorded
     * @param id the id of the value when saved in the DB
     * @param dateCreated the date at which this record was created
     * @param dateUpdated the date at which this record was updated
     * @param type whether the dose was before or after a meal
     * @param insulinType the type of insulin used
     * @param syncStatus syncing status with the server
     * @param uniqueId unique ID assigned to the insulin value
     */
    public Insulin(Date date, Double value, Integer userId, Integer id, Date dateCreated,
                   Date dateUpdated, HabitsContract.Insulin.Type type,
                   HabitsContract.Insulin.InsulinType insulinType, SyncStatus syncStatus,
                   String uniqueId) {
        super(date, value, userId, id, dateCreated, dateUpdated, Parameter.Type.INSULIN, false);
        this.type = type;
        this.insulinType = insulinType;
        this.syncStatus = syncStatus;
        this.uniqueId = uniqueId;
    }

    /**
     * This works like HbA1c.save, but with the insulin content URI.
     */
    public Uri save(Context context, boolean notifyListeners) {
        return super.save(context, HabitsContentProvider.INSULIN_CONTENT_URI, notifyListeners);
    }

    public int delete(Context context) {
        return super.delete(context, HabitsContentProvider.INSULIN_CONTENT_URI);
    }

    public HabitsContract.Insulin.Type getType() {
        return type;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public HabitsContract.Insulin.InsulinType getInsulinType() {
        return insulinType;
    }

    @Override
    public ContentValues getContentValues (boolean serverSync) {
        ContentValues values = new ContentValues();
        // Without serverSync the device's default time zone is used. Milliseconds are dropped in
        // both cases.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);
        if(serverSync) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        values.put("date_created", sdf.format(getDateCreated()));
        values.put("date_updated", sdf.format(getDateUpdated()));
        values.put("date_recorded", sdf.format(getDateRecorded()));
        values.put("value", getValue());
        // type and insulinType must be non-null here and in getJSONObject. Otherwise getCode and
        // getWebCode throw NullPointerException.
        values.put("type", getType().getCode());
        values.put("insulin_type", getInsulinType().getCode());
        values.put("user_id", getUserId());
        // Filling in a missing sync status and unique ID changes this object. Later calls and
        // getJSONObject then reuse the same ID; before the first call getUniqueId returns null and
        // the uuid key is left out.
        if(this.syncStatus == null) {
            this.syncStatus = SyncStatus.NEVER_SYNCED;
        }
        values.put("sync_status", this.syncStatus.getCode());
        if(this.uniqueId == null) {
            this.uniqueId = UUID.randomUUID().toString();
        }
        values.put("unique_id", this.uniqueId);
        return values;
    }

    public JSONObject getJSONObject (String uri) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user", uri);
        jsonObject.put("concept", "/api/v1/concept/6/");
        jsonObject.put("uuid", getUniqueId());
        // Example - "2014-08-26T13:09:34.360"
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        jsonObject.put("date_recorded", sdf.format(getDateRecorded()));
        jsonObject.put("float_value", getValue());
        JSONObject metaDataObject = new JSONObject();
        metaDataObject.put("type", getType().getWebCode());
        metaDataObject.put("insulin_type", getInsulinType().getWebCode());
        metaDataObject.put("v", 1);
        // The period is taken from the recorded date. It is worked out in the device's default
        // time zone, while date_recorded above is sent in UTC.
        metaDataObject.put("period", getPeriod(getDateRecorded(), this.type));
        // The metadata is sent as a JSON string inside the object, not as a nested object.
        jsonObject.put("metadata", metaDataObject.toString());
        return jsonObject;
    }

    private String getPeriod(Date d, HabitsContract.Insulin.Type type) {
        Calendar c  = Calendar.getInstance();
        c.setTime(d);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        StringBuffer period = new StringBuffer();
        // Any type other than BEFORE_MEAL, including null, gives "After ". Results look like
        // "Before Breakfast" or "After Dinner".
        if(type == HabitsContract.Insulin.Type.BEFORE_MEAL) {
            period.append("Before ");
        } else {
            period.append("After ");
        }
        // Hours 4-10 count as breakfast, 11-16 as lunch and the rest as dinner.
        switch(hour) {
            // Example: a dose recorded at 03:30 counts as dinner, and one at 16:59 as lunch.
            case 0: case 1: case 2: case 3: case 17: case 18: case 19: case 20: case 21: case 22:
                case 23: case 24: {
                period.append("Dinner");
                break;
            }
            case 4: case 5: case 6: case 7: case 8: case 9: case 10: {
                period.append("Breakfast");
                break;
            }
            case 11: case 12: case 13: case 14: case 15: case 16: {
                period.append("Lunch");
                break;
            }
            default:
                period.append("Lunch");
        }
        return period.toString();
    }
}
