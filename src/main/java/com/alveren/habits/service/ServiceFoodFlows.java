/*
 * Handles food-related message flows chosen by the "food_flows_service_extra" string.
 * "food_flows_less_three" fires at most once per 7 days and only when none of the three previous
 * days has any food entries, while "food_flows_calories" fires on every such intent with no check
 * here. A firing flow marks older queue entries missed, inserts a NOT_STARTED Realm queue entry,
 * and shows a notification with id 6000 that opens MainActivity on the message screen. A null or
 * unrecognized extra does nothing.
 */
package com.alveren.habits.service;

import android.content.ComponentName;
import android.content.Intent;

import com.alveren.habits.Habits;
import com.alveren.habits.MainActivity;
import com.alveren.habits.MessageFlow.MessageFlowController;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.MessageFlowQueue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ServiceFoodFlows extends BaseNotificationService{

    public static final String TAG = ServiceFoodFlows.class.getSimpleName();


    public ServiceFoodFlows() {
        super("ServiceFoodFlows");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String flowType = intent.getStringExtra("food_flows_service_extra");

        if(flowType!=null) {
            Intent flowIntent;

            if(flowType.equals("food_flows_less_three")) {

                // Each add moves the same calendar back one more day, giving now minus 1, 2 and 3
                // days at the current time of day.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                Date yesterday = calendar.getTime();
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                Date twoDaysAgo = calendar.getTime();
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                Date threeDaysAgo = calendar.getTime();

                MessageFlowQueueType flowTypeNoFood = MessageFlowQueueType.FOOD_NOT_TRACKED_FOR_THREE_DAYS;
                // Weekly cap: the food lookups run only when no flow of this type is counted in
                // the last 7 days.
                int numberOfCompletedLessons1 = MessageFlowQueue.numberOfMessageFlowsInLastNDays(flowTypeNoFood.getCode(), 7);

                if (numberOfCompletedLessons1 < 1) {
                    List<FoodInfo> foodInfoListYesterday = FoodInfo.getFoodInfoForDay(this, yesterday);
                    List<FoodInfo> foodInfoListTwoDaysAgo = FoodInfo.getFoodInfoForDay(this, twoDaysAgo);
                    List<FoodInfo> foodInfoListThreeDaysAgo = FoodInfo.getFoodInfoForDay(this, threeDaysAgo);

                    // A null list and an empty list both mean nothing was tracked that day; all
                    // three days must be empty for the flow to fire.
                    if((foodInfoListYesterday==null || foodInfoListYesterday.size()==0) &&
                        ( foodInfoListTwoDaysAgo ==null||foodInfoListTwoDaysAgo.size()==0)&&(
                                 foodInfoListThreeDaysAgo==null||foodInfoListThreeDaysAgo.size()==0))
                    {
                        String helpfulTo = getString(R.string.eating_okay);
                        getString(R.string.why_not_track_breakfast);
                        String title1 = getString(R.string.tracking_food_fixes_problems);
                        flowIntent = new Intent(this, MainActivity.class);
                        String fileName1 = MessageFlowQueueType.FOOD_NOT_TRACKED_FOR_THREE_DAYS.getFlowName();
                        MessageFlowQueue.markOldLessonsMissed();
                        MessageFlowQueue messageFlowQueue = new MessageFlowQueue(
                                MessageFlowQueueType.FOOD_NOT_TRACKED_FOR_THREE_DAYS.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", fileName1, new Date());
                        RealmRepository.createMessageFlowQueue(messageFlowQueue);
                        flowIntent.putExtra("go_to_message_screen", true);
                        String message = MessageFlowController.getNotificationContentFromFlow(fileName1);
                        ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
                        // The third argument here is the eating_okay string, where the activity
                        // flows pass the title again.
                        NotificationContent nInfo = new NotificationContent(title1, message, helpfulTo, R.drawable.ic_launcher, flowIntent, componentName);
                        // Id 6000 is shared with the physical-activity flows, so these
                        // notifications take the same id as theirs.
                        displayNotification(6000, nInfo, title1, true);

                    }
                }
            }else if(flowType.equals("food_flows_calories"))
            {
                String helpfulTo = getString(R.string.eating_okay);
                getString(R.string.why_not_track_breakfast);
                String title1 = getString(R.string.tracking_food_fixes_problems);

                // 40% of total calories
                flowIntent = new Intent(this, MainActivity.class);
                // This branch checks no cap or calorie total itself; every intent carrying this
                // value queues and shows the flow.
                String fileName1 = MessageFlowQueueType.DAILY_CALORIES_EXCEEDING_FORTY.getFlowName();
                MessageFlowQueue.markOldLessonsMissed();
                MessageFlowQueue messageFlowQueue = new MessageFlowQueue(
                        MessageFlowQueueType.DAILY_CALORIES_EXCEEDING_FORTY.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", fileName1, new Date());
                RealmRepository.createMessageFlowQueue(messageFlowQueue);
                flowIntent.putExtra("go_to_message_screen", true);
                String message = MessageFlowController.getNotificationContentFromFlow(fileName1);
                ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
                NotificationContent nInfo = new NotificationContent(title1, message, helpfulTo, R.drawable.ic_launcher, flowIntent, componentName
                        );
                displayNotification(6000, nInfo, title1, true);
            }
        }
    }
}
