package com.alveren.habits.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.MainActivity;
import com.alveren.habits.PhysicalActivityTracking;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.client.ChatDataLoader;
import com.alveren.habits.client.LessonsJSONRequest;
import com.alveren.habits.client.UserLearningState;
import com.alveren.habits.models.CompletedLesson;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.PushNotificationType;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.virtualcoach.ChatMessageType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Afternoon job that, on the fifth day of each program week, sends either a lesson reminder or
 * step messages. At most one notification goes out per service instance.
 */
public class DailyAfterNoonService extends PeriodicBaseAbstractClass {

    private static final String TAG = DailyAfterNoonService.class.getSimpleName() ;
    /**
     * Set by the first showMessage call. Later calls on this instance are then dropped, so only
     * one of the activity and summary messages can appear.
     */
    private Boolean shownOnce = false ;

    //generate end of week lessons and activity message on 5th day
    private static final int WEEK_DAY_NUMBER = 5 ;

    public DailyAfterNoonService() {
        super(DailyAfterNoonService.class.getName());
    }

    /**
     * @param context context used to enqueue the work
     * @param broadcastIntent intent passed on to the work
     */
    public static void enqueueDailyAfterNoonServiceWork(Context context, Intent broadcastIntent) {
        // 4 is the job id this work is enqueued under.
        enqueueWork(context, DailyAfterNoonService.class, 4, broadcastIntent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG , "onHandleIntent DailyAfterNoonService") ;
        Boolean success = false;
        User user = User.getDefaultUser(this);

        Calendar instance = Calendar.getInstance();
        Date currentDate = instance.getTime();

        final DailyAfterNoonService service = this;
        //days since program start
        int day = DateUtils.daySinceStart(this);
        // Fires on program days 5, 12, 19 and so on, which is the fifth day of each seven-day
        // program week.
        if(day > 3 && (day%7 == WEEK_DAY_NUMBER)){
            String url = Utils.getLessonsContentURI(this);
            final CountDownLatch latch = new CountDownLatch(1);
            JsonObjectRequest jsonObjectRequest = new LessonsJSONRequest(this, Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject data) {
                            try {
                                // Weeks after 12 get no message at all from this job.
                                int weekSession = UserLearningState.getWeeksEnabled(service);
                                //show video reminder if week is less than or equal to last  week of lessons
                                if(weekSession <= 12) {
                                    // Lessons for the week are done, so the step messages are sent
                                    // instead of the lesson reminder.
                                    if (CompletedLesson.isSessionConsideredDone(service, weekSession)) {
                                        // The weekly total runs first so that it takes the single
                                        // notification slot. The summary only shows if the weekly
                                        // message returned early or showed nothing.
                                        showActivityMessage();
                                        showActivitySummaryMessage();
                                    }else{
                                        showLessonMessage(weekSession);
                                    }
                                }
                            }catch(Exception e){
                                // Any failure while checking lessons falls back to the step
                                // messages.
                                Log.e(TAG , "Something went wrong when fetching lessons");
                                showActivityMessage();
                                showActivitySummaryMessage();
                            }finally{
                                latch.countDown();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed lessons request gets the same fallback as a failed check.
                    try {
                        showActivityMessage();
                        showActivitySummaryMessage();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            jsonObjectRequest.setShouldCache(true);
            Habits.getRequestQueue().add(jsonObjectRequest);
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Send out a message comparing today's steps with the same day last week, or with yesterday
     */
    private void showActivitySummaryMessage() {
        Calendar instance = Calendar.getInstance();
        // A summary is only tried on even days of the year. At the end of a 365-day year, days 365
        // and 1 are both odd, so three days pass without one.
        int dayOfYear = instance.get(Calendar.DAY_OF_YEAR);
        String message = null , title = null ;
        //we will send out a summary once every two days
        if (dayOfYear %2 == 0) {
            //get today, yesterday and the same day last week
            PhysicalActivity todayActivity = PhysicalActivity.getPhysicalActivityForDay(this, instance.getTime());
            // The same Calendar is moved back in place, so each later lookup is relative to the
            // one before.
            instance.add(Calendar.DAY_OF_YEAR, -1);
            PhysicalActivity yesterdayActivity = PhysicalActivity.getPhysicalActivityForDay(this, instance.getTime());
            //7 days back
            instance.add(Calendar.DAY_OF_YEAR, -6);
            PhysicalActivity sameDayLastWeekActivity = PhysicalActivity.getPhysicalActivityForDay(this, instance.getTime());
            // No record for today, or under 500 steps, always sends the walk nudge. Otherwise a
            // message only goes out when the improvement is more than 200 steps.
            if(todayActivity != null && todayActivity.getValue().intValue() >= 500) {
                //compare with the same day last week if it was tracked
                if (sameDayLastWeekActivity != null && sameDayLastWeekActivity.getValue().intValue() > 1000) {
                    int diff = todayActivity.getValue().intValue() - sameDayLastWeekActivity.getValue().intValue();
                    if (diff > 200) {
                        title = getResources().getString(R.string.you_are_improving);
                        message = "Your physical activity today is better than same day last week by " + (diff) + " steps!";
                    }
                }
                //show message if yesterday is tracked and not tracked for week before
                else if (yesterdayActivity != null && yesterdayActivity.getValue().intValue() > 0) {
                    int diff = todayActivity.getValue().intValue() - yesterdayActivity.getValue().intValue();
                    if (diff > 200) {
                        title = getResources().getString(R.string.you_are_improving);
                        message = "Your physical activity today is better than yesterday by " + (diff) + " steps!";
                    }
                }
            }else{
                title = getResources().getString(R.string.time_for_walk);
                message = getResources().getString(R.string.move_around);
            }

            if (message != null) {
                // No improvement means message stays null and nothing is sent.
                showMessage(title, message, PushNotificationType.PHYSICAL_ACTIVTY, 3001, R.drawable.ic_launcher);
            }
        }

    }

    /**
     * Method displays the notification in the notification manager and stores it as a chat message
     * Also posts this message to backend
     * @param title title of the notification
     * @param message message that needs to be displayed
     * @param pushNotificationType decides which screen the notification opens
     * @param requestCode request code for the notification should be unique for the app
     * @param iconId image file id or resource id
     */
    private void showMessage(String title, String message, PushNotificationType pushNotificationType, int requestCode, int iconId){
        //Check if notification is already sent out
        if(!shownOnce) {
            // MainActivity is the target for any type other than the two handled below.
            Intent activityIntent = new Intent(this, MainActivity.class);

            if (pushNotificationType ==  PushNotificationType.PHYSICAL_ACTIVTY) {
                //if it is physical activity push notification/ redirect to daily steps taken screen
                activityIntent = new Intent(this, PhysicalActivityTracking.class);
                activityIntent.putExtra("notification_17_physical", true);
                activityIntent.putExtra("fromActivity", "notification_17_physical");
                activityIntent.putExtra("end_of_week_notification", true);
                activityIntent.setComponent(Utils.getComponentName(Habits.getAppContext(), "com.alveren.habits.PhysicalActivityTracking"));
            }else if(pushNotificationType ==  PushNotificationType.LESSON){
                //if it is lesson push notification redirect to the lesson screen
                activityIntent = new Intent(this, MainActivity.class);
                activityIntent.putExtra("notification_17_lesson", true);
                activityIntent.putExtra("fromActivity", "notification_17_lesson");
                activityIntent.putExtra("finish_video_notification", true);
                activityIntent.setComponent(Utils.getComponentName(Habits.getAppContext()));
            }

            activityIntent.putExtra("notification_dialog", message);

            NotificationContent notificationContent = new NotificationContent(title, message, title, iconId, activityIntent, Utils.getComponentName(Habits.getAppContext()));

            // The notification is shown before the chat message is stored. If storing or posting
            // throws, shownOnce stays false.
            displayNotification(requestCode, notificationContent, "daily_evening_17");

            // The message is saved locally as never synced before being posted, so the local copy
            // exists even if the post does not complete.
            ChatMessage chatMessage = new ChatMessage(UUID.randomUUID().toString(), null, message, ChatMessageType.COACH_AUTOMATED.getId(), new Date(), null , null, null, SyncStatus.NEVER_SYNCED.getCode());
            RealmRepository.createChatMessage(chatMessage);

            //load data into backend
            ChatDataLoader.postMessage(Habits.getAppContext() , chatMessage);

            shownOnce = true ;
        }
    }



    /**
     * Sends an end of week notification with the steps done so far against the weekly goal
     */
    private void showActivityMessage(){
        DBHelper instance = DBHelper.getInstance(this) ;
        Calendar cal = Calendar.getInstance();
        // back to the start of the week
        cal.add(Calendar.DAY_OF_YEAR, -WEEK_DAY_NUMBER);
        Calendar cal1 = Calendar.getInstance();
        String message = null , title = null;
        try {
            List<PhysicalActivity> weeklyCurrentPhysicalActivity = instance.getPhysicalActivityInRange(cal, cal1);
            int weekSteps = 0;
            for (PhysicalActivity activity : weeklyCurrentPhysicalActivity) {
                weekSteps += activity.getValue().intValue();
            }
            // For example, a daily goal of 10000 gives a weekly goal of 70000.
            int weekGoalSteps = PhysicalActivity.getDailyStepsGoal(this) * 7;
            int stepsToGo = weekGoalSteps - weekSteps;
            // The weekly goal is already met, so nothing is shown and shownOnce stays false, which
            // lets the summary still go out.
            if( stepsToGo < 1){
                return ;
            }
            //if progress is less than 5/7 th of weeks goal
            if(weekSteps < (weekGoalSteps * (5.0/7))) {
                title= String.format("%s steps done, %s steps to go", weekSteps, stepsToGo);
                // 7 - WEEK_DAY_NUMBER gives the 2 days left in the week.
                message = String.format("You have done %s steps across the last %s days. Do give your best shot at finishing off as much as you can of the remaining %s steps over the next %s days", weekSteps, WEEK_DAY_NUMBER, stepsToGo, 7 - WEEK_DAY_NUMBER);
            }else{
                title= String.format("Awesome! %s steps done, %s steps to go", weekSteps, stepsToGo);
                message = String.format("You have done %s steps across past %s days. Time to do the final lap! Try completing the remaining %s steps over the next %s days", weekSteps, WEEK_DAY_NUMBER, stepsToGo, 7 - WEEK_DAY_NUMBER);
            }
            showMessage(title, message, PushNotificationType.PHYSICAL_ACTIVTY, 3002, R.drawable.ic_launcher);
        }catch(Exception e){
            Log.e(TAG , "Exception while generating activity end of week notification "+e);
        }
    }
    /**
     * Push Notification that needs to be shown to nudge the user to watch the week's videos in
     * case they have stopped watching it or are yet to finish watching it
     * @param sessionIndex week of the program whose videos are not finished
     */
    private void showLessonMessage(int sessionIndex){
        String title = DailyAfterNoonService.this.getString(R.string.program_week_nearing_end);
        String message = String.format("We noticed that you are yet to finish watching the week %s videos. Try to finish them within the next 2 days!", sessionIndex);
        // If no region is stored, INDIA_ENGLISH is used.
        String countryCode = getApplicationContext().getSharedPreferences("Habits", Context.MODE_PRIVATE).getString("region_name", Region.INDIA_ENGLISH.getRegionName());
        Region defaultRegion = Region.getRegionFromName(countryCode);
        // Only INDIA_ENGLISH gets the lesson reminder. Other regions get nothing, not even the
        // step messages.
        switch(defaultRegion){
            case INDIA_ENGLISH:
                // 3002 is also used by showActivityMessage. Both cannot happen in one run, because
                // onHandleWork takes either the lesson branch or the activity branch.
                showMessage(title, message, PushNotificationType.LESSON, 3002, R.drawable.ic_launcher);
                break;
            default:
                break;
        }
    }
}
