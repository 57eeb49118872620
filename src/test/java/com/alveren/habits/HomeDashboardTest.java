/*
 * Tests the signed-in home dashboard under Robolectric: its tabs and summary cards, the floating
 * tracker menu, the expandable other-readings tiles, and pull-to-refresh with and without a
 * network. Readings are saved through the model classes before MainActivity is built, and the
 * tests then poll with waitFor until the cards show them. text and find look only at visible
 * views, so a value counts only once it is on screen. pull sends a synthesized drag gesture, then
 * asks OtherReadings to start the refresh.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.alveren.habits.models.BloodPressure;
import com.alveren.habits.models.HbA1c;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.PhysicalActivityType;
import com.alveren.habits.models.User;
import com.alveren.habits.models.Weight;
import com.alveren.habits.provider.HabitsContentProvider;
import com.github.clans.fab.FloatingActionMenu;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A 3000 dp tall window lets the lower cards lay out without scrolling, so their views exist for
 * the lookups.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class HomeDashboardTest extends AppTestBase {
    @Test
    public void homeShowsTabsAndCardsAndTheFabTrackerRefreshesTheWeightCard() {
        signIn("home@example.com");
        int user = User.getDefaultUser(app()).getId();
        // A 4200-step walk saved for today feeds both the activity card and the weekly steps task.
        new PhysicalActivity(new Date(), 4200, user, new PhysicalActivityType("WALKING", "Walking", 10, 1, "walking.png", 0)).save(app(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The card loads asynchronously; the wait also proves the saved walk reached it.
        waitFor(() -> "4200".equals(text(main, R.id.tvActivityValue)));

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals("Coach", tabs.getTabAt(0).getText().toString());
        assertEquals("Tracking", tabs.getTabAt(1).getText().toString());
        ListView tasks = main.findViewById(R.id.lvGroupList);
        // Only the start of the first task line is checked; the goal after "of " is left open.
        assertTrue(String.valueOf(tasks.getAdapter().getItem(0)).startsWith("Steps this week: 4200 of "));
        assertEquals("72.5", text(main, R.id.tvWeightValue)); // the profile's weight, saved at login

        // The more button reveals the weight action; the menu is then opened and the looper idled
        // 1 s so its opening animation ends before the click.
        main.findViewById(R.id.fabActionMore).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabActionWeight).getVisibility());
        ((FloatingActionMenu) main.findViewById(R.id.fabMenu)).open(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.fabActionWeight).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the menu's closing animation
        // The weight action starts the weight tracker for a result.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WeightTrackingActivity.class.getName(), open.getComponent().getClassName());
        // A 71.0 weight is saved directly, then RESULT_OK with animate_weight is delivered, and
        // the card must reload to show the new value.
        new Weight(new Date(), 71.0f, user).save(app(), true);
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("animate_weight", true));
        waitFor(() -> "71.0".equals(text(main, R.id.tvWeightValue)));
    }

    @Test
    public void anOtherReadingsPanelStaysOpenAfterTheHbA1cPanelWasShownAndNoWeightIsNoFault() {
        signIn("panels@example.com");
        // Deleting every weight row checks that the weight card still binds with none stored.
        app().getContentResolver().delete(HabitsContentProvider.WEIGHT_CONTENT_URI, null, null);
        new HbA1c(new Date(), 7.2, User.getDefaultUser(app()).getId()).save(app(), true);
        new BloodPressure(131, 84, UUID.randomUUID(), new Date()).save(app(), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OtherReadings.card(main, 3); // the weight card binds without a stored weight
        // The panel of card 7 is held before any tile expands, so the check below sees what
        // remains after both expansions.
        ViewGroup panel = OtherReadings.card(main, 7).findViewById(R.id.viewLinearLayout);
        // Expanding tile 3 shows the HbA1c value; expanding tile 2 afterwards must leave one child
        // in the panel, the blood-pressure list with the seeded reading as systolic/diastolic.
        OtherReadings.tile(main, 3).findViewById(R.id.ivExpand).performClick();
        waitFor(() -> "7.2".equals(text(main, R.id.tvA1cValue)));
        OtherReadings.tile(main, 2).findViewById(R.id.ivExpand).performClick();
        waitFor(() -> true); // the tiles rebind
        assertEquals(1, panel.getChildCount());
        assertEquals("131/84 mmHg", ((TextView) ((ListView) panel.findViewById(R.id.lvRecentlyAddedBp)).getAdapter()
                .getView(0, null, panel).findViewById(R.id.tvTrackedGlucoseItemValue)).getText().toString());
    }

    @Test
    public void pullToRefreshSpinsUntilTheSyncEndsAndOfflineShowsTheMessageBar() throws Exception {
        signIn("pull@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        pull(main);
        // The refresh starts as soon as the pull ends.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing()); // "syncFinished": the clock stands still, so not the 10 s fallback

        // With no active network, a pull must show the error bar with the no-connection text.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(main);
        View bar = main.findViewById(R.id.llLifestyleFragmentErrorMessageHolder);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(texts(bar).contains(app().getString(R.string.error_no_connection)));
        // Advancing the main looper 4 s lets the bar hide itself, and the spinner must be off by
        // then.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(swipe.isRefreshing());
    }

    /** A finger dragging the list down from its top, then the refresh the spinner's settle animation starts. */
    static void pull(MainActivity main) throws Exception {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        // All events share one down time t, and each event's time grows with its y, so the drag
        // reads as a 700 ms gesture from y 10 to 640.
        long t = SystemClock.uptimeMillis();
        int x = swipe.getWidth() / 2;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Sixteen moves in 40 px steps, from y 40 to y 640, at times t+40 to t+640.
        for (int y = 40; y <= 640; y += 40) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        OtherReadings.pullToRefresh(main);
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // AppStartTest.collectTexts appends the texts found under v; callers search the result
        // with contains.
        AppStartTest.collectTexts(v, sb);
        return sb.toString();
    }

    /** The text of the first shown view with this id, or "". */
    public static String text(Activity a, int id) {
        // The search starts at the window's decor view, so the first match in depth-first child
        // order wins.
        View v = find(a.getWindow().getDecorView(), id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static View find(View v, int id) {
        // A hidden view cuts off its whole subtree, so a view under a GONE or INVISIBLE parent is
        // never found and text returns "".
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }
}
