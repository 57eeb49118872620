/*
 * Runs once per handled intent to pick at most one physical-activity message flow and notify the
 * user about it. It first queues a step-count request to GoogleFitService and stops if the daily
 * notification quota is used up. It then tries six flows in a fixed order: pedometer off, steps
 * above the 3-day average, activity logged this week, no activity logged this week, steps goal
 * met, and 75 % of the goal met. The first flow whose condition holds and whose weekly cap is not
 * reached is inserted into the Realm queue and shown, and each flow checked before it is reported
 * through Utils.notTrackedAnalytics with a reason code. The step helpers share the
 * SharedPreferences editor and store step figures under "Habits" keys for the message text.
 */
package com.alveren.habits.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.MainActivity;
import com.alveren.habits.MessageFlow.MessageFlowController;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.User;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.MessageFlowQueue;
import com.alveren.habits.walkmeter.GoogleFitService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PhysicalActivityService extends BaseNotificationService {

    private static final String TAG = PhysicalActivityService.class.getSimpleName();
    User user;
    /**
     * Set to the service itself in onCreate, so it is usable at the top of onHandleIntent before
     * the reassignment there.
     */
    private Context mContext;
    /**
     * Created in onHandleIntent before any flow check; isStepsGoalReached and
     * currentStepsMoreThanLast3Days write through it, so calling them before that assignment would
     * hit a null editor.
     */
    private SharedPreferences.Editor editor;


    public PhysicalActivityService() {
        super("PhysicalActivityService");
    }

    /**
     * Each check below follows one pattern: count this flow type's entries in the last 7 days,
     * fire when the condition holds and the count is under the cap (2 for the first two flows, 1
     * for the rest), otherwise report a reason, then return if a notification went out.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "onHandleIntent: ");

        user = User.getDefaultUser(this);

        // request today's step count
        final Intent i = new Intent(mContext, GoogleFitService.class);
        i.putExtra("requestType", 8);
        GoogleFitService.enqueueWork(mContext, i);

        // An exhausted quota ends the run after one analytics event; no flow is counted, queued or
        // reported as not tracked.
        if (Utils.isNotificationCountExhausted()) {
            Utils.trackGoogleAnalyticsEvent("ActivitySmartFlow", "ga_daily_quota_exceeded", "", 1);
            return;
        }

        Intent flowIntent;
        String flowName;
        String gaAction;
        String gaMessage;

        Boolean isNotificationDisplayed = false;

        mContext = this;
        user = User.getDefaultUser(this);
        // The editor has to exist before currentStepsMoreThanLast3Days and isStepsGoalReached run,
        // since both write step figures through it.
        editor = mContext.getSharedPreferences("Habits", 0).edit();
        SharedPreferences prefs;
        NotificationContent nInfo;
        String title;
        int numberOfCompletedLessons;
        Boolean pedometerOn;
        MessageFlowQueueType flowType;

        prefs = getApplicationContext().getSharedPreferences("Habits", 0);
        // A missing "is_walkmeter_on" key counts as off, which makes the pedometer-off flow
        // eligible.
        pedometerOn = prefs.getBoolean("is_walkmeter_on", false);


        flowType = MessageFlowQueueType.PEDOMETER_OFF;
        // Weekly cap: the pedometer-off flow may fire while fewer than 2 of its entries fall in
        // the last 7 days.
        numberOfCompletedLessons = MessageFlowQueue.numberOfMessageFlowsInLastNDays(flowType.getCode(), 7);

        if (!pedometerOn && numberOfCompletedLessons < 2) {
            flowName = flowType.getFlowName();
            gaAction = flowType.getGaEvent();
            gaMessage = flowType.getGaCategory();

            // Earlier queue entries are marked missed before the new NOT_STARTED entry, dated now
            // and carrying this flow's code, is inserted.
            MessageFlowQueue.markOldLessonsMissed();
            RealmRepository.createMessageFlowQueue(new MessageFlowQueue(flowType.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", flowName, new Date()));
            String contentText = MessageFlowController.getNotificationContentFromFlow(flowName);
            title = getResources().getString(R.string.pedometer_turned_off_notification_title);


            flowIntent = new Intent(this, MainActivity.class);
            flowIntent.putExtra("go_to_message_screen", true);
            ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
            flowIntent.setComponent(componentName);
            nInfo = new NotificationContent(title, contentText, title, R.drawable.ic_launcher, flowIntent, componentName, R.drawable.ic_directions_walk_black_24dp);
            // Notification id 6000 is used by every flow in this method, so each flow notification
            // takes the same id as the one before it.
            displayFlowNotificationWithAnalytics(gaAction, gaMessage, flowName, 6000, nInfo, title, true);
            isNotificationDisplayed = true;
        } else if (numberOfCompletedLessons >= 2) {
            Utils.notTrackedAnalytics(flowType, 10);
        } else if (pedometerOn) {
            Intent walkmeterIntent = new Intent(this, GoogleFitService.class);
            walkmeterIntent.putExtra("requestType", 11);
            GoogleFitService.enqueueWork(this, walkmeterIntent);
            Utils.notTrackedAnalytics(flowType, 3);
        }

        // Returning after a shown notification limits each run to one flow; later checks and their
        // not-tracked events are skipped.
        if (isNotificationDisplayed)
            return;

        //check if current steps > average steps in last 3 days
        flowType = MessageFlowQueueType.MOST_ACTIVE_IN_3_DAYS;
        numberOfCompletedLessons = MessageFlowQueue.numberOfMessageFlowsInLastNDays(flowType.getCode(), 7);

        // currentStepsMoreThanLast3Days runs before the cap test, so it writes its step figures to
        // preferences even when the cap then blocks the flow.
        if (currentStepsMoreThanLast3Days() && numberOfCompletedLessons < 2) {
            flowName = flowType.getFlowName();
            flowIntent = new Intent(this, MainActivity.class);
            gaAction = flowType.getGaEvent();
            gaMessage = flowType.getGaCategory();

            MessageFlowQueue.markOldLessonsMissed();
            RealmRepository.createMessageFlowQueue(new MessageFlowQueue(flowType.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", flowName, new Date()));


            flowIntent.putExtra("go_to_message_screen", true);
            String contentText = MessageFlowController.getNotificationContentFromFlow(flowName);
            title = getResources().getString(R.string.current_steps_greater_than_3_days);
            ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
            flowIntent.setComponent(componentName);
            nInfo = new NotificationContent(title, contentText, title, R.drawable.ic_launcher, flowIntent, componentName, R.drawable.ic_directions_walk_black_24dp);
            displayFlowNotificationWithAnalytics(gaAction, gaMessage, flowName, 6000, nInfo, title, true);
            isNotificationDisplayed = true;
        } else if (DateUtils.daySinceStart(getApplicationContext()) < 3) {
            Utils.notTrackedAnalytics(flowType, 0);
        } else if (numberOfCompletedLessons >= 2) {
            Utils.notTrackedAnalytics(flowType, 10);
        } else {
            Utils.notTrackedAnalytics(flowType, 4);
        }

        if (isNotificationDisplayed)
            return;

        //physical activity entered in the last 7 days
        flowType = MessageFlowQueueType.ENTERED_PHYSICAL_ACTIVITY;
        numberOfCompletedLessons = MessageFlowQueue.numberOfMessageFlowsInLastNDays(flowType.getCode(), 7);

        // The cap for this and the remaining flows is 1 per 7 days. isPhysicalActivityEntered
        // queries the database on each call, so the else-if below repeats the query.
        if (isPhysicalActivityEntered() && numberOfCompletedLessons < 1) {
            flowName = flowType.getFlowName();
            flowIntent = new Intent(this, MainActivity.class);
            gaAction = flowType.getGaEvent();
            gaMessage = flowType.getGaCategory();

            MessageFlowQueue.markOldLessonsMissed();
            RealmRepository.createMessageFlowQueue(new MessageFlowQueue(flowType.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", flowName, new Date()));


            flowIntent.putExtra("go_to_message_screen", true);
            String contentText = MessageFlowController.getNotificationContentFromFlow(flowName);
            title = getResources().getString(R.string.activity_entered_in_7_days);

            ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
            flowIntent.setComponent(componentName);
            nInfo = new NotificationContent(title, contentText, title, R.drawable.ic_launcher, flowIntent, componentName, R.drawable.ic_directions_walk_black_24dp);
            displayFlowNotificationWithAnalytics(gaAction, gaMessage, flowName, 6000, nInfo, title, true);
            isNotificationDisplayed = true;
        } else if (!isPhysicalActivityEntered()) {
            Utils.notTrackedAnalytics(flowType, 5);
        } else {
            Utils.notTrackedAnalytics(flowType, 10);
        }
        if (isNotificationDisplayed == true) {
            return;
        }
        // Physical activity is not entered in 7 days
        flowType = MessageFlowQueueType.NOT_ENTERED_PHYSICAL_ACTIVITY;

        numberOfCompletedLessons = MessageFlowQueue.numberOfMessageFlowsInLastNDays(
                flowType.getCode(), 7);

        // Complements the previous check: when no activity was logged in the last 7 days this flow
        // fires unless one already went out this week.
        if (!isPhysicalActivityEntered() && (numberOfCompletedLessons < 1)) {
            flowName = flowType.getFlowName();
            flowIntent = new Intent(this, MainActivity.class);
            gaAction = flowType.getGaEvent();
            gaMessage = flowType.getGaCategory();

            MessageFlowQueue.markOldLessonsMissed();
            RealmRepository.createMessageFlowQueue(new MessageFlowQueue(flowType.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", flowName, new Date()));


            flowIntent.putExtra("go_to_message_screen", true);
            String contentText = MessageFlowController.getNotificationContentFromFlow(flowName);
            title = getResources().getString(R.string.activity_not_entered_in_7_days);

            ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
            flowIntent.setComponent(componentName);
            nInfo = new NotificationContent(title, contentText, title, R.drawable.ic_launcher, flowIntent, componentName, R.drawable.ic_directions_walk_black_24dp);
            displayFlowNotificationWithAnalytics(gaAction, gaMessage, flowName, 6000, nInfo, title, true);
            isNotificationDisplayed = true;
        } else if (DateUtils.daySinceStart(getApplicationContext()) < 7) {
            Utils.notTrackedAnalytics(flowType, 0);
        } else if (numberOfCompletedLessons >= 1) {
            Utils.notTrackedAnalytics(flowType, 10);
        } else {
            Utils.notTrackedAnalytics(flowType, 9);
        }

        if (isNotificationDisplayed == true)
            return;

        // Steps Target reached

        flowType = MessageFlowQueueType.STEPS_GOAL_COMPLETED;
        numberOfCompletedLessons = MessageFlowQueue.numberOfMessageFlowsInLastNDays(
                flowType.getCode(), 7);

        // isStepsGoalReached(100) also stores either "steps" or "steps_to_go" for the message
        // text, even when the cap then blocks the flow.
        if (isStepsGoalReached(100) && numberOfCompletedLessons < 1) {
            flowName = flowType.getFlowName();
            flowIntent = new Intent(this, MainActivity.class);
            gaAction = flowType.getGaEvent();
            gaMessage = flowType.getGaCategory();

            MessageFlowQueue.markOldLessonsMissed();
            MessageFlowQueue messageFlowQueue = new MessageFlowQueue(flowType.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", flowName, new Date());

            flowIntent.putExtra("go_to_message_screen", true);
            String message = MessageFlowController.getNotificationContentFromFlow(flowName);
            title = getResources().getString(R.string.steps_goal_reached);
            RealmRepository.createMessageFlowQueue(messageFlowQueue);
            ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
            nInfo = new NotificationContent(title, message, title, R.drawable.ic_launcher, flowIntent, componentName, R.drawable.ic_directions_walk_black_24dp);
            displayFlowNotificationWithAnalytics(gaAction, gaMessage, flowName, 6000, nInfo, title, true);
            isNotificationDisplayed = true;

        } else if (numberOfCompletedLessons >= 1) {
            Utils.notTrackedAnalytics(flowType, 10);
        } else {
            Utils.notTrackedAnalytics(flowType, 6);
        }

        if (isNotificationDisplayed == true)
            return;

        // 75 % steps target reached
        flowType = MessageFlowQueueType.STEPS_TARGET_REACHED_75_PERCENT;
        numberOfCompletedLessons = MessageFlowQueue.numberOfMessageFlowsInLastNDays(
                flowType.getCode(), 7);

        // Example: 10,000 steps of a 10,000 goal is 100 %; if the goal-completed flow was blocked
        // by its cap, this 75 % check still passes and can fire.
        if (isStepsGoalReached(75) && numberOfCompletedLessons < 1) {
            flowName = flowType.getFlowName();
            flowIntent = new Intent(this, MainActivity.class);
            gaAction = flowType.getGaEvent();
            gaMessage = flowType.getGaCategory();

            MessageFlowQueue.markOldLessonsMissed();
            RealmRepository.createMessageFlowQueue(new MessageFlowQueue(flowType.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", flowName, new Date()));

            flowIntent.putExtra("go_to_message_screen", true);
            String message = MessageFlowController.getNotificationContentFromFlow(flowName);
            title = getResources().getString(R.string.steps_goal_reached_75_percent);
            ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
            nInfo = new NotificationContent(title, message, title, R.drawable.ic_launcher, flowIntent, componentName, R.drawable.ic_directions_walk_black_24dp);
            displayFlowNotificationWithAnalytics(gaAction, gaMessage, flowName, 6000, nInfo, title, true);
        } else if (numberOfCompletedLessons >= 1) {
            Utils.notTrackedAnalytics(flowType, 10);
        } else {
            Utils.notTrackedAnalytics(flowType, 7);
        }
    }


    /**
     * Looks up weight entries from 7 days ago to now for the default user. It returns false only
     * when the lookup returns null; an empty list, or a ParseException that leaves the initial
     * empty list in place, yields true.
     */
    private boolean isWeightRecorded() {
        Calendar todayCal = Calendar.getInstance();
        Calendar weekAgoCal = Calendar.getInstance();

        weekAgoCal.add(Calendar.DAY_OF_YEAR, -7);
        List<Weight> weightList = new ArrayList<Weight>();

        User user = User.getDefaultUser(mContext);
        try {
            weightList = DBHelper.getInstance(mContext).getWeightInRange(user, weekAgoCal, todayCal);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (weightList == null) {
            return false;
        }

        return true;
    }

    /**
     * Asks DBHelper whether any activity was tracked between 7 days ago and now; every call is a
     * fresh database query.
     */
    private boolean isPhysicalActivityEntered() {

        Calendar todayCal = Calendar.getInstance();
        Calendar weekAgoCal = Calendar.getInstance();

        weekAgoCal.add(Calendar.DAY_OF_YEAR, -7);

        return DBHelper.getInstance(mContext).isActivityTrackedInDateRange(weekAgoCal, todayCal);

    }

    /**
     * Compares today's steps with the daily goal as a truncated integer percent. Example: 7,600
     * steps of a 10,000 goal gives 76, so percent 75 passes and 100 fails. A pass stores today's
     * steps under "steps", a fail stores the remaining steps under "steps_to_go", and with no
     * record for today it returns false and writes nothing.
     */
    private boolean isStepsGoalReached(int percent) {

        Calendar now = Calendar.getInstance();
        PhysicalActivity physicalActivity = PhysicalActivity.getPhysicalActivityForDay(getApplicationContext(), now.getTime());

        boolean goalReached = false;

        if (physicalActivity != null) {
            // intValue drops any fraction of the stored value before the division.
            Double stepsForTheDay = (double) physicalActivity.getValue().intValue();
            Double dailyStepsGoal = (double) PhysicalActivity.getDailyStepsGoal(getApplicationContext());

            Log.d(TAG, "isStepsGoalReached: dailyStepsGoal = " + dailyStepsGoal);
            Log.d(TAG, "isStepsGoalReached: stepsForTheDay = " + stepsForTheDay);

            // A zero goal makes the double division Infinity (or NaN with zero steps), which the
            // int cast turns into Integer.MAX_VALUE (or 0).
            int percentOfGoal = (int) ((stepsForTheDay / dailyStepsGoal) * 100);

            Log.d(TAG, "isStepsGoalReached: percent " + percentOfGoal);
            if (percentOfGoal >= percent) {
                goalReached = true;
                editor.putString("steps", String.valueOf((stepsForTheDay.intValue())));
            } else {

                int stepsToGo;
                // Keeps the remainder from going negative. Example: goal 10,000 and 9,999 steps
                // truncates to 99 %, fails percent 100, and stores 1 step to go.
                if (dailyStepsGoal - stepsForTheDay > 0) {
                    stepsToGo = (int) (dailyStepsGoal - stepsForTheDay);
                } else {
                    stepsToGo = 0;
                }

                Log.d(TAG, "isStepsGoalReached: StepsTo Go = " + stepsToGo);
                editor.putString("steps_to_go", String.valueOf(stepsToGo));
            }
            // apply writes asynchronously; when onHandleIntent reaches the 75 % check, its write
            // replaces the values stored by the 100 % check.
            editor.apply();
        } else {
            Log.d(TAG, "isStepsGoalReached: No physical activity for this date : " + now.getTime());
            return false;
        }

        Log.d(TAG, "isStepsGoalReached: " + goalReached);

        return goalReached;
    }

    /**
     * Returns true when today's steps exceed the sum of the records from 3 days ago to now divided
     * by 3. Example: records of 3,000, 4,500 and 6,000 total 13,500 and average 4,500, so 5,000
     * today returns true and stores "steps_average_more" as 500. With no record for today, a null
     * list or a ParseException it returns false and stores nothing.
     */
    private boolean currentStepsMoreThanLast3Days() {
        final Calendar today = Calendar.getInstance();
        Calendar threeDaysBackCal = Calendar.getInstance();
        threeDaysBackCal.add(Calendar.DAY_OF_YEAR, -3);

        int totalSteps = 0;
        int averageSteps;

        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());

        PhysicalActivity physicalActivity = PhysicalActivity.getPhysicalActivityForDay(mContext, today.getTime());

        if (physicalActivity != null) {

            int currentSteps = physicalActivity.getValue().intValue();

            List<PhysicalActivity> lastThreeDaysActivityList;
            try {
                lastThreeDaysActivityList = dbHelper.getPhysicalActivityInRange(threeDaysBackCal, today);

                if (lastThreeDaysActivityList == null)
                    return false;

                for (PhysicalActivity activity : lastThreeDaysActivityList) {
                    totalSteps += activity.getValue().intValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }

            // The divisor is 3 whatever the list length, with integer division: 10,000 steps over
            // two records averages 3,333.
            averageSteps = totalSteps / 3;
            editor.putString("steps", String.valueOf(currentSteps));
            editor.putString("steps_average", String.valueOf(averageSteps));
            // The difference is negative when today is below the average, and it is stored either
            // way.
            editor.putString("steps_average_more", String.valueOf(currentSteps - averageSteps));
            editor.apply();
            return currentSteps > averageSteps;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setting mContext here, before any intent is handled, gives the GoogleFitService request
        // at the top of onHandleIntent a context.
        mContext = this;
    }
}
