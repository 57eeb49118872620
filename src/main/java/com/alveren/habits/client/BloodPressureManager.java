/*
 * Keeps locally stored blood pressure records in step with a server through the app's content
 * provider. Downloaded records are written by unique id. A stored row is replaced when exactly one
 * matches, and the record is inserted when none does. For upload, rows still marked NEVER_SYNCED
 * are read into model objects and sent through NetworkUtilities, and only the records it returns
 * are marked SYNCED in one batch. The upload path therefore calls getItemsToBeUploaded, then the
 * network call, then updateUploadedBloodPressureItems, in that order.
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
import com.alveren.habits.models.BloodPressure;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class BloodPressureManager {

    public static final String TAG = BloodPressureManager.class.getSimpleName();

    /**
     * For each downloaded record, queries by its unique id and picks a case from the row count.
     * One row is replaced by delete then insert, zero rows gives a plain insert, and any other
     * count is only logged. When the stored row fails to parse, that record is skipped and its
     * cursor is closed before moving on.
     */
    public static void syncDownloadedBloodPressure(Context context, List<BloodPressure> bloodPressures) {
        ContentResolver contentResolver = context.getContentResolver();
        for (BloodPressure bloodPressure : bloodPressures) {
            String[] mSelectionArgs = {bloodPressure.getUniqueId().toString()};
            Cursor cursor = contentResolver.query(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI,
                    null,
                    "unique_id = ?",
                    mSelectionArgs,
                    null);
            if (cursor.getCount() == 1) {
                List<BloodPressure> listOfClientBloodPressure = null;
                try {
                    listOfClientBloodPressure = DBHelper.getInstance(context).getBloodPressureList(cursor);
                } catch (ParseException e) {
                    e.printStackTrace();
                    cursor.close();
                    continue;
                }
                // The replacement happens only when the stored row parsed into at least one
                // object; a null or empty list leaves the row untouched.
                if (listOfClientBloodPressure != null && listOfClientBloodPressure.size() != 0) {
                    // Delete runs before insert, so after both steps the unique id is present
                    // exactly once rather than twice.
                    int delete = contentResolver.delete(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI,
                            "unique_id = ?",
                            mSelectionArgs);
                    Log.d(TAG, "Deleted " + delete);
                    Uri insert = contentResolver.insert(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI,
                            bloodPressure.getContentValues(false));
                    Log.d(TAG, "Inserted " + insert);
                }
            } else if (cursor.getCount() == 0) {
                Uri insert = contentResolver.insert(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI,
                        bloodPressure.getContentValues(false));
                Log.d(TAG, "Inserted " + insert);
            } else {
                Log.e(TAG, "Something bad happened, count of this activity session should " +
                        "not be other than 0 or 1");
            }
            if (cursor != null) {
                cursor.close();
            }

        }


    }

    /**
     * Returns the rows whose sync_status equals the NEVER_SYNCED code, parsed by DBHelper. The
     * result is null when parsing throws, and the cursor is closed in either case.
     */
    public static List<BloodPressure> getItemsToBeUploaded(Context context) {
        Cursor cursor = context.getContentResolver().query(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI,
                null,
                "sync_status = ?",
                new String[]{String.valueOf(SyncStatus.NEVER_SYNCED.getCode())},
                null);
        List<BloodPressure> bloodPressures = null;
        try {
            bloodPressures = DBHelper.getInstance(context).getBloodPressureList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return bloodPressures;
    }

    /**
     * Builds one update per record, setting sync_status to the SYNCED code where unique_id
     * matches, and applies all of them in a single batch on the provider authority.
     * withYieldAllowed lets the provider yield between operations in a long batch. Returns null
     * when the batch throws; a record with no stored row simply gets a result counting zero rows.
     */
    public static ContentProviderResult[] updateUploadedBloodPressureItems(
            Context context, List<BloodPressure> bloodPressures) {


        ArrayList<ContentProviderOperation> updateSyncStatusOperations = new ArrayList<ContentProviderOperation>();
        for (BloodPressure bloodPressure : bloodPressures) {
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI)
                    .withValue("sync_status", SyncStatus.SYNCED.getCode())
                    .withSelection("unique_id = ?",
                            new String[]{bloodPressure.getUniqueId().toString()})
                    .withYieldAllowed(true)
                    .build();
            updateSyncStatusOperations.add(operation);
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentProviderResult[] results = null;
        try {
            results = contentResolver.applyBatch(HabitsContentProvider.AUTHORITY, updateSyncStatusOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return results;

    }

    /**
     * Returns early when reading pending rows failed. An exception from the network call
     * propagates before any status changes. Records that the server reply leaves out stay
     * NEVER_SYNCED and are selected again on the next upload.
     */
    public static void uploadBloodPressure(Context context) throws Exception {
        List<BloodPressure> bloodPressures = getItemsToBeUploaded(context);
        if (bloodPressures == null) {
            return;
        }
        List<BloodPressure> uploaded = NetworkUtilities.uploadBloodPressure(context, Utils.getUserName(context),
                Utils.getPassword(context), bloodPressures);
        updateUploadedBloodPressureItems(context, uploaded);
    }

}
