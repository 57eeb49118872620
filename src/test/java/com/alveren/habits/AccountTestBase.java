package com.alveren.habits;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Steps of the account jobs: following the app's activity chain, typing, the onboarding chat. */
@Config(shadows = ShadowSyncStatusResolver.class)
abstract class AccountTestBase extends AppTestBase {

    /** Waits for from to start an activity of the given type (skipping others, e.g. permission requests), builds and shows it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] hit = new Intent[1];
        waitFor(() -> {
            for (Intent i; hit[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) hit[0] = i;
            }
            return hit[0] != null;
        });
        return Robolectric.buildActivity(type, hit[0]).setup().get();
    }

    /** Hands the finished child's result to the parent that started it for a result. */
    static void handBack(Activity child, Activity parent) {
        ShadowActivity.IntentForResult request;
        do request = shadowOf(parent).getNextStartedActivityForResult();
        while (!child.getComponentName().equals(request.intent.getComponent()));
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the app's delayed steps (typing bubbles, button delays) run until the condition holds. */
    static void passUntil(BooleanSupplier condition) {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A new user signs up in SignUpActivity; returns the screen (it starts onboarding). */
    static SignUpActivity signUp(String email) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.etEmail, email);
        type(signUp, R.id.etPasswordEditSignup, "secret123");
        signUp.findViewById(R.id.btnSignup).performClick();
        return signUp;
    }

    /** Answers the onboarding chat's questions; at the end the app posts the profile. */
    static void answerOnboarding(OnBoardingFlowActivity onboarding) {
        answer(onboarding, "Asha Rao");
        answer(onboarding, "45");
        answerHeight(onboarding);
        answer(onboarding, "72");
        answer(onboarding, "9876543210");
        choose(onboarding, "No");
        choose(onboarding, "Female");
        choose(onboarding, "No thanks");
        choose(onboarding, "Type 2 diabetes");
    }

    /** Opens the drawer of the dashboard and taps the item; the drawer closes and the item acts. */
    static void openFromDrawer(MainActivity main, Constants.DrawerMenuItem item) {
        DrawerLayout drawer = main.findViewById(R.id.sampleDrawerLayout);
        ListView list = main.findViewById(R.id.lvDrawerMenuList);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer, () -> drawer.isDrawerOpen(GravityCompat.START));
        int position = 0;
        while (list.getAdapter().getItem(position) != item) position++;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        slide(drawer, () -> !drawer.isDrawerVisible(GravityCompat.START));
    }

    /** Robolectric draws no frames, so the drawer's slide is run here frame by frame. */
    static void slide(DrawerLayout drawer, BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            drawer.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue("drawer did not settle", done.getAsBoolean());
    }

    static void answerHeight(Activity onboarding) {
        passUntil(() -> onboarding.findViewById(R.id.spHeightFeet).isShown());
        type(onboarding, R.id.spHeightFeet, "5 ft");
        type(onboarding, R.id.spHeightInches, "5 in");
        onboarding.findViewById(R.id.ivSendMessageButton).performClick();
    }

    static void answer(Activity onboarding, String text) {
        View input = onboarding.findViewById(R.id.llTextInput);
        passUntil(input::isShown);
        type(onboarding, R.id.edUserText, text);
        onboarding.findViewById(R.id.ivSendMessageButton).performClick();
    }

    static void choose(Activity onboarding, String option) {
        int[] ids = {R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4};
        Button[] found = new Button[1];
        passUntil(() -> {
            for (int id : ids) {
                Button b = onboarding.findViewById(id);
                if (b.isShown() && b.getText().toString().equals(option)) found[0] = b;
            }
            return found[0] != null;
        });
        found[0].performClick();
    }
}
