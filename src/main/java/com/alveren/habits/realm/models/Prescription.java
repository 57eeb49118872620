/*
 * Stores an insulin prescription in Realm and converts it to and from the server's JSON. Upload
 * and deletion state is tracked through serverId, isDeleted and syncstatus. A locally built entry
 * starts with serverId -1. addPrescription copies an unmanaged instance into the Realm, skipping
 * it if a row with the same real serverId already exists, and getAllPrescriptionToUpload later
 * finds the rows still at -1. Server records arrive through getObjectFromJson, and
 * updateSyncStatusByUuid records the server id and SYNCED once an upload succeeds. The dose
 * getters read integers from a "data" object inside the metadata JSON and fall back to 0.
 */
package com.alveren.habits.realm.models;

import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.realm.RealmRepository;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Prescription extends RealmObject {

    String id;

    String metadata;

    String insulinType;

    /**
     * The int and long getters unbox these boxed fields, so calling one before its value is set
     * (as after the no-argument constructor) throws NullPointerException.
     */
    Integer refillCount;

    Date dateCreated;

    Date dateUpdated;

    /**
     * -1 marks a row that has not been uploaded; getAllPrescriptionToUpload selects on that value.
     */
    Long serverId;

    /**
     * Kept as 0 or 1: getObjectFromJson maps the is_deleted boolean to 1 or 0, and the queries
     * compare against those two values.
     */
    Integer isDeleted;

    Integer syncstatus;

    public String getMetadata(){
        return metadata;
    }

    public void setMetadata(String metadata){
        this.metadata = metadata;
    }

    public String getInsulinType(){
        return insulinType;
    }

    public void setInsulinType(String insulinType){
        this.insulinType = insulinType;
    }

    public int getRefillCount(){
        return refillCount;
    }

    public void setRefillCount(int refillCount){
        this.refillCount = refillCount;
    }

    public Date getDateCreated(){
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated){
        this.dateCreated = dateCreated;
    }

    public Date getDateUpdated(){
        return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated){
        this.dateUpdated = dateUpdated;
    }

    public long getServerId(){
        return serverId;
    }

    public void setServerId(long serverId){
        this.serverId = serverId;
    }

    /**
     * Returns the 0/1 flag, not a boolean.
     */
    public int isDeleted(){
        return isDeleted;
    }

    public void setDeleted(int deleted){
        this.isDeleted = deleted;
    }

    public int getSyncstatus(){
        return syncstatus;
    }

    public void setSyncstatus(int syncstatus){
        this.syncstatus = syncstatus;
    }

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    @Override
    public String toString() {
        return "id"+getId()+"sync status "+syncstatus+"insulin type"+getInsulinType()+"date created"+getDateCreated();
    }

    public Prescription() {
    }


    public Prescription(String id, int syncstatus, int isDeleted, String insulinType, int refillCount, Date dateCreated, String metadata) {
        this.id = id;
        this.syncstatus = syncstatus;
        // Starts at -1 so the new row counts as not yet uploaded.
        serverId = Long.valueOf(-1);
        this.isDeleted = isDeleted;
        this.insulinType = insulinType;
        this.refillCount = refillCount;
        this.dateCreated = dateCreated;
        this.metadata = metadata;
    }

    /**
     * Copies this unmanaged instance into a new Realm object. The syncstatus argument is used
     * instead of this instance's field, and dateUpdated is not copied. dateCreated and serverId
     * must be non-null, since both are dereferenced before anything is written.
     */
    public void addPrescription(int syncstatus){
        RealmRepository realmRepository = new RealmRepository();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatting and parsing back in UTC truncates dateCreated to whole seconds, e.g.
        // 08:15:30.450 is stored as 08:15:30.000.
        String dateFormatted = simpleDateFormat.format(getDateCreated());
        Realm realm = realmRepository.getRealm();
        realm.beginTransaction();

        // Only rows with a real server id are deduplicated. Rows with serverId -1 are inserted on
        // every call, so adding the same local entry twice yields two rows.
        if (serverId.longValue() != -1) {
            Prescription objById = realm.where(Prescription.class).equalTo("serverId", serverId).findFirst();
            if (objById != null) {
                // The early return still commits and closes so the Realm is not left inside a
                // transaction.
                realm.commitTransaction();
                realm.close();
                return;
            }
        }

        Prescription prescription =  realm.createObject(Prescription.class);
        prescription.setId(getId());
        prescription.setInsulinType(getInsulinType());
        try {
            prescription.setDateCreated(simpleDateFormat.parse(dateFormatted));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        prescription.setServerId(serverId);
        prescription.setMetadata(getMetadata());
        prescription.setSyncstatus(syncstatus);
        prescription.setRefillCount(refillCount);
        prescription.setDeleted(isDeleted);
         realm.commitTransaction();
        realm.close();
    }



    /**
     * Returns rows not flagged as deleted, newest first. The results stay backed by the Realm
     * opened here.
     */
    public static List<Prescription>  getAllPrescription(){
        RealmResults<Prescription> realmResults = new RealmRepository().getRealm().where(Prescription.class)
                .equalTo("isDeleted", 0)
                .findAll();
        return realmResults.sort("dateCreated", Sort.DESCENDING);
    }


    /**
     * Selects rows never given a server id, whatever their deleted flag, oldest first.
     */
    public static List<Prescription>  getAllPrescriptionToUpload(){
        RealmResults<Prescription> realmResults = new RealmRepository().getRealm().where(Prescription.class)
                .equalTo("serverId", -1)
                .findAll();
        return realmResults.sort("dateCreated", Sort.ASCENDING);
    }


    /**
     * Selects rows flagged as deleted whose sync status is NEVER_SYNCED, the exact pair that
     * updateDeleteStatusByUuid writes.
     */
    public static List<Prescription>  getAllPrescriptionToDelete(){
        RealmResults<Prescription> realmResults = new RealmRepository().getRealm().where(Prescription.class)
                .equalTo("isDeleted", 1)
                .equalTo("syncstatus", SyncStatus.NEVER_SYNCED.getCode())
                .findAll();
        return realmResults.sort("dateCreated", Sort.ASCENDING);
    }


    /**
     * Only insulin_type, refill_count and metadata go into the body; the uuid, dates, server id
     * and flags are left out.
     */
    public JSONObject getJsonString(){
        JSONObject jsonObject = new JSONObject();


        try {
            jsonObject.put("insulin_type",getInsulinType());
            jsonObject.put("refill_count",refillCount);
            jsonObject.put("metadata",getMetadata());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  jsonObject;
    }


    /**
     * Any missing or mistyped key throws JSONException to the caller. The date strings use a
     * literal T and milliseconds with no zone suffix and are read as UTC. A date that fails to
     * parse is only printed, which leaves that date null. The result is unmanaged and its
     * syncstatus is still null.
     */
    public static Prescription getObjectFromJson(String jsonObject) throws JSONException {
        JSONObject jsonObjectProcessed = new JSONObject(jsonObject);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Prescription prescription = new Prescription();
        prescription.setRefillCount(jsonObjectProcessed.getInt("refill_count"));
        prescription.setId(jsonObjectProcessed.getString("uuid"));
        prescription.setInsulinType(jsonObjectProcessed.getString("insulin_type"));
        prescription.setDeleted(jsonObjectProcessed.getBoolean("is_deleted") ? 1 : 0);
        prescription.setMetadata(jsonObjectProcessed.getString("metadata"));
        // The server id is read as a string and parsed, so a non-numeric value throws
        // NumberFormatException.
        prescription.setServerId(Long.parseLong(jsonObjectProcessed.getString("id")));
        try {
            prescription.setDateCreated(simpleDateFormat.parse(jsonObjectProcessed.getString("date_created")));
            prescription.setDateUpdated(simpleDateFormat.parse(jsonObjectProcessed.getString("date_modified")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return prescription;
    }

    /**
     * The id argument, not this object's serverId, fills the path segment.
     */
    public  String getresourceUri(long id){
        return "/api/v5/insulin-prescription/"+id+"/";
    }


    /**
     * Uses the default Realm instance instead of RealmRepository. The int serverId is widened to
     * long. If no row has this uuid, nothing changes.
     */
    public static void updateSyncStatusByUuid(String uuid, int serverId){
        Realm realm =  Realm.getDefaultInstance();
        realm.beginTransaction();

        Prescription prescription = realm.where(Prescription.class)
                .equalTo("id", uuid)
                .findFirst();

        if (prescription != null) {
            prescription.setServerId(serverId);
            prescription.setSyncstatus(SyncStatus.SYNCED.getCode());
        }
        realm.commitTransaction();
        realm.close();
    }


    /**
     * Copies this instance's serverId onto the stored row with the given uuid and flags it deleted
     * and NEVER_SYNCED, so getAllPrescriptionToDelete returns it. A row with this uuid must exist,
     * because the lookup result is used without a check.
     */
    public  void updateDeleteStatusByUuid(String uuid){
        Realm realm =  Realm.getDefaultInstance();
        realm.beginTransaction();
        Prescription prescription = realm.where(Prescription.class)
                .equalTo("id", uuid)
                .findFirst();
        prescription.setServerId(serverId);
        prescription.setSyncstatus(SyncStatus.NEVER_SYNCED.getCode());
        prescription.setDeleted(1);
        realm.commitTransaction();
        realm.close();
    }


    /**
     * Expects metadata shaped like {"data":{"day":..,"noon":..,"night":..}}. A missing key or a
     * non-integer value makes the JSONException path return 0.
     */
    public int getNoonValue(){
        int value;
        try {
            JSONObject jsonObjectProcessed = new JSONObject(getMetadata());
            JSONObject data = (JSONObject) jsonObjectProcessed.get("data");
            value = data.getInt("noon");
        } catch (JSONException e) {
            value = 0;
            e.printStackTrace();
        }
        return  value;
    }

    /**
     * Reads the "night" key of the same "data" object, returning 0 when it cannot be read as an
     * int.
     */
    public int getNightValue(){
        int value;
        try {
            JSONObject jsonObjectProcessed = new JSONObject(getMetadata());
            JSONObject data = (JSONObject) jsonObjectProcessed.get("data");
            value = data.getInt("night");

        } catch (JSONException e) {
            value = 0;
            e.printStackTrace();
        }
        return  value;
    }



    /**
     * The morning dose is stored under the key "day", not "morning".
     */
    public int getMorningValue(){
        int value;
        try {
            JSONObject jsonObjectProcessed = new JSONObject(getMetadata());
            JSONObject data = (JSONObject) jsonObjectProcessed.get("data");
            value = data.getInt("day");

        } catch (JSONException e) {
            value = 0;
            e.printStackTrace();
        }
        return  value;
    }
}
