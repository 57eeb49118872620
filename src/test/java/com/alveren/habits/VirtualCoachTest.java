/*
 * Walks the virtual coach library from the drawer. The first opening also starts the introduction.
 * Week 1's cards launch the lesson through a start dialog, and open the week's videos either as a
 * list or, once the video file exists on storage, in the player. The player's result makes the app
 * send learning progress to the backend. `openDrawerItem` and `layout` give the drawer, list and
 * recycler views a size, because list views create child rows only when laid out.
 */
package com.alveren.habits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.alveren.habits.adapters.VirtualCoachRecyclerViewAdapter;
import com.alveren.habits.fragments.VirtualCoachFragment;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VirtualCoachTest extends AppTestBase {

    @Test
    public void weekCardsLaunchLessonAndVideosAndShowProgress() throws Exception {
        signIn("library@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment library = openDrawerItem(main, Constants.DrawerMenuItem.LIBRARY);
        assertTrue(library instanceof VirtualCoachFragment);
        assertEquals(IntroductionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RecyclerView cards = library.getView().findViewById(R.id.rvVirtualCoachList);
        // The cards may not be there at once, so their count is awaited before layout creates the
        // child views.
        waitFor(() -> cards.getAdapter().getItemCount() > 0);
        layout(cards);
        // week 1 of the curriculum: its lessons, then the week's lesson videos and its task
        assertEquals("Welcome to your program", ((TextView) cards.getChildAt(0).findViewById(R.id.tvVCLessonsTitle)).getText().toString());
        // Counted from the end: the videos card sits just before the task card and has view type
        // 2.
        int videosCard = cards.getAdapter().getItemCount() - 2;
        assertEquals(2, cards.getAdapter().getItemViewType(videosCard));
        Spinner week = library.getView().findViewById(R.id.spVirtualCoachWeekPicker);
        assertEquals("0% Completed", ((TextView) week.getSelectedView().findViewById(R.id.tvWeekPercentage)).getText().toString());

        cards.getChildAt(0).findViewById(R.id.llVCModuleItemHolder).performClick();
        // The lesson's start dialog is reached through the adapter's static field.
        VirtualCoachRecyclerViewAdapter.firstScreenDialog.findViewById(R.id.fbStartLessonButton).performClick();
        Intent lesson = shadowOf(main).getNextStartedActivity();
        assertEquals(VirtualCoachDiabetesLessonActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("welcome", lesson.getStringExtra("virtual_coach_launch_key"));

        View videos = cards.getLayoutManager().findViewByPosition(videosCard);
        videos.findViewById(R.id.llVCContentVideoItemHolder).performClick();
        Intent weekVideos = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonsWeekListActivity.class.getName(), weekVideos.getComponent().getClassName());
        // Without the file on storage, the tap opens the week's video list for selected week 0 and
        // current week 1.
        assertEquals(0, weekVideos.getIntExtra("SELECTED_WEEK_ID", -1));
        assertEquals(1, weekVideos.getIntExtra("CURRENT_WEEK_ID", -1));

        // with the week's video on the phone it plays here, and watching it records the progress
        File video = new File(HabitsConstants.sdCardRoot, "habitsvideos/101.mp4");
        video.getParentFile().mkdirs();
        // Passes whether the file was just created or was already there.
        assertTrue(video.createNewFile() || video.exists());
        videos.findViewById(R.id.llVCContentVideoItemHolder).performClick();
        Intent play = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The player's result is fed back with result code 101 and its own intent as data; the
        // progress synced for content 101 follows from it.
        shadowOf(main).receiveResult(play, 101, play);
        waitFor(() -> backend.records("library@example.com", "learning-progress").size() > 0);
        assertEquals(101, backend.records("library@example.com", "learning-progress").get(0).get("content_id").getAsInt());
        // Deleted so the file does not change how later tests see this week's videos; this runs
        // only if every assertion passed.
        video.delete();
    }

    /** Opens the drawer and picks an item as the user does; returns the screen shown. */
    static Fragment openDrawerItem(MainActivity main, Constants.DrawerMenuItem item) {
        android.support.v4.widget.DrawerLayout drawer = main.findViewById(R.id.sampleDrawerLayout);
        layout(drawer);
        // Opened and later closed without animation, so no slide has to run out.
        drawer.openDrawer(android.view.Gravity.START, false);
        waitFor(() -> true);
        ListView menu = main.findViewById(R.id.lvDrawerMenuList);
        // The item's position comes from the same menu array the app builds for the stored region
        // name; an unset region is read as an empty string.
        int position = Arrays.asList(Utils.getMenuArray(main, main.getSharedPreferences("Habits", 0).getString("region_name", ""))).indexOf(item);
        layout(menu);
        menu.performItemClick(menu.getChildAt(position), position, position);
        drawer.closeDrawer(android.view.Gravity.START, false); // the closing slide ends
        // Waits until the fragment tagged with the item's name exists and has created its view.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(item.name()) != null
                && main.getSupportFragmentManager().findFragmentByTag(item.name()).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(item.name());
    }

    static void layout(View v) {
        // A fixed exact 480 × 1600 size, so layout can create child views without a window.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }
}
