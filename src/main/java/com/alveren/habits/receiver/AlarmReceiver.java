/*
 * Handles the app's alarm broadcasts by choosing one of three paths from the intent's extras. A
 * named service is started or given work, a food-not-tracked nudge is checked and posted, or else
 * the coach's daily message is posted. Both notification paths store a message flow in the Realm
 * store before they build the notification. Each builder method reads a shared daily notification
 * counter, which can stop the post. The field mContext is set at the start of every broadcast, and
 * displayFlowNotificationWithAnalytics reads it instead of taking a context argument.
 */
package com.alveren.habits.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.MainActivity;
import com.alveren.habits.MessageFlow.MessageFlowController;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.models.enums.PushNotificationType;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.MessageFlowQueue;
import com.alveren.habits.service.NotificationContent;
import com.alveren.habits.virtualcoach.PushNotification;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    /**
     * Set at the start of each onReceive and read only by displayFlowNotificationWithAnalytics, so
     * that method must not run on an instance before onReceive has.
     */
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // The extras are checked in this order, so an intent with both "daily_service" and
        // "food_flow_extra" only starts the service, and an intent with neither falls through to
        // the daily coach message.
        if (intent.hasExtra("daily_service")) {
            startService(context, intent);
        } else if (intent.hasExtra("food_flow_extra")) {
            fireFoodNotTrackedNotification(context);
        } else {
            fireDailyMessageFlowNotification(context);
        }
    }

    /** The service an alarm of Habits.scheduleNotifications names: a job service gets the work, any other is started. */
    private void startService(Context context, Intent intent) {
        try {
            // The class name arrives as a string extra; if it cannot be loaded, the alarm is only
            // logged and nothing else happens.
            Class<?> service = Class.forName(intent.getStringExtra("daily_service"));
            if (JobIntentService.class.isAssignableFrom(service)) {
                // The job id defaults to 0 when the alarm has no "job_id", and the whole alarm
                // intent is handed over as the work item.
                JobIntentService.enqueueWork(context, service, intent.getIntExtra("job_id", 0), intent);
            } else {
                // A copy of the intent is pointed at the service class, so the service gets its
                // extras while the received intent is left unchanged.
                context.startService(new Intent(intent).setClass(context, service));
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "No service " + intent.getStringExtra("daily_service"));
        }
    }

    private void fireFoodNotTrackedNotification(Context context) {
        // Three dates one, two and three days back, each keeping the current time of day; run on
        // the 10th, they fall on the 9th, 8th and 7th.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Date day_minus_1 = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Date day_minus_2 = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Date day_minus_3 = calendar.getTime();
        MessageFlowQueueType messageFlowType = MessageFlowQueueType.FOOD_NOT_TRACKED_FOR_THREE_DAYS;

        // Any entry of this flow type from the last 7 days is enough to block a new nudge.
        int alreadyExists = MessageFlowQueue.numberOfMessageFlowsInLastNDays(messageFlowType.getCode(), 7);
        Log.w(TAG, String.valueOf(alreadyExists));
        // Both gates must hold: no recent flow of this type, and more than three days since the
        // user started, so day 4 passes and day 3 does not.
        if (alreadyExists < 1 && DateUtils.daySinceStart(context) > 3) {
            List<FoodInfo> fis1 = FoodInfo.getFoodInfoForDay(context, day_minus_1);
            List<FoodInfo> fis2 = FoodInfo.getFoodInfoForDay(context, day_minus_2);
            List<FoodInfo> fis3 = FoodInfo.getFoodInfoForDay(context, day_minus_3);
            // A day counts as untracked when its list is null or empty, and a single food entry on
            // any of the three days cancels the nudge.
            if ((fis1 == null || fis1.size() == 0) && (fis2 == null || fis2.size() == 0) && (fis3 == null || fis3.size() == 0)) {
                Log.w(TAG, "Conditions met");
                String title = context.getResources().getString(R.string.eating_okay);
                String description = context.getResources().getString(R.string.why_not_track_breakfast_three);
                String ticker = context.getResources().getString(R.string.tracking_food_fixes_problems);
                Intent launchIntent = new Intent(context, MainActivity.class);
                launchIntent.setComponent(Utils.getComponentName(context));
                //Mark all the previous flows as Missed
                MessageFlowQueue.markOldLessonsMissed();

                String triggerContentName = messageFlowType.getFlowName();
                // The new queue entry starts as NOT_STARTED with the flow name as its trigger
                // content, and it is stored with this type's code and the current date before the
                // notification is built.
                MessageFlowQueue mfq = new MessageFlowQueue(messageFlowType.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", triggerContentName, new Date());
                RealmRepository.createMessageFlowQueue(mfq);

                launchIntent.putExtra("go_to_message_screen", true);
                // The notification body is looked up from the flow by its name.
                String contentText = MessageFlowController.getNotificationContentFromFlow(triggerContentName);
                ComponentName componentName = Utils.getComponentName(Habits.getAppContext());

                NotificationContent notificationContent = new NotificationContent(ticker, contentText, title, R.drawable.ic_launcher,
                        launchIntent, componentName, R.drawable.food);

                // The fixed id 6000 makes a later food nudge replace one still on screen, and
                // passing true makes this post count against the daily quota.
                displayFlowNotificationWithAnalytics(messageFlowType.getGaEvent(), messageFlowType.getGaCategory(), triggerContentName, 6000, notificationContent, true);

            } else {
                Log.w(TAG, "Conditions not met");
            }
        } else { //Conditions not met
            MessageFlowQueueType messageFlowQueueType = MessageFlowQueueType.FOOD_NOT_TRACKED_FOR_THREE_DAYS;
            // A daySinceStart below 3 reports 0. Every other blocked case reports 10, including
            // exactly day 3 and a flow already sent in the last week.
            if(DateUtils.daySinceStart(context) < 3) {
                Utils.notTrackedAnalytics(messageFlowQueueType, 0);
            } else {
                Utils.notTrackedAnalytics(messageFlowQueueType, 10);
            }
            Log.w(TAG, "Conditions not met");
        }
    }


    /**
     * Tags the launch intent with the analytics category, event and label plus a flow marker, then
     * posts it. The sent event is tracked before the quota check; an exhausted quota returns
     * without posting, and the counter goes up only when markAsRichMediaNotification is true.
     */
    protected void displayFlowNotificationWithAnalytics(final String gaEvent, final String gaCategory, final String gaLabel, Integer notificationID, NotificationContent ns, boolean markAsRichMediaNotification) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle(ns.getContentTitle());
        mBuilder.setContentText(ns.getContentText());
        mBuilder.setTicker(ns.getTickerText());
        mBuilder.setSmallIcon(ns.getSmallIcon());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), ns.getLargeIcon()));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(ns.getContentText()));
        mBuilder.setAutoCancel(true);

        mBuilder.setDefaults(21);
        if (ns.getLaunchIntent() != null) {
            Intent intent = ns.getLaunchIntent();
            intent.putExtra("ga_category", gaCategory);
            intent.putExtra("ga_event", gaEvent);
            intent.putExtra("ga_label", gaLabel);
            intent.putExtra("is_flow_notification", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A unique action for each post keeps this intent from matching an earlier pending
            // intent, so FLAG_UPDATE_CURRENT cannot overwrite the extras of a notification still
            // showing.
            intent.setAction(Long.toString(System.currentTimeMillis()));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            // The declared parent chain of the launch class is placed under the launch intent, so
            // Back from the opened screen goes to that parent.
            stackBuilder.addParentStack(ns.getLaunchClass());
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
        }
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Utils.trackGoogleAnalyticsEvent(gaCategory, "sent_notification", gaLabel, 1);
        // When the daily count is used up, a quota event is logged and nothing is posted.
        if (com.alveren.habits.Utils.isNotificationCountExhausted()) {
            Utils.trackGoogleAnalyticsEvent(gaCategory, "ga_daily_quota_exceeded", "", 1);
            return;
        }
        if(markAsRichMediaNotification) {
            com.alveren.habits.Utils.incrementNotificationCount();
        }
        Utils.trackGoogleAnalyticsEvent(gaCategory, "sent_notification", gaLabel, 1);
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Posts without analytics. The quota check runs on every call, while incrementCount decides
     * whether this post uses part of the quota.
     */
    protected void displayNotification(Context context, Integer notificationId, NotificationContent ns, boolean incrementCount) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(ns.getContentTitle());
        mBuilder.setContentText(ns.getContentText());
        mBuilder.setTicker(ns.getTickerText());
        mBuilder.setSmallIcon(ns.getSmallIcon());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ns.getLargeIcon()));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(ns.getContentText()));
        mBuilder.setAutoCancel(true);

        mBuilder.setDefaults(21);
        if (ns.getLaunchIntent() != null) {
            Intent intent = ns.getLaunchIntent();

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Long.toString(System.currentTimeMillis()));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(ns.getLaunchClass());
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (com.alveren.habits.Utils.isNotificationCountExhausted()) {
            Log.d(TAG, "displayNotification: isNotificationCountExhausted");
            return;
        }
        if(incrementCount) {
            com.alveren.habits.Utils.incrementNotificationCount();
        }
        mNotificationManager.notify(notificationId, mBuilder.build());
    }


    private void fireDailyMessageFlowNotification(Context context) {
        Log.d(TAG, "Fire VC Enter");
        // Coach content is keyed by a 1-based day, so a user with daySinceStart 0 gets day 1's
        // message.
        int daySinceStart = DateUtils.daySinceStart(context);
        int day = daySinceStart + 1;
        String notificationContentText = PushNotification.getPushNotificationForDay(context, day);
        try {
            // A null or empty message for that day means no notification; only the day offset is
            // logged.
            if (notificationContentText != null && !notificationContentText.isEmpty()) {
                String title = "Day " + day + " - A new message from your coach";
                String description = notificationContentText;
                String ticker = notificationContentText;
                Intent launchIntent = new Intent(context, MainActivity.class);
                ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
                launchIntent.setComponent(componentName);
                launchIntent.putExtra("open_virtual_coach_tab", true);
                launchIntent.putExtra("notification_dialog", notificationContentText);
                // This check comes before anything is stored, so a day whose flow already exists
                // gets neither a new flow nor a notification.
                if(RealmRepository.isMessageFlowForTheDayAvailable()) { // Do not display any notification if message flow for the day has started
                    Log.d(TAG, "fireVCNotification: user started flow already");
                    return;
                }
                MessageFlowController.addMessageFlowForTheDay(Habits.getAppContext());
                NotificationContent ns = new NotificationContent(title, description, ticker, R.drawable.ic_launcher, launchIntent, componentName);
                Log.d(TAG, "Reached Display Notification");
                // The fixed id 2006 makes each new coach message replace the previous one, and the
                // String label selects the overload below.
                displayNotification(context, Integer.valueOf(2006), ns, "daily_tip");
            } else {
                Log.d(TAG, String.format("%d", daySinceStart));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other two builders, this one does not consult isNotificationCountExhausted: it
     * always raises the counter and posts. When a launch intent exists, it also saves a
     * PushNotification record.
     */
    protected void displayNotification(Context context, Integer notificationId, NotificationContent ns, String eventlabel) {
        Log.d(TAG, "Inside display notification");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(ns.getContentTitle());
        mBuilder.setContentText(ns.getContentText());
        mBuilder.setTicker(ns.getTickerText());
        // The small icon is a fixed status-bar drawable, so ns.getSmallIcon() is not used here.
        mBuilder.setSmallIcon(R.drawable.ic_stat_ic_stat_onesignal_default);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ns.getLargeIcon()));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(ns.getContentText()));
        mBuilder.setAutoCancel(true);

        mBuilder.setDefaults(21);
        if (ns.getLaunchIntent() != null) {
            Intent intent = ns.getLaunchIntent();

            intent.putExtra("showNotificationDialog",true);
            intent.putExtra("notificationDescription",ns.getContentText());
            intent.putExtra("notificationTitle",ns.getContentTitle());
            // An existing notificationType is kept, and otherwise OTHER's code is stored. The
            // saved record then reads the type back from the intent, with 0 as the default.
            if (!intent.hasExtra("notificationType")) {
                intent.putExtra("notificationType", PushNotificationType.OTHER.getCode());
            }
            new com.alveren.habits.models.PushNotification(ns.getContentTitle(), ns.getContentText(),
                    PushNotificationType.getPushNotificationType(intent.getIntExtra("notificationType", 0)), new Date(), null, null).save(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Long.toString(System.currentTimeMillis()));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(ns.getLaunchClass());
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            // The analytics event is sent only when a launch intent exists, while the counter and
            // the post below happen either way.
            Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "sent_notification", eventlabel, 1);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        com.alveren.habits.Utils.incrementNotificationCount();
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
