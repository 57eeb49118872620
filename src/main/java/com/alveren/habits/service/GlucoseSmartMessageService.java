/*
 * Turns a glucose reading passed in the intent into a hyper or hypo message flow and a
 * notification. With no reading, it records not-tracked analytics and stops. Otherwise it marks
 * old lessons missed and builds a title from the reading, converted with the stored factor. For
 * the two flow types only, it saves a NOT_STARTED queue entry named after the flow, takes the
 * notification text from that flow, and shows the notification with analytics. Any other type ends
 * the run after the lessons have been marked.
 */
package com.alveren.habits.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alveren.habits.Habits;
import com.alveren.habits.MainActivity;
import com.alveren.habits.MessageFlow.MessageFlowController;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.MessageFlowQueue;

import java.util.Date;

public class GlucoseSmartMessageService extends BaseNotificationService{

    public static final String TAG = GlucoseSmartMessageService.class.getSimpleName();

    public GlucoseSmartMessageService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent: ");

        // -1 is the default when the extra is absent, and it is treated as "no reading". The type
        // defaults to code 0.
        float glucoseValue = intent.getFloatExtra("glucose_value", -1);
        MessageFlowQueueType requestedMessageFlowQueueType = MessageFlowQueueType.getMessageFlowQueueTypeByCode(intent.getIntExtra("type", 0));

        if (glucoseValue == -1) {
            Utils.notTrackedAnalytics(requestedMessageFlowQueueType, 8);
            return;
        }

        // This runs before the type is checked, so old lessons are marked missed even when the
        // type turns out to be unhandled.
        MessageFlowQueue.markOldLessonsMissed();

        String title;
        String message;

        title = "Your last glucose reading was ";

        Context context = Habits.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // The conversion factor comes from the "Habits" preferences and defaults to 1.0 when none
        // is saved.
        float mgdlToMmol = prefs.getFloat("mgdlToMmol", 1.0f);

        float convertedGlucose = Utils.getGlucoseConvertedValue(glucoseValue, mgdlToMmol);

        // The reading is formatted with one decimal in the default locale, for example 7.26
        // becomes "7.3", appended to the fixed title text.
        title = title + String.format("%.1f", convertedGlucose);

        String messageFlowQueueName = requestedMessageFlowQueueType.getFlowName();
        MessageFlowQueue messageFlowQueueToSave = null;

        switch (requestedMessageFlowQueueType) {
            case HYPER_MESSAGE_FLOW:
                messageFlowQueueToSave = new MessageFlowQueue(MessageFlowQueueType.HYPER_MESSAGE_FLOW.getCode(),
                        MessageFlowStatus.NOT_STARTED.getCode(),
                        "", messageFlowQueueName, new Date());
                message = MessageFlowController.getNotificationContentFromFlow(messageFlowQueueName);
                break;

            case HYPO_MESSAGE_FLOW:
                messageFlowQueueToSave = new MessageFlowQueue(MessageFlowQueueType.HYPO_MESSAGE_FLOW.getCode(),
                        MessageFlowStatus.NOT_STARTED.getCode(),
                        "", messageFlowQueueName, new Date());
                message = MessageFlowController.getNotificationContentFromFlow(messageFlowQueueName);
                break;

            default:
                return;
        }

        // The queue entry is saved before the notification is shown. The notification then uses id
        // 6000 and the type's analytics event and category.
        RealmRepository.createMessageFlowQueue(messageFlowQueueToSave);
        Intent actionIntent = new Intent(this, MainActivity.class);

        ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
        actionIntent.setComponent(componentName);

        NotificationContent notificationContent = new NotificationContent(title, message, title,
                R.drawable.ic_launcher, actionIntent, componentName, R.drawable.glucose);

        displayFlowNotificationWithAnalytics(requestedMessageFlowQueueType.getGaEvent(),
                requestedMessageFlowQueueType.getGaCategory(), messageFlowQueueName,
                6000, notificationContent, title, true);
    }
}
