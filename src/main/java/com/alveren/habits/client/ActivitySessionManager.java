/*
 * Keeps local activity-session rows, reached through the app's content provider, in step with a
 * server in both directions. Downloaded sessions are merged by unique id: a known id has its row
 * deleted and re-inserted from the downloaded values, and an unknown id becomes a new row. For
 * upload, rows whose sync_status holds the never-synced code are read and handed to
 * NetworkUtilities. The sessions the server accepted are then flagged with the synced code in one
 * provider batch. uploadActivitySession runs read, upload and mark in that order and compares the
 * count of rows marked with the count uploaded.
 */
package com.alveren.habits.client;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.alveren.habits.Utils;
import com.alveren.habits.models.ActivitySession;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ActivitySessionManager {
    public static final String TAG = ActivitySessionManager.class.getSimpleName();

    /**
     * Counts the rows that share each downloaded session's unique_id to choose an action: one
     * match is replaced, none is inserted, and any other count is only logged, leaving the rows as
     * they are. The loop ends at the first null cursor, so the sessions after it in the list are
     * not merged.
     */
    public static void syncDownloadedActivitySession(Context context,
                                                     List<ActivitySession> activitySessionList) {

        ContentResolver resolver = context.getContentResolver();

        for (ActivitySession activitySession : activitySessionList) {
            // One argument array serves both the query and the delete, and binding the id through
            // "?" keeps it out of the SQL text.
            String[] uniqueIdParam = new String[]{activitySession.getUniqueId().toString()};

            Cursor cursor = resolver.query(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI, null,
                    "unique_id = ?",
                    uniqueIdParam, null);

            if (cursor == null) {
                break;
            } else if (cursor.getCount() == 1) {
                // Deleting and inserting will update activitySession which already
                // exists in the database
                List<ActivitySession> activitySessions = null;
                // The matching row is parsed only as a check. On a parse failure the cursor is
                // closed here, because continue skips the close at the end of the loop, and the
                // stored row is left untouched.
                try {
                    activitySessions = DBHelper.getInstance(context)
                            .getActivitySessionList(cursor);
                } catch (ParseException e) {
                    Log.v(TAG, "Error parsing Activity Session");
                    e.printStackTrace();
                    cursor.close();
                    continue;
                }

                if (activitySessions != null && activitySessions.size() != 0) {
                    // Delete then insert, rather than update, so every column of the row comes
                    // from the downloaded object. If parsing gave an empty list, neither step
                    // runs.
                    int deleteResult = resolver.delete(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI,
                            "unique_id = ?",
                            uniqueIdParam);
                    Log.v(TAG, "Deleted " + deleteResult);

                    // Uses the same values as the new-record branch below, so a replaced row is
                    // written exactly as a first insert would write it.
                    Uri uri = resolver.insert(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI,
                            activitySession.getContentValues(false));
                    Log.v(TAG, "Inserted " + uri);
                }
            } else if (cursor.getCount() == 0) {
                // This is a new record
                Uri uri = resolver.insert(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI,
                        activitySession.getContentValues(false));
                Log.v(TAG, "Inserted " + uri);
            } else {
                Log.e(TAG, "Something bad happened, count of this activity session should not be other than 0 or 1");
            }
            // Reached by the 0, 1 and other-count branches, so each cursor opened in the loop is
            // closed once.
            cursor.close();
        }
    }

    /**
     * Returns null when the rows cannot be parsed, and callers treat null as "nothing readable"
     * rather than as an empty list. The cursor is closed whether or not parsing succeeded.
     */
    public static List<ActivitySession> getItemsToBeUploaded(Context context) {
        List<ActivitySession> activitySessionList = null;
        Cursor cursor = context.getContentResolver()
                .query(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI, null, "sync_status = ?",
                        new String[]{String.valueOf(SyncStatus.NEVER_SYNCED.getCode())}, null);
        try {
            activitySessionList = DBHelper.getInstance(context).getActivitySessionList(cursor);
            for (ActivitySession activitySession : activitySessionList) {
                Log.d(TAG, "getItemsToBeUploaded: " + activitySession.toString());
            }
        } catch (ParseException e) {
            Log.v(TAG, "Error parsing activity sessions");
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return activitySessionList;
    }

    /**
     * Builds one update per session that matches on unique_id and sets sync_status to the synced
     * code. withYieldAllowed lets the provider yield between operations of the batch. Returns null
     * if applyBatch throws, since the exceptions are only printed. An empty list gives an empty
     * batch.
     */
    public static ContentProviderResult[] updateUploadedActivityItems(Context context,
                                                                      List<ActivitySession> activitySessionList) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (ActivitySession activitySession : activitySessionList) {
            // Update record in DB with sync status as SYNCED
            batch.add(ContentProviderOperation.newUpdate(HabitsContentProvider.ACTIVITYSESSION_CONTENT_URI)
                    .withValue("sync_status",
                            SyncStatus.SYNCED.getCode())
                    .withSelection("unique_id = ?",
                            new String[]{activitySession.getUniqueId().toString()})
                    .withYieldAllowed(true)
                    .build());
        }

        ContentResolver resolver = context.getContentResolver();
        ContentProviderResult[] results = null;
        try {
            results = resolver.applyBatch(HabitsContentProvider.AUTHORITY, batch);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Read, upload, mark: returns early and logs when nothing could be read or when marking
     * failed, so rows stay never-synced in those cases.
     */
    public static void uploadActivitySession(Context context) throws Exception {

        List<ActivitySession> activitySessionList = getItemsToBeUploaded(context);
        if (activitySessionList == null) {
            Log.v(TAG, "No activity session items could be read for upload");
            return;
        }

        Log.v(TAG, "Activity Session Items to be uploaded " + activitySessionList.size());
        List<ActivitySession> successfullyUploadedActivitySession =
                NetworkUtilities.uploadActivitySession(context, Utils.getUserName(context),
                        Utils.getPassword(context), activitySessionList);

        ContentProviderResult[] results = updateUploadedActivityItems(context, successfullyUploadedActivitySession);
        if (results == null) {
            Log.v(TAG, "Uploaded items could not be marked as synced");
            return;
        }

        int itemsMarked = 0;
        // Each result's count is the number of rows its update touched. For example, 5 uploaded
        // sessions that each match one row give itemsMarked 5 and the "all marked" message, while
        // a row that matched nothing would log "5/4".
        for (ContentProviderResult result : results) {
            itemsMarked += result.count;
        }

        if (itemsMarked == successfullyUploadedActivitySession.size()) {
            Log.v(TAG, "All uploaded items successfully marked as synced");
        } else {
            Log.v(TAG, "Difference between uploaded items and those marked as synced" +
                    " i.e uploaded/synced " + successfullyUploadedActivitySession.size() + "/" + itemsMarked);
        }
    }
}
