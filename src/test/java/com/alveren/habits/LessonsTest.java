/*
 * Drives a signed-in user through the lessons area from start to finish. The drawer's lessons
 * screen lists four weeks, and tapping a week opens the week screen with that week's index.
 * Tapping a video starts the player for a result, and the player's completion is handed back to
 * the week screen, which must then post a learning-progress record to the fake backend. The same
 * week screen also opens the quiz, a second player is checked on its error path, and a main screen
 * started with the finish-video extra must open the week worked out from the first login date. The
 * steps must run in this order, because each screen is built from the intent the previous one
 * started.
 */
package com.alveren.habits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LessonsTest extends AppTestBase {

    @Test
    public void weekListOpensVideosPlayerPlaysAndProgressIsPosted() {
        signIn("videos@example.com");
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the device's network state
        // setup() takes the activity through create, start and resume, so its drawer and fragments
        // exist before the lessons item is opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment lessons = VirtualCoachTest.openDrawerItem(main, Constants.DrawerMenuItem.LESSONS);
        ListView weeks = lessons.getView().findViewById(R.id.lvLessonsList);
        // The week list is filled after the screen appears, so the test polls until its adapter
        // holds all four weeks before reading any row.
        waitFor(() -> weeks.getAdapter() != null && weeks.getAdapter().getCount() == 4);
        // A ListView only returns rows from getChildAt after it has been laid out, which is why
        // the layout call comes before the rows are read.
        VirtualCoachTest.layout(weeks);
        assertEquals("Know your diabetes", ((TextView) weeks.getChildAt(0).findViewById(R.id.tvWeekId)).getText().toString());
        weeks.getChildAt(0).performClick();
        Intent week = shadowOf(main).getNextStartedActivity();
        // Week indexes start at zero, so the first row is expected to send 0, and -1 would mean
        // the extra is missing.
        assertEquals(0, week.getIntExtra("SELECTED_WEEK_ID", -1));

        LessonsWeekListActivity weekScreen = Robolectric.buildActivity(LessonsWeekListActivity.class, week).setup().get();
        ListView videos = weekScreen.findViewById(R.id.lvLessonsVideosList);
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2);
        VirtualCoachTest.layout(videos);
        videos.getChildAt(0).performClick();
        // The player is started for a result, so this intent carries content id 101 and is reused
        // below both to build the player and as the returned data.
        Intent play = shadowOf(weekScreen).getNextStartedActivityForResult().intent;
        assertEquals(101, play.getIntExtra("contentId", -1));

        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        VideoView view = player.findViewById(R.id.vvLessons);
        shadowOf(view).getOnCompletionListener().onCompletion(null); // the video plays to its end
        // The player's result code is the content id itself (101 here), not an OK or cancel
        // constant.
        assertEquals(101, shadowOf(player).getResultCode());
        // Handing that result back with request code 101 is what makes the week screen send the
        // progress record that the next line waits for.
        shadowOf(weekScreen).receiveResult(play, 101, play);
        waitFor(() -> backend.records("videos@example.com", "learning-progress").size() > 0);
        assertEquals(101, backend.records("videos@example.com", "learning-progress").get(0).get("content_id").getAsInt());

        // the week's quiz: two right answers bring the coach's chat head
        videos.getChildAt(0).findViewById(R.id.llLessonsQuestions).performClick();
        // Tapping the questions row starts the quiz with a plain startActivity, so the quiz is
        // built from getNextStartedActivity rather than the for-result queue.
        InteractiveQuizActivity quiz = Robolectric.buildActivity(InteractiveQuizActivity.class, shadowOf(weekScreen).getNextStartedActivity()).setup().get();
        quiz.findViewById(R.id.llOption1).performClick();
        quiz.findViewById(R.id.llOption2).performClick();
        // The coach's reply is not part of the quiz layout but a separate view added through the
        // window manager, so the test searches the views registered there for the one holding the
        // message text.
        android.view.View head = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(quiz.getWindowManager())).getViews()
                .stream().filter(v -> v.findViewById(R.id.tvInteractiveLessonsCoachMessage) != null).findFirst().get();
        assertTrue(((TextView) head.findViewById(R.id.tvInteractiveLessonsCoachMessage)).getText().toString().startsWith("Correct"));

        // a stream that can't be reached: the player says so and closes
        VideoActivity broken = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        // The error listener gets the what and extra codes; the player is expected to show the
        // toast and finish instead of staying open.
        shadowOf((VideoView) broken.findViewById(R.id.vvLessons)).getOnErrorListener().onError(null, 1, -1004);
        assertEquals("Some error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());

        // the reminder to finish a week's videos opens the week it names (the user's third week here)
        app().getSharedPreferences("Habits", 0).edit().putLong("first_login_date", System.currentTimeMillis() - 15 * 24 * 3600 * 1000L).commit();
        MainActivity reminded = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("finish_video_notification", true)).setup().get();
        // peekNextStartedActivity does not consume the intent, so the getNextStartedActivity call
        // that follows still returns it.
        waitFor(() -> shadowOf(reminded).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(reminded).getNextStartedActivity().getIntExtra("SELECTED_WEEK_ID", -1));
    }
}
