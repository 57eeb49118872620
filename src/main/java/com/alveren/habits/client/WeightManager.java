/*
 * Moves weight readings between the server and local storage. Downloaded readings are merged day
 * by day into the local store. Readings stored with the never-synced status are read through the
 * content provider and passed to NetworkUtilities for upload.
 */
package com.alveren.habits.client;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alveren.habits.Utils;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.util.List;

/**
 * A class used to manage routine server communication and local persistance of Weight objects.
 *
 */
public class WeightManager {

    public static final String TAG = WeightManager.class.getSimpleName();

    public static void syncDownloadedWeight(Context context, List<Weight> weightList){
        for(Weight weight: weightList){
            Log.d(TAG, "Weight " + weight.getValue() +" date recorded " +weight.getDateRecorded());
            // Matches on the recorded day; when both sides have a reading and they differ, the
            // lower one is kept, so local 80.5 and server 79.0 saves 79.0 locally.
            Weight localWeight = Weight.getWeightForDay(context,weight.getDateRecorded());
            if(localWeight != null){
                if(!localWeight.getValue().equals(weight.getValue())) {
                    localWeight.setValue(Math.min(localWeight.getValue().floatValue(), weight.getValue().floatValue()));
                    localWeight.save(context,false);
                }
            }else {
                // A day with no local reading takes the downloaded one as it is.
                weight.save(context,false);
            }
        }
    }



    /**
     * Returns the rows whose sync_status equals the never-synced code, or null if a row fails to
     * parse; the cursor is closed in both cases.
     */
    public static List<Weight> getItemsToBeUploaded(Context context) {
        // populate the toSend parameter by looking at what's in the DB
        Cursor weightDataCursor = context.getContentResolver()
                .query(HabitsContentProvider.WEIGHT_CONTENT_URI, null,
                        "sync_status = ?", new String[]{String.valueOf(SyncStatus.NEVER_SYNCED.getCode())},
                        null);
        List<Weight> toSend = null;
        try {
            toSend =  DBHelper.getWeightList(weightDataCursor);
        } catch (ParseException e) {
            Log.e(TAG, "getItemsToBeUploaded: failed to parse stored weight rows", e);
        }

        if (weightDataCursor != null)
            weightDataCursor.close();
        return toSend;
    }

    /**
     * Push data to server
     * @param context -  context to fetch user's name and password, as well as sync status
     */
    public static void uploadWeight(Context context) {
        List<Weight> toSend = getItemsToBeUploaded(context);
        // A parse failure skips the upload, but an empty list is still sent.
        if (toSend == null)
            return;

        List successfullyUploadedList = NetworkUtilities.uploadWeight(context,
                                    Utils.getUserName(context), Utils.getPassword(context), toSend);

        // Only the count of successful uploads is logged here.
        Log.v(TAG, " num of items successfullyUploadedList weight" + successfullyUploadedList.size());

    }


}
