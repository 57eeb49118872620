/*
 * Robolectric tests of the Reports screen over readings that each test writes through the app's
 * own model save methods. The readings are dated relative to the current time, so week, month and
 * year ranges each take in a known subset. openReports starts MainActivity as the end-of-week
 * notification would, then re-picks the week range so the figures land on a visible screen.
 * Assertions read either the text of views, or the text a chart draws on an offscreen canvas. A
 * tall screen qualifier gives every section and chart a real size.
 */
package com.alveren.habits;

import static com.alveren.habits.HomeDashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.FoodItem;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.NutritionItem;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.PhysicalActivityType;
import com.alveren.habits.models.User;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.enums.MealType;
import com.alveren.habits.persistence.HabitsContract.Glucose.GlucoseType;
import com.alveren.habits.provider.HabitsContentProvider;
import com.google.gson.JsonObject;
import java.util.Collections;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The medical and lifestyle reports of the stored readings, and the report e-mail. */
@Config(qualifiers = "w400dp-h3000dp")
public class ReportsTest extends AppTestBase {
    /**
     * Id of the signed-in default user. It must be set before glucose, steps or food save
     * anything, since each of them stamps it on the record.
     */
    private int user;

    /** The Reports screen as the end-of-week notification opens it, showing last week's figures. */
    private static MainActivity openReports() {
        // setup() returns before the reports are ready, so the test first waits for the goal view
        // to exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("end_of_week_notification", true)).setup().get();
        waitFor(() -> main.findViewById(R.id.tvActivityGoal) != null);
        // Reports reach only a shown screen: those computed while the activity was still starting are dropped.
        pick(main, R.id.reportsLastWeek);
        // Both texts must be non-empty before the report counts as shown, because an empty text
        // means no result has arrived yet.
        waitFor(() -> !text(main, R.id.tvActivityGoal).isEmpty() && !text(main, R.id.tvReportsPercentInRange).isEmpty());
        return main;
    }

    private static Date daysAgo(double days) {
        // 86,400,000 ms is one day, and fractional days are allowed; for example, 0.05 days is
        // 4,320,000 ms, which is 72 minutes ago.
        return new Date(System.currentTimeMillis() - (long) (days * 86_400_000L));
    }

    private void glucose(double daysAgo, float value, GlucoseType type) {
        new Glucose(daysAgo(daysAgo), value, user, type, "habits").save(app(), false);
    }

    private void steps(double daysAgo, int steps) {
        // Each call stores one walking record with the given step count on the given day.
        new PhysicalActivity(daysAgo(daysAgo), steps, user, new PhysicalActivityType("WALKING", "Walking", 10, 1, "walking.png", 0)).save(app(), true);
    }

    private void food(double daysAgo, String name, double portions, double fats, double calories) throws Exception {
        // The fats and calories are per serving and are multiplied by the portions. For example, 2
        // portions of the 600-calorie dish count as 1200 calories in the day's total.
        FoodItem item = new FoodItem(name, Collections.singletonList(new NutritionItem(null, 1.0, "serving", 10.0, 5.0, fats, calories)));
        new FoodInfo(user, item, portions, daysAgo(daysAgo), MealType.LUNCH).save(app());
    }

    private static void pick(MainActivity main, int menuItem) {
        // Acts as a selection of the options-menu item with that id.
        shadowOf(main).clickMenuItem(menuItem);
    }

    /** The text a chart draws. */
    private static String drawn(MainActivity main, int id) {
        View chart = main.findViewById(id);
        // Bitmap.createBitmap rejects a zero width or height, so the chart must already be laid
        // out; the tall qualifier ensures this.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        StringBuilder sb = new StringBuilder();
        // The shadow canvas records every drawText call in order, and each string becomes one line
        // of the result.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) sb.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('\n');
        return sb.toString();
    }

    @Test
    public void weekMonthAndYearReportsComputeTheStoredReadings() throws Exception {
        signIn("reports@example.com");
        user = User.getDefaultUser(app()).getId();
        // No weight is stored, so the week's current-weight text should be empty.
        app().getContentResolver().delete(HabitsContentProvider.WEIGHT_CONTENT_URI, null, null); // no weight stored
        // This week holds four readings: 100.6 and 121 before meals, and 180 and 140 after meals.
        // The 200 reading falls only in the month, and the 60 reading only in the year.
        glucose(0.05, 100.6f, GlucoseType.BEFORE_BREAKFAST);
        glucose(2, 121, GlucoseType.BEFORE_LUNCH);
        glucose(2, 180, GlucoseType.AFTER_LUNCH);
        glucose(3, 140, GlucoseType.AFTER_DINNER);
        glucose(20, 200, GlucoseType.BEFORE_DINNER);
        glucose(200, 60, GlucoseType.AFTER_BREAKFAST);
        steps(1, 9000);
        steps(3, 4000);
        steps(5, 2000);
        steps(20, 6000);
        food(0.05, "Chicken Rice", 2, 18, 600);
        food(0.05, "Mixed Vegetables", 1, 1, 50);
        food(0.05, "Apple", 1, 0.3, 95);
        food(0.05, "Teh Tarik", 1, 4, 150);
        food(2, "Apple", 1, 0.3, 95); // a day under 500 cal is left out of the averages

        MainActivity main = openReports();
        // Sums of whole mg/dL (100.6 counts 100); in range is strictly between 80 and 150.
        assertEquals("110 mg/dL", text(main, R.id.tvReportsBeforeMealAverage));
        assertEquals("160 mg/dL", text(main, R.id.tvReportsAfterMealAverage));
        assertEquals("75%", text(main, R.id.tvReportsPercentInRange));
        // The week has four glucose readings, and the summary is expected to hold four children.
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.llGlucoseReportSummary)).getChildCount());
        // The total is 9000 + 4000 + 2000 = 15000. The best day is the 9000 one day ago, and the
        // average over the three days with steps is 5000.
        assertEquals("15000 steps", text(main, R.id.tvReportTotalSteps));
        assertEquals("9000 steps", text(main, R.id.tvReportBestDaySteps));
        assertEquals("on " + Utils.formatDateToString(daysAgo(1)), text(main, R.id.tvReportBestDayDate));
        assertEquals("5000 steps", text(main, R.id.tvReportAverageDailySteps));
        // Today's calories: 2 × 600 + 50 + 95 + 150 = 1495. Today's fats: 2 × 18 + 1 + 0.3 + 4 =
        // 41.3, shown as 41.
        assertEquals("1495", text(main, R.id.tvCaloriesAverage));
        assertEquals("41", text(main, R.id.tvFatsAverage));
        // Shares of the portions eaten (the drink aside), beside each group's ideal share.
        assertEquals("10% Dairy 0%\n20% Proteins 0%\n30% Grains 40%\n10% Fruits 40%\n30% Vegetables 20%\n", drawn(main, R.id.vFoodGroupBreakdown));
        assertEquals("Chicken Rice → Sliced Fish Soup, Teh Tarik → Kopi O Kosong", replacements(main));
        assertEquals("", text(main, R.id.tvReportCurrentWeight));

        // A weight saved now, before the month is picked, so the month report shows it.
        new Weight(new Date(), 70.4f, user).save(app(), true);
        pick(main, R.id.reportsLastMonth);
        // Waiting on 140, a value only the month can give, makes sure the month report has
        // replaced the week's before the other fields are read. The figure is 421 / 3 = 140, and
        // the in-range share is 3 of 5, which is 60%.
        waitFor(() -> text(main, R.id.tvReportsBeforeMealAverage).equals("140 mg/dL"));
        assertEquals("60%", text(main, R.id.tvReportsPercentInRange));
        // The 6000 steps from 20 days ago bring the total to 21000, and 21000 / 4 days = 5250.
        assertEquals("21000 steps", text(main, R.id.tvReportTotalSteps));
        assertEquals("5250 steps", text(main, R.id.tvReportAverageDailySteps));
        assertEquals("21000 steps ~16 km", text(main, R.id.tvReportAllTimeTotalSteps) + text(main, R.id.tvReportAllTimeTotalStepsInKms));
        assertEquals("70.4 kg", text(main, R.id.tvReportCurrentWeight));
        assertEquals("-2.1 kg", text(main, R.id.tvReportCurrentWeightDiffCount)); // against the profile's 72.5 kg
        assertEquals("67.4 kg", text(main, R.id.tvReportTargetWeight)); // 7% less

        pick(main, R.id.reportsLastYear);
        // After meals, the year adds the 60 reading: 380 / 3 = 126. The in-range share is 3 of 6,
        // which is 50%.
        waitFor(() -> text(main, R.id.tvReportsAfterMealAverage).equals("126 mg/dL"));
        assertEquals("50%", text(main, R.id.tvReportsPercentInRange));
    }

    private static String replacements(MainActivity main) {
        ViewGroup rows = main.findViewById(R.id.llItemReplacements);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Hidden rows are skipped, so only the replacement pairs actually shown are joined.
            if (row.getVisibility() != View.VISIBLE) continue;
            sb.append(sb.length() == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.tvHighFatItem)).getText())
                    .append(" → ").append(((TextView) row.findViewById(R.id.tvHighFatReplacement)).getText());
        }
        return sb.toString();
    }

    @Test
    public void theReportIsMailedToTheUserAndTheirDoctorButNotToAnInvalidAddress() {
        signIn("mail@example.com");
        MainActivity main = openReports();
        pick(main, R.id.reportsShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With this option checked, the doctor's address field is the one validated and mailed to.
        dialog.findViewById(R.id.ctvShareWithDoctor).performClick();
        EditText doctor = dialog.findViewById(R.id.etReportsDoctorsEmail);
        doctor.setText("dr.rao at the clinic");
        dialog.findViewById(R.id.btnReportsShare).performClick();
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
        // A rejected address leaves the dialog open so the address can be corrected.
        assertTrue(dialog.isShowing());

        doctor.setText("dr.rao@clinic.example");
        dialog.findViewById(R.id.btnReportsShare).performClick();
        waitFor(() -> "Email sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The report mail is the last one in the fake backend's outbox.
        JsonObject mail = backend.outbox().get(backend.outbox().size() - 1);
        assertEquals("[\"dr.rao@clinic.example\"]", mail.get("to").toString());
        // The doctor is the recipient and the signed-in user is copied.
        assertEquals("[\"mail@example.com\"]", mail.get("cc").toString());
        assertTrue(mail.get("text").getAsString().startsWith("Report for mail@example.com"));
    }
}
