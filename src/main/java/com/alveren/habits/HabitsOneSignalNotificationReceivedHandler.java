/*
 * Reacts to each OneSignal push as it arrives. When the additional data has the command
 * "multimedia" and the daily notification count is not exhausted, the push becomes a video or
 * image message card. The card is queued in Realm as a not-started multimedia MessageFlowQueue
 * entry, an analytics event is sent, and a big-picture notification is shown that opens the
 * component Utils.getComponentName gives. A payload with no additional data or no command makes
 * ChatDataLoader download the conversation instead. Any other type, or a JSONException from a
 * missing field, ends the handling with nothing shown.
 */
package com.alveren.habits;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.alveren.habits.MessageFlow.MessageWithImage;
import com.alveren.habits.MessageFlow.MessageWithVideo;
import com.alveren.habits.client.ChatDataLoader;
import com.alveren.habits.models.MessageCard;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.MessageFlowQueue;
import com.alveren.habits.service.BaseNotificationService;
import com.alveren.habits.service.NotificationContent;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HabitsOneSignalNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        // customkey is only logged and plays no part in what follows.
        JSONObject data = notification.payload.additionalData;
        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null) {
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }
        }
        if (data != null && data.has("command")) {
            try {
                // Any command other than multimedia falls through and does nothing.
                if (data.getString("command").equals("multimedia")) {

                    JSONObject messageData;
                    try {
                        // The nested data may arrive either as a JSON object or as a string
                        // holding JSON; the string form is parsed when the object read fails.
                        messageData = data.getJSONObject("data");
                    } catch (JSONException jsonException) {
                        messageData = new JSONObject(data.getString("data"));
                    }

                    // message and description are both required; a missing one throws a
                    // JSONException, caught below, before the quota check runs.
                    String message = messageData.getString("message");
                    String description = messageData.getString("description");
                    MessageFlowQueue msgToSave = null;
                    String imageUrl = "", type = "";
                    if (!Utils.isNotificationCountExhausted()) {
                        if (messageData.getString("type").equals("video")) {
                            MessageWithVideo messageWithVideo = new MessageWithVideo(-1, MessageCard.MESSAGE_VIDEO,
                                    message,
                                    messageData.getString("thumbnail_link"),
                                    messageData.getString("video_link"));
                            type = "multimedia_video";
                            imageUrl = messageWithVideo.getIconUrl();
                            msgToSave = new MessageFlowQueue(
                                    MessageFlowQueueType.MULTIMEDIA.getCode(),
                                    MessageFlowStatus.NOT_STARTED.getCode(),
                                    "", messageWithVideo.getJSON(), new Date());

                        } else if (messageData.getString("type").equals("image")) {
                            // Reads message again and takes file_name as the image, whereas video
                            // cards need thumbnail_link and video_link instead.
                            MessageWithImage messageWithImage = new MessageWithImage(-1, MessageCard.MESSAGE_IMAGE, messageData.getString("message"),
                                    messageData.getString("file_name"));
                            imageUrl = messageWithImage.getIconUrl();
                            type = "multimedia_image";
                            msgToSave = new MessageFlowQueue(
                                    MessageFlowQueueType.MULTIMEDIA.getCode(),
                                    MessageFlowStatus.NOT_STARTED.getCode(),
                                    "", messageWithImage.getJSON(), new Date());
                        } else {
                            // Returns before any tracking or storage, so an unknown type leaves no
                            // trace.
                            return;
                        }

                        Utils.trackGoogleAnalyticsEvent("multimedia", "sent_notification", type, 1);
                        // Runs before the new entry is stored, so it never touches the message
                        // created here.
                        MessageFlowQueue.markOldLessonsMissed();
                        RealmRepository.createMessageFlowQueue(msgToSave);
                        Intent multimediaEducationIntent = new Intent(Habits.getAppContext(), MainActivity.class);
                        multimediaEducationIntent.putExtra("showNotificationDialog", true);
                        multimediaEducationIntent.putExtra("multimedia", true);
                        multimediaEducationIntent.putExtra("type", type);

                        ComponentName componentName = Utils.getComponentName(Habits.getAppContext());
                        // Replaces the MainActivity component set by the constructor; the extras
                        // stay on the intent.
                        multimediaEducationIntent.setComponent(componentName);
                        NotificationContent notificationContent = new NotificationContent(
                                message,
                                description,
                                description,
                                R.drawable.ic_launcher,
                                multimediaEducationIntent,
                                componentName,
                                R.drawable.glucose);
                        notificationContent.setBigPictureUrl(imageUrl);

                        BaseNotificationService.displayBigPictureNotification(Habits.getAppContext(),
                                6000,
                                notificationContent, type, true);

                    } else {
                        Utils.trackGoogleAnalyticsEvent("MultimediaSmartFlow", "ga_daily_quota_exceeded", "", 1);
                    }

                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            // Reached when data is null or has no command. The context comes from the Facebook
            // SDK, which Habits.onCreate initialises.
            ChatDataLoader chatDataLoader = new ChatDataLoader(FacebookSdk.getApplicationContext());
            chatDataLoader.downloadConversation();
        }
    }
}
