/*
 * Checks rules in the message flow controller. It covers how queued flows are ordered, how
 * function nodes in flow files branch on stored user data, and how tags are filled from
 * preferences. It also covers the upgrade gate and the question-window reset shown by the main
 * screen for an IND_ENG user whose first login was thirty days ago. Queue entries are written
 * straight into the Realm store through queue(), and flow messages are read with
 * getNextMessageById, given a message id and a flow file name.
 */
package com.alveren.habits;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import com.alveren.habits.MessageFlow.MessageFlowController;
import com.alveren.habits.MessageFlow.UserCoachMessage;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.realm.Model;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.MessageFlowQueue;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MessageFlowRulesTest extends AppTestBase {
    /**
     * One day in milliseconds, 86,400,000; the L keeps products such as 30 * DAY, which exceeds
     * the int range, in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void queueRunsRealThenAutomatedThenTodaysThenRecentDailyFlows() {
        long now = System.currentTimeMillis();
        queue(MessageFlowQueueType.NOT_ENTERED_PHYSICAL_ACTIVITY, "no_physical_activity_other_than_walking.json", now - 2 * DAY); // stale event
        queue(MessageFlowQueueType.DAILY_MESSAGE_FLOW, "week1_day1_IND_ENG.json", now - DAY); // yesterday's flow
        queue(MessageFlowQueueType.DAILY_MESSAGE_FLOW, "week1_day2_IND_ENG.json", now);
        queue(MessageFlowQueueType.MULTIMEDIA, "{\"type\":10}", now);
        queue(MessageFlowQueueType.COACH_MESSAGE_REAL, "{\"alert\":\"Hi\"}", now);
        List<String> order = new ArrayList<>();
        for (MessageFlowQueue q : MessageFlowController.getPrioritisedMessageFlows(app(), Model.getInstance(app()).getUnprocessedMessageFlows(), false))
            order.add(q.getReference());
        // The real coach message comes first, then multimedia, then today's daily flow, then
        // yesterday's; the two-day-old event is left out of the list.
        assertEquals(List.of("{\"alert\":\"Hi\"}", "{\"type\":10}", "week1_day2_IND_ENG.json", "week1_day1_IND_ENG.json"), order);

        RealmRepository.deleteAllUserData(); // nothing queued: the coach offers a question, unless a flow just ended
        // With the queue empty, the offered question is a temporary_flow.json entry at the head of
        // the list.
        assertEquals("temporary_flow.json", MessageFlowController.getPrioritisedMessageFlows(app(), Model.getInstance(app()).getUnprocessedMessageFlows(), false).get(0).getReference());
        assertTrue(MessageFlowController.getPrioritisedMessageFlows(app(), Model.getInstance(app()).getUnprocessedMessageFlows(), true).isEmpty());
    }

    @Test
    public void functionNodesBranchOnTheUsersDataAndTagsComeFromTheirPrefs() {
        signIn("rules@example.com");
        SharedPreferences prefs = app().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // These preferences feed the flows: the step-counter flag drives a branch in the day 4
        // flow, and the last food name and calories fill the calories flow's text.
        prefs.edit().putBoolean("is_walkmeter_on", true).putString("last_food_name", "Samosa").putString("last_food_calorie", "260")
                .putString("last_exceeded_food_name", "Biryani").commit();
        assertEquals("Your step counter is on, so your steps are counted automatically.", text("week1_day4_IND_ENG.json", 2));
        prefs.edit().putBoolean("is_walkmeter_on", false).commit();
        // With the step counter off, the same id 2 lookup in the day 4 flow lands on message 4
        // instead of the step-counter text.
        assertEquals(4, ((UserCoachMessage) MessageFlowController.getNextMessageById(app(), 2, "week1_day4_IND_ENG.json").getObject()).getCurrentMessageId());

        assertEquals(4, ((UserCoachMessage) MessageFlowController.getNextMessageById(app(), 2, "week1_day6_IND_ENG.json").getObject()).getCurrentMessageId());
        // Saving a before-breakfast glucose value of 300 for the default user today moves the day
        // 6 flow's answer from message 4 to message 3.
        new Glucose(new Date(), 300f, User.getDefaultUser(app()).getId(), HabitsContract.Glucose.GlucoseType.BEFORE_BREAKFAST, "manual").save(app(), false);
        assertEquals(3, ((UserCoachMessage) MessageFlowController.getNextMessageById(app(), 2, "week1_day6_IND_ENG.json").getObject()).getCurrentMessageId());

        // The food name and calorie tags are replaced by the stored values "Samosa" and "260".
        assertEquals("The biggest part was Samosa (260 calories).", text("calories_exceeding_forty_percent.json", 2));
        assertEquals(10, MessageFlowController.getNextMessageById(app(), 7, "week1_day2_IND_ENG.json").getViewType()); // image
        assertEquals(22, MessageFlowController.getNextMessageById(app(), 2, "week1_day7_IND_ENG.json").getViewType()); // sticker
    }

    @Test
    public void chatPastWeekFourInIndiaAsksToUpgradeAndAStaleQuestionWindowCloses() {
        signIn("gate@example.com");
        // The stored state is an unanswered question with tStart 25 hours back; opening the main
        // screen must both show the upgrade dialog and clear that question state.
        app().getSharedPreferences("Habits", Context.MODE_PRIVATE).edit().putString("region_id", "IND_ENG")
                .putLong("first_login_date", System.currentTimeMillis() - 30 * DAY)
                .putBoolean("has_asked_question", true).putBoolean("is_question_answered", false)
                .putLong("tStart", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Need to upgrade for further content",
                ((android.widget.TextView) gate.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        SharedPreferences prefs = app().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("has_asked_question", true));
        assertTrue(prefs.getBoolean("is_question_answered", false));
        // Accepting the dialog must start the coach upgrade screen.
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(CoachUpgradeActivity.class.getName(), org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void queue(MessageFlowQueueType type, String reference, long created) {
        // Entries are created as NOT_STARTED with an empty string as the third argument and the
        // given reference and creation time, which the ordering rules then read.
        RealmRepository.createMessageFlowQueue(new MessageFlowQueue(type.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", reference, new Date(created)));
    }

    private static String text(String flow, int id) {
        // The cast fails if the message returned for that id is not a UserCoachMessage, such as an
        // image or sticker node.
        return ((UserCoachMessage) MessageFlowController.getNextMessageById(app(), id, flow).getObject()).getTextMessage();
    }
}
