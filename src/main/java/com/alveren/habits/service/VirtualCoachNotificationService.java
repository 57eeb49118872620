/*
 * Shows the virtual coach's message for the user's current program day. The day number is
 * daySinceStart plus one, and when PushNotification has a non-empty message for that day, a
 * message flow for the day is added and a notification with id 2006 opens MainActivity on the
 * coach tab with the message passed along.
 */
package com.alveren.habits.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.MainActivity;
import com.alveren.habits.MessageFlow.MessageFlowController;
import com.alveren.habits.Utils;
import com.alveren.habits.virtualcoach.PushNotification;

public class VirtualCoachNotificationService extends PeriodicBaseAbstractClass {

    public static final String TAG = VirtualCoachNotificationService.class.getSimpleName();

    public VirtualCoachNotificationService() {
        super(VirtualCoachNotificationService.class.getName());
    }

    @Override
    protected void onHandleWork(Intent intent) {

        Log.d(TAG, "onHandleIntent: VirtualCoachNotificationService");

        String text;

        // Example: a daySinceStart of 0 gives day 1, used both for the lookup and in the title
        // "Day 1 - ...".
        int day = DateUtils.daySinceStart(this)+1;
        String message = PushNotification.getPushNotificationForDay(this,day);

        // With no message nothing else happens: no message flow is added and no notification is
        // shown.
        if(message==null || message.isEmpty())
            return;

        Intent notificationIntent = new Intent(this, MainActivity.class);
        ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
        notificationIntent.setComponent(componentName);
        notificationIntent.putExtra("open_virtual_coach_tab", true);
        notificationIntent.putExtra("notification_dialog", message);
        MessageFlowController.addMessageFlowForTheDay(Habits.getAppContext());
        SharedPreferences prefs = getSharedPreferences("Habits", 0);
        text = "Day "+day+" - A new message from your coach";
        // The icon comes from the resource name stored under "coachImage", falling back to
        // "anim_coach.png".
        NotificationContent nInfo = new NotificationContent(text, message, message,
                Utils.getResourceIdFromName(this, prefs.getString("coachImage", "anim_coach.png")),
                notificationIntent, componentName);

        // Id 2006 differs from the 6000 used by the flow services, so this notification does not
        // share an id with theirs.
        displayNotification(2006, nInfo, "daily_tip");

    }
}
