/*
 * Syncs insulin entries between the local provider table and the server in both directions.
 * Downloaded entries are matched by unique_id and either replace the one local copy or are
 * inserted as new rows. Upload reads rows marked NEVER_SYNCED, sends them with the stored
 * credentials through NetworkUtilities, and marks the returned entries SYNCED in one batch. It
 * then logs whether the number of rows changed matches the number of entries returned. Pending
 * rows must be read before the marking step, since marked rows no longer match the pending query.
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
import com.alveren.habits.models.Insulin;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class InsulinManager {

    public static final String TAG = InsulinManager.class.getSimpleName();

    /**
     * Each entry gets its own query and, where needed, a delete and an insert, so a failure part
     * way leaves earlier entries already written; only a ParseException from reading the matched
     * row is caught.
     */
    public static void syncDownloadedInsulin(Context context, List<Insulin> insulinList) {
        final ContentResolver contentResolver = context.getContentResolver();

        for (Insulin insulin : insulinList) {
            final String where = "unique_id = ?";
            final String[] params = { insulin.getUniqueId() };
            Cursor cursor = contentResolver.query(HabitsContentProvider.INSULIN_CONTENT_URI, null,
                    where, params, null);
            // Count 1 replaces the local copy, 0 inserts a new row, and any other count is only
            // logged, leaving those rows as they are.
            int count = cursor.getCount();
            if (count == 1) {

                List<Insulin> existing = null;
                try {
                    existing = DBHelper.getInstance(context).getInsulinList(cursor);
                } catch (ParseException e) {
                    Log.d(TAG, "Error parsing food");
                    e.printStackTrace();
                    // continue would skip the close at the end of the loop body, so the cursor is
                    // closed here first.
                    cursor.close();
                    continue;
                }

                // A matched row that yields an empty list leads to no delete and no insert.
                if (existing != null && existing.size() != 0) {
                    // Replace the existing row: delete it, then insert the downloaded one
                    int deleted = contentResolver.delete(HabitsContentProvider.INSULIN_CONTENT_URI,
                            where, params);
                    Log.d(TAG, "Deleted " + deleted);

                    // Insert follows delete so that, when both succeed, one row again holds this
                    // unique_id with the downloaded values.
                    Uri inserted = contentResolver.insert(HabitsContentProvider.INSULIN_CONTENT_URI,
                            insulin.getContentValues(false));
                    Log.d(TAG, "Inserted " + inserted);
                }
            } else if (count == 0) {
                // Create new item
                Uri inserted = contentResolver.insert(HabitsContentProvider.INSULIN_CONTENT_URI,
                        insulin.getContentValues(false));
                Log.d(TAG, "Inserted " + inserted);
            } else {
                Log.e(TAG,
                        "Something bad happened, count of this insulin should not be other than 0 or 1");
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
    public static List<Insulin> getItemsToBeUploaded(Context context) {
        // Returns null when a row fails to parse, because the ParseException is caught before
        // insulinList is assigned; uploadInsulin treats that null as nothing to send.
        final ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(HabitsContentProvider.INSULIN_CONTENT_URI, null,
                "sync_status = ?",
                new String[] { String.valueOf(SyncStatus.NEVER_SYNCED.getCode()) }, null);

        List<Insulin> insulinList = null;
        try {
            insulinList = DBHelper.getInstance(context).getInsulinList(cursor);
        } catch (ParseException e) {
            Log.d(TAG, "Error parsing food");
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return insulinList;
    }

    /**
     * After Insulin items are successfully uploaded, update the local database
     * 
     * @param context
     * @param insulinList
     * @return
     */
    public static ContentProviderResult[] updateUploadedInsulinItems(Context context,
            List<Insulin> insulinList) {
        // One update per entry sets sync_status to SYNCED where unique_id matches; an entry with
        // no matching row shows up as a lower count in its result.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        for (Insulin insulin : insulinList) {

            Builder builder = ContentProviderOperation
                    .newUpdate(HabitsContentProvider.INSULIN_CONTENT_URI)
                    .withValue("sync_status", SyncStatus.SYNCED.getCode())
                    .withSelection("unique_id = ?", new String[] { insulin.getUniqueId() })
                    .withYieldAllowed(true);
            operationList.add(builder.build());
        }

        final ContentResolver contentResolver = context.getContentResolver();

        ContentProviderResult[] contentProviderResults = null;
        try {
            // Returns one result per operation in list order, or null after either caught
            // exception, which uploadInsulin checks.
            contentProviderResults = contentResolver.applyBatch(HabitsContentProvider.AUTHORITY,
                    operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return contentProviderResults;
    }

    public static void uploadInsulin(Context context) {
        List<Insulin> insulinList = getItemsToBeUploaded(context);
        // A null list, from a parse failure, stops the upload before any network call.
        if (insulinList == null) {
            return;
        }
        Log.v(TAG, "Insulin Items to be uploaded " + insulinList.size());

        String username = Utils.getUserName(context);
        String password = Utils.getPassword(context);

        // Only entries in the returned list are marked SYNCED; any pending entry not in it keeps
        // NEVER_SYNCED and is read again next time.
        List<Insulin> uploadedInsulinList = NetworkUtilities.uploadInsulin(context, username, password,
                insulinList);

        ContentProviderResult[] contentProviderResults = updateUploadedInsulinItems(context,
                uploadedInsulinList);
        // A null here means the batch threw, so the count comparison is skipped.
        if (contentProviderResults == null) {
            Log.e(TAG, "Could not mark uploaded items as synced");
            return;
        }

        // Sums the rows each update changed. For example, 5 uploaded entries where two unique_ids
        // matched no row give 3 and log 5/3. The comparison only logs.
        int finalCount = 0;
        for (ContentProviderResult contentProviderResult : contentProviderResults) {
            finalCount += contentProviderResult.count;
        }

        if (finalCount == uploadedInsulinList.size()) {
            Log.v(TAG, "All uploaded items successfully marked as synced");
        } else {
            Log.v(TAG,
                    "Difference between uploaded items and those marked as synced i.e uploaded/synced "
                            + uploadedInsulinList.size() + "/" + finalCount);
        }
    }
}
