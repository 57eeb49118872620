/*
 * Fragment that fills a weekly lifestyle report with three sections: food, physical activity and
 * weight. onCreate opens the "Habits" shared preferences, the default user and the DBHelper
 * instance. onCreateView inflates the layout, binds each view into a field and reads the weight
 * unit and conversion factor from those preferences. Each of the three protected setup methods
 * takes one report object and writes into the bound views, so it must run after onCreateView; the
 * weight one also uses the unit and factor read there. A null report leaves its section as the
 * layout defines it, apart from the step goal text, which is set first.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.browep.customfonts.util.UiUtil;
import com.alveren.habits.BaseActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.FoodReport;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.PhysicalActivityReport;
import com.alveren.habits.models.User;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.WeightReport;
import com.alveren.habits.models.enums.FoodGroup;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.view.ActivityGraph;
import com.alveren.habits.view.FoodGroupBreakdown;
import com.alveren.habits.view.WeightGraph;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class ReportsLifestyleFragment extends Fragment {

    private static final String TAG = ReportsLifestyleFragment.class.getSimpleName();
    private static final SimpleDateFormat SDF = new SimpleDateFormat("MMM. d", Locale.US);
    private Context mContext;
    private FoodGroupBreakdown vFoodGroupBreakdown;
    private TextView tvOutOfCals, tvOutOfFats,
        tvReportTotalSteps, tvReportBestDaySteps, tvReportBestDayDate, tvReportAverageDailySteps,
        tvReportAllTimeTotalSteps, tvReportAllTimeTotalStepsInKms, tvActivityGoal,
        tvWeightGoal, tvReportCurrentWeight, tvReportCurrentWeightDiffCount, tvReportTargetWeight,
        tvReportInitialWeight, tvIncompleteWeek, tvFatsAverage, tvCaloriesAverage;
    private WeightGraph vWeightGraph;
    private LinearLayout llItemReplacements, llTopFatItems;
    private ImageView tvReportCurrentWeightStatusIndicator;
    private ActivityGraph vActivityGraph;
    private DBHelper mHelper;
    private User mUser;
    private SharedPreferences mPreferences;

    /**
     * Activity distances are shown with at most two decimals and no trailing zeros, so 3.456 km
     * reads "3.46" and 4.0 reads "4".
     */
    private NumberFormat distanceFormat = new DecimalFormat("#.##");
    /**
     * Weights keep at most one decimal: 70.26 reads "70.3" and 70.0 reads "70".
     */
    private NumberFormat weightFormat = new DecimalFormat("#.#");
    /**
     * Multiplier from stored weights to the display unit, read from "kgToPound" in onCreateView;
     * with that key absent it is 1.0, so values are shown as stored.
     */
    private float weightConversionfactor;
    /**
     * Label appended to every displayed weight, defaulting to the kg string resource.
     */
    private String weightUnit;

    /**
     * The Activity overload keeps the host as the context used by onCreate and the setup methods.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Falls back to the host activity when onAttach has not set mContext yet, and caches it;
     * before attachment both are null.
     */
    public Context getCxt() {
        if (mContext == null) {
            mContext = getActivity();
        }
        return mContext;
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("lifestyle_report");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getCxt fills mContext if it was still null, which lets the next two lines read the field
        // directly.
        mPreferences = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        mUser = User.getDefaultUser(mContext);

        mHelper = DBHelper.getInstance(mContext);
    }

    /**
     * On every resume the host is cast to BaseActivity and asked to refresh its drawer list with
     * 2, so any other host type throws ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).refreshDrawerList(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.reports_lifestyle_fragment, root, false);

        tvIncompleteWeek = (TextView) view.findViewById(R.id.tvIncompleteWeek);
        llTopFatItems = (LinearLayout) view.findViewById(R.id.llTopFatItems);

        vFoodGroupBreakdown = (FoodGroupBreakdown) view.findViewById(R.id.vFoodGroupBreakdown);
        llItemReplacements = (LinearLayout) view.findViewById(R.id.llItemReplacements);
        tvCaloriesAverage = (TextView) view.findViewById(R.id.tvCaloriesAverage);
        tvFatsAverage = (TextView) view.findViewById(R.id.tvFatsAverage);
        tvOutOfCals = (TextView) view.findViewById(R.id.tvOutOfCals);
        tvOutOfFats = (TextView) view.findViewById(R.id.tvOutOfFats);

        tvReportTotalSteps = (TextView) view.findViewById(R.id.tvReportTotalSteps);
        tvReportBestDaySteps = (TextView) view.findViewById(R.id.tvReportBestDaySteps);
        tvReportBestDayDate = (TextView) view.findViewById(R.id.tvReportBestDayDate);
        tvReportAverageDailySteps = (TextView) view.findViewById(R.id.tvReportAverageDailySteps);
        vActivityGraph = (ActivityGraph) view.findViewById(R.id.vActivityGraph);
        tvReportAllTimeTotalSteps = (TextView) view.findViewById(R.id.tvReportAllTimeTotalSteps);
        tvReportAllTimeTotalStepsInKms = (TextView) view.findViewById(R.id.tvReportAllTimeTotalStepsInKms);
        tvActivityGoal = (TextView) view.findViewById(R.id.tvActivityGoal);

        // The unit and factor are read here, not in the setup methods, so a change to them only
        // shows once the view is created again.
        weightConversionfactor = mPreferences.getFloat("kgToPound", 1.0f);
        weightUnit = mPreferences.getString("weightUnit", mContext.getResources().getString(R.string.weight_unit_kg));

        tvWeightGoal = (TextView) view.findViewById(R.id.tvWeightGoal);
        tvReportCurrentWeight = (TextView) view.findViewById(R.id.tvReportCurrentWeight);
        tvReportCurrentWeightDiffCount = (TextView) view.findViewById(R.id.tvReportCurrentWeightDiffCount);
        tvReportTargetWeight = (TextView) view.findViewById(R.id.tvReportTargetWeight);
        tvReportInitialWeight = (TextView) view.findViewById(R.id.tvReportInitialWeight);
        tvReportCurrentWeightStatusIndicator = (ImageView) view.findViewById(R.id.tvReportCurrentWeightStatusIndicator);
        vWeightGraph = (WeightGraph) view.findViewById(R.id.vWeightGraph);

        return view;
    }

    /**
     * Each call overwrites the food section with the given report; calling it before onCreateView
     * would fail on the unbound views.
     */
    protected void setupFoodReport(FoodReport foodReport) {
        // Get food group distribution
        if(foodReport == null) return;
        Map<FoodGroup, Double> foodGroupDistribution = foodReport.getFoodGroupPercentageDistribution();
        // A null distribution shows the "no data this week" message and is still handed to the
        // breakdown view, which is then redrawn.
        if(foodGroupDistribution == null) {
            tvIncompleteWeek.setVisibility(View.VISIBLE);
            tvIncompleteWeek.setText(getResources().getString(R.string.no_data_this_week));
        } else {
            tvIncompleteWeek.setVisibility(View.GONE);
        }

        foodReport.printFoodGroupDistribution();
        vFoodGroupBreakdown.setFoodGroupPercentageDistribution(foodGroupDistribution);
        vFoodGroupBreakdown.invalidate();

        Map<FoodInfo, String> itemAlternatives = foodReport.getFatItemAlternatives();
        if(itemAlternatives == null || itemAlternatives.size() == 0) {
            llTopFatItems.setVisibility(View.GONE);
        } else {
            llTopFatItems.setVisibility(View.VISIBLE);

            // Entry n goes into the n-th child row of llItemReplacements, so that container needs
            // at least as many child rows as there are entries; rows past the last entry are left
            // as they were, not hidden.
            int childLayoutIndex = 0;
            for(Map.Entry<FoodInfo, String> entry : itemAlternatives.entrySet()) {
                LinearLayout child = (LinearLayout) llItemReplacements.getChildAt(childLayoutIndex);
                // Both the food name and its suggested replacement are shown in title case.
                String highFatItem = UiUtil.toTitleCase(entry.getKey().getFoodItem().getName());
                String replacement = UiUtil.toTitleCase(entry.getValue());

                ((TextView) child.findViewById(R.id.tvHighFatItem)).setText(highFatItem);
                ((TextView) child.findViewById(R.id.tvHighFatReplacement)).setText(replacement);
                child.setVisibility(View.VISIBLE);
                Log.d(TAG, "Entries are " + entry.getValue() + " " + highFatItem);

                childLayoutIndex++;
            }

        }

        String calsAverage = "-";
        String fatsAverage = "-";
        // A calorie average of 0 leaves both figures as "-", even when the fat average is not 0.
        if(foodReport.getCalorieAverage() == 0) {
        } else {
            calsAverage = String.valueOf(foodReport.getCalorieAverage());
            // The fat average is cut to a whole number, so 45.8 shows "45".
            fatsAverage = String.format("%d", (int)foodReport.getFatAverage());
        }
        tvCaloriesAverage.setText(calsAverage);
        tvFatsAverage.setText(fatsAverage);

        // Missing goals default to 0, giving "out of 0" labels.
        int caloriesGoal = mPreferences.getInt("calories_goal", 0);
        int fatsGoal = mPreferences.getInt("fats_goal", 0);
        tvOutOfCals.setText("out of " + caloriesGoal + " " + getResources().getString(R.string.calorie_unit));
        tvOutOfFats.setText("out of " + String.format("%d", fatsGoal) + " " + getResources().getString(R.string.fat_unit));
    }

    protected void setupPhysicalActivityReport(PhysicalActivityReport pReport) {
        // The goal is written before the null check, so it shows even when there is no report.
        int dailyStepGoal = PhysicalActivity.getDailyStepsGoal(mContext);
        tvActivityGoal.setText(dailyStepGoal + " steps/day");

        if (pReport == null) return;
        // A zero weekly total, a zero average or a missing best day leaves the earlier text in
        // place; the all-time figures below are always written.
        if(pReport.getPhysicalActivityWeekTotal() > 0) {
            tvReportTotalSteps.setText(pReport.getPhysicalActivityWeekTotal() + " steps");
        }

        // Find best day of the week
        PhysicalActivity bestDayPhysicalActivity = pReport.getBestPhysicalActivity();
        if(bestDayPhysicalActivity != null) {
            tvReportBestDaySteps.setText(String.valueOf(bestDayPhysicalActivity.getValue()) + " steps");
            tvReportBestDayDate.setText("on " + Utils.formatDateToString(bestDayPhysicalActivity.getDateRecorded()));
        }

        if(pReport.getPhysicalActivityAverage() > 0) {
            tvReportAverageDailySteps.setText(pReport.getPhysicalActivityAverage() + " steps");
        }


        tvReportAllTimeTotalSteps.setText(String.valueOf(pReport.getPhysicalActivityAllTimeTotal()) + " steps");
        // The all-time distance arrives from the report in km and is only formatted here, with a
        // "~" in front.
        tvReportAllTimeTotalStepsInKms.setText(" ~" + distanceFormat.format(pReport.getPhysicalActivityAllTimeTotalInKms()) + " km");

        // Setup activity graph
        vActivityGraph.setActivityValues(pReport.getPhysicalActivityList());
    }

    /**
     * Current and initial weights are scaled into the display unit as soon as they are read, while
     * the goal is scaled only where it is printed.
     */
    protected void setupWeightReport(WeightReport wReport) {
        if(wReport == null) return;

        float curWeight = 0.0f, iWeight = 0.0f, tWeight = 0.0f;

        // With no latest weight the current weight stays 0, which hides its text and the
        // difference.
        if(wReport.getLatestWeight() != null) {
            curWeight = wReport.getLatestWeight().getValue().floatValue();
        }

        curWeight *= weightConversionfactor;

        // The initial weight comes from the "initial_weight" preference string, not from the
        // report; its default "0" keeps it at 0, and a non-numeric stored string makes parseFloat
        // throw NumberFormatException.
        iWeight = Float.parseFloat(mPreferences.getString("initial_weight", "0"));
        iWeight *= weightConversionfactor;

        tWeight = Weight.getWeightGoal(getCxt());

        // The difference is in display units: current 70 and initial 72 give -2, which selects the
        // green down arrow. It is 0 when either side is 0.
        float diffCount = (curWeight > 0 && iWeight > 0) ? curWeight - iWeight : 0;

        // Each text is set only for a positive value, so a 0 leaves whatever the layout or an
        // earlier call put there.
        if(curWeight > 0) {
            tvReportCurrentWeight.setText(weightFormat.format(curWeight) + " " + weightUnit);
        }
        if(iWeight > 0)
            tvReportInitialWeight.setText(weightFormat.format(iWeight) + " " + weightUnit);
        if(tWeight > 0) {
            tvReportTargetWeight.setText(weightFormat.format(tWeight * weightConversionfactor) + " " + weightUnit);
            tvWeightGoal.setText(weightFormat.format(tWeight * weightConversionfactor) + " " + weightUnit);
        }

        if(curWeight > 0 && iWeight > 0)
            tvReportCurrentWeightDiffCount.setText(weightFormat.format(diffCount) + " " + weightUnit);

        // A gain shows the red up arrow and a loss the green down one; a difference of 0,
        // including when either weight is missing, clears both the image and the difference text.
        if(diffCount > 0) {
            tvReportCurrentWeightStatusIndicator.setImageResource(R.drawable.red_up_bad);
        } else if (diffCount < 0) {
            tvReportCurrentWeightStatusIndicator.setImageResource(R.drawable.green_down_good);
        } else {
            tvReportCurrentWeightStatusIndicator.setImageResource(0);
            tvReportCurrentWeightDiffCount.setText("");
        }

        Log.d(TAG, "Weight Report " + wReport.getInitialWeight());
        // The initial weight and the goal go in unscaled, with the factor passed alongside. With
        // no weight stored the graph is left empty.
        if (wReport.getInitialWeight() != null)
            vWeightGraph.setWeightValues(wReport.getInitialWeight().getValue().floatValue(), tWeight, wReport.getWeightList(), weightConversionfactor);
    }

}
