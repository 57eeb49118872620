/*
 * Keeps the local lipids table in step with the server through the content provider. Downloaded
 * records are matched by unique_id and are either inserted or made to replace the local row.
 * Upload runs in a fixed order: rows still marked never-synced are read, sent through
 * NetworkUtilities, and only the records that call returns are flagged synced. The rest stay
 * pending for the next run.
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
import com.alveren.habits.models.Lipids;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class LipidsManager {

    public final static String TAG = LipidsManager.class.getSimpleName();
    /**
     * Each record is handled on its own, with its own query and cursor. A count above 1 is only
     * logged, and that downloaded record is dropped.
     */
    public static void syncDownloadedLipids(Context context, List<Lipids> lipidsList) {

        ContentResolver contentResolver = context.getContentResolver();

        for (Lipids lipids : lipidsList) {
            String selection = "unique_id = ?";
            String args[] = new String[] { lipids.getUniqueId() };
            Cursor cursor = contentResolver.query(HabitsContentProvider.LIPIDS_CONTENT_URI, null, selection,
                    args, null);
            if (cursor.getCount() == 1) {
                List<Lipids> existingLipidsList = null;

                try {
                    existingLipidsList = DBHelper.getInstance(context).getLipidsList(cursor);
                } catch (ParseException e) {
                    Log.d(TAG, "Error parsing lipids");
                    e.printStackTrace();
                    // The cursor is closed here because continue skips the close at the bottom of
                    // the loop. The local row that failed to parse is left as it is.
                    cursor.close();
                    continue;
                }

                if (existingLipidsList != null && existingLipidsList.size() != 0) {
                    Lipids existingLipids = existingLipidsList.get(0);

                    // Replacement is a delete followed by an insert of the downloaded values, so
                    // the local row ends up as the server sent it. These are two separate provider
                    // calls, not one batch.
                    contentResolver.delete(HabitsContentProvider.LIPIDS_CONTENT_URI,
                            "unique_id = ?", args);

                    contentResolver.insert(HabitsContentProvider.LIPIDS_CONTENT_URI,
                            lipids.getContentValues(false));
                }
            } else if (cursor.getCount() == 0) {
                Uri uri = contentResolver.insert(HabitsContentProvider.LIPIDS_CONTENT_URI,
                        lipids.getContentValues(false));

                Log.d(TAG, "Inserted " + uri);
            } else {
                Log.e(TAG, "Something bad happened, count of this lipids should not be other than 0 or 1");
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the parsed never-synced rows, or null if parsing fails. The cursor is closed in both
     * cases.
     */
    public static List<Lipids> getItemsToBeUploaded(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        String clause = "sync_status = ?";

        Cursor cursor = contentResolver.query(HabitsContentProvider.LIPIDS_CONTENT_URI, null,
                clause, new String[] { String.valueOf(SyncStatus.NEVER_SYNCED.getCode()) }, null);

        List<Lipids> lipidsList = null;

        try {
            lipidsList = DBHelper.getInstance(context).getLipidsList(cursor);
        } catch (ParseException e) {
            Log.d(TAG, "Error parsing food");
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        return lipidsList;
    }

    /**
     * Builds one update per record that sets sync_status to synced where unique_id matches, and
     * applies them all as one batch. Yield points let the provider pause between operations.
     * Returns null when the batch throws.
     */
    public static ContentProviderResult[] updateUploadedLipidsItems(Context context,
                                                                    List<Lipids> lipidsList) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (Lipids lipids : lipidsList) {
            ContentProviderOperation operation = ContentProviderOperation
                    .newUpdate(HabitsContentProvider.LIPIDS_CONTENT_URI)
                    .withValue("sync_status", SyncStatus.SYNCED.getCode())
                    .withSelection("unique_id = ?",
                            new String[] { lipids.getUniqueId()})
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

    /**
     * A null pending list ends the run before any network call. Exceptions from the upload call
     * propagate to the caller.
     */
    public static void uploadLipds(Context context) throws Exception {
        List<Lipids> lipidsList = getItemsToBeUploaded(context);
        if (lipidsList == null) {
            return;
        }

        List<Lipids> successfullyUploadedLipids = NetworkUtilities.uploadLipids(context,
                Utils.getUserName(context), Utils.getPassword(context), lipidsList);

        updateUploadedLipidsItems(context, successfullyUploadedLipids);
    }
}
