/*
 * One lipid value tagged with its type and with whether it was taken fasting. A new value is built
 * without id or stamps; a stored one carries its id, stamps, sync status and unique id.
 * getContentValues makes the local row under the lipids content URI used by save and delete.
 * getJSONObject makes the upload body, picking the server concept from the lipid type.
 */
package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.HabitsContract.Lipids.LipidType;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One lipid panel value (total, HDL, LDL, triglycerides or ApoB); each type is sent to the server
 * under its own concept id.
 * @see Parameter
 */
public class Lipids extends Parameter<Float> {

    /**
     * Decides both the stored type code and the concept id of the upload, so it must be set before
     * either is built.
     */
    private LipidType lipidType;
    private boolean isFasting;
    private String uniqueId;
    private SyncStatus syncStatus;

    public Lipids(Date dateRecorded, Float value, Integer userId, LipidType lipidType, boolean isFasting) {
        super(dateRecorded, value, userId, Type.LIPIDS, false);
        this.lipidType = lipidType;
        this.isFasting = isFasting;
    }

    /**
     * Restores a stored value, keeping the sync status and unique id it already had. isFasting is
     * unboxed here.
     */
    public Lipids(Date dateRecorded, Float value, Integer userId, LipidType lipidType, Boolean isFasting,
                  Integer id, Date dateCreated, Date dateUpdated, SyncStatus syncStatus, String uniqueId) {
        super(dateRecorded, value, userId, id, dateCreated, dateUpdated, Type.LIPIDS, false);
        this.lipidType = lipidType;
        this.isFasting = isFasting;
        this.syncStatus = syncStatus;
        this.uniqueId = uniqueId;
    }

    public Uri save(Context context, boolean serverSync) {
        return super.save(context, HabitsContentProvider.LIPIDS_CONTENT_URI, serverSync);
    }

    public int delete(Context context) {
        return super.delete(context, HabitsContentProvider.LIPIDS_CONTENT_URI);
    }

    public LipidType getLipidType() {
        return lipidType;
    }

    public boolean isFasting() {
        return isFasting;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Dates in UTC when serverSync is true (as DBHelper reads them), else in the device's zone.
     * A missing sync status and unique id are filled in here and kept.
     */
    @Override
    public ContentValues getContentValues(boolean serverSync) {
        ContentValues values = new ContentValues();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (serverSync) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        values.put("date_created", sdf.format(getDateCreated()));
        values.put("date_updated", sdf.format(getDateUpdated()));
        values.put("date_recorded", sdf.format(getDateRecorded()));
        values.put("value", getValue());
        // The type is stored by code, not by name, so renaming a constant leaves rows readable.
        values.put("type", lipidType.getCode());
        // The flag is stored as 1 or 0 in the row.
        values.put("is_fasting", isFasting ? 1 : 0);
        values.put("user_id", getUserId());
        syncStatus = syncStatus == null ? SyncStatus.NEVER_SYNCED : syncStatus;
        values.put("sync_status", syncStatus.getCode());
        // The UUID is made once and kept, so every save and upload of this value share it.
        uniqueId = uniqueId == null ? UUID.randomUUID().toString() : uniqueId;
        values.put("unique_id", uniqueId);
        return values;
    }

    public JSONObject getJSONObject(Context context, String uri) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user", uri);
        // The concept path comes from the lipid type; a concept id of 7 gives
        // "/api/v1/concept/7/".
        jsonObject.put("concept", "/api/v1/concept/" + lipidType.getConceptId() + "/");
        // The unique id is set only by the restoring constructor or getContentValues, so a fresh
        // value needs getContentValues before this.
        jsonObject.put("uuid", getUniqueId());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        jsonObject.put("date_recorded", sdf.format(getDateRecorded()));
        jsonObject.put("int_value", getValue());
        // The fasting flag goes to the server as a real boolean inside a nested metadata object,
        // not as the 1 or 0 of the local row.
        jsonObject.put("metadata", new JSONObject().put("is_fasting", isFasting));
        jsonObject.put("source", "habits");
        return jsonObject;
    }
}
