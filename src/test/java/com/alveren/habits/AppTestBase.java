package com.alveren.habits;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import com.alveren.habits.backend.BackendStandIn;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import rx.plugins.RxJavaPlugins;

/** Base of the job tests: the backend stand-in, waiting for the app's network work, a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncStatusResolver.class)
public abstract class AppTestBase {
    protected static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // One server per JVM: a test class in another Robolectric sandbox may hold the ports.
        Object other = System.getProperties().get("habits.backend");
        if (backend != null && other == backend) return;
        if (other != null) other.getClass().getMethod("stop").invoke(other);
        backend = new BackendStandIn().start();
        System.getProperties().put("habits.backend", backend);
    }

    /** The Facebook SDK initialises once per process and would keep the first test's application. */
    @org.junit.Before
    public void currentApplication() throws Exception {
        java.lang.reflect.Field context = com.facebook.FacebookSdk.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(null, app());
    }

    @After
    public void resetStatics() throws Exception {
        // A sync still running on the app's sync thread would reopen the database of this test.
        java.lang.reflect.Field executor = Utils.class.getDeclaredField("SYNC_EXECUTOR");
        executor.setAccessible(true);
        java.util.concurrent.FutureTask<Void> drained = new java.util.concurrent.FutureTask<>(() -> null);
        ((java.util.concurrent.Executor) executor.get(null)).execute(drained);
        waitFor(drained::isDone);
        // Let the replies to this test's requests arrive (some go through queues of their own) before the next test.
        long quietSince = System.currentTimeMillis(), end = quietSince + 5_000;
        for (int seen = backend == null ? 0 : backend.requests.size(); System.currentTimeMillis() - quietSince < 300
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
            if (backend != null && backend.requests.size() != seen) {
                seen = backend.requests.size();
                quietSince = System.currentTimeMillis();
            }
        }
        // Habits.onCreate registers RxJava's error handler once per process; each test makes a new Habits.
        RxJavaPlugins.getInstance().reset();
        // Each Habits makes its own Volley queue: replies of this test must not reach the next one.
        Habits.getRequestQueue().cancelAll(request -> true);
        Habits.getRequestQueue().stop();
        // The app keeps one DBHelper, ContentDBHelper and Realm Model per process; each test has its own data.
        clear(com.alveren.habits.persistence.DBHelper.class, "mInstance");
        clear(com.alveren.habits.persistence.ContentDBHelper.class, "mInstance");
        clear(com.alveren.habits.realm.Model.class, "instance");
        // The last sync task and the sync adapter (with its context) of this test.
        clear(Utils.class, "sPendingSync");
        clear(com.alveren.habits.sync.SyncService.class, "sSyncAdapter");
        // Support-library singletons that hold the previous test's application and receivers.
        clear(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        try {
            java.lang.reflect.Field f = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> owner, String field) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's requests answer on it), 20 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** A user of the backend, logged in through the app's own LoginActivity. */
    protected static BackendStandIn.Account signIn(String email) {
        return signIn(email, null);
    }

    /** Signs in through the login screen as a user of the given cohort (the seed's default when null). */
    protected static BackendStandIn.Account signIn(String email, String cohort) {
        BackendStandIn.Account account = backend.user(email) != null ? backend.user(email)
                : backend.createUser(email, "secret123", com.google.gson.JsonParser.parseString(
                        "{\"first_name\":\"Asha\",\"age\":45,\"height\":165,\"weight\":72.5,\"gender\":\"female\"}").getAsJsonObject());
        if (cohort != null) account.cohort = cohort;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPasswordEdit)).setText("secret123");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        return account;
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
