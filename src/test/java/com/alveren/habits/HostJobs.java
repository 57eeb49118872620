package com.alveren.habits;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/** The host's job scheduler for the app's JobIntentServices: Robolectric keeps the job, this also keeps its work and runs it. */
public final class HostJobs {
    private HostJobs() {}

    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Recorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        public static final List<Object[]> work = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(new Object[] {job, item});
            return super.enqueue(job, item);
        }
    }

    /**
     * Runs the queued work of these services as the scheduler does: each service handles its intents on a worker
     * thread while the main thread goes on. Other work stays queued.
     */
    public static void run(Class<?>... services) throws Exception {
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        for (Object[] w : Recorder.work) {
            Class<?> c = Class.forName(((JobInfo) w[0]).getService().getClassName());
            if (!Arrays.asList(services).contains(c)) continue;
            Recorder.work.remove(w);
            JobIntentService service = Robolectric.buildService(c.asSubclass(JobIntentService.class)).create().get();
            FutureTask<Object> work = new FutureTask<>(() -> handle.invoke(service, ((JobWorkItem) w[1]).getIntent()));
            new Thread(work).start();
            AppTestBase.waitFor(work::isDone);
            work.get();
        }
    }
}
