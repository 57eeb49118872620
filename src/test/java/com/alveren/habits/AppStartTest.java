package com.alveren.habits;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the backend stand-in, the manifest's Habits application and the launcher; prints what a new user sees. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void newUserIsSentFromTheLauncherToTheIntroCarousel() throws Exception {
        // This class does not extend AppTestBase, so that class's @BeforeClass is called here to
        // share its one server per JVM.
        AppTestBase.startBackend();
        assertTrue(RuntimeEnvironment.getApplication() instanceof Habits);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what MainActivity posted during setup, so the activity it starts is recorded before
        // it is read.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        View root = splash.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + splash.getClass().getSimpleName() + "\n" + texts);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path comes from the test.screenshot system property, or else shot.png in the working
        // directory.
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("test.screenshot", "shot.png")))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collectTexts(View view, StringBuilder texts) {
        // A view that is invisible or gone is skipped together with its whole subtree, and
        // TextView subclasses such as buttons are listed under their own class name.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
