/*
 * Syncs ketone readings between the local provider table and the server in both directions.
 * Download matches each reading by unique_id, replacing the one local copy or inserting it as new.
 * Upload reads rows marked NEVER_SYNCED and sends them with the stored username and password
 * through NetworkUtilities. It then marks the returned readings SYNCED in one batch, whose results
 * the upload method does not inspect.
 */
package com.alveren.habits.client;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.alveren.habits.Utils;
import com.alveren.habits.models.Ketone;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class KetoneManager {

    public static final String TAG = KetoneManager.class.getSimpleName();

    /**
     * Readings are handled one by one, each with its own resolver calls, so a failure part way
     * leaves earlier readings already written; only ParseException is caught.
     */
    public static void syncDownloadedKetone(Context context, List<Ketone> ketoneList) {
        final ContentResolver contentResolver = context.getContentResolver();

        for (Ketone ketone : ketoneList) {
            final String where = "unique_id = ?";
            final String[] params = { ketone.getUniqueId() };
            Cursor cursor = contentResolver.query(HabitsContentProvider.KETONE_CONTENT_URI, null,
                    where, params, null);
            // Count 1 replaces the local copy, 0 inserts a new row, and any other count is only
            // logged, with no change to the table.
            int count = cursor.getCount();
            if (count == 1) {

                List<Ketone> existing = null;
                try {
                   existing = DBHelper.getInstance(context).getKetoneList(cursor);
                } catch (ParseException e) {
                    Log.d(TAG, "Error parsing ketone");
                    e.printStackTrace();
                    // The cursor is closed here because continue bypasses the close at the end of
                    // the loop body.
                    cursor.close();
                    continue;
                }

                // Delete then insert, with neither result logged; if the matched row yields an
                // empty list, it is left unchanged.
                if (existing != null && existing.size() != 0) {
                    // Replace the existing row: delete it, then insert the downloaded one
                    contentResolver.delete(HabitsContentProvider.KETONE_CONTENT_URI, where, params);
                    contentResolver.insert(HabitsContentProvider.KETONE_CONTENT_URI, ketone.getContentValues(false));
                }
            } else if (count == 0) {
                // Create new item
                Uri inserted = contentResolver.insert(HabitsContentProvider.KETONE_CONTENT_URI, ketone.getContentValues(false));
                Log.d(TAG, "Inserted " + inserted);
            } else {
                Log.e(TAG,
                        "Something bad happened, count of this glucose should not be other than 0 or 1");
            }
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Get locally created items to be uploaded
     * 
     * @param context
     * @return
     */
    public static List<Ketone> getItemsToBeUploaded(Context context) {
        // Returns null when a row fails to parse, since ketones is never assigned then;
        // uploadKetone stops on that null.
        final ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(HabitsContentProvider.KETONE_CONTENT_URI, null,
                "sync_status = ?",
                new String[] { String.valueOf(SyncStatus.NEVER_SYNCED.getCode()) }, null);

        List<Ketone> ketones = null;
        try {
            ketones = DBHelper.getInstance(context).getKetoneList(cursor);
        } catch (ParseException e) {
            Log.d(TAG, "Error parsing food");
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return ketones;
    }

    /**
     * After Ketone items are successfully uploaded, update the local database
     * 
     * @param context
     * @param ketoneList
     * @return
     */
    public static ContentProviderResult[] updateUploadedKetoneItems(Context context,
            List<Ketone> ketoneList) {
        // One update per reading sets sync_status to SYNCED where unique_id matches; a reading
        // with no matching row shows as a lower count in its result.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        for (Ketone ketone : ketoneList) {

            Builder builder = ContentProviderOperation
                    .newUpdate(HabitsContentProvider.KETONE_CONTENT_URI)
                    .withValue("sync_status", SyncStatus.SYNCED.getCode())
                    .withSelection("unique_id = ?", new String[] { ketone.getUniqueId() })
                    .withYieldAllowed(true);
            operationList.add(builder.build());
        }

        final ContentResolver contentResolver = context.getContentResolver();

        ContentProviderResult[] contentProviderResults = null;
        try {
            // On either caught exception the trace is printed and null is returned instead of
            // results.
            contentProviderResults = contentResolver.applyBatch(HabitsContentProvider.AUTHORITY,
                    operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return contentProviderResults;
    }

    public static void uploadKetone(Context context) {
        List<Ketone> ketoneList = getItemsToBeUploaded(context);
        // A null list means a parse failure, so nothing is sent.
        if (ketoneList == null) {
            return;
        }

        String username = Utils.getUserName(context);
        String password = Utils.getPassword(context);

        // Only readings in the returned list are marked SYNCED; the rest stay NEVER_SYNCED and are
        // read again on the next call.
        List<Ketone> uploadedKetoneList = NetworkUtilities.uploadKetone(context, username, password,
                ketoneList);

        // The batch results are discarded, so a failed batch shows only through the printed stack
        // trace.
        updateUploadedKetoneItems(context, uploadedKetoneList);
    }
}
