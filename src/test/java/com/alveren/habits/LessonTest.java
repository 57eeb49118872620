/*
 * Runs the virtual-coach lesson and task screens under Robolectric. The lesson test starts the
 * lesson from an intent carrying its launch key, message id and day, and pages through it with
 * synthesized swipes. It answers the question and opens the coach's video, then checks that
 * progress is saved on the device, uploaded to the backend and counted in the day's completion
 * percent. The second test opens the library from the drawer, steps through the program
 * introduction, then runs the task on the library's last card and checks its saved answer and
 * completion.
 */
package com.alveren.habits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alveren.habits.models.VirtualCoachProgress;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.virtualcoach.VirtualCoachController;
import com.alveren.habits.virtualcoach.VirtualCoachTask;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LessonTest extends AppTestBase {

    @Test
    public void lessonPagesAnswerAndCompletionRecordsProgress() {
        signIn("lesson@example.com");
        // Day 0 and the w1_welcome message id are the keys the progress checks below look up.
        Intent start = new Intent(app(), VirtualCoachDiabetesLessonActivity.class)
                .putExtra("virtual_coach_launch_key", "welcome").putExtra("virtual_coach_launcher_msg_id", "w1_welcome")
                .putExtra("virtual_coach_day_number", 0).putExtra("virtual_coach_is_task_completed", false)
                .putExtra("virtual_coach_activity_header", "Welcome to your program");
        VirtualCoachDiabetesLessonActivity lesson = Robolectric.buildActivity(VirtualCoachDiabetesLessonActivity.class, start).setup().get();
        ViewPager pager = lesson.findViewById(R.id.vpSectionsBodyContainer);
        // Four pages: two of content, the question at 2, the closing conversation at 3.
        assertEquals(4, pager.getAdapter().getCount());
        swipe(pager);
        swipe(pager);
        assertEquals(2, pager.getCurrentItem()); // the question
        ListView options = lesson.findViewById(R.id.lvSingleChoiceSurveyTrackList);
        // Laid out first so the list's child views exist for the item click.
        VirtualCoachTest.layout(options);
        // Picks the first option; the swipe that follows moves on to the closing page.
        options.performItemClick(options.getChildAt(0), 0, 0);
        swipe(pager);
        assertEquals(3, pager.getCurrentItem()); // the closing conversation, with the coach's video
        ListView chat = lesson.findViewById(R.id.lvVirtualCoachSummaryMsgs);
        // The conversation fills asynchronously; the row at position 1 with view type 4 is the
        // video row clicked next, polled until present.
        waitFor(() -> chat.getAdapter().getCount() > 1 && chat.getAdapter().getItemViewType(1) == 4);
        chat.getAdapter().getView(1, null, chat).findViewById(R.id.llVCVideoItemHolder).performClick();
        Intent player = shadowOf(lesson).getNextStartedActivity();
        assertEquals(VirtualCoachVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://www.lessons-app.example/videos/w1_coach_video.mp4", player.getStringExtra("vc_video_path"));
        Robolectric.buildActivity(VirtualCoachVideoActivity.class, player).setup(); // the player opens on that path
        // By now progress for day 0 and this message id is saved on the device.
        assertTrue(VirtualCoachProgress.isCompleted(app(), 0, "w1_welcome"));
        // The upload runs asynchronously; the first backend record must carry the lesson's message
        // id.
        waitFor(() -> backend.records("lesson@example.com", "virtualcoachprogress").size() > 0);
        assertEquals("w1_welcome", backend.records("lesson@example.com", "virtualcoachprogress").get(0).get("content_id").getAsString());
        // The completed message must raise the day's completion percent above zero.
        assertTrue(new VirtualCoachController(app()).getLauncherMessagesCompletionPercent(app(), 0, VirtualCoachController.Language.ENGLISH) > 0);
        swipe(pager); // past the last page: the lesson is over
        // The end-of-lesson dialog's button sets RESULT_OK and finishes the lesson.
        ShadowDialog.getLatestDialog().findViewById(R.id.Got_It_Button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(lesson).getResultCode());
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void programIntroductionAndTheWeeksTaskRunFromTheLibrary() {
        signIn("tasks@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment library = VirtualCoachTest.openDrawerItem(main, Constants.DrawerMenuItem.LIBRARY);
        // Opening the library starts the introduction, which is built from that started intent.
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView next = intro.findViewById(R.id.tvSectionsFooterNextButton);
        assertEquals("Continue", next.getText().toString());
        // Three clicks on Continue walk through the introduction and finish it.
        for (int i = 0; i < 3; i++) next.performClick();
        assertTrue(intro.isFinishing());

        RecyclerView cards = library.getView().findViewById(R.id.rvVirtualCoachList);
        waitFor(() -> cards.getAdapter().getItemCount() > 0);
        VirtualCoachTest.layout(cards);
        // The week's task is the last card in the list, found after layout by its adapter
        // position.
        View taskCard = cards.getLayoutManager().findViewByPosition(cards.getAdapter().getItemCount() - 1);
        assertEquals("Plan your glucose checks", ((TextView) taskCard.findViewById(R.id.tvVCLessonsTitle)).getText().toString());
        taskCard.findViewById(R.id.llVCModuleItemHolder).performClick();
        // The task is launched for a result; its intent carries the virtual_coach_task_id used at
        // the end.
        Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, start).setup().get();
        TextView taskNext = task.findViewById(R.id.tvSectionsFooterNextButton);
        // The first Next leads to the choice list; the second option is picked and the next Next
        // saves it.
        taskNext.performClick();
        ListView times = task.findViewById(R.id.lvSingleChoiceSurveyTrackList);
        VirtualCoachTest.layout(times);
        times.performItemClick(times.getChildAt(1), 1, 1);
        taskNext.performClick();
        // Exactly one saved input row must hold the chosen answer.
        assertEquals(1, Trackers.rows(HabitsContentProvider.SECTION_INPUT_URI, "value = 'Two hours after dinner'"));
        assertEquals("Your plan is saved.", ((TextView) task.findViewById(R.id.tvCompletionSectionBody)).getText().toString());
        taskNext.performClick(); // the task is complete
        assertTrue(task.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
        String taskId = start.getStringExtra("virtual_coach_task_id");
        // The task looked up for day 1 by that id must now count as complete.
        assertTrue(VirtualCoachTask.getVirtualCoachTask(app(), 1, taskId).isComplete(app()));
    }

    /** A right-to-left finger swipe over the pager, then its settling scroll. */
    static void swipe(ViewPager pager) {
        VirtualCoachTest.layout(pager);
        long down = SystemClock.uptimeMillis();
        // Starts at x 440 and moves left 40 px per step over ten steps, ending 400 px to the left
        // at x 40.
        float y = 300, x = 440;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move follows 10 ms of looper time, so the pager sees real time passing between
        // events.
        for (int i = 1; i <= 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - 40 * i, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 400, y, 0));
        // 100 frames of 16 ms (1.6 s) let the settling scroll finish, with computeScroll called
        // after each so the pager applies its scroller's position.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        waitFor(() -> true);
    }
}
