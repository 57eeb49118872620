/*
 * Syncs medication intake logs between the server and the local store through the content
 * provider. Each log is keyed on a dose's unique_id plus the date it was taken. A second method
 * reads the logs still marked never-synced for upload.
 */
package com.alveren.habits.client;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.models.MedicationLogger;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.util.List;

public class MedicationLoggerManager {

    public final static String TAG = MedicationLoggerManager.class.getSimpleName();
    /**
     * Matches each downloaded log against its dose (unique_id and date_taken). With no local row
     * the log is inserted; a matching row is already up to date. A null cursor or a count other
     * than 0 or 1 is only logged.
     */
    public static void syncMedicationLogger(Context context, List<MedicationLogger> medicationLoggersList) {

        ContentResolver contentResolver = context.getContentResolver();

        for (MedicationLogger medicationLogger : medicationLoggersList) {
            String selection = "unique_id = ? AND date_taken = ?";
            // The same unique_id on two different dates gives two separate rows, so both parts of
            // the key must match for a log to count as already stored.
            String[] args = new String[] { medicationLogger.getUniqueId(), MedicationLogger.formatDateTaken(medicationLogger.getDateTaken()) };
            Cursor cursor = contentResolver.query(HabitsContentProvider.MEDICATION_LOGGER_URI, null, selection,
                    args, null);
            if (cursor !=null && cursor.getCount() == 1) {
                // A matching local row is left untouched; the downloaded copy is only logged,
                // never written.
                List<MedicationLogger> existingMedicationLoggersList = DBHelper.getMedicationLogs(cursor);

                if (existingMedicationLoggersList != null && existingMedicationLoggersList.size() != 0) {
                    Log.d(TAG, "Already stored " + medicationLogger.getUniqueId());
                }
            } else if (cursor != null && cursor.getCount() == 0) {
                Uri uri = contentResolver.insert(HabitsContentProvider.MEDICATION_LOGGER_URI,
                        medicationLogger.getContentValues(false));
                Log.d(TAG, "Inserted " + uri);
            } else {
                Log.e(TAG, "Something bad happened, count of this glucose should not be other than 0 or 1");
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads rows whose sync_status holds the never-synced code. The cursor is closed only after
     * DBHelper has built the list from it.
     */
    public static List<MedicationLogger> getItemsToBeUploaded(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        String clause = "sync_status = ?";

        Cursor cursor = contentResolver.query(HabitsContentProvider.MEDICATION_LOGGER_URI, null,
                clause, new String[] { String.valueOf(SyncStatus.NEVER_SYNCED.getCode()) }, null);

        List<MedicationLogger> medicationLoggerList = DBHelper.getMedicationLogs(cursor);

        if (cursor != null) {
            cursor.close();
        }

        return medicationLoggerList;
    }
}
