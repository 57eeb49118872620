/*
 * Looks up the push notification text for a given day from a JSON asset of objects that each have
 * a "day" and a "notification" field. Each lookup loads the whole file again and parses it into a
 * SparseArray keyed by day. It then returns the text for that day, or null.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.alveren.habits.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification {
    private static final String TAG = PushNotification.class.getSimpleName();

    private int day;
    private String notificationText;

    /**
     * The asset name is read on every call to getPushNotificationForDay.
     */
    private static final String AM_PUSH_NOTIFICATION_FILE = "am_pushnotifications_india.json";

    public PushNotification(int day, String notificationText) {
        this.day = day;
        this.notificationText = notificationText;
    }

    public int getDay() {
        return day;
    }

    public String getNotificationText() {
        return notificationText;
    }

    private static SparseArray<PushNotification> parsePushNotifications(Context context, String fileName) {
        String json = Utils.loadJSONFromAsset(context, fileName);
        JSONArray array;
        // Created before the try, so a parse failure still returns the entries added before the
        // error, which may be none.
        SparseArray<PushNotification> pushNotificationSparseArray = new SparseArray<PushNotification>();
        try {
            array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                int day = jsonObject.getInt("day");
                String notification = jsonObject.getString("notification");
                // A later entry with the same day replaces the earlier one in the array.
                pushNotificationSparseArray.put(day, new PushNotification(day, notification));
            }

        } catch (JSONException e) {
            // A malformed entry stops parsing at that point, and the entries already read are
            // kept.
            Log.e(TAG, "Error parsing push notifications json");
        }
        return pushNotificationSparseArray;
    }

    public static String getPushNotificationForDay(Context context, int day) {
        // There is no caching: the asset is loaded and parsed again on each call.
        SparseArray<PushNotification> pushNotificationsSparseArray = parsePushNotifications(context, AM_PUSH_NOTIFICATION_FILE);
        // indexOfKey tells an absent day apart from a present one before get is used.
        if (pushNotificationsSparseArray.indexOfKey(day) >= 0) {
            String notificationText = pushNotificationsSparseArray.get(day).getNotificationText();
            // Empty text is treated like a missing day. For example, day 3 with "" returns null,
            // just as an unlisted day does.
            if (notificationText == null || "".equals(notificationText)) {
                return null;
            }
            return notificationText;
        }
        return null;
    }
}
