/*
 * Exercises the home screen's navigation drawer and the screens reached from it, under
 * Robolectric. Each drawer item that opens a fragment adds it under its enum name as the tag, and
 * tagged looks it up by that tag. One test opens every such item and checks that back returns to
 * the dashboard and then closes the app. Another seeds a profile whose first login lies five days
 * back so the rating prompt shows, then follows the contact, rate and community links. The third
 * signs in through the login screen so that the cohort set on the backend account is stored and
 * the about-doctor screen shows its doctor.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.alveren.habits.backend.BackendStandIn;
import com.alveren.habits.fragments.TrackingFragment;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Drawer navigation, and the about-doctor screen. */
public class DrawerTest extends AccountTestBase {
    @Test
    public void eachDrawerItemOpensItsScreenAndBackReturnsToTheDashboard() {
        signIn("dara@drawer.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tracking fragment is the starting point and the screen each back press must return
        // to.
        waitFor(() -> tagged(main, "TRACKING") instanceof TrackingFragment);
        ListAdapter items = ((ListView) main.findViewById(R.id.lvDrawerMenuList)).getAdapter();
        // Records which items were opened, so the final check proves the core screens were among
        // them whatever order the adapter lists them in.
        Set<Constants.DrawerMenuItem> opened = EnumSet.noneOf(Constants.DrawerMenuItem.class);
        for (int i = 0; i < items.getCount(); i++) {
            Constants.DrawerMenuItem item = (Constants.DrawerMenuItem) items.getItem(i);
            // Items with no fragment class open no tagged fragment and are skipped, as is
            // tracking, which is already shown.
            if (item.getFragmentName() == null || item == Constants.DrawerMenuItem.TRACKING) continue;
            openFromDrawer(main, item);
            // The fragment transaction runs asynchronously; wait until the fragment exists and is
            // visible before checking its class.
            waitFor(() -> tagged(main, item.name()) != null && tagged(main, item.name()).isVisible());
            // getFragmentName holds a fully qualified class name, so it is compared with
            // getClass().getName().
            assertEquals(item.getFragmentName(), tagged(main, item.name()).getClass().getName());
            main.onBackPressed();
            waitFor(() -> tagged(main, "TRACKING") instanceof TrackingFragment);
            opened.add(item);
        }
        assertTrue(opened.containsAll(EnumSet.of(Constants.DrawerMenuItem.LIBRARY, Constants.DrawerMenuItem.REPORTS,
                Constants.DrawerMenuItem.SETTINGS, Constants.DrawerMenuItem.LESSONS)));
        // With the drawer open, the first back press must close the drawer and leave the activity
        // running; only the second press, from the dashboard, finishes it.
        DrawerLayout drawer = main.findViewById(R.id.sampleDrawerLayout);
        drawer.openDrawer(GravityCompat.START);
        // The drawer animates open and closed, so each state is polled until the drawer reports
        // it.
        slide(drawer, () -> drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        slide(drawer, () -> !drawer.isDrawerVisible(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void contactRateInviteCommunityAndTheRatingPromptOpen() {
        JsonObject profile = new JsonObject();
        profile.addProperty("age", 60);
        profile.addProperty("height", 160);
        profile.addProperty("weight", 70);
        // first_login is stored as a UTC timestamp without a zone suffix; pinning the formatter to
        // UTC keeps the value the same on any machine's zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 5 × 86,400,000 ms puts the first login five days before now.
        profile.addProperty("first_login", utc.format(new Date(System.currentTimeMillis() - 5 * 86_400_000L)));
        backend.createUser("eli@drawer.example", "secret123", profile);
        signIn("eli@drawer.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> tagged(main, "TRACKING") != null);
        // Day 5 of the program: the rating prompt opens on its own.
        shown(R.id.btnRateNow);

        openFromDrawer(main, Constants.DrawerMenuItem.CONTACT);
        // Contact opens a link; only the data string of the started intent is compared.
        assertEquals("http://blog.wellness-app.example/disclaimer/", shadowOf(main).getNextStartedActivity().getDataString());

        openFromDrawer(main, Constants.DrawerMenuItem.RATE);
        // The rate dialog's tell-your-friends button starts a chooser whose inner intent must
        // carry the text Utils.getUpgradeToShareText builds.
        shown(R.id.btnTellYourFriends).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Utils.getUpgradeToShareText(main),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        openFromDrawer(main, Constants.DrawerMenuItem.COMMUNITY);
        // The community dialog's forum button opens the forum link, compared as the started
        // intent's data.
        shown(R.id.btnHabitsForum).performClick();
        assertEquals("https://muut.com/examplecommunity", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutDoctorShowsTheDoctorOfTheCohortStoredAtLogin() {
        BackendStandIn.Account user = backend.createUser("ira@drawer.example", "secret123", null);
        // Cohort is set on the backend account before login, so the full login and onboarding path
        // below stores it on the device.
        user.cohort = "MEDTRONIC01";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmail, "ira@drawer.example");
        type(login, R.id.etPasswordEdit, "secret123");
        login.findViewById(R.id.btnLogin).performClick();
        OnBoardingFlowActivity onboarding = next(login, OnBoardingFlowActivity.class);
        answerOnboarding(onboarding);
        MainActivity main = next(onboarding, MainActivity.class);
        waitFor(() -> tagged(main, "TRACKING") != null);

        // The about-doctor fragment is looked up under its enum name once it is visible.
        openFromDrawer(main, Constants.DrawerMenuItem.ABOUT_DOCTOR);
        waitFor(() -> tagged(main, "ABOUT_DOCTOR") != null && tagged(main, "ABOUT_DOCTOR").isVisible());
        View about = tagged(main, "ABOUT_DOCTOR").getView();
        // Each field of the about screen must show the cohort's doctor record exactly.
        assertEquals("Dr. Asha Rao", ((TextView) about.findViewById(R.id.tvDoctorName)).getText().toString());
        assertEquals("+91-80-5550100", ((TextView) about.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("12 Lake Road, Bengaluru", ((TextView) about.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals("clinic@partner-clinic.example", ((TextView) about.findViewById(R.id.tvEmail)).getText().toString());
    }

    /** The view of that id in the latest dialog shown that has one. */
    static View shown(int id) {
        // Walking from the end of the shown list finds the latest dialog that is still showing and
        // contains the id, passing over dismissed or unrelated later dialogs.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i).findViewById(id);
        }
        // The failure message names the resource entry instead of the raw int id.
        throw new AssertionError("no dialog shows " + app().getResources().getResourceEntryName(id));
    }

    /**
     * Returns null until the transaction that adds the fragment under this tag has run, which is
     * why callers poll it.
     */
    static Fragment tagged(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
