/*
 * Syncs HbA1c records between the local provider table and the server in both directions. Download
 * matches each record by unique_id, replacing the one local copy or inserting it as new. Upload
 * reads rows marked NEVER_SYNCED and sends them with the stored username and password through
 * NetworkUtilities. It then marks the returned records SYNCED in one batch, whose results the
 * upload method does not inspect.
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
import com.alveren.habits.models.HbA1c;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class HbA1cManager {

    public static final String TAG = HbA1cManager.class.getSimpleName();

    /**
     * Records are handled one by one, each with its own resolver calls, so a failure part way
     * leaves earlier records already written; only ParseException is caught.
     */
    public static void syncDownloadedHbA1c(Context context, List<HbA1c> hba1cList) {

        final ContentResolver contentResolver = context.getContentResolver();

        for (HbA1c hba1c : hba1cList) {
            final String where = "unique_id = ?";
            final String[] params = { hba1c.getUniqueId() };
            Cursor cursor = contentResolver.query(HabitsContentProvider.HBA1C_CONTENT_URI, null,
                    where, params, null);
            // Count 1 replaces the local copy, 0 inserts a new row, and any other count is only
            // logged, with no change to the table.
            int count = cursor.getCount();
            if (count == 1) {

                List<HbA1c> existing = null;
                try {
                    existing = DBHelper.getInstance(context).getHbA1cList(cursor);
                } catch (ParseException e) {
                    Log.d(TAG, "Error parsing hba1c");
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
                    contentResolver.delete(HabitsContentProvider.HBA1C_CONTENT_URI, where, params);
                    contentResolver.insert(HabitsContentProvider.HBA1C_CONTENT_URI,
                            hba1c.getContentValues(false));
                }
            } else if (count == 0) {
                // Create new item
                Uri inserted = contentResolver.insert(HabitsContentProvider.HBA1C_CONTENT_URI,
                        hba1c.getContentValues(false));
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
    public static List<HbA1c> getItemsToBeUploaded(Context context) {
        // Returns null when a row fails to parse, since hba1cs is never assigned then; uploadHbA1c
        // stops on that null.
        final ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(HabitsContentProvider.HBA1C_CONTENT_URI, null,
                "sync_status = ?",
                new String[] { String.valueOf(SyncStatus.NEVER_SYNCED.getCode()) }, null);

        List<HbA1c> hba1cs = null;
        try {
            hba1cs = DBHelper.getInstance(context).getHbA1cList(cursor);
        } catch (ParseException e) {
            Log.d(TAG, "Error parsing food");
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return hba1cs;
    }

    /**
     * After HbA1c items are successfully uploaded, update the local database
     * 
     * @param context
     * @param hba1cs
     * @return
     */
    public static ContentProviderResult[] updateUploadedHbA1cItems(Context context,
            List<HbA1c> hba1cs) {
        // One update per record sets sync_status to SYNCED where unique_id matches; a record with
        // no matching row shows as a lower count in its result.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        for (HbA1c hba1c : hba1cs) {

            Builder builder = ContentProviderOperation
                    .newUpdate(HabitsContentProvider.HBA1C_CONTENT_URI)
                    .withValue("sync_status", SyncStatus.SYNCED.getCode())
                    .withSelection("unique_id = ?", new String[] { hba1c.getUniqueId() })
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

    public static void uploadHbA1c(Context context) {
        List<HbA1c> hba1cs = getItemsToBeUploaded(context);
        // A null list means a parse failure, so nothing is sent.
        if (hba1cs == null) {
            return;
        }

        String username = Utils.getUserName(context);
        String password = Utils.getPassword(context);

        // Only records in the returned list are marked SYNCED; the rest stay NEVER_SYNCED and are
        // read again on the next call.
        List<HbA1c> uploadedHbA1cList = NetworkUtilities.uploadHbA1c(context, username,
                password, hba1cs);

        // The batch results are discarded, so a failed batch shows only through the printed stack
        // trace.
        updateUploadedHbA1cItems(context, uploadedHbA1cList);
    }
}
