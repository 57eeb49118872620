/*
 * A base class for JobIntentService subclasses that post local notifications. displayNotification
 * builds a big-text notification from a NotificationContent on the channel Utils provides. When a
 * launch intent is present, it adds the dialog extras, saves the notification to the
 * PushNotification history, wraps the intent in a back-stack PendingIntent and logs an analytics
 * event. It then posts the notification under the given id.
 */
package com.alveren.habits.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.alveren.habits.Utils;
import com.alveren.habits.models.PushNotification;
import com.alveren.habits.models.enums.PushNotificationType;

import java.util.Date;

public abstract class PeriodicBaseAbstractClass extends  JobIntentService{

    public PeriodicBaseAbstractClass(String name) {
    }

    protected void displayNotification(Integer notificationId, NotificationContent notificationContent,
                                       String category) {


        String channelID = Utils.createNotificationChannel(getApplicationContext());
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelID);
        mBuilder.setContentTitle(notificationContent.getContentTitle());
        mBuilder.setContentText(notificationContent.getContentText());
        mBuilder.setTicker(notificationContent.getTickerText());
        mBuilder.setSmallIcon(notificationContent.getSmallIcon());
        Bitmap icon = BitmapFactory.decodeResource(getResources(), notificationContent.getLargeIcon());
        mBuilder.setLargeIcon(icon);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notificationContent.getContentText());
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setDefaults(21);

        // Without a launch intent, the notification has no tap action, is not saved to the history
        // and is not tracked.
        if (notificationContent.getLaunchIntent() != null) {
            Intent launchIntent = notificationContent.getLaunchIntent();
            launchIntent.putExtra("showNotificationDialog",true);
            launchIntent.putExtra("notificationDescription", notificationContent.getContentText());
            launchIntent.putExtra("notificationTitle", notificationContent.getContentTitle());
            // A type the caller already set is kept, as the medication path does; anything else is
            // recorded as OTHER.
            if (!launchIntent.hasExtra("notificationType")) {
                launchIntent.putExtra("notificationType", PushNotificationType.OTHER.getCode());
            }
            new PushNotification(notificationContent.getContentTitle(), notificationContent.getContentText(),
                    PushNotificationType.getPushNotificationType(launchIntent.getIntExtra("notificationType", 0)), new Date(), null, null).save(this);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A fresh action on each call makes this Intent differ from earlier ones. The
            // PendingIntent below then stays separate from an older notification's and keeps its
            // own extras.
            launchIntent.setAction(Long.toString(System.currentTimeMillis()));
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // addParentStack puts the parent activities declared for launchClass beneath the
            // launch intent, so Back from it goes to the parent instead of leaving the app.
            stackBuilder.addParentStack(notificationContent.getLaunchClass());
            stackBuilder.addNextIntent(launchIntent);
            // The request code is the current time cut down to int, which changes from call to
            // call.
            PendingIntent intent = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(intent);
            Utils.trackGoogleAnalyticsEvent("PushNotificationLocal","sent_notification",category,1);
        }

        // Reusing an id replaces the notification already shown under it.
        notificationManager.notify(notificationId, mBuilder.build());

    }
}
