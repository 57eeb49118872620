/*
 * Plays a coach chat day end to end against the backend, driving MainActivity's nested chat
 * fragment with Robolectric. The test seeds a welcome message and a picture card, waits until the
 * welcome is stored locally, and advances the main looper with play so the scripted messages
 * appear in turn. It answers lesson, option and tracker cards by tapping views and feeding
 * activity results back. stored reads every chat body from the local model, lastCard forces a
 * layout of the message list to get the newest card's view, and chat searches the children of each
 * top-level fragment for the chat fragment. After pausing it checks read marks on the server, then
 * sends a question and opens the picture card.
 */
package com.alveren.habits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.alveren.habits.fragments.NewMessageFragment;
import com.google.gson.JsonObject;
import com.alveren.habits.realm.Model;
import com.alveren.habits.realm.models.ChatMessage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class CoachChatTest extends AppTestBase {
    @Test
    public void dailyFlowPlaysLessonOptionsTrackerAndQuestion() {
        signIn("chat@example.com");
        // picture starts as a deep copy of the coach message, so it keeps that record's other
        // fields while getting its own body and moderation reason.
        JsonObject welcome = backend.coachMessage("chat@example.com", "Welcome, Asha! Ask me anything."), picture = welcome.deepCopy();
        // Card type 10 is the view type the final loop searches for, and image is the value later
        // expected in the image activity's extra.
        picture.addProperty("body", "{\"type\":10,\"text\":\"Your healthy plate\",\"image\":\"food.png\",\"next\":-1,\"isSticker\":false}");
        picture.addProperty("moderation_reason", "multimedia_image");
        // Identifiers are removed so the copy is added as a new record instead of carrying the
        // welcome's identity.
        picture.remove("id");
        picture.remove("uuid");
        picture.remove("resource_uri");
        backend.add("chat@example.com", "message", picture);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppCompatActivity main = controller.get();
        // The chat fragment sits inside another fragment and appears only after the fragment
        // switches run, so both the fragment and its view are polled for.
        waitFor(() -> chat(main) != null && chat(main).getView() != null);
        View chat = chat(main).getView();
        waitFor(() -> stored().contains("Welcome, Asha! Ask me anything.")); // the conversation is downloaded
        // One second of the app's clock shows the typing card, and ten more bring the greeting and
        // the lesson launcher.
        play(1);
        assertEquals(4, lastCardType(chat)); // the coach is typing
        play(10);
        assertTrue(stored().contains("Hi Asha! I'm Mira, your diabetes coach. Welcome to day one of your program."));
        assertEquals(1, lastCardType(chat)); // lesson launcher card
        ShadowActivity shadow = shadowOf(main);
        lastCard(chat).findViewById(R.id.btnStartlesson).performClick();
        Intent lesson = shadow.getNextStartedActivityForResult().intent;
        assertEquals("welcome", lesson.getStringExtra("virtual_coach_launch_key"));
        // The lesson's own intent is returned as the result data.
        shadow.receiveResult(lesson, Activity.RESULT_OK, lesson);
        play(12);
        assertTrue(stored().contains("Well done on finishing your first lesson!"));
        chat.findViewById(R.id.btnOption1).performClick(); // "Yes, let's do it"
        play(2);
        TextView track = chat.findViewById(R.id.btnOption1);
        assertEquals("Track Glucose", track.getText().toString());
        track.performClick();
        Intent glucose = shadow.getNextStartedActivityForResult().intent;
        assertEquals(GlucoseTrackingActivity.class.getName(), glucose.getComponent().getClassName());
        // An empty intent with RESULT_OK completes the tracker step.
        shadow.receiveResult(glucose, Activity.RESULT_OK, new Intent());
        play(10);
        assertTrue(stored().contains("See you tomorrow, Asha!"));
        // leaving the chat marks the coach's messages read on the server
        controller.pause().stop();
        // The read mark is detected by finding the welcome record with a non-null read_at on the
        // server.
        waitFor(() -> backend.records("chat@example.com", "message").stream()
                .anyMatch(m -> m.get("body").getAsString().startsWith("Welcome") && !m.get("read_at").isJsonNull()));
        // back on the chat the coach offers a question
        controller.start().resume();
        play(5);
        chat.findViewById(R.id.btnOption1).performClick(); // "Ask a question"
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "first question" notice
        // After the notice is dismissed with its negative button, two seconds of clock bring up
        // the text input.
        play(2);
        ((EditText) chat.findViewById(R.id.edUserText)).setText("Can I eat mangoes?");
        chat.findViewById(R.id.ivSendMessageButton).performClick();
        // The question must reach the server as a message whose body equals the typed text.
        waitFor(() -> backend.records("chat@example.com", "message").stream()
                .anyMatch(m -> m.get("body").getAsString().equals("Can I eat mangoes?")));
        play(5);
        assertTrue(stored().contains("Thanks for your question! Your coach will reply here soon."));
        // the history shows the coach's picture; a tap opens it
        RecyclerView cards = chat.findViewById(R.id.rvCoachMessages);
        // Each card of type 10 is scrolled to and laid out through lastCard, so its view exists
        // before its image is tapped. With one picture card seeded, one image activity is started.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++)
            if (cards.getAdapter().getItemViewType(i) == 10) {
                cards.scrollToPosition(i);
                lastCard(chat);
                cards.getLayoutManager().findViewByPosition(i).findViewById(R.id.ivMessageImage).performClick();
            }
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("food.png", image.getStringExtra("image"));
    }

    /** Runs the app's delayed work for that many seconds of its clock. */
    static void play(int seconds) {
        // Each second is two half-second looper steps, each followed by a waitFor whose condition
        // is already met. For example, play(5) runs ten steps.
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            waitFor(() -> true);
        }
    }

    static List<String> stored() {
        List<String> out = new ArrayList<>();
        // Reads from the local model, so assertions see every stored message whether or not it is
        // on screen.
        for (ChatMessage m : Model.getInstance(app()).getAllChatMessages()) out.add(m.getMessageBody());
        return out;
    }

    static View lastCard(View chat) {
        RecyclerView rv = chat.findViewById(R.id.rvCoachMessages);
        // An explicit measure and layout at 480 by 800 makes the list attach views for the
        // positions that fit. findViewByPosition returns null if the last card lies outside that
        // area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1);
    }

    static int lastCardType(View chat) {
        RecyclerView rv = chat.findViewById(R.id.rvCoachMessages);
        // Reads the newest item's view type from the adapter, which needs no layout.
        return rv.getAdapter().getItemViewType(rv.getAdapter().getItemCount() - 1);
    }

    static NewMessageFragment chat(AppCompatActivity a) {
        // Searches one level of nesting, the children of the activity's top-level fragments, and
        // returns null if none of them is the chat fragment.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof NewMessageFragment) return (NewMessageFragment) c;
        return null;
    }
}
