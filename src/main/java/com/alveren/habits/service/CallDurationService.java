/*
 * Times a phone call by running for its length: onCreate stamps the start, and onDestroy stamps
 * the end and, when a connected account exists, queues a Google Fit sync. The two times are static
 * and shared with evaluateStepsOnCall, so that method gives a meaningful duration only after an
 * instance has been created and destroyed for the call. For calls of ten minutes or more it picks
 * praise or a nudge by step count. showMessage then rate-limits, waits, posts a local notification
 * that opens PhysicalActivityTracking, and stores the same text as an automated coach chat
 * message.
 */
package com.alveren.habits.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.PhysicalActivityTracking;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.client.ChatDataLoader;
import com.alveren.habits.models.PushNotification;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.PushNotificationType;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.virtualcoach.ChatMessageType;
import com.alveren.habits.walkmeter.GoogleFitService;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CallDurationService extends Service {
    private static final String TAG = CallDurationService.class.getSimpleName();
    /**
     * Static so that the static evaluateStepsOnCall can read the times the last instance recorded;
     * a new onCreate overwrites startTime before its matching endTime exists.
     */
    static long startTime;
    static long endTime;
    /**
     * Assigned only in onDestroy, and only when a connected account exists. showMessage loads the
     * same preferences from its context instead.
     */
    private static SharedPreferences prefs;
    Date today;
    User user;

    @Override
    public void onCreate() {

        super.onCreate();

        user = User.getDefaultUser(getApplicationContext());
        today = new Date();
        startTime = System.currentTimeMillis();
        Log.d(TAG, "Starting Service start time " + startTime);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }


    @Override
    public void onDestroy() {
        endTime = System.currentTimeMillis();
        // Without a connected account the end time is still recorded, but no sync is queued and
        // the preferences are not loaded.
        if (Utils.getConnectedAccount(Habits.getAppContext()) == null) {
            return;
        }
        final Intent googleFitSyncIntent = new Intent(getApplicationContext(), GoogleFitService.class);
        googleFitSyncIntent.putExtra("requestType", 10);
        // The sync is handed to GoogleFitService through enqueueWork, so it does not depend on
        // this service staying alive.
        GoogleFitService.enqueueWork(getApplicationContext(), googleFitSyncIntent);

        prefs = getSharedPreferences("Habits", MODE_PRIVATE);
        super.onDestroy();
    }

    public static void evaluateStepsOnCall(int noOfSteps, Context context) {


        // If this runs before onDestroy has set endTime for the current call, endTime is older
        // than startTime, the difference is negative and the threshold below fails, so nothing is
        // shown.
        long call_duration = (endTime - startTime);

        if (call_duration >= 600000) //10 mins
        {
            String notificationLabel;
            String ticker;

            // Integer division truncates, so a 754000 ms call reports 12 minutes and the shortest
            // qualifying call reports 10.
            long minTime = (call_duration / 60000);

            // A count of 50 or more steps selects wording that mentions the steps; fewer selects a
            // generic suggestion to walk during calls.
            if (noOfSteps >= 50) {
                notificationLabel = String.format("Your %s minutes on call added %s steps", minTime, noOfSteps);
                ticker = getActiveWhileOnPhoneMessage(noOfSteps);
            } else {
                notificationLabel = String.format("Your call lasted %s minutes", minTime);
                ticker = getInactiveWhileOnPhoneMessage();
            }

            // The same label is passed both as the title and as the label, while the ticker
            // carries the chosen message.
            showMessage(context, notificationLabel, ticker, notificationLabel);
            Log.d(TAG, "Total Time " + call_duration);
        }
    }


    private static void showMessage(final Context context, final String title, final String ticker, final String notificationLabel) {
        Date today = new Date();
        SharedPreferences prefs = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // A missing timestamp reads as -1, which as a Date is a point far in the past.
        long lastCallNotificationTimeStamp = prefs.getLong("last_call_notification_shown_at", -1);
        SharedPreferences.Editor editor = prefs.edit();

        //reset the current count if it has been more than 2 days since last notification count was reset
        if (DateUtils.getDifferenceInDays(today, new Date(lastCallNotificationTimeStamp)) > 2) {
            // apply() updates the in-memory preferences at once, so the getInt that follows
            // already sees the reset.
            editor.putInt( "call_notification_count", 0 );
            editor.apply();
        }

        //exit if notification limit has been reached for current batch time
        int count =  prefs.getInt( "call_notification_count", 0 );
        // The count is only ever set to 1, so this allows one call notification per window; one
        // shown on day 0 blocks later calls until DateUtils reports more than two days since it.
        if ( count > 0) {
            return;
        }
        //update the current count and set the timestamp only when something is about to be posted
        editor.putInt( "call_notification_count", 1 );
        // The timestamp is written before the delay, so a second call that ends during the 30
        // seconds is already blocked.
        editor.putLong("last_call_notification_shown_at", today.getTime());
        editor.apply();


        //wait before posting the notification
        try {
            // Blocks the calling thread for 30 seconds; an interrupt ends the wait early and
            // posting goes ahead.
            TimeUnit.SECONDS.sleep(30);
        } catch (InterruptedException ie) {
        }

        Intent intent = new Intent(context, PhysicalActivityTracking.class);
        // The explicit component from Utils replaces the class passed to the constructor.
        intent.setComponent(Utils.getComponentName(context, PhysicalActivityTracking.class.getName()));
        intent.putExtra("fromActivity", "notification_phone_call");
        intent.putExtra("notification_phone_call",true);
        intent.putExtra("notification_dialog",ticker);

        NotificationContent content = new NotificationContent(
                title,
                ticker,
                notificationLabel,
                R.drawable.ic_launcher,
                intent,
                Utils.getComponentName(context)
        );
        // The fixed id 4000 makes a newer call notification replace one that is still showing.
        displayNotification(
                4000, content, context
        );

        // save message to database
        ChatMessage message = new ChatMessage(
                UUID.randomUUID().toString(),
                null,
                ticker,
                ChatMessageType.COACH_AUTOMATED.getId(),
                new Date(),
                null,
                null,
                null,
                SyncStatus.NEVER_SYNCED.getCode()
        );
        // The ticker text is kept locally with NEVER_SYNCED status before ChatDataLoader posts it.
        RealmRepository.createChatMessage(message);
        ChatDataLoader.postMessage(context, message);

    }

    private static String getInactiveWhileOnPhoneMessage() {
        String[] listOfMessages = {
                "I hope you enjoyed that call. Next time try pacing around when you talk. Get in those spontaneous steps.",
                "Phone calls, the perfect time to take a short walk around the home or office. Try it out next time.",
                "Talk the talk and walk the walk, get extra steps in during your next phone call to complete the step goal.",
                "If you can, try to take your next call outside and walk a little bit. Change the scenery to enhance your mood.",
                "Spontaneous steps add to your goal each time when you talk and walk. Try it out next time.",
        };


        // Utils.getRandomRange receives the array length and its result is used directly as the
        // index.
        int indexOfMessage = Utils.getRandomRange(listOfMessages.length);
        return listOfMessages[indexOfMessage];
    }

    private static String getActiveWhileOnPhoneMessage(int noOfSteps) {
        // The three formatted entries embed noOfSteps, so the step count appears in most of the
        // possible messages.
        String[] listOfMessages = {
                "You were pretty active during that call. Have more of those and you will meet your step goal in no time.",
                String.format("Did you know that you just took %s steps during that phone call? Good job!", noOfSteps),
                String.format("That phone call brought you %s steps towards your step goal for the week!", noOfSteps),
                String.format("You just took %s steps during that phone call! Good job!", noOfSteps),
        };

        int indexOfMessage = Utils.getRandomRange(listOfMessages.length);
        return listOfMessages[indexOfMessage];
    }


    private static void displayNotification(
            Integer notificationId,
            NotificationContent notificationContent,
            Context context
    ) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(notificationContent.getContentTitle());
        builder.setContentText(notificationContent.getContentText());
        builder.setTicker(notificationContent.getTickerText());
        builder.setSmallIcon(notificationContent.getLargeIcon());
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationContent.getContentText()));
        builder.setAutoCancel(true);
        builder.setDefaults(23);

        if (notificationContent.getLaunchIntent() != null) {

            Intent intent = notificationContent.getLaunchIntent();
            intent.putExtra("showNotificationDialog",true);
            intent.putExtra("notificationDescription",notificationContent.getContentText());
            intent.putExtra("notificationTitle",notificationContent.getContentTitle());
            intent.putExtra("notificationType", PushNotificationType.OTHER.getCode());
            intent.putExtra("notificationImage","call");
            // A PushNotification record is saved only when a launch intent exists.
            new PushNotification(notificationContent.getContentTitle(), notificationContent.getContentText(), PushNotificationType.OTHER, new Date(), null, null).save(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The timestamp action makes each intent differ, so request code 0 with
            // FLAG_UPDATE_CURRENT yields a new PendingIntent instead of overwriting the extras of
            // an earlier one.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(notificationContent.getLaunchClass());
            stackBuilder.addNextIntent(intent);
//This ensures that navigating backward from the Activity leads out of your application to the Home screen.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);
            // The analytics event is sent only on this branch, so a notification without a launch
            // intent is not tracked.
            Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "sent_notification", "call_physical_activity", 1);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posts without checking any count; the only rate limit for call notifications is the one
        // in showMessage.
        notificationManager.notify(notificationId, builder.build());
    }
}
