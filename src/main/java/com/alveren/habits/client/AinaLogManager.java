/*
 * Uploads AinaLog rows that have never been synced and marks the rows the server accepted as
 * synced. It follows the same read, upload, mark order as the activity-session code. Rows are
 * selected by the never-synced sync_status code and updated in one provider batch. Each update
 * matches the habits_unique_id column against the log's unique id.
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

import com.alveren.habits.Utils;
import com.alveren.habits.models.AinaLog;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AinaLogManager {
    public static final String TAG = AinaLogManager.class.getSimpleName();

    /**
     * Returns null if the cursor's rows cannot be parsed. The cursor is closed either way.
     */
    public static List<AinaLog> getItemsToBeUploaded(Context context) {
        List<AinaLog> ainaLogList = null;
        Cursor cursor = context.getContentResolver()
                .query(HabitsContentProvider.AINA_LOG_URI, null, "sync_status = ?",
                        new String[]{String.valueOf(SyncStatus.NEVER_SYNCED.getCode())}, null);
        try {
            ainaLogList = DBHelper.getInstance(context).getAinaLogList(cursor);
        } catch (ParseException e) {
            Log.d(TAG, "Error parsing AinaLog");
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return ainaLogList;
    }

    /**
     * One update per log, matched on habits_unique_id rather than the unique_id column the session
     * table uses. Returns null if applyBatch throws, since the exceptions are only printed.
     */
    public static ContentProviderResult[] updateUploadedAinaLogItems(Context context,
                                                                     List<AinaLog> ainaLogList) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (AinaLog ainaLog : ainaLogList) {
            // Update record in DB with sync status as SYNCED
            batch.add(ContentProviderOperation.newUpdate(HabitsContentProvider.AINA_LOG_URI)
                    .withValue("sync_status",
                            SyncStatus.SYNCED.getCode())
                    .withSelection("habits_unique_id = ?",
                            new String[]{ainaLog.getUniqueId()})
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
     * Returns without uploading when reading failed. The batch result is not checked here, so rows
     * that fail to be marked still hold the never-synced code and are selected again on the next
     * call.
     */
    public static void uploadAinaLog(Context context) {
        List<AinaLog> ainaLogList = getItemsToBeUploaded(context);
        if (ainaLogList == null) {
            return;
        }
        List<AinaLog> successfullyUploadedAinaLogList
                = NetworkUtilities.uploadAinaLog(context, Utils.getUserName(context),
                Utils.getPassword(context), ainaLogList);
        Log.v(TAG, "successfullyUploadedAinaLog " + successfullyUploadedAinaLogList.size());
        updateUploadedAinaLogItems(context, successfullyUploadedAinaLogList);
    }
}
