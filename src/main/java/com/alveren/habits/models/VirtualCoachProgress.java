/*
 * Records which content item of a coaching day has been completed, stores it through the content
 * provider and exchanges it with a remote endpoint. saveOrUpdate first runs preSave, which looks
 * up stored rows for the same day through DBHelper; a row with the same content id lends its id
 * and creation date and marks the object as existing, so an update is issued instead of an insert.
 * virtualCoachProgressDownload turns each server record into an instance and passes it through
 * saveOrUpdate, while updateToServer posts one record. isCompleted counts a stored row for the day
 * and content id as completion.
 */
package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveren.habits.Habits;
import com.alveren.habits.Utils;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCoachProgress {
    private static final String TAG = VirtualCoachProgress.class.getSimpleName();
    private int day;
    private String contentId;
    private Date dateCreated;
    private Date dateUpdated;
    private UUID id;
    /**
     * Set only by preSave and read by saveOrUpdate to pick update or insert; it starts false, and
     * a later preSave on the same object does not reset it while the id is already set.
     */
    Boolean alreadyExists = false;

    /**
     * Used for server records; any of the dates or the id may be null, and preSave fills in what
     * is missing.
     */
    public VirtualCoachProgress(int day, String contentId, Date dateCreated, Date dateUpdated, UUID id) {
        this.day = day;
        this.contentId = contentId;
        this.dateCreated = dateCreated;
        this.dateUpdated = dateUpdated;
        this.id = id;
    }

    /**
     * Leaves id and dates null so preSave either reuses a stored row's values or creates new ones.
     */
    public VirtualCoachProgress(int day, String contentId) {
        this(day, contentId, null, null, null);
    }

    /**
     * Every stored row of the day is scanned, so if several share the content id the last one
     * wins. A match overrides any id and creation date passed to the constructor. For example, a
     * downloaded record with its own uuid for a day and content id that already has local id L
     * keeps L and the local creation date. dateUpdated is always reset to now, whatever value was
     * passed in.
     */
    private void preSave(Context context){
        List<VirtualCoachProgress> list = DBHelper.getInstance(context).getVirtualCoachProgressForDay(day);
        for (VirtualCoachProgress progress: list) {
            if (progress.getContentId().equals(getContentId())) {
                alreadyExists = true;
                id = progress.getId();
                dateCreated = progress.getDateCreated();
            }
        }
        // A fresh UUID is drawn only when neither the constructor nor a stored row supplied one.
        if(id == null) {
            id = UUID.randomUUID();
            alreadyExists = false;
        }
        if(dateCreated == null){
            dateCreated = new Date();
        }
        dateUpdated = new Date();
    }
    /**
     * preSave must run first because getContentValues formats the dates and id it fills in. gmt
     * selects UTC formatting of the stored dates. Any exception from the resolver is caught and
     * logged, so the caller gets no sign of failure.
     */
    public void saveOrUpdate(Context context, boolean gmt){
        preSave(context);
        ContentResolver contentResolver = context.getContentResolver();

        try {
            if (alreadyExists) {
                // The update selects rows by content_id and day, so only the stored row for this
                // day and content id gets these values.
                contentResolver.update(HabitsContentProvider.VIRTUALCOACH_PROGRESS_URI, getContentValues(gmt), "content_id = ? AND day = ?", new String[]{contentId, String.valueOf(day)});
            } else {
                contentResolver.insert(HabitsContentProvider.VIRTUALCOACH_PROGRESS_URI, getContentValues(gmt));
            }
        }catch (Exception e){
            android.util.Log.e(TAG, "Error while saving activity session ");
        }


    }

    /**
     * Runs asynchronously: the authenticated GET uses the stored user name and password, is queued
     * on the app-wide request queue, and its records are saved later from the response callback.
     */
    public static void virtualCoachProgressDownload(final Context context){
        Log.d(TAG, "virtualCoachProgressDownload: ");
        String username = Utils.getUserName(context);
        String password = Utils.getPassword(context);
        SignUpFlowAuthJSONRequest jsArrayRequest = new SignUpFlowAuthJSONRequest(context, username, password,
                Request.Method.GET,
                "https://www.coach-service.example/api/v2/virtualcoachprogress/",new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray arr = response.getJSONArray("objects");
                    // Server timestamps carry milliseconds and no zone designator; no zone is set
                    // here, so they are parsed in the device default zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                    // The try wraps the whole loop, so a bad field or date in one element stops
                    // processing there; earlier elements stay saved and later ones are skipped.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);

                        int day = obj.getInt("day");
                        String contentId = obj.getString("content_id");
                        String date_created = obj.getString("date_created");
                        String date_modified = obj.getString("date_modified");
                        String uuid = obj.getString("uuid");

                        Date updated = sdf.parse(date_modified);
                        Date created = sdf.parse(date_created);

                        new VirtualCoachProgress(day, contentId, created, updated, UUID.fromString(uuid)).saveOrUpdate(context, true);
                    }
                }catch (JSONException jsonException){
                    Log.v(TAG, "JSON Exception");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "downloadConversation onErrorResponse " + error);
            }
        });
        Habits.getRequestQueue().add(jsArrayRequest);
    }

    /**
     * Addresses the row by its id appended to the content URI, so the id must already be set,
     * either by the constructor or by a save.
     */
    public int delete(Context context){
        ContentResolver cr = context.getContentResolver();
        return cr.delete(Uri.withAppendedPath(HabitsContentProvider.VIRTUALCOACH_PROGRESS_URI, getId().toString()), null, null);
    }

    private static List<VirtualCoachProgress> getVirtualCoachProgressForDay(Context context, int day){
        return DBHelper.getInstance(context).getVirtualCoachProgressForDay(day);
    }

    /**
     * Any stored row for the day with an equal content id means completed; no other column is
     * checked. No rows for the day gives false.
     */
    public static Boolean isCompleted(Context context, int day, String contentId){
        List<VirtualCoachProgress> list = getVirtualCoachProgressForDay(context, day);

        for(VirtualCoachProgress progress: list){
            if(progress.getContentId().equals(contentId)){
                return true;
            }
        }
        return false;
    }

    /**
     * The pattern drops milliseconds. With gmt false the dates are written in the device default
     * zone. It reads the id and both dates, so they must be non-null, as preSave ensures.
     */
    public ContentValues getContentValues(boolean gmt){
        ContentValues values = new ContentValues();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if(gmt) {
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        values.put("date_created", sdf1.format(getDateCreated()));
        values.put("date_updated", sdf1.format(getDateUpdated()));
        values.put("day", getDay());
        values.put("content_id", getContentId());
        values.put("id", getId().toString());

        android.util.Log.d(TAG, "Virtual Coach Progress " + values.toString());

        return values;
    }

    /**
     * Unlike the local columns, this is always UTC with milliseconds, and the creation date is
     * sent as date_recorded.
     */
    public JSONObject getJSONObject(String userUri) throws JSONException {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject obj  = new JSONObject();
        obj.put("user", userUri);
        obj.put("day", getDay());
        obj.put("content_id", getContentId());
        obj.put("date_recorded", sdf1.format(getDateCreated()));
        obj.put("uuid", getId());

        return obj;
    }

    /**
     * Does nothing without a connected account. The POST result is only logged, so a failed upload
     * leaves no local trace.
     */
    public void updateToServer(final Context context){
        if(Utils.getConnectedAccount(context) == null ){
            return;
        }
        SharedPreferences settings = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        String user_resource_uri = settings.getString("user_resource_uri", null);

        String username = Utils.getUserName(context);
        String password = Utils.getPassword(context);
        try {
            JSONObject vcc = getJSONObject(user_resource_uri);
            SignUpFlowAuthJSONRequest userLeadRequest = new SignUpFlowAuthJSONRequest(context,
                    username, password,
                    Request.Method.POST,
                    "https://www.coach-service.example/api/v2/virtualcoachprogress/",
                    vcc,
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "Successfully updated the virtualcoachprogress "+response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error updating userlead "+error);
                }
            });

            Habits.getRequestQueue().add(userLeadRequest);

        }catch (JSONException j){
            android.util.Log.e(TAG, "Error parsing json");
        }
    }

    public int getDay() {
        return day;
    }

    public String getContentId() {
        return contentId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public UUID getId() {
        return id;
    }
}
