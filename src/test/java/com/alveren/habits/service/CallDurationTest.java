package com.alveren.habits.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.telephony.TelephonyManager;
import com.alveren.habits.AppTestBase;
import com.alveren.habits.HostJobs;
import com.alveren.habits.PhysicalActivityTracking;
import com.alveren.habits.walkmeter.GoogleFitService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * G4: a phone call timed by CallDurationService; its end asks Google Fit for the steps walked during it. Fit can't
 * connect on this host (no Play services), so the steps are handed to the service's step message as Fit would.
 */
@Config(shadows = HostJobs.Recorder.class)
public class CallDurationTest extends AppTestBase {



    private static void phone(String state) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(getMainLooper()).idle();
    }

    /** The step message as GoogleFitService's worker thread runs it; its 30 s pause before posting is cut short. */
    private static void stepsWalked(int steps) throws Exception {
        Thread worker = new Thread(() -> CallDurationService.evaluateStepsOnCall(steps, app()));
        worker.start();
        while (worker.isAlive()) {
            if (worker.getState() == Thread.State.TIMED_WAITING) worker.interrupt();
            worker.join(10);
        }
    }

    private static Notification callNotification() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(4000);
    }

    @Test
    public void aCallIsTimedAndALongOneEndsWithTheStepMessage() throws Exception {
        String email = "caller@example.com";
        signIn(email);
        HostJobs.Recorder.work.clear();
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        Intent start;
        do start = shadowOf((Application) app()).getNextStartedService();
        while (start.getComponent() == null || !start.getComponent().getClassName().equals(CallDurationService.class.getName()));
        ServiceController<CallDurationService> call = Robolectric.buildService(CallDurationService.class, start).create().startCommand(0, 1);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(CallDurationService.class.getName(), shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
        call.destroy();
        Object[] job = HostJobs.Recorder.work.get(HostJobs.Recorder.work.size() - 1);
        assertEquals(GoogleFitService.class.getName(), ((JobInfo) job[0]).getService().getClassName());
        assertEquals(10, ((JobWorkItem) job[1]).getIntent().getIntExtra("requestType", 0));

        stepsWalked(720);
        assertNull(callNotification()); // a short call gets no message

        CallDurationService.startTime -= 12 * 60000; // the service times the call by the wall clock: this one lasted 12 minutes
        stepsWalked(720);
        Notification n = callNotification();
        assertEquals("Your 12 minutes on call added 720 steps", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(PhysicalActivityTracking.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        String message = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        waitFor(() -> backend.records(email, "message").stream().anyMatch(m -> m.get("body").getAsString().equals(message)));
    }
}
