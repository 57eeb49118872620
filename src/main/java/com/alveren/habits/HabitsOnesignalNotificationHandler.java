/*
 * Handles a tap on a OneSignal notification. The customkey and a pressed button's id are only
 * logged, while a plain open with additional data is passed, together with the notification title,
 * to Utils.notificationOpened.
 */
package com.alveren.habits;

import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class HabitsOnesignalNotificationHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Log.d("onesignal", "notificationOpened: ");
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }

        if (actionType == OSNotificationAction.ActionType.ActionTaken)
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

        // A button press (ActionTaken) never reaches Utils, and neither does an open without
        // additional data.
        if (actionType == OSNotificationAction.ActionType.Opened && null != result.notification.payload.additionalData) {
            Utils.notificationOpened(result.notification.payload.title, data, Habits.getAppContext());
        }
    }
}
