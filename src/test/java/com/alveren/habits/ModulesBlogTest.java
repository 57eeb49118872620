/*
 * Robolectric tests that follow two reading paths from start to finish: the diabetes modules
 * reached from the navigation drawer, and a blog post reached by opening a push. Each screen is
 * built from the Intent the previous screen started, taken from a shadow's started-activity queue,
 * so the screens run one after another inside a single test rather than on a real back stack.
 * Sign-in, the application and polling come from AppTestBase, and list layout and drawer opening
 * come from VirtualCoachTest helpers.
 */
package com.alveren.habits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ModulesBlogTest extends AppTestBase {

    @Test
    public void diabetesModulesOpenFromTheDrawerAndAreMarkedRead() {
        signIn("modules@example.com");
        // setup() runs create, start and resume, so the drawer and its fragments exist before a
        // menu item is opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment modules = VirtualCoachTest.openDrawerItem(main, Constants.DrawerMenuItem.MODULES);
        ListView sessions = modules.getView().findViewById(R.id.lvModulesList);
        // The ListView is laid out first because getChildAt returns rows only after layout, and
        // performItemClick needs a child view.
        VirtualCoachTest.layout(sessions);
        // Clicking position 0 is expected to open the first session, whose SESSION_ID extra is
        // "session1".
        sessions.performItemClick(sessions.getChildAt(0), 0, 0);
        Intent session = shadowOf(main).getNextStartedActivity();
        assertEquals("session1", session.getStringExtra("SESSION_ID"));

        // The controller is kept, not just the activity, so that the list can be paused and
        // resumed later to act as the return from the reader.
        org.robolectric.android.controller.ActivityController<SessionModulesListActivity> listScreen =
                Robolectric.buildActivity(SessionModulesListActivity.class, session).setup();
        SessionModulesListActivity list = listScreen.get();
        ListView moduleRows = list.findViewById(R.id.lvSessionModules);
        VirtualCoachTest.layout(moduleRows);
        assertEquals("What is diabetes?", ((TextView) moduleRows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        moduleRows.performItemClick(moduleRows.getChildAt(0), 0, 0);
        Intent module = shadowOf(list).getNextStartedActivity();
        ModuleActivity reader = Robolectric.buildActivity(ModuleActivity.class, module).setup().get();
        ViewPager pages = reader.findViewById(R.id.vpModulePager);
        // The first module has two pages. The first Next moves to page index 1, and Next on the
        // last page finishes the reader instead of paging.
        assertEquals(2, pages.getAdapter().getCount());
        reader.findViewById(R.id.tvModuleNext).performClick();
        assertEquals(1, pages.getCurrentItem());
        reader.findViewById(R.id.tvModuleNext).performClick();
        assertTrue(reader.isFinishing());
        // The "(Done)" suffix is expected only after this pause and resume and a fresh layout of
        // the rows.
        listScreen.pause().resume(); // back on the module list
        VirtualCoachTest.layout(moduleRows);
        assertTrue(((TextView) moduleRows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString().endsWith("(Done)"));
    }

    @Test
    public void blogPostOpensFromAPushAndShowsThePost() throws Exception {
        // The push data carries a post URL, an action type "share", the button label and the text
        // to share.
        JSONObject data = new JSONObject().put("url", "https://www.wellness.example/blog/api/get_post/?post_id=12")
                .put("type", "share").put("text", "Share it").put("share_text", "Five swaps for a healthier plate");
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = "New on the blog";
        payload.additionalData = data;
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification = new OSNotification();
        opened.notification.payload = payload;
        // Opened marks a tap on the notification itself, not on one of its action buttons.
        opened.action = new OSNotificationAction();
        opened.action.type = OSNotificationAction.ActionType.Opened;
        new HabitsOnesignalNotificationHandler().notificationOpened(opened);
        // The handler is given no activity, so the started intent is read from the Application's
        // shadow.
        Intent post = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(BlogPostActivity.class.getName(), post.getComponent().getClassName());

        BlogPostActivity screen = Robolectric.buildActivity(BlogPostActivity.class, post).setup().get();
        TextView text = screen.findViewById(R.id.tvBlogPostText);
        // The post body is not yet present right after setup, so the test polls until the expected
        // sentence appears.
        waitFor(() -> text.getText().toString().contains("Swap white rice for brown rice"));
        TextView action = screen.findViewById(R.id.btnBlogPostAction);
        assertEquals("Share it", action.getText().toString());
        action.performClick();
        // Sharing goes through a chooser. The actual send intent is nested in EXTRA_INTENT and
        // carries the push's share_text as EXTRA_TEXT.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Five swaps for a healthier plate", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
