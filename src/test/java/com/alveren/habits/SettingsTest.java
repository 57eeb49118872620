/*
 * Robolectric tests of the Settings screen. Each test signs in and opens the screen through
 * openSettings, which goes through the dashboard and then the drawer. They check what the screen
 * shows, and how changes reach the "Habits" shared preferences, the AccountManager, the fake
 * backend and other screens. The logout test catches the app's System.exit with a temporary
 * SecurityManager, then relaunches from the alarm the app scheduled. pick, text and prefs are
 * static, so other tests can use them.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alveren.habits.fragments.SettingsFragment;
import com.alveren.habits.fragments.TrackingFragment;
import com.alveren.habits.view.SpinnerAutoCompleteTextView;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Settings: profile, units, toggles, region, password, logout. */
public class SettingsTest extends AccountTestBase {
    @Test
    public void settingsShowTheProfileAndAChangedWeightUnitReachesTheTracker() {
        // openSettings returns the fragment; its root view is used for lookups.
        View settings = openSettings("sia@settings.example").getView();
        assertEquals("Logged in as sia@settings.example", text(settings, R.id.tvLoggedUsername));
        assertEquals("Doctor name : Mira Coach", text(settings, R.id.tvMappedDoctorName));
        assertEquals("45 years", text(settings, R.id.etAge));
        assertEquals("72.5 kg", text(settings, R.id.etWeight));
        assertEquals("5 ft", text(settings, R.id.spHeightFeet));
        assertEquals("5 inch", text(settings, R.id.spHeightInches));

        pick(settings, R.id.spWeightUnit, "lbs");
        // 72.5 kg × 2.2046 ≈ 159.83, which is shown as 159.8 lbs.
        assertEquals("159.8 lbs", text(settings, R.id.etWeight));
        // The tracker is built after the unit change, so its goal label is expected to end in "
        // lbs".
        WeightTrackingActivity weight = Robolectric.buildActivity(WeightTrackingActivity.class).setup().get();
        assertTrue(((TextView) weight.findViewById(R.id.tvGoal)).getText().toString().endsWith(" lbs"));

        settings.findViewById(R.id.btnReminderNotificationsOff).performClick();
        // The default passed is true, so reading false proves the toggle wrote the key.
        assertFalse(prefs().getBoolean("show_reminder_notification", true));
    }

    @Test
    public void newPasswordMustMatchItsConfirmationAndWorksAtTheNextLogin() {
        View settings = openSettings("tom@settings.example").getView();
        settings.findViewById(R.id.tvChangePassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNewPassword)).setText("newpass99");
        ((EditText) dialog.findViewById(R.id.etConfirmPassword)).setText("newpass98");
        // "newpass99" and "newpass98" differ, so the dialog shows the mismatch error and the
        // backend keeps the old password.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals(app().getString(R.string.newpassword_do_no_match), text(dialog.findViewById(android.R.id.content), R.id.tvDialogErrorMessage));
        assertEquals("secret123", backend.user("tom@settings.example").password);

        ((EditText) dialog.findViewById(R.id.etConfirmPassword)).setText("newpass99");
        dialog.findViewById(R.id.btnConfirm).performClick();
        // The dialog is polled until it closes. Then both the backend and the AccountManager must
        // hold the new password.
        waitFor(() -> !dialog.isShowing());
        assertEquals("newpass99", backend.user("tom@settings.example").password);
        assertEquals("newpass99", AccountManager.get(app()).getPassword(Utils.getConnectedAccount(app())));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmail, "tom@settings.example");
        type(login, R.id.etPasswordEdit, "newpass99");
        login.findViewById(R.id.btnLogin).performClick();
        // A fresh LoginActivity that finishes with the new password shows that the stored
        // credentials were updated.
        waitFor(login::isFinishing);
    }

    @Test
    public void regionChangeIsPostedAndTheRestartedAppUsesTheRegionsMenu() {
        SettingsFragment settings = openSettings("ana@settings.example");
        // Under the region stored before the change, the menu includes LESSONS.
        assertTrue(Arrays.asList(Utils.getMenuArray(app(), prefs().getString("region_name", ""))).contains(Constants.DrawerMenuItem.LESSONS));
        pick(settings.getView(), R.id.spChangeRegion, "US");
        // region_id is polled because it is set only after the change is posted; the request log
        // is checked right after.
        waitFor(() -> "US".equals(prefs().getString("region_id", "")));
        assertTrue(backend.requests.contains("POST www.wellness.example/dmanager/v5/updateprofile/"));
        // next takes the MainActivity the settings screen started, so the drawer is read from the
        // restarted app.
        MainActivity restarted = next(settings.getActivity(), MainActivity.class);
        waitFor(() -> restarted.getSupportFragmentManager().findFragmentByTag("TRACKING") != null);
        ListView drawer = restarted.findViewById(R.id.lvDrawerMenuList);
        // No drawer entry is LESSONS in the new region's menu. Reference comparison is enough
        // because the entries are compared to an enum-style constant.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) assertTrue(drawer.getAdapter().getItem(i) != Constants.DrawerMenuItem.LESSONS);
    }

    @Test
    public void logoutClearsTheAccountAndDataAndTheRelaunchShowsTheIntro() {
        SettingsFragment settings = openSettings("ben@settings.example");
        settings.getView().findViewById(R.id.rbHabitsLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLogoutYes).performClick();
        // A one-element array lets the lambdas below write the status; -1 means exit has not been
        // called yet.
        int[] exitStatus = {-1};
        // The app ends its process (System.exit) after wiping; the test JVM must outlive that call.
        System.setSecurityManager(new SecurityManager() {
            // Permitting every other check keeps ordinary calls working while the manager is
            // installed.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops System.exit from ending the JVM. The exception may surface
                // through waitFor, so it is caught below.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            waitFor(() -> exitStatus[0] != -1);
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally, so later tests run without the manager whether or not the exit
            // came.
            System.setSecurityManager(null);
        }
        // The wipe is expected to end the process with status 2.
        assertEquals(2, exitStatus[0]);
        assertNull(Utils.getConnectedAccount(app()));
        assertFalse(prefs().contains("API_KEY"));
        assertFalse(prefs().contains("user_name"));
        assertTrue(settings.getActivity().isFinishing());

        Intent relaunch = null;
        // The relaunch is found among the scheduled alarms by its MainActivity component. If no
        // alarm matches, relaunch stays null.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved.getComponent() != null && saved.getComponent().getClassName().equals(MainActivity.class.getName())) relaunch = saved;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        // With the account gone, the relaunched MainActivity is expected to send the user to
        // SplashActivity.
        next(main, SplashActivity.class);
    }

    @Test
    public void withTheAccountRemovedSettingsStillOpenAndLogoutOnlyClosesItsProgress() {
        SettingsFragment settings = openSettings("cai@settings.example");
        MainActivity main = (MainActivity) settings.getActivity();
        // The account is removed during the session. The screens that follow must still open
        // without it.
        AccountManager.get(app()).removeAccountExplicitly(Utils.getConnectedAccount(app()));
        openFromDrawer(main, Constants.DrawerMenuItem.REPORTS);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("REPORTS") != null);
        openFromDrawer(main, Constants.DrawerMenuItem.SETTINGS);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SETTINGS") != null
                && main.getSupportFragmentManager().findFragmentByTag("SETTINGS").isVisible());
        main.getSupportFragmentManager().findFragmentByTag("SETTINGS").getView().findViewById(R.id.rbHabitsLogin).performClick();
        // The count of dialogs shown so far is taken first, so that only the dialogs opened by the
        // logout are examined.
        int before = ShadowDialog.getShownDialogs().size();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLogoutYes).performClick();
        waitFor(() -> true);
        List<Dialog> opened = ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size());
        // Logout shows a ProgressDialog and closes it again. API_KEY stays and the activity keeps
        // running, so nothing was wiped.
        assertTrue(opened.get(0) instanceof ProgressDialog);
        assertFalse(opened.get(0).isShowing());
        assertTrue(prefs().contains("API_KEY"));
        assertFalse(main.isFinishing());
    }

    static SettingsFragment openSettings(String email) {
        signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is used only after the TRACKING fragment is attached. The settings fragment
        // is returned only once it is visible.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TRACKING") instanceof TrackingFragment);
        openFromDrawer(main, Constants.DrawerMenuItem.SETTINGS);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SETTINGS") instanceof SettingsFragment
                && main.getSupportFragmentManager().findFragmentByTag("SETTINGS").isVisible());
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("SETTINGS");
    }

    /** Taps the field's drop-down and picks the entry, as a user does. */
    static void pick(View root, int id, String entry) {
        SpinnerAutoCompleteTextView field = root.findViewById(id);
        field.performClick();
        waitFor(field::isPopupShowing);
        int position = 0;
        while (!field.getAdapter().getItem(position).toString().equals(entry)) position++;
        field.setListSelection(position);
        // setListSelection followed by performCompletion picks the entry the way a tap on the
        // drop-down row does. The final waitFor lets queued main-looper work run.
        field.performCompletion();
        waitFor(() -> true);
    }

    static String text(View root, int id) {
        // The view with that id must be a TextView, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; "Habits" is the preferences file the other assertions also read.
        return app().getSharedPreferences("Habits", 0);
    }
}
