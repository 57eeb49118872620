/*
 * Drives the start screens in Robolectric against accounts each test creates on the backend: the
 * path from intro through login to the dashboard, login validation and the password-reset link,
 * routing to onboarding while the profile is unfinished, the error shown when the profile has no
 * cohort, and a signed-in start. Each test builds its first activity itself and follows each
 * activity it starts with next. Anything that depends on a server answer arrives asynchronously,
 * so those checks go through waitFor while local checks assert at once.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;
import com.alveren.habits.fragments.TrackingFragment;
import com.google.gson.JsonParser;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Start and routing, and login. */
public class StartLoginTest extends AccountTestBase {
    @Test
    public void existingUserLogsInFromTheIntroAndLandsOnTheDashboard() {
        // The profile is filled in, unlike the null profiles below, which is what lets this login
        // end on the dashboard rather than in onboarding.
        backend.createUser("ravi@start.example", "secret123", JsonParser.parseString(
                "{\"first_name\":\"Ravi\",\"age\":50,\"height\":172,\"weight\":80,\"gender\":\"M\"}").getAsJsonObject());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashActivity splash = next(main, SplashActivity.class);
        splash.findViewById(R.id.loginButton).performClick();
        LoginActivity login = next(splash, LoginActivity.class);
        type(login, R.id.etEmail, "ravi@start.example");
        type(login, R.id.etPasswordEdit, "secret123");
        login.findViewById(R.id.btnLogin).performClick();
        // Results go back in reverse launch order: login finishes first, then its result goes to
        // the splash, then the splash's result goes to main.
        waitFor(login::isFinishing);
        handBack(login, splash);
        handBack(splash, main);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TRACKING") instanceof TrackingFragment);
        assertFalse(main.isFinishing());
        // Login must leave both a connected account and the account's server key in the Habits
        // preferences; the empty default makes a missing key fail the comparison.
        assertEquals("ravi@start.example", Utils.getConnectedAccount(app()).name);
        assertEquals(backend.user("ravi@start.example").apiKey, app().getSharedPreferences("Habits", 0).getString("API_KEY", ""));
    }

    /**
     * Only an email is typed, so the missing-password message is checked without waiting, since no
     * server answer is involved.
     */
    @Test
    public void loginRefusesMissingOrWrongCredentialsAndLinksToPasswordReset() {
        backend.createUser("ravi@start.example", "secret123", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView message = login.findViewById(R.id.login_message);
        type(login, R.id.etEmail, "ravi@start.example");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.login_activity_loginfail_text_pwmissing), message.getText().toString());

        // A wrong password does need the server's refusal, so this check waits, and afterwards no
        // account may be connected.
        type(login, R.id.etPasswordEdit, "wrong-one");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> message.getText().toString().equals(login.getString(R.string.invalid_username_password)));
        assertFalse(login.isFinishing());
        assertNull(Utils.getConnectedAccount(app()));

        // The forgot-password link opens a web screen, checked by the last URL its WebView loaded.
        login.findViewById(R.id.tvForgotPassword).performClick();
        WebViewActivity reset = next(login, WebViewActivity.class);
        assertEquals("https://www.wellness-app.example/dmanager/password-reset/",
                shadowOf((WebView) reset.findViewById(R.id.wvWebView)).getLastLoadedUrl());
    }

    @Test
    public void signedUpUserWithUnfinishedProfileIsSentToOnboarding() {
        // The freshly built main activity also routes to onboarding, so the unfinished profile is
        // detected again on a later start.
        next(signUp("nina@start.example"), OnBoardingFlowActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main, OnBoardingFlowActivity.class);
    }

    @Test
    public void loginWithAnUnfinishedProfileGoesToOnboardingAndLeavesNoPasswordInPreferences() {
        backend.createUser("lena@start.example", "secret123", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmail, "lena@start.example");
        type(login, R.id.etPasswordEdit, "secret123");
        login.findViewById(R.id.btnLogin).performClick();
        next(login, OnBoardingFlowActivity.class);
        assertFalse(app().getSharedPreferences("Habits", 0).getAll().containsValue("secret123")); // the account keeps it
    }

    @Test
    public void loginWhoseProfileHasNoCohortShowsAnErrorInsteadOfWaiting() {
        // The profile itself is left null and the cohort is cleared on the created user, so the
        // login answer carries no cohort.
        backend.createUser("lena@start.example", "secret123", null).cohort = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmail, "lena@start.example");
        type(login, R.id.etPasswordEdit, "secret123");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> login.getString(R.string.some_error_occurred).equals(((TextView) login.findViewById(R.id.login_message)).getText().toString()));
        // A dialog was shown during login and must be dismissed once the error appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggedInUserOpensOnTheDashboard() {
        signIn("omar@start.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TRACKING") instanceof TrackingFragment);
    }
}
