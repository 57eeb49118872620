/*
 * Drives the pedometer flow end to end. Enabling it queues GoogleFitService as a job, and the test
 * runs that job's work on a worker thread. The service then connects its Google API client, marks
 * the walkmeter on, and writes today's step total from the Fit history seeded by `walked`. A
 * second test feeds activity recognition reports to DetectedActivitiesIntentService and checks
 * that a change from walking to still queues a Fit request. Both tests reset the statics the
 * services keep, so one test's state does not carry into the next.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.TextView;
import android.os.SystemClock;
import com.alveren.habits.walkmeter.DetectedActivitiesIntentService;
import com.alveren.habits.walkmeter.GoogleFitService;
import com.alveren.habits.models.PhysicalActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pedometer: "Enable pedometer" runs GoogleFitService, whose Google API client joins Google Fit (stand-in) and
 * Play services' activity recognition (the host's ShadowPlayServices); the steps Fit holds become today's total.
 */
@Config(shadows = {HostJobs.Recorder.class, ShadowSyncStatusResolver.class, ShadowPlayServices.class})
public class TrackerPedometerTest extends AppTestBase {

    @Test
    public void enablingThePedometerConnectsFitStoresTodaysStepsAndQueuesTheGoalNotification() throws Exception {
        signIn("pedo@example.com");
        GoogleFitService.mUser = null; // as a new process starts
        walked(5000, 2); // the best day stays two days ago: today's 2500 is over the daily goal, not an all-time high
        walked(2500, 0);
        Activity screen = Robolectric.buildActivity(PhysicalActivityTracking.class).setup().get();
        // Jobs scheduled while the screen was set up are dropped, so the first recorded entry is
        // the one the enable tap queues; each entry pairs the JobInfo with its JobWorkItem.
        HostJobs.Recorder.work.clear();
        screen.findViewById(R.id.btnEnablePedometer).performClick();
        Object[] job = HostJobs.Recorder.work.remove(0);
        assertEquals(GoogleFitService.class.getName(), ((JobInfo) job[0]).getService().getClassName());

        // The job scheduler runs the work on its own thread; the connection's callbacks come on the main thread.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // onHandleWork is protected in JobIntentService, so it is reached by reflection; invoking
        // it on the service instance still runs GoogleFitService's override.
        handle.setAccessible(true);
        // Built through Robolectric so the service's onCreate has run before the work is handed to
        // it.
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

        assertTrue(GoogleFitService.mGoogleApiFitnessClient.isConnected());
        assertTrue(app().getSharedPreferences("Habits", 0).getBoolean("is_walkmeter_on", false));
        assertEquals(View.GONE, screen.findViewById(R.id.btnEnablePedometer).getVisibility());
        // Only today's 2500 steps count; the 5000 walked two days ago fall on another day.
        assertEquals(2500, PhysicalActivity.getPhysicalActivityForDay(app(), new Date()).getValue().intValue());
        // A freshly built screen reads the stored total, showing it was persisted and not only
        // displayed.
        Activity reopened = Robolectric.buildActivity(PhysicalActivityTracking.class).setup().get();
        assertTrue(((TextView) reopened.findViewById(R.id.tvActivitySummary)).getText().toString().endsWith(" 2500"));

        // The goal dialog appears once the dashboard opens; its header names the 2000-step goal
        // that today's 2500 crossed.
        Robolectric.buildActivity(MainActivity.class).setup(); // the dashboard shows the queued goal notification
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tvActivityNotificationHeader) != null
                && "You are an achiever! You crossed your 2000 step goal".equals(
                        ((TextView) d.findViewById(R.id.tvActivityNotificationHeader)).getText().toString())));
    }

    @Test
    public void aChangeFromWalkingToStillAsksGoogleFitForTheStretchWalked() {
        DetectedActivitiesIntentService.isUserDoingPhysicalActivity = false; // as a new process starts
        HostJobs.Recorder.work.clear();
        detected(DetectedActivity.WALKING);
        waitFor(() -> DetectedActivitiesIntentService.isUserDoingPhysicalActivity);
        // Walking alone only sets the flag and queues no job.
        assertTrue(HostJobs.Recorder.work.isEmpty());
        detected(DetectedActivity.STILL);
        // Switching to still queues a job whose work intent carries request type 9.
        waitFor(() -> !HostJobs.Recorder.work.isEmpty());
        assertEquals(9, ((JobWorkItem) HostJobs.Recorder.work.get(0)[1]).getIntent().getIntExtra("requestType", -1));
    }

    /** The phone's step sensor records a walk of the last minute in Google Fit. */
    public static void walked(int steps) {
        walked(steps, 0);
    }

    private static void walked(int steps, int daysAgo) {
        // daysAgo times a long constant keeps the product in long arithmetic, so it cannot
        // overflow int; the data point then spans from 60 s to 1 s before that moment.
        long now = System.currentTimeMillis() - daysAgo * 86400000L;
        DataSet walk = DataSet.create(new DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA).setType(DataSource.TYPE_RAW).build());
        walk.add(walk.createDataPoint().setTimeInterval(now - 60000, now - 1000, TimeUnit.MILLISECONDS).setIntValues(steps));
        // The client is built only to carry the History API for the insert and is not connected
        // here.
        Fitness.HistoryApi.insertData(new GoogleApiClient.Builder(app()).addApi(Fitness.HISTORY_API).build(), walk);
    }

    /** Play services' activity recognition reports what the user is doing, with 90% confidence. */
    private static void detected(int activity) {
        // The result is parcelled into the service's start intent under the Play services extra
        // key, with both time stamps taken now.
        Intent report = new Intent(app(), DetectedActivitiesIntentService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new java.util.ArrayList<>(java.util.Collections.singletonList(new DetectedActivity(activity, 90))),
                        System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // startCommand delivers the intent as a start request would, with no flags and start id 1.
        Robolectric.buildService(DetectedActivitiesIntentService.class, report).create().startCommand(0, 1);
    }
}
