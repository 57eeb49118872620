/*
 * Tracks food from the dashboard's diet action button against catalogue rows inserted straight
 * into the content database. It checks the running totals, the meal history, the deletion from the
 * quick list and the replacement dialog shown on save, and the calorie card. Finally it waits for
 * the upload of the tracked item and the download of a server-only item. The helper track drives
 * the search, result tap and portion dialog; position finds a food by name in a list's adapter.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.persistence.ContentDBHelper;
import com.alveren.habits.provider.HabitsContentProvider;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TrackerFoodTest extends AppTestBase {
    private static final String USER = "food@example.com";

    @Test
    public void foodSearchedFromTheFabIsTrackedTotalledFedBackDeletedAndSynced() {
        // The user is created only if the backend does not already hold it; the region field is
        // what selects the Singapore catalogue.
        if (backend.user(USER) == null) backend.createUser(USER, "secret123", Trackers.json("{\"first_name\":\"Wei\",\"age\":50,"
                + "\"height\":170,\"weight\":80,\"gender\":\"male\",\"region\":\"SINGAPORE\"}"));
        signIn(USER);
        // Catalogue rows as the Singapore region keeps them: nutrition values in plain text, one digit too.
        addFood(1, "Chicken Rice", "plate", "18", "600", "80", "25");
        addFood(2, "Sliced Fish Soup", "bowl", "4", "250", "15", "22");
        addFood(3, "Apple", "piece", "0", "95", "25", "0.5");
        // Banana, dated yesterday, exists only on the server and is expected in the local table at
        // the end.
        backend.add(USER, "foodinfo", Trackers.json("{\"foodname\":\"Banana\",\"date_recorded\":\"" + Trackers.daysAgo(1) + "\",\"metadata\":"
                + "{\"fats_in_base\":0.4,\"calories_in_base\":105,\"portionLabel\":\"piece\",\"portionSize\":1,\"baseUnit\":1,\"meal_type\":\"breakfast\"}}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = Trackers.openFromFab(main, R.id.fabActionDiet);
        // The target request count is taken before the screen opens, so the wait below only passes
        // on a new request.
        long targetCalls = targetCalls();
        FoodTrackingActivity screen = Robolectric.buildActivity(FoodTrackingActivity.class, open).setup().get();
        waitFor(() -> targetCalls() > targetCalls); // the targets refresh
        assertEquals(1941, app().getSharedPreferences("Habits", 0).getInt("calories_goal", 0));

        // Portion index 1 is 2x, so the totals trace as 2 × 600 + 95 = 1295 cal, 2 × 18 + 0 = 36 g
        // fat, 2 × 80 + 25 = 185 g carbs, and 2 × 25 + 0.5 = 50.5 g protein, shown as 50.
        track(screen, "chicken", "Chicken Rice", 1); // 2 plates
        track(screen, "apple", "Apple", 0);
        TextView totals = screen.findViewById(R.id.tvFatCalSummary);
        assertEquals("1295 cal, 36 g fat, 185 g carbs, 50 g protein", totals.getText().toString());
        // The sorted set gathers names across the four meal lists and drops repeats, so the
        // expected string holds each food once in alphabetical order.
        java.util.TreeSet<String> history = new java.util.TreeSet<>();
        for (int id : new int[] {R.id.lvBreakFastTrackedItems, R.id.lvLunchTrackedItems, R.id.lvSnackTrackedItems, R.id.lvDinnerTrackedItems}) {
            ListView meal = screen.findViewById(id);
            for (int i = 0; i < meal.getAdapter().getCount(); i++) history.add(((FoodInfo) meal.getAdapter().getItem(i)).getFoodItem().getName());
        }
        assertEquals("[Apple, Chicken Rice]", history.toString());
        ListView quick = screen.findViewById(R.id.lvRecentlyAddedFood);
        Trackers.row(quick, position(quick, "Apple")).findViewById(R.id.ivDeleteFoodItem).performClick();
        // Removing Apple takes away its 95 cal and 25 g of carbs, leaving 1200, 36, 160 and 50,
        // and removes its row from the database.
        assertEquals("1200 cal, 36 g fat, 160 g carbs, 50 g protein", totals.getText().toString());
        assertEquals(0, Trackers.rows(HabitsContentProvider.FOODINFO_CONTENT_URI, "food_name = 'Apple'"));

        screen.findViewById(R.id.tvTrackingSave).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // On save, the dialog pairs the tracked Chicken Rice with Sliced Fish Soup from the
        // catalogue.
        assertEquals("Chicken Rice → Sliced Fish Soup", ((TextView) feedback.findViewById(R.id.tvHighFatFoodBadFoodName)).getText()
                + " → " + ((TextView) feedback.findViewById(R.id.tvHighFatFoodGoodFoodName)).getText());
        // 1200 cal is over 40% of the 1941 cal goal: the coaching flow is queued for a main meal, never for snacks.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The expected flag is false only when the local hour is 17, 18 or 19.
        assertEquals(hour < 17 || hour > 19, shadowOf(screen).getResultIntent().getBooleanExtra("calories_exceeded", false));
        feedback.findViewById(R.id.tvFoodReplacementIconClose).performClick();
        assertTrue(screen.isFinishing());
        OtherReadings.back(main, open, screen);
        // Dashboard card 2 shows the day's calorie total after the result is handed back.
        assertEquals("1200 cal", ((TextView) OtherReadings.card(main, 2).findViewById(R.id.tvFoodCalValue)).getText().toString());

        // The upload carries the portion inside the metadata string, so the match looks for
        // "portionSize":2 there.
        waitFor(() -> backend.records(USER, "foodinfo").stream().anyMatch(f -> "Chicken Rice".equals(f.get("foodname").getAsString())
                && f.get("metadata").getAsString().contains("\"portionSize\":2")));
        waitFor(() -> Trackers.rows(HabitsContentProvider.FOODINFO_CONTENT_URI, "food_name = 'Banana'") == 1);
    }

    private static long targetCalls() {
        // Counts the backend's recorded requests that begin with the GET target path.
        return backend.requests.stream().filter(r -> r.startsWith("GET api.wellness-service.example/api/v1/target/")).count();
    }

    private static void addFood(int id, String name, String label, String fats, String calories, String carbs, String proteins) {
        // Each catalogue item uses the same value for _id and food_id in both tables, with
        // portion_unit 1 and the nutrition values bound as strings.
        SQLiteDatabase db = ContentDBHelper.getInstance(app()).getWritableDatabase();
        db.execSQL("INSERT INTO habits_fooditem (_id, food_id, food_name) VALUES (?, ?, ?)", new Object[] {id, id, name});
        db.execSQL("INSERT INTO habits_nutritionitem (_id, food_id, portion_unit, portion_label, fats, calories, carbohydrates, proteins)"
                + " VALUES (?, ?, 1, ?, ?, ?, ?, ?)", new Object[] {id, id, label, fats, calories, carbs, proteins});
    }

    /** Types a search, taps the food in the results and picks a portion (0 = 1x, 1 = 2x, 2 = 3x) in the portion dialog. */
    private static void track(FoodTrackingActivity screen, String query, String food, int portion) {
        ((EditText) screen.findViewById(R.id.atvFoodDataInput)).setText(query);
        ListView results = screen.findViewById(R.id.lvRecentlyAddedFood);
        // Search results arrive asynchronously, so the food's position is looked up again once it
        // is present.
        waitFor(() -> position(results, food) >= 0);
        int at = position(results, food);
        results.performItemClick(Trackers.row(results, at), at, at);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.npPortionSize)).setValue(portion);
        dialog.findViewById(R.id.btnDone).performClick();
        // Advancing the main looper by 100 ms runs the work the Done click posted, so the totals
        // are current when the caller reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Linear search by food name over the adapter's FoodInfo items; returns -1 when the name is
     * absent, which is what the wait in track polls for.
     */
    private static int position(ListView list, String food) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (food.equals(((FoodInfo) list.getAdapter().getItem(i)).getFoodItem().getName())) return i;
        return -1;
    }
}
