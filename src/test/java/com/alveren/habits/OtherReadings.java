package com.alveren.habits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Test helpers for the dashboard's cards and its "other readings" tiles (insulin, lipids, B.P, HbA1c). */
final class OtherReadings {
    private OtherReadings() {}

    /** The dashboard card of a view type (3 weight, 4 activity, 7 other readings, 11 ketone), scrolled into view. */
    static View card(Activity main, int viewType) {
        RecyclerView list = main.findViewById(R.id.list);
        int position = 0;
        while (list.getAdapter().getItemViewType(position) != viewType) position++;
        return shown(list, position);
    }

    /** A tile of the other-readings card: 0 insulin, 1 lipids, 2 blood pressure, 3 HbA1c. */
    static View tile(Activity main, int position) {
        return shown((RecyclerView) card(main, 7).findViewById(R.id.otherList), position);
    }

    /** Taps a view of the dashboard and returns the intent the dashboard starts for a result. */
    static Intent open(Activity main, View view) {
        view.performClick();
        AppTestBase.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Hands a finished tracker's result back to the dashboard that opened it. */
    static void back(Activity main, Intent open, Activity screen) {
        shadowOf(main).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppTestBase.waitFor(() -> true);
    }

    /** Pulls the dashboard down: its pull-to-refresh listener starts a sync (the spinner's animation does not run here). */
    static void pullToRefresh(Activity main) throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    /** The external Aina app is installed: it answers the "com.alveren.aina.a1c" action. */
    static void installAina() {
        android.content.pm.ResolveInfo aina = new android.content.pm.ResolveInfo();
        aina.activityInfo = new android.content.pm.ActivityInfo();
        aina.activityInfo.packageName = "com.alveren.aina.production";
        aina.activityInfo.name = "AinaA1cActivity";
        shadowOf(AppTestBase.app().getPackageManager()).addResolveInfoForIntent(new Intent("com.alveren.aina.a1c"), aina);
    }

    /** Waits for the app's running sync to end, so that it does not reach into the next test's application. */
    static void drainSync() throws Exception {
        java.lang.reflect.Field executor = Utils.class.getDeclaredField("SYNC_EXECUTOR");
        executor.setAccessible(true);
        java.util.concurrent.FutureTask<Void> done = new java.util.concurrent.FutureTask<>(() -> null);
        ((java.util.concurrent.Executor) executor.get(null)).execute(done);
        AppTestBase.waitFor(done::isDone); // the main looper runs meanwhile: the sync waits for replies delivered on it
    }

    /** Rows the app's content provider holds under a URI that match a condition. */
    static int rows(android.net.Uri uri, String where) {
        try (android.database.Cursor c = AppTestBase.app().getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    private static View shown(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppTestBase.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
