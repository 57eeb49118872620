/*
 * Merges downloaded daily step counts into the local physical-activity records, and reads stored
 * records in a date range for upload.
 */
package com.alveren.habits.client;

import android.content.Context;
import android.util.Log;

import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.User;
import com.alveren.habits.persistence.DBHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PhysicalActivityManager {
    public static final String TAG = PhysicalActivityManager.class.getSimpleName();

    public static void syncDownloadPhysicalActivity(Context context, List<PhysicalActivity> activityList) {
        List<PhysicalActivity> activitiesToBeSynced = new ArrayList<>();

        for (PhysicalActivity activity : activityList) {
            Log.d(TAG, "Steps " + String.valueOf(activity.getValue()) +
                    " date recorded " + String.valueOf(activity.getDateRecorded()));

            PhysicalActivity existingActivity = PhysicalActivity.getPhysicalActivityForDay(context,
                    activity.getDateRecorded());

            // A day with no local record takes the downloaded one. Equal values change nothing.
            if (existingActivity == null) {
                activity.save(context, false);
            } else if (!existingActivity.getValue().equals(activity.getValue())) {
                // When the values differ, the local record gets a merged total. With no last
                // synced value the two add up (3000 local + 2000 downloaded = 5000). If the last
                // synced value exceeds the local one, it wins (4000 over 3500). Otherwise the
                // downloaded gain since the last sync is added (5000 + (6000 − 4000) = 7000).
                Integer lastSyncedValue = activity.getLastSyncedValue();

                int previousValue;

                if (lastSyncedValue == null) {
                    previousValue = existingActivity.getValue().intValue() + activity.getValue().intValue();
                } else if (lastSyncedValue > existingActivity.getValue().intValue()) {
                    previousValue = lastSyncedValue.intValue();
                } else {
                    int diff = activity.getValue().intValue() - lastSyncedValue.intValue();

                    previousValue = existingActivity.getValue().intValue() + diff;
                }

                existingActivity.setValue(previousValue);

                existingActivity.save(context, false);
            }
        }
    }

    /**
     * A ParseException from DBHelper's range read propagates to the caller.
     */
    public static List<PhysicalActivity> getPhysicalActivityUploadList(Context context,
                                                                       Calendar startCalendar, Calendar endCalendar, User user)
            throws ParseException {
        DBHelper dbHelper = DBHelper.getInstance(context);

        return dbHelper.getPhysicalActivityInRange(startCalendar,
                endCalendar);
    }
}
