package com.alveren.habits.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.alveren.habits.R;
import com.alveren.habits.Utils;

import java.util.concurrent.ExecutionException;

/**
 * Base for intent services that post app notifications. Every posting path checks the daily quota
 * in Utils first, and nothing is shown once it is exhausted.
 */
public abstract class BaseNotificationService extends IntentService {
    private static final String TAG = BaseNotificationService.class.getSimpleName();


    public BaseNotificationService(String name) {
        super(name);
    }


    /**
     * A specialized notification intended to be used when a big picture image needs to be displayed
     * this methods uses Glide ImageLoader which handles asynchronous loading of the image via an
     * async task which in turn builds and posts the notification once the image is ready
     *
     * @param notificationId      notification id
     * @param notificationContent notification content
     * @param data                additional data that needs to be passed
     * @param isFlowNotification  indicates if the notification falls under the 'daily flow' rules
     */
    public static void displayBigPictureNotification(final Context context, final Integer notificationId, final NotificationContent notificationContent,
                                                     final String data, final boolean isFlowNotification
    ) {
        Log.d(TAG, "displayBigPictureNotification: ");
        // The quota is checked here, before the image load starts. onPostExecute does not check it
        // again, so a notification can still post if the quota runs out while the image loads.
        boolean isNotificationCountExhausted = Utils.isNotificationCountExhausted();
        if (isNotificationCountExhausted) {
            Utils.trackGoogleAnalyticsEvent("MultimediaSmartFlow", "ga_daily_quota_exceeded", "", 1);
            Log.d(TAG, "displayNotification: isNotificationCountExhausted");
            return;
        }

        //show notification when image is ready
        generatePictureStyleNotification task = new generatePictureStyleNotification(context, notificationId, notificationContent
        );
        task.isFlowNotification = isFlowNotification;
        task.execute();

    }

    /**
     * Builds a big-text notification. Only flow notifications consume one unit of the daily quota,
     * but an exhausted quota blocks every notification.
     */
    protected void displayNotification(
            Integer notificationId,
            NotificationContent notificationContent,
            String data,
            boolean isFlowNotification
    ) {
        Log.d(TAG, "displayNotification: ");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(notificationContent.getContentTitle());
        builder.setContentText(notificationContent.getContentText());
        builder.setTicker(notificationContent.getTickerText());
        builder.setSmallIcon(notificationContent.getSmallIcon());
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), notificationContent.getLargeIcon()));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationContent.getContentText()));
        builder.setAutoCancel(true);
        builder.setDefaults(21);

        if (notificationContent.getLaunchIntent() != null) {

            Intent intent = notificationContent.getLaunchIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A unique action per post keeps this Intent from matching an earlier one, so
            // FLAG_UPDATE_CURRENT cannot overwrite the extras of a notification still in the tray.
            intent.setAction(Long.toString(System.currentTimeMillis()));

            // The request code is the current time truncated to int. Together with the unique
            // action, each notification gets its own PendingIntent.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(notificationContent.getLaunchClass());
            stackBuilder.addNextIntent(intent);
            //This ensures that navigating backward from the Activity leads out of your application to the Home screen.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked just before posting. When the quota is exhausted, the built notification is
        // dropped and nothing is counted.
        boolean isNotificationCountExhausted = Utils.isNotificationCountExhausted();
        if (isNotificationCountExhausted) {
            Log.d(TAG, "displayNotification: isNotificationCountExhausted");
            return;
        }

        // The count is raised only when a post is certain, so a blocked notification never
        // consumes quota.
        if (isFlowNotification) {
            Utils.incrementNotificationCount();
        }

        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notificationId, builder.build());
    }


    /**
     * A specialized 'displayNotification' method to be used when the notification needs to track
     * Google Analytics events of category,event and label when the app gets launched
     * , thereby collecting additional information of that particular push notification
     *
     * @param category            GA category
     * @param event               GA event(push notification type Ex:exercise_medi_fast)
     * @param label               GA label
     * @param notificationId      notification id
     * @param notificationContent notification content
     * @param data                additional data that needs to be passed
     * @param isFlowNotification  indicates if the notification falls under the 'daily flow' rules
     */
    protected void displayFlowNotificationWithAnalytics(
            String event,
            String category,
            String label,
            Integer notificationId,
            NotificationContent notificationContent,
            String data,
            boolean isFlowNotification
    ) {
        // Same flow as displayNotification, plus GA extras on the launch intent.
        Log.d(TAG, "displayNotification: ");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(notificationContent.getContentTitle());
        builder.setContentText(notificationContent.getContentText());
        builder.setTicker(notificationContent.getTickerText());
        builder.setSmallIcon(notificationContent.getSmallIcon());
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), notificationContent.getLargeIcon()));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationContent.getContentText()));
        builder.setAutoCancel(true);
        builder.setDefaults(21);

        if (notificationContent.getLaunchIntent() != null) {

            Intent intent = notificationContent.getLaunchIntent();
            // These extras reach the launched activity, so it can report the launch with the same
            // category, event and label.
            intent.putExtra("ga_category", category);
            intent.putExtra("ga_event", event);
            intent.putExtra("ga_label", label);
            intent.putExtra("is_flow_notification", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Long.toString(System.currentTimeMillis()));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(notificationContent.getLaunchClass());
            stackBuilder.addNextIntent(intent);
            //This ensures that navigating backward from the Activity leads out of your application to the Home screen.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isNotificationCountExhausted = Utils.isNotificationCountExhausted();
        if (isNotificationCountExhausted) {
            Log.d(TAG, "displayNotification: isNotificationCountExhausted");
            return;
        }

        if (isFlowNotification) {
            Utils.incrementNotificationCount();
        }
        // Sent only after the quota check passes, so "sent_notification" counts posted
        // notifications only.
        Utils.trackGoogleAnalyticsEvent(category, "sent_notification", label, 1);
        notificationManager.notify(notificationId, builder.build());
    }


    /**
     * Async task inner class that handles the image retrieval from the given url and on completion
     * in onPostExecute(.) is responsible for posting the notification to the Android OS.
     * This class uses Android inbuilt methods to set the resources for the notification when compared
     * to the native 'displayNotification(...)' method which in turn uses Compat methods.
     */

    static class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context ctx;
        private Integer notificationId;
        private NotificationContent notificationContent;
        private boolean isFlowNotification = true;

        /**
         * execute() is called with no params. The image URL is read from notificationContent
         * instead.
         */
        public generatePictureStyleNotification(Context context, Integer notificationId, NotificationContent notificationContent) {
            super();
            this.ctx = context;
            this.notificationContent = notificationContent;
            this.notificationId = notificationId;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // Stays null when Glide throws. The notification is then posted without a large icon
            // or big picture.
            Bitmap bitmap = null;
            try {
                // get() blocks until Glide finishes, which is why this runs in doInBackground. The
                // image is requested at 100 by 100 pixels, and the error drawable is the fallback
                // when the URL fails to load.
                bitmap = Glide.with(ctx)
                        .load(notificationContent.getBigPictureUrl()).asBitmap()
                        .placeholder(R.drawable.place_holder_icon_03)
                        .error(R.drawable.habits_icon)
                        .into(100, 100) // Width and height
                        .get();

                return bitmap;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Log.d(TAG, "displayBigPictureNotification: ");
            // There is no null check here, unlike in displayNotification. Content passed to
            // displayBigPictureNotification must carry a launch intent.
            Intent notificationIntent = notificationContent.getLaunchIntent();
            notificationIntent.putExtra("key", "value");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
            stackBuilder.addParentStack(notificationContent.getLaunchClass());
            stackBuilder.addNextIntent(notificationIntent);
            //This ensures that navigating backward from the Activity leads out of your application to the Home screen.
            PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationManager notificationManager =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Built with the framework Notification.Builder. The small icon is always the launcher
            // icon, and the ticker repeats the content text.
            Notification notif = new Notification.Builder(ctx)
                    .setContentIntent(notificationPendingIntent)
                    .setContentTitle(notificationContent.getContentTitle())
                    .setContentText(notificationContent.getContentText())
                    .setTicker(notificationContent.getContentText())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(bitmap))
                    .build();
            // Set through the flags field, so the notification disappears when tapped.
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            // Counted only when the caller marked this as a flow notification.
            if (isFlowNotification) {
                Utils.incrementNotificationCount();
            }
            notificationManager.notify(notificationId, notif);
        }
    }

}
