/*
 * Tests of how the app reacts to pushes. Built OSNotification objects are handed straight to the
 * app's received and opened handlers, without going through the OneSignal SDK. Received pushes are
 * checked through the NotificationManager shadow, the Realm repository's message-flow queue and
 * the local chat store. Opened pushes are checked through the intent the handler starts from the
 * application context, and one test then launches that intent to see what the dashboard shows.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.realm.RealmRepository;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Pushes as OneSignal hands them to the app's handlers. */
public class PushTest extends AppTestBase {



    /**
     * Fills in only a title and the custom additionalData JSON; every other field of the
     * notification and its payload keeps its default value.
     */
    private static OSNotification push(String title, JSONObject data) {
        OSNotification n = new OSNotification();
        n.payload = new OSNotificationPayload();
        n.payload.title = title;
        n.payload.additionalData = data;
        return n;
    }

    /** The user taps a push: OneSignal hands the opened notification to the app's handler; returns the screen started. */
    private static Intent open(JSONObject data) {
        // Every opened push gets the same "From your coach" title; only the data varies between
        // calls.
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification = push("From your coach", data);
        opened.action = new OSNotificationAction();
        // Opened is the plain tap on the notification body.
        opened.action.type = OSNotificationAction.ActionType.Opened;
        new HabitsOnesignalNotificationHandler().notificationOpened(opened);
        // Only the next started intent is taken, so each call returns the screen its own push
        // started and leaves nothing queued for the next call.
        return shadowOf((Application) app()).getNextStartedActivity();
    }

    @Test
    public void aLessonPushIsQueuedAndShownAndAPlainOneFetchesTheChat() throws Exception {
        String email = "push@example.com";
        signIn(email);
        HabitsOneSignalNotificationReceivedHandler received = new HabitsOneSignalNotificationReceivedHandler();
        // A "multimedia" command with an image data block is expected both to post a notification
        // and to queue a message flow that refers to the file.
        received.notificationReceived(push("A new lesson", new JSONObject().put("command", "multimedia").put("data", new JSONObject()
                .put("message", "Your plate, halved").put("description", "Two minutes on the plate method").put("type", "image").put("file_name", "plate.png"))));
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // The notification under id 6000 is polled for rather than expected immediately.
        waitFor(() -> shadowOf(notifications).getNotification(6000) != null);
        Notification shown = shadowOf(notifications).getNotification(6000);
        assertEquals("Your plate, halved", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A PendingIntent can wrap a stack of intents, and the last one is the screen the tap
        // brings to the front; that intent carries the type multimedia_image and the dialog flag.
        Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals("multimedia_image", opens[opens.length - 1].getStringExtra("type"));
        assertTrue(opens[opens.length - 1].getBooleanExtra("showNotificationDialog", false));
        // The queue entry is matched by its type code and by a reference that contains the file
        // name, not by exact equality.
        assertTrue(new RealmRepository().getUnprocessedMessageFlows().stream().anyMatch(q -> q.getMessageFlowType() == MessageFlowQueueType.MULTIMEDIA.getCode()
                && q.getReference().contains("plate.png")));

        // The coach's text is placed on the fake backend first. The push carries only a sender, so
        // the text can reach the local chat only by being fetched.
        backend.coachMessage(email, "Good morning, how did you sleep?");
        received.notificationReceived(push("Your coach wrote", new JSONObject().put("sender", "coach")));
        waitFor(() -> new RealmRepository().getAllLocalChatMessage().stream().anyMatch(m -> m.getMessageBody().equals("Good morning, how did you sleep?")));
    }

    @Test
    public void anOpenedPushLeadsToTheScreenItsDataNames() throws Exception {
        signIn("opened@example.com");
        // An "activity" key names the screen class to open directly.
        assertEquals(GlucoseTrackingActivity.class.getName(), open(new JSONObject().put("activity", "GlucoseTrackingActivity")).getComponent().getClassName());
        Intent lessons = open(new JSONObject().put("open_virtual_coach_lessons", true));
        assertEquals(MainActivity.class.getName(), lessons.getComponent().getClassName());
        assertTrue(lessons.getBooleanExtra("open_virtual_coach_lessons", false));
        // notificationType 10 with a title and description is expected to open MainActivity. The
        // intent is then used to start the dashboard, where the description must appear.
        Intent dialog = open(new JSONObject().put("showNotificationDialog", true).put("notificationType", 10)
                .put("notificationTitle", "Well done").put("notificationDescription", "Your readings were in range all week"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, dialog).setup().get(); // the message tops the dashboard
        waitFor(() -> shows(main.getWindow().getDecorView(), "Your readings were in range all week"));
    }

    /**
     * Depth-first search of the view tree for a TextView whose entire text equals the string.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
