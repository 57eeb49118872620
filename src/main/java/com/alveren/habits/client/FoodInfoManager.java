/*
 * Keeps the local food table, reached through the app's content provider, in step with the server
 * in both directions. The download path matches each server item by unique_id and either replaces
 * the one local row or inserts a new one. The upload path reads rows whose sync_status is
 * NEVER_SYNCED and sends them through NetworkUtilities with the stored username and password. It
 * then marks the returned items SYNCED in one batch and posts per-day calorie and fat totals for
 * every day involved. Pending rows must be read before the marking step, since marked rows no
 * longer match the pending query.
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
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodInfoManager {

    public static final String TAG = FoodInfoManager.class.getSimpleName();

    // Map the Food Table we got from server with Food Table of client
    public static void syncDownloadFoodInfo(Context context, List<FoodInfo> foodInfoList) throws Exception {

        // Items are handled one at a time, each with its own query and, where needed, a delete and
        // an insert, so a failure part way leaves earlier items already written. Only
        // ParseException is caught; any other exception from the resolver reaches the caller, as
        // the throws clause allows.
        final ContentResolver contentResolver = context.getContentResolver();

        for (FoodInfo foodinfo : foodInfoList) {
            // unique_id is the key shared with the server, and it is bound as a selection argument
            // rather than written into the SQL text.
            final String where = "unique_id = ?";
            final String[] params = { foodinfo.getUniqueId() };
            Cursor cursor = contentResolver.query(
                    HabitsContentProvider.FOODINFO_CONTENT_URI, null, where, params, null);
            // The count picks the branch: 1 means a local copy exists and is replaced, 0 means the
            // item is new, and any other count is only logged, leaving those rows untouched.
            int count = cursor.getCount();
            if (count == 1) {

                List<FoodInfo> existing = null;
                try {
                    // The matched row is read only to check that it parses and to log its name;
                    // the downloaded item, not this one, is what gets stored.
                    existing = DBHelper.getInstance(context).getFoodInfoList(cursor);
                } catch (ParseException e) {
                    Log.d(TAG, "Error parsing food");
                    e.printStackTrace();
                    // continue would skip the close at the end of the loop body, so the cursor is
                    // closed here before moving on.
                    cursor.close();
                    continue;
                }

                // If the row matched but the list came back empty, neither delete nor insert runs
                // and the local row stays as it was.
                if (existing != null && existing.size() != 0) {
                    Log.d(TAG, existing.get(0).getFoodItem().getName());

                    // Replace the existing row: delete it, then insert the downloaded one
                    int deleted = contentResolver.delete(HabitsContentProvider.FOODINFO_CONTENT_URI,
                            where, params);
                    Log.d(TAG, "Deleted " + deleted);

                    // Insert follows delete so that, when both succeed, one row again holds this
                    // unique_id, now with the downloaded values.
                    Uri inserted = contentResolver.insert(HabitsContentProvider.FOODINFO_CONTENT_URI,
                            foodinfo.getContentValues(context, false));
                    Log.d(TAG, "Inserted " + inserted);
                }
            } else if (count == 0) {
                // Create new item
                Uri inserted = contentResolver.insert(HabitsContentProvider.FOODINFO_CONTENT_URI,
                        foodinfo.getContentValues(context, false));
                Log.d(TAG, "Inserted " + inserted);
            } else {
                Log.e(TAG,
                        "Something bad happened, count of this foodinfo should not be other than 0 or 1");
            }
            // Every branch that reaches the end of the body releases its cursor here.
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Returns null when a row fails to parse, because the ParseException is caught before
     * foodInfos is assigned; uploadFoodInfo treats that null as nothing to send.
     */
    public static List<FoodInfo> getItemsToBeUploaded(Context context) {
        final ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(HabitsContentProvider.FOODINFO_CONTENT_URI, null,
                "sync_status = ?",
                new String[] { String.valueOf(SyncStatus.NEVER_SYNCED.getCode()) }, null);

        List<FoodInfo> foodInfos = null;
        try {
             foodInfos = DBHelper.getInstance(context).getFoodInfoList(cursor);
        } catch (ParseException e) {
            Log.d(TAG, "Error parsing food");
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return foodInfos;
    }

    /**
     * After FoodItems are successfully uploaded, update the local database
     * 
     * @param context
     * @param foods
     * @return
     */
    public static ContentProviderResult[] updateUploadedFoodItems(Context context,
            List<FoodInfo> foods) {
        // Builds one update per item, each setting sync_status to SYNCED where unique_id matches
        // that item; an item with no matching row shows up as a lower count in its result.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        for (FoodInfo foodinfo : foods) {

            Builder builder = ContentProviderOperation
                    .newUpdate(HabitsContentProvider.FOODINFO_CONTENT_URI)
                    .withValue("sync_status", SyncStatus.SYNCED.getCode())
                    .withSelection("unique_id = ?", new String[] { foodinfo.getUniqueId() })
                    .withYieldAllowed(true);
            operationList.add(builder.build());
        }

        final ContentResolver contentResolver = context.getContentResolver();

        ContentProviderResult[] contentProviderResults = null;
        try {
            // Returns one result per operation in list order; on either caught exception the trace
            // is printed and null is returned, which callers must check.
            contentProviderResults = contentResolver.applyBatch(HabitsContentProvider.AUTHORITY,
                    operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return contentProviderResults;
    }

    public static void uploadFoodInfo(Context context, List<FoodInfo> foodInfos) {

        // SimpleDateFormat keeps mutable state, so one is made per call; the pattern prints only
        // the day part of a Date and drops the time.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // A null list here comes from a parse failure, and the method stops before any network
        // call.
        List<FoodInfo> foodInfoList = getItemsToBeUploaded(context);
        if (foodInfoList == null) {
            Log.e(TAG, "Could not read food items to be uploaded");
            return;
        }
        Log.v(TAG, "Food Items to be uploaded " + foodInfoList.size());

        String username = Utils.getUserName(context);
        String password = Utils.getPassword(context);

        // Only items in the returned list are marked SYNCED next; any pending item not in it keeps
        // NEVER_SYNCED and is read again on the next call.
        List<FoodInfo> uploadedFoodInfoList = NetworkUtilities.uploadFoodItems(context, username,
                password, foodInfoList);
        ContentProviderResult[] contentProviderResults = updateUploadedFoodItems(context,
                uploadedFoodInfoList);

        // Do sync for the aggregates

        Set<Date> dateSet = new HashSet<Date>();
        // Duplicates are dropped only for equal Date values. Two dates on the same day at
        // different times each yield an entry with the same date_recorded string.
        // The uploads answer later (each is marked SYNCED then), so the days of every item sent are summed.
        for (FoodInfo foodInfo : foodInfoList) {
            dateSet.add(foodInfo.getDateRecorded());
        }

        // Days from the caller's foodInfos list join the set too, so totals are also resent for
        // days whose items did not come from the pending query. For example, two pending items
        // with equal Date values plus one caller item on another day give a set of two and two
        // JSON objects.
        for (FoodInfo foodInfo : foodInfos) {
            dateSet.add(foodInfo.getDateRecorded());
        }

        JSONArray jsonArray = new JSONArray();

        for (Date d : dateSet) {

            // Each day's totals come from the rows FoodInfo.getFoodInfoForDay returns for that
            // day, not only from the items just uploaded; index 0 is sent as total_calories and
            // index 1 as total_fats.
            List<FoodInfo> foodInfoDay = FoodInfo.getFoodInfoForDay(context, d);
            Double totalAggregates[] = FoodInfo.getFoodSummaryMetrics(foodInfoDay);

            JSONObject aggregate = new JSONObject();
            try {

                aggregate.put("total_calories", totalAggregates[0]);
                aggregate.put("total_fats", totalAggregates[1]);
                aggregate.put("date_recorded", dateFormat.format(d));
                jsonArray.put(aggregate);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // All days go in one request, and a false result is only logged; items already marked
        // SYNCED stay so.
        Boolean result = NetworkUtilities.updateDailyFoodAggregates(context, jsonArray,
                Utils.getUserName(context), Utils.getPassword(context));
        if (result == false) {
            Log.e(TAG, "Error syncing daily aggregates for food");
        }

        // finalCount sums the rows each update changed and stays 0 when the batch returned null.
        // For example, 3 uploaded items where one unique_id matched no row give 2 and log 3/2.
        int finalCount = 0;
        if (contentProviderResults != null) {
            for (ContentProviderResult contentProviderResult : contentProviderResults) {
                finalCount += contentProviderResult.count;
            }
        }

        // The comparison only logs; a mismatch is neither retried nor undone.
        if (finalCount == uploadedFoodInfoList.size()) {
            Log.v(TAG, "All uploaded items successfully marked as synced");
        } else {
            Log.v(TAG,
                    "Difference between uploaded items and those marked as synced i.e uploaded/synced "
                            + uploadedFoodInfoList.size() + "/" + finalCount);
        }
        
        
    }

}
