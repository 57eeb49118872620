/*
 * Drives a phone call through the phone-state broadcast and checks the step message that follows
 * it. Going off-hook starts CallDurationService, and going idle stops it and leaves a
 * GoogleFitService job whose work intent carries requestType 10. The test runs that same work
 * intent twice, first after a short call and then after moving the service's static start time
 * back 12 minutes. It then checks notification 4000 and the message body the backend receives.
 */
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
import android.support.v4.app.JobIntentService;
import android.telephony.TelephonyManager;
import com.alveren.habits.AppTestBase;
import com.alveren.habits.HostJobs;
import com.alveren.habits.PhysicalActivityTracking;
import com.alveren.habits.ShadowPlayServices;
import com.alveren.habits.TrackerPedometerTest;
import com.alveren.habits.walkmeter.GoogleFitService;
import java.lang.reflect.Method;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * A phone call timed by CallDurationService; its end asks Google Fit (stand-in, with the host's ShadowPlayServices)
 * for the steps walked since the last saved total.
 */
@Config(shadows = {HostJobs.Recorder.class, ShadowPlayServices.class})
public class CallDurationTest extends AppTestBase {



    // Runs the main looper until idle after the broadcast, so receivers of
    // ACTION_PHONE_STATE_CHANGED act before the test goes on.
    private static void phone(String state) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(getMainLooper()).idle();
    }

    /** GoogleFitService's work for the call's end, on a worker thread; the step message's 30 s pause is cut short. */
    private static void fitWork(Intent work) throws Exception {
        GoogleFitService.mUser = null; // as a new process starts
        // onHandleWork is protected in JobIntentService, so it is looked up there and made
        // accessible; invoking it on the GoogleFitService instance still runs the subclass's
        // override.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // create() runs onCreate first, as the system does before handing a service work.
        GoogleFitService service = Robolectric.buildService(GoogleFitService.class).create().get();
        // An InvocationTargetException, which wraps anything the work throws, is rethrown inside
        // the worker as an AssertionError.
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, work);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        worker.start();
        // Each pass runs whatever the work posted to the main looper, then waits up to 10 ms, so
        // the loop ends only when the work has returned.
        while (worker.isAlive()) {
            shadowOf(getMainLooper()).idle();
            // A timed wait while no Fit connection is being attempted is the step message's pause,
            // and interrupting it ends the pause; while mTryingToConnect is set the wait is left
            // alone.
            if (worker.getState() == Thread.State.TIMED_WAITING && !GoogleFitService.mTryingToConnect) worker.interrupt();
            worker.join(10);
        }
        // Runs anything the worker posted after the loop's last idle.
        shadowOf(getMainLooper()).idle();
    }

    private static Notification callNotification() {
        // Null means nothing is posted under id 4000.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(4000);
    }

    @Test
    public void aCallIsTimedAndALongOneEndsWithTheStepMessage() throws Exception {
        // The backend record of this address is where the posted message is looked for at the end.
        String email = "caller@example.com";
        signIn(email);
        // Only jobs scheduled from here on are looked at.
        HostJobs.Recorder.work.clear();
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        Intent start;
        // Started services are read in order until CallDurationService's start intent; intents
        // with no component are skipped.
        do start = shadowOf((Application) app()).getNextStartedService();
        while (start.getComponent() == null || !start.getComponent().getClassName().equals(CallDurationService.class.getName()));
        // Robolectric only records the start request, so the service is built from that intent and
        // started with flags 0 and start id 1.
        ServiceController<CallDurationService> call = Robolectric.buildService(CallDurationService.class, start).create().startCommand(0, 1);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        // Going idle must stop the service, and its stop request is the next one recorded.
        assertEquals(CallDurationService.class.getName(), shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
        call.destroy();
        // Recorder entries are read as {JobInfo, JobWorkItem}; the last one is the latest enqueue.
        Object[] job = HostJobs.Recorder.work.get(HostJobs.Recorder.work.size() - 1);
        assertEquals(GoogleFitService.class.getName(), ((JobInfo) job[0]).getService().getClassName());
        Intent work = ((JobWorkItem) job[1]).getIntent();
        // getIntExtra's default 0 makes a missing extra fail here as well.
        assertEquals(10, work.getIntExtra("requestType", 0));

        TrackerPedometerTest.walked(300);
        fitWork(work);
        assertNull(callNotification()); // a short call gets no message

        CallDurationService.startTime -= 12 * 60000; // the service times the call by the wall clock: this one lasted 12 minutes
        // The second run reuses the work intent: 12 × 60000 ms back makes the call 12 minutes
        // long, and the 720 steps appear in the title.
        TrackerPedometerTest.walked(720);
        fitWork(work);
        Notification n = callNotification();
        assertEquals("Your 12 minutes on call added 720 steps", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // getSavedIntents lists the intents the PendingIntent would start; the last one is the
        // activity that opens.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(PhysicalActivityTracking.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        String message = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Polls until the backend has a "message" for this user whose body equals the notification
        // text.
        waitFor(() -> backend.records(email, "message").stream().anyMatch(m -> m.get("body").getAsString().equals(message)));
    }
}
