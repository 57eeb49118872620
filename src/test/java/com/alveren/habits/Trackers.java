package com.alveren.habits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import com.github.clans.fab.FloatingActionMenu;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers for the tracker screens: the dashboard's FAB menu, list rows, the app's pickers. */
final class Trackers {
    private Trackers() {}

    /** Opens the dashboard's FAB menu, taps an action and returns the intent the dashboard starts. */
    static Intent openFromFab(Activity main, int actionId) {
        ((FloatingActionMenu) main.findViewById(R.id.fabMenu)).open(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(actionId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** The row view of a list or grid at a position (the list lays out its children first). */
    static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Sets the time in the app's open TimePickerDialog and confirms it. */
    static void pickTime(int hour, int minute) {
        AppTestBase.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestBase.waitFor(() -> !d.isShowing());
    }

    static com.google.gson.JsonObject json(String text) {
        return com.google.gson.JsonParser.parseString(text).getAsJsonObject();
    }

    /** Now minus some days, in UTC ISO form as the app sends dates. */
    static String daysAgo(int days) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** The number of rows of the app's content provider matching a condition. */
    static int rows(android.net.Uri uri, String where, String... args) {
        try (android.database.Cursor cur = AppTestBase.app().getContentResolver().query(uri, null, where, args, null)) {
            return cur.getCount();
        }
    }
}
