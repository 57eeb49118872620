/*
 * Covers the splash carousel and account creation under Robolectric. The first test checks the
 * four-page pager, its dot indicators and its auto-advance, then the hand-over from splash to
 * login and back to sign-up. The second signs up with an activation code and checks the backend
 * user, the device account and its password, the stored flag and API key, and the cohort's doctor
 * after onboarding. The third feeds bad input and checks that each case shows its error message
 * and that no account results.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The intro carousel, and sign-up (with a partner cohort's activation code). */
public class IntroSignUpTest extends AccountTestBase {
    @Test
    public void carouselShowsPagesWithDotsAndHandsOverBetweenLoginAndSignUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.splash_pager);
        LinearLayout dots = splash.findViewById(R.id.viewPagerCountDots);
        // One dot per page: four pages and four dots.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());

        waitFor(() -> pager.getCurrentItem() == 1); // the carousel turns its page every 3 s
        // Dots are compared by the drawable resource they were created from: selected for the
        // current page 1, non-selected for page 0.
        assertEquals(R.drawable.selected_slab, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.non_selected_slab, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // instantiateItem returns the fragment the pager already holds for position 1, whose text
        // is then checked.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 1);
        assertEquals(splash.getString(R.string.second), ((TextView) page.getView().findViewById(R.id.tvSplashText)).getText().toString());

        splash.findViewById(R.id.loginButton).performClick();
        LoginActivity login = next(splash, LoginActivity.class);
        login.findViewById(R.id.btntakeToSignUp).performClick();
        // The sign-up link on login hands control back to the splash screen, which must stay alive
        // and then be the one to open sign-up.
        handBack(login, splash);
        assertFalse(splash.isFinishing());
        next(splash, SignUpActivity.class);
    }

    @Test
    public void newUserSignsUpGetsAnAccountAndStartsOnboarding() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.signUpButton).performClick();
        SignUpActivity signUp = next(splash, SignUpActivity.class);
        // The activation-code link opens a dialog; validating the code dismisses it, so the wait
        // below shows the code was accepted.
        signUp.findViewById(R.id.tvActivationCode).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.etActivationCode)).setText("MEDT-0001");
        code.findViewById(R.id.btnValidate).performClick();
        waitFor(() -> !code.isShowing());
        // The email is typed in mixed case while the lookups below use the lowercase address, so
        // sign-up must lowercase it for both the backend user and the device account.
        type(signUp, R.id.etEmail, "Leela@Signup.example");
        type(signUp, R.id.etPasswordEditSignup, "secret123");
        signUp.findViewById(R.id.btnSignup).performClick();
        OnBoardingFlowActivity onboarding = next(signUp, OnBoardingFlowActivity.class);

        assertNotNull(backend.user("leela@signup.example"));
        Account account = Utils.getConnectedAccount(app());
        assertEquals(new Account("leela@signup.example", app().getString(R.string.account_type)), account);
        // The password is kept in the platform account store for that account.
        assertEquals("secret123", AccountManager.get(app()).getPassword(account));
        SharedPreferences prefs = app().getSharedPreferences("Habits", 0);
        assertTrue(prefs.getBoolean("flag_signed_up", false));
        // The API key saved in the "Habits" preferences must be the one the backend issued to the
        // new user.
        assertEquals(backend.user("leela@signup.example").apiKey, prefs.getString("API_KEY", ""));

        answerOnboarding(onboarding); // the partner cohort's doctor is in the drawer
        MainActivity main = next(onboarding, MainActivity.class);
        openFromDrawer(main, Constants.DrawerMenuItem.ABOUT_DOCTOR);
        waitFor(() -> DrawerTest.tagged(main, "ABOUT_DOCTOR") != null && DrawerTest.tagged(main, "ABOUT_DOCTOR").isVisible());
        assertEquals("Dr. Asha Rao", ((TextView) DrawerTest.tagged(main, "ABOUT_DOCTOR").getView().findViewById(R.id.tvDoctorName)).getText().toString());
    }

    @Test
    public void signUpRefusesEmptyOrMalformedFieldsAndATakenEmail() {
        backend.createUser("taken@signup.example", "secret123", null);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView message = signUp.findViewById(R.id.tvSignupMessage);
        // Each row holds an email, a password and the name of the string resource expected in the
        // message: empty email, malformed email, short password, then a taken email.
        String[][] cases = {{"", "secret123", "enter_valid_email"}, {"kiran@", "secret123", "enter_valid_email"},
                {"kiran@signup.example", "abc", "text_password_policy"}, {"taken@signup.example", "secret123", "error_email_exists"}};
        for (String[] c : cases) {
            type(signUp, R.id.etEmail, c[0]);
            type(signUp, R.id.etPasswordEditSignup, c[1]);
            signUp.findViewById(R.id.btnSignup).performClick();
            // The string resource is resolved by name at run time, so each case can name its
            // expected message.
            String expected = signUp.getString(signUp.getResources().getIdentifier(c[2], "string", signUp.getPackageName()));
            // Polled because the message can change after the click returns.
            waitFor(() -> message.getText().toString().equals(expected));
        }
        // None of the refused attempts may leave a device account or a backend user.
        assertNull(Utils.getConnectedAccount(app()));
        assertNull(backend.user("kiran@signup.example"));
    }
}
