/*
 * Robolectric tests of the chat-style onboarding that follows sign-up. Each test answers the
 * questions through the AccountTestBase helpers answer, choose, answerHeight and passUntil, then
 * checks where the flow goes and what it stored. The fake backend's user record is given a cohort
 * during the flow, and the cohort decides whether a doctor's name is fetched or a lab-values form
 * appears before the dashboard. The shows helper searches the text of the whole window, so it sees
 * every chat entry shown so far.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import com.alveren.habits.fragments.TrackingFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The onboarding chat. */
public class OnboardingTest extends AccountTestBase {
    @Test
    public void newUserAnswersTheProfileQuestionsAndLandsOnTheDashboard() {
        OnBoardingFlowActivity onboarding = next(signUp("meera@onboard.example"), OnBoardingFlowActivity.class);
        // The cohort is changed on the fake backend before any answer is given, so it is already
        // in place when the flow completes.
        backend.user("meera@onboard.example").cohort = "DEVICEPARTNER01"; // a device partner's cohort: its doctor is fetched
        answerOnboarding(onboarding);
        MainActivity main = next(onboarding, MainActivity.class);
        // The dashboard counts as reached only once the TRACKING fragment is attached, so waitFor
        // loops until then.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TRACKING") instanceof TrackingFragment);

        assertEquals("Asha", backend.user("meera@onboard.example").firstName);
        SharedPreferences prefs = app().getSharedPreferences("Habits", 0);
        assertTrue(prefs.getBoolean("flag_profile_updated", false));
        // As the server stored them: 5 ft 5 in posted as 165 cm, 45 years, the phone with its country code.
        assertEquals("5", prefs.getString("height_feet", ""));
        // Feet come back as a whole number, but inches and weight come back with a decimal, so the
        // expected strings differ in form.
        assertEquals("5.0", prefs.getString("height_inches", ""));
        assertEquals("45", prefs.getString("age", ""));
        assertEquals("72.0", prefs.getString("initial_weight", ""));
        assertEquals("+91-9876543210", prefs.getString("phone", ""));
        // The doctor's name arrives later than the other profile values, so it is polled rather
        // than asserted at once.
        waitFor(() -> prefs.getString("dr_name", "").equals("Dr. Ravi Menon"));
    }

    @Test
    public void outOfRangeAnswersAndAWrongReferralCodeAreAskedAgain() {
        OnBoardingFlowActivity onboarding = next(signUp("ravi@onboard.example"), OnBoardingFlowActivity.class);
        answer(onboarding, "Ravi");
        // An age of 200 is rejected, and passUntil steps the chat on until the age question is
        // asked again.
        answer(onboarding, "200");
        passUntil(() -> shows(onboarding, "Age in years"));
        answer(onboarding, "45");
        answerHeight(onboarding);
        // A weight of 5 is rejected, so the weight question returns before 72 is accepted.
        answer(onboarding, "5");
        passUntil(() -> shows(onboarding, "Weight in kgs"));
        answer(onboarding, "72");
        answer(onboarding, "9876543210");
        choose(onboarding, "Yes, I have one");
        // A code the backend does not know brings up the validation_failed message. The corrected
        // code is then accepted and stored as activation_key.
        answer(onboarding, "BADCODE");
        passUntil(() -> shows(onboarding, onboarding.getString(R.string.validation_failed)));
        answer(onboarding, "MEDT-0001");
        choose(onboarding, "Male");
        // The asterisks are expected only after the gender answer is taken, which shows the flow
        // has moved past the referral step.
        assertTrue(shows(onboarding, "*******"));
        assertEquals("MEDT-0001", app().getSharedPreferences("Habits", 0).getString("activation_key", ""));
    }

    @Test
    public void aDoctorBCohortUserFillsTheLabFormBeforeTheDashboard() {
        OnBoardingFlowActivity onboarding = next(signUp("lata@onboard.example"), OnBoardingFlowActivity.class);
        // The CLB01 cohort leads to the lab-values dialog before the dashboard.
        backend.user("lata@onboard.example").cohort = "CLB01";
        answerOnboarding(onboarding);
        // The latest dialog is accepted only if it has a btnContinue, because another dialog may
        // be the latest one first.
        passUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btnContinue).performClick();
        // Continue with every field empty raises an alert with this title instead of submitting.
        assertEquals("Please enter all data fields", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        int[] fields = {R.id.waistCircumference, R.id.bloodKetones, R.id.hipRatio, R.id.HbA1c, R.id.serumCreatinine, R.id.serumInsulin,
                R.id.serumAlbumin, R.id.totalCholestrol, R.id.triglycerides, R.id.HDL, R.id.LDL, R.id.uricAcid, R.id.SGPT};
        // All 13 fields are set to 6.5. The final wait expects exactly one "obs" record per field
        // on the backend.
        for (int id : fields) ((EditText) form.findViewById(id)).setText("6.5");
        form.findViewById(R.id.btnContinue).performClick();
        next(onboarding, MainActivity.class);
        waitFor(() -> backend.records("lata@onboard.example", "obs").size() == fields.length);
    }

    static boolean shows(OnBoardingFlowActivity onboarding, String text) {
        StringBuilder texts = new StringBuilder();
        AppStartTest.collectTexts(onboarding.getWindow().getDecorView(), texts);
        // The match runs from "] " to a newline, so it covers one whole entry of the collected
        // text, and a question does not match inside a longer one.
        return texts.toString().contains("] " + text + "\n");
    }
}
