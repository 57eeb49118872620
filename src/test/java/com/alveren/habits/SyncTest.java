/*
 * Runs the sync adapter the way the host does, by binding SyncService and calling startSync on its
 * binder, then checks both directions against the backend. The first test uploads local glucose,
 * blood pressure and chat rows, downloads records from other devices, and then starts a second
 * sync by pulling the dashboard. The second test makes the server refuse the API key, then
 * restores it and lets a connectivity broadcast start the retry. Two counters tell the syncs
 * apart: finished counts the app's local syncFinished broadcasts, and hostDone counts the host's
 * onFinished callbacks. JUnit makes a new instance for each test, so both counters start at zero.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import com.alveren.habits.models.BloodPressure;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.GlucoseRangeValues;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.realm.models.Prescription;
import com.alveren.habits.sync.SyncService;
import com.alveren.habits.virtualcoach.ChatMessageType;
import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

/** The sync machinery as the host runs it (sync adapter binder, connectivity broadcast). */
public class SyncTest extends AppTestBase {
    private static final String EMAIL = "sync@example.com";
    /**
     * finished only moves once countSyncsFinished has registered its receiver, so every test
     * registers it before its first sync.
     */
    private final AtomicInteger finished = new AtomicInteger(), hostDone = new AtomicInteger();

    /** Runs a sync as the host's sync manager does: binds SyncService and starts a sync through its binder. */
    private void hostSync() throws Exception {
        // The calling uid is set to the system's, so the adapter's binder sees the call as coming
        // from the system, as a real sync manager call would.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
        adapter.startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() {}
            @Override public void onFinished(SyncResult result) { hostDone.incrementAndGet(); }
        }, "com.alveren.habits", Utils.getConnectedAccount(app()), new Bundle());
    }

    /**
     * Registers on the local broadcast manager, so only syncFinished broadcasts the app sends
     * locally are counted.
     */
    private void countSyncsFinished() {
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { finished.incrementAndGet(); }
        }, new IntentFilter("syncFinished"));
    }

    /**
     * Returns the sync_status of every row the provider gives for the URI, in cursor order; an
     * empty table gives an empty list.
     */
    private static List<Integer> syncStatuses(Uri uri) {
        List<Integer> out = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) out.add(c.getInt(c.getColumnIndexOrThrow("sync_status")));
        }
        return out;
    }

    private static boolean uploaded(String resource, String uuid) {
        // Matches on the uuid field of each record the backend holds for EMAIL under that
        // resource.
        return backend.records(EMAIL, resource).stream().anyMatch(o -> uuid.equals(o.get("uuid").getAsString()));
    }

    /** The user's pull-down gesture on the dashboard. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // One down event at y 10, twenty moves in 30 px steps up to y 600, then an up event at y
        // 600. The drag is long enough for the layout to start refreshing.
        long t = android.os.SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // The spinner's settle animation (run by drawing, which this host does not do) ends by calling the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * Formats in the default time zone as yyyy-MM-dd, so request checks compare whole days only.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    @Test
    public void hostSyncUploadsNewRowsAndDownloadsWhatOtherDevicesSent() throws Exception {
        signIn(EMAIL);
        int user = User.getDefaultUser(app()).getId();
        Glucose glucose = new Glucose(new Date(), 123f, user, HabitsContract.Glucose.GlucoseType.BEFORE_BREAKFAST, "habits");
        glucose.save(app(), false);
        String bp = UUID.randomUUID().toString();
        new BloodPressure(131, 84, UUID.fromString(bp), new Date()).save(app(), false);
        RealmRepository.createChatMessage(new ChatMessage(UUID.randomUUID().toString(), "", "Hello coach",
                ChatMessageType.REAL_USER_MESSAGE.getId(), new Date(), null, "", "", SyncStatus.NEVER_SYNCED.getCode()));
        // The backend holds one record each for obs, blood pressure and learning progress, plus
        // two prescriptions, one of them deleted. The sync must download all of them.
        backend.add(EMAIL, "obs", json("{\"concept\":\"/api/v1/concept/1/\",\"uuid\":\"" + UUID.randomUUID()
                + "\",\"date_recorded\":\"2030-01-01T06:00:00\",\"int_value\":97,\"metadata\":\"{\\\"period\\\":\\\"Before Lunch\\\"}\",\"source\":\"meter\"}"));
        backend.add(EMAIL, "bloodpressure", json("{\"uuid\":\"" + UUID.randomUUID() + "\",\"date_recorded\":\"2030-01-01T06:00:00\",\"systolic_bp\":118,\"diastolic_bp\":76}"));
        String prescription = "\"insulin_type\":\"Lantus\",\"refill_count\":2,\"metadata\":\"{\\\"data\\\":{\\\"day\\\":10,\\\"noon\\\":0,\\\"night\\\":8}}\"";
        backend.add(EMAIL, "insulin-prescription", json("{\"uuid\":\"" + UUID.randomUUID() + "\"," + prescription + "}"));
        backend.add(EMAIL, "insulin-prescription", json("{\"uuid\":\"" + UUID.randomUUID() + "\"," + prescription + ",\"is_deleted\":true}"));
        backend.add(EMAIL, "learning-progress", json("{\"content_id\":103,\"week\":2}"));
        countSyncsFinished();

        hostSync();
        // Waits for both finish signals and each side effect at once, because the upload, the
        // download and the status updates all complete asynchronously.
        waitFor(() -> finished.get() == 1 && hostDone.get() == 1 && uploaded("obs", glucose.getUniqueId()) && uploaded("bloodpressure", bp)
                && !syncStatuses(HabitsContentProvider.GLUCOSE_CONTENT_URI).contains(SyncStatus.NEVER_SYNCED.getCode())
                && !syncStatuses(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI).contains(SyncStatus.NEVER_SYNCED.getCode())
                && new RealmRepository().getChatMessagesToUpload(app()).isEmpty() && Prescription.getAllPrescription().size() == 1
                && app().getSharedPreferences("Habits", 0).getInt("learning_content_id", 0) == 103);
        // Each table holds two rows: the one saved locally and the one downloaded.
        assertEquals(2, syncStatuses(HabitsContentProvider.GLUCOSE_CONTENT_URI).size());
        assertEquals(2, syncStatuses(HabitsContentProvider.BLOODPRESSURE_CONTENT_URI).size());
        assertTrue(backend.records(EMAIL, "message").stream().anyMatch(m -> m.get("body").getAsString().equals("Hello coach")));
        // The first sync reads what changed since a week before it, less one day.
        assertTrue(backend.requests.stream().anyMatch(r -> r.contains("concept=1&") && r.contains("date_modified__gte=" + day(System.currentTimeMillis() - 8 * 86400000L))));
        // The targets refreshed on the way: protein keeps its own key, the lowest band ends below the next one.
        assertEquals(GlucoseRangeValues.LOW_3.getPostMealStartValue() - 1, GlucoseRangeValues.LOW_4.getPostMealEndValue());
        // A protein goal above zero shows that the target refresh wrote proteins_goal.
        assertTrue(app().getSharedPreferences("Habits", 0).getInt("proteins_goal", 0) > 0);

        // Pulled on the dashboard: the spinner turns until a sync finishes; later syncs read from the day before the last one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing()); // the clock stands still, so its 10 s fallback can't be what stopped it
        assertTrue(backend.requests.stream().anyMatch(r -> r.contains("concept=1&") && r.contains("date_modified__gte=" + day(System.currentTimeMillis() - 86400000L))));
    }

    @Test
    public void refusedUploadsStayUnsyncedAndGoUpWhenConnectivityReturns() throws Exception {
        String email = "resync@example.com";
        signIn(email);
        countSyncsFinished();
        List<String> answered = new ArrayList<>();
        // Records the method and URL of each request once it is answered, so the check below waits
        // until the refused upload has actually come back.
        Habits.getRequestQueue().addRequestFinishedListener(r -> answered.add(r.getMethod() + " " + r.getUrl()));
        Glucose glucose = new Glucose(new Date(), 150f, User.getDefaultUser(app()).getId(), HabitsContract.Glucose.GlucoseType.AFTER_LUNCH, "habits");
        glucose.save(app(), false);
        String key = Utils.readStringFromSharedPrefs(app(), SharedPrefKeyConstants.KEY_API_KEY, null);
        Utils.updateUserAPIKey(app(), "revoked"); // the server refuses this device's key

        hostSync();
        waitFor(() -> finished.get() == 1 && answered.contains(Request.Method.POST + " https://api.wellness-service.example/api/v5/obs/"));
        // The table holds exactly the one glucose row, still unsynced, because the refused POST
        // left its status untouched.
        assertEquals(List.of(SyncStatus.NEVER_SYNCED.getCode()), syncStatuses(HabitsContentProvider.GLUCOSE_CONTENT_URI));
        assertTrue(backend.records(email, "obs").isEmpty());

        Utils.updateUserAPIKey(app(), key);
        backend.coachMessage(email, "Welcome back");
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The second count marks the retry started by the connectivity broadcast. That sync must
        // both upload the kept row and download the coach message added in between.
        waitFor(() -> finished.get() == 2 && syncStatuses(HabitsContentProvider.GLUCOSE_CONTENT_URI).equals(List.of(SyncStatus.SYNCED.getCode()))
                && new RealmRepository().getAllLocalChatMessage().stream().anyMatch(m -> m.getMessageBody().equals("Welcome back")));
        assertEquals(glucose.getUniqueId(), backend.records(email, "obs").get(0).get("uuid").getAsString());
    }
}
