/*
 * Syncs glucose readings between the local provider table and the server in both directions.
 * Downloaded readings are matched by unique_id and either replace the single local copy or are
 * inserted as new rows. Upload reads rows marked NEVER_SYNCED, sends them with the stored
 * credentials through NetworkUtilities, and marks the returned items SYNCED in one provider batch.
 * It then compares how many rows that batch changed with how many items came back. Pending rows
 * must be read before the marking step, since marked rows no longer match the pending query.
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
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GlucoseManager {

    public static final String TAG = GlucoseManager.class.getSimpleName();

    /**
     * Each reading gets its own query and, where needed, a delete and an insert, so a failure part
     * way leaves earlier readings already written. DBHelper.getGlucoseList is called statically
     * here, and only a ParseException is caught.
     */
    public static void syncDownloadedGlucose(Context context, List<Glucose> glucoseList) {

        final ContentResolver contentResolver = context.getContentResolver();

        for (Glucose glucose : glucoseList) {
            final String where = "unique_id = ?";
            final String[] params = { glucose.getUniqueId() };
            Cursor cursor = contentResolver.query(HabitsContentProvider.GLUCOSE_CONTENT_URI, null,
                    where, params, null);
            // Count 1 replaces the local copy, 0 inserts a new row, and any other count is only
            // logged, leaving those rows as they are.
            int count = cursor.getCount();
            if (count == 1) {

                List<Glucose> existing = null;
                try {
                    existing = DBHelper.getGlucoseList(cursor);
                } catch (ParseException e) {
                    Log.d(TAG, "Error parsing food");
                    e.printStackTrace();
                    // continue would skip the close at the end of the loop body, so the cursor is
                    // closed here before moving on.
                    cursor.close();
                    continue;
                }

                // A matched row that yields an empty list leads to no change at all.
                if (existing != null && existing.size() != 0) {
                    Log.d(TAG, "GLucose value " + existing.get(0).getValue());

                    // Replace the existing row: delete it, then insert the downloaded one
                    int deleted = contentResolver.delete(HabitsContentProvider.GLUCOSE_CONTENT_URI,
                            where, params);
                    Log.d(TAG, "Deleted " + deleted);

                    // Insert follows delete so that, when both succeed, one row again holds this
                    // unique_id with the downloaded values.
                    Uri inserted = contentResolver.insert(HabitsContentProvider.GLUCOSE_CONTENT_URI,
                            glucose.getContentValues(false));
                    Log.d(TAG, "Inserted " + inserted);
                }
            } else if (count == 0) {
                // Create new Glucose item
                Uri inserted = contentResolver.insert(HabitsContentProvider.GLUCOSE_CONTENT_URI,
                        glucose.getContentValues(false));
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
    public static List<Glucose> getItemsToBeUploaded(Context context) {
        // Returns null when a row fails to parse, because the ParseException is caught before
        // glucoseList is assigned; uploadGlucose treats that null as nothing to send.
        final ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(HabitsContentProvider.GLUCOSE_CONTENT_URI, null,
                "sync_status = ?",
                new String[] { String.valueOf(SyncStatus.NEVER_SYNCED.getCode()) }, null);

        List<Glucose> glucoseList = null;
        try {
            glucoseList = DBHelper.getGlucoseList(cursor);
        } catch (ParseException e) {
            Log.d(TAG, "Error parsing food");
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return glucoseList;
    }

    /**
     * After Glucose items are successfully uploaded, update the local database
     * 
     * @param context
     * @param glucoseList
     * @return
     */
    public static ContentProviderResult[] updateUploadedGlucoseItems(Context context,
            List<Glucose> glucoseList) {
        // One update per reading sets sync_status to SYNCED where unique_id matches; a reading
        // with no matching row shows up as a lower count in its result.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        for (Glucose glucose : glucoseList) {

            Builder builder = ContentProviderOperation
                    .newUpdate(HabitsContentProvider.GLUCOSE_CONTENT_URI)
                    .withValue("sync_status", SyncStatus.SYNCED.getCode())
                    .withSelection("unique_id = ?", new String[] { glucose.getUniqueId() })
                    .withYieldAllowed(true);
            operationList.add(builder.build());
        }

        final ContentResolver contentResolver = context.getContentResolver();

        ContentProviderResult[] contentProviderResults = null;
        try {
            // Returns one result per operation in list order, or null after either caught
            // exception, which uploadGlucose checks.
            contentProviderResults = contentResolver.applyBatch(HabitsContentProvider.AUTHORITY,
                    operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return contentProviderResults;
    }

    public static void uploadGlucose(Context context) {
        // A null list, from a parse failure, stops the upload before any network call.
        List<Glucose> glucoseList = getItemsToBeUploaded(context);
        if (glucoseList == null) {
            return;
        }
        Log.v(TAG, "Glucose Items to be uploaded " + glucoseList.size());

        String username = Utils.getUserName(context);
        String password = Utils.getPassword(context);

        // Only readings in the returned list are marked SYNCED; any pending reading not in it
        // keeps NEVER_SYNCED and is read again next time.
        List<Glucose> uploadedGlucoseList = NetworkUtilities.uploadGlucose(context, username,
                password, glucoseList);

        ContentProviderResult[] contentProviderResults = updateUploadedGlucoseItems(context,
                uploadedGlucoseList);

        // When the batch returned null, the method ends without the count comparison or any log of
        // its own.
        if (contentProviderResults == null) {
            return;
        }
        // Sums the rows each update changed. For example, 4 uploaded readings where one unique_id
        // matched no row give 3 and log 4/3. The comparison only logs and changes nothing.
        int finalCount = 0;
        for (ContentProviderResult contentProviderResult : contentProviderResults) {
            finalCount += contentProviderResult.count;
        }

        if (finalCount == uploadedGlucoseList.size()) {
            Log.v(TAG, "All uploaded items successfully marked as synced");
        } else {
            Log.v(TAG,
                    "Difference between uploaded items and those marked as synced i.e uploaded/synced "
                            + uploadedGlucoseList.size() + "/" + finalCount);
        }
    }
}
