/*
 * Moves medication reminders between the server and the local store. Download is asynchronous: a
 * GET for reminders modified since a timestamp is queued on the app's Volley queue, and its
 * listener saves each parsed reminder. Upload runs in order: never-synced rows are read, sent
 * through NetworkUtilities, and the returned reminders are flagged synced in one provider batch.
 * The number of updated rows is then checked against the upload count.
 */
package com.alveren.habits.client;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveren.habits.Habits;
import com.alveren.habits.Utils;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationReminderManager {
    public final static String TAG = MedicationReminderManager.class.getSimpleName();

    public static void downloadMedicationreminders(final Context context, String email, String timeStamp) {
        Log.d(TAG, "downloadMedicationreminders: ");
        String downloadUrl;
        try {
            downloadUrl = "https://www.app-backend.example/api/v2/medication-reminder/" + "?limit=200" + "&" +
                    "date_modified" + "__gte=" + URLEncoder.encode(timeStamp, "utf-8") + "&" +
                    "user__username=" + URLEncoder.encode(email, "utf-8");

            // The stored password is passed as the token, together with the email, to authenticate
            // the request.
            String token = Utils.getPassword(context);
            SignUpFlowAuthJSONRequest signUpFlowAuthJSONRequest =
                    new SignUpFlowAuthJSONRequest(context, email, token, Request.Method.GET, downloadUrl,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    Log.d(TAG, "onResponse: " + jsonObject.toString());

                                    try {
                                        // Reminders sit in the response's objects array, and a
                                        // null from getObjectFromJson skips that entry. A
                                        // JSONException ends the loop, but reminders saved before
                                        // it stay saved.
                                        JSONArray medicationReminders = jsonObject.getJSONArray("objects");

                                        for (int counter = 0; counter < medicationReminders.length(); counter++) {
                                            JSONObject reminderObject  = (JSONObject) medicationReminders.get(counter);

                                            MedicationReminder reminder = MedicationReminder.getObjectFromJson(reminderObject);

                                            if (reminder != null) {
                                                reminder.save(context, false);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A failed request is only logged, and nothing is retried here.
                            Log.d(TAG, "onErrorResponse: Medication Reminder manager");
                        }
                    });
            Habits.getRequestQueue().add(signUpFlowAuthJSONRequest);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns never-synced reminders parsed from the cursor, or null if parsing fails. The cursor
     * is closed in both cases.
     */
    public static List<MedicationReminder> getItemsToBeUploaded(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        String clause = "sync_status = ?";

        Cursor cursor = contentResolver.query(HabitsContentProvider.MEDICATION_URI, null,
                clause, new String[] { String.valueOf(SyncStatus.NEVER_SYNCED.getCode()) }, null);

        List<MedicationReminder> medicationReminderList = null;

        try {
            medicationReminderList = DBHelper.getMedicationList(cursor);
        } catch (ParseException e) {
            Log.d(TAG, "Error parsing reminders");
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        return medicationReminderList;
    }

    /**
     * Each uploaded reminder gets one update that sets sync_status to synced by unique_id;
     * toString turns the id into the string the selection needs. A batch that throws makes this
     * return null.
     */
    public static ContentProviderResult[] updateUploadedReminderItems(Context context,
                                                                      List<MedicationReminder> successfullyUploadedMedicationReminderList) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (MedicationReminder medicationReminder : successfullyUploadedMedicationReminderList) {
            ContentProviderOperation operation = ContentProviderOperation
                    .newUpdate(HabitsContentProvider.MEDICATION_URI)
                    .withValue("sync_status", SyncStatus.SYNCED.getCode())
                    .withSelection("unique_id = ?",
                            new String[] { medicationReminder.getUniqueId().toString()})
                    .withYieldAllowed(true).build();

            ops.add(operation);
        }

        ContentResolver contentResolver = context.getContentResolver();
        ContentProviderResult[] results = null;

        try {
            results = contentResolver.applyBatch(HabitsContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return results;
    }

    public static void uploadMedicationReminder(Context context) throws Exception{
        List<MedicationReminder> reminderList = MedicationReminderManager.getItemsToBeUploaded(context);

        // Null means the local rows could not be read, so nothing is sent.
        if (reminderList == null) {
            Log.d(TAG, "uploadMedicationReminder: reminders could not be read");
            return;
        }

        Log.v(TAG, "Reminder Items to be uploaded " + reminderList.size());

        List<MedicationReminder> successfullyUploadedReminders
                = NetworkUtilities.uploadReminder(context,Utils.getUserName(context), Utils.getPassword(context), reminderList);

        Log.d(TAG, "uploadMedicationReminder: successfullyUploadedReminders size= "+successfullyUploadedReminders.size());

        ContentProviderResult[] results = MedicationReminderManager.updateUploadedReminderItems(context, successfullyUploadedReminders);

        // Each result's count is the number of rows its update touched, so the sum should equal
        // the upload count. For example, 5 uploaded with one id matching no row gives 4 and logs
        // 5/4. A null result array leaves the count at 0.
        int count = 0;

        if (results != null) {
            for (ContentProviderResult result : results) {
                count += result.count;
            }
        }

        if (count == successfullyUploadedReminders.size()) {
            Log.v(TAG, "All uploaded items successfully marked as synced");
        } else {
            Log.v(TAG, "Difference between uploaded items and those marked as synced i.e uploaded/synced "
                    + successfullyUploadedReminders.size() + "/" + count);
        }
    }
}
