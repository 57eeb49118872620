package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.os.SystemClock;
import com.alveren.habits.walkmeter.DetectedActivitiesIntentService;
import com.alveren.habits.walkmeter.GoogleFitService;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import java.lang.reflect.Method;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * C12's pedometer: "Enable pedometer" runs GoogleFitService, whose Google API client also asks for Play services'
 * activity recognition. Robolectric's phone has no Play services, so the connection fails and the app says so.
 */
@Config(shadows = {MedicationTest.RecordedJobs.class, ShadowSyncStatusResolver.class})
public class TrackerPedometerTest extends AppTestBase {

    @Test
    public void enablingThePedometerWithoutPlayServicesShowsThePlayServicesError() throws Exception {
        signIn("pedo@example.com");
        Activity screen = Robolectric.buildActivity(PhysicalActivityTracking.class).setup().get();
        MedicationTest.RecordedJobs.work.clear();
        screen.findViewById(R.id.btnEnablePedometer).performClick();
        Object[] job = MedicationTest.RecordedJobs.work.remove(0);
        assertEquals(GoogleFitService.class.getName(), ((JobInfo) job[0]).getService().getClassName());

        // The job scheduler runs the work on its own thread; the connection's callbacks come on the main thread.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        GoogleFitService service = Robolectric.buildService(GoogleFitService.class).create().get();
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, ((JobWorkItem) job[1]).getIntent());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        worker.start();
        waitFor(() -> !worker.isAlive());

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error).getMessage().toString().contains("Google Play services"));
        assertFalse(app().getSharedPreferences("Habits", 0).getBoolean("is_walkmeter_on", false));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnEnablePedometer).getVisibility());
    }

    @Test
    public void aChangeFromWalkingToStillAsksGoogleFitForTheStretchWalked() {
        DetectedActivitiesIntentService.isUserDoingPhysicalActivity = false; // as a new process starts
        MedicationTest.RecordedJobs.work.clear();
        detected(DetectedActivity.WALKING);
        waitFor(() -> DetectedActivitiesIntentService.isUserDoingPhysicalActivity);
        assertTrue(MedicationTest.RecordedJobs.work.isEmpty());
        detected(DetectedActivity.STILL);
        waitFor(() -> !MedicationTest.RecordedJobs.work.isEmpty());
        assertEquals(9, ((JobWorkItem) MedicationTest.RecordedJobs.work.get(0)[1]).getIntent().getIntExtra("requestType", -1));
    }

    /** Play services' activity recognition reports what the user is doing, with 90% confidence. */
    private static void detected(int activity) {
        Intent report = new Intent(app(), DetectedActivitiesIntentService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new java.util.ArrayList<>(java.util.Collections.singletonList(new DetectedActivity(activity, 90))),
                        System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        Robolectric.buildService(DetectedActivitiesIntentService.class, report).create().startCommand(0, 1);
    }
}
