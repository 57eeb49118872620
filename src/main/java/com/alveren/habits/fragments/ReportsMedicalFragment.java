/*
 * Fragment that shows a glucose report: before-meal and after-meal averages, the percent of
 * readings in range, a graph of the readings and a newest-first list that merges glucose readings
 * with insulin doses. onCreateView binds the views and reads the glucose unit and conversion
 * factor from the "Habits" preferences; setupGlucoseReport uses all of these, so it must run after
 * onCreateView. Glucose values print as whole numbers when the unit is exactly "mg/dL" and with
 * one decimal otherwise. Each reading's row is marked good or bad against thresholds also kept in
 * those preferences.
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

import com.alveren.habits.BaseActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.GlucoseReport;
import com.alveren.habits.models.Insulin;
import com.alveren.habits.models.Parameter;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.view.GlucoseGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReportsMedicalFragment extends Fragment {

    private Context mContext;
    private View mView;
    private GlucoseGraph vGlucoseGraph;
    private TextView tvReportsBeforeMealAverage, tvReportsAfterMealAverage, tvReportsPercentInRange;

    /**
     * Read from "mgdlToMmol" with default 1.0, and passed to Utils.getGlucoseConvertedValue for
     * the text and to the graph.
     */
    float glucoseConversionFactor;
    String glucoseUnit;
    /**
     * Rebuilt on each setupGlucoseReport call and sorted by date, oldest first.
     */
    private List<Parameter> insulinAndGlucoseList;

    @Override
    public void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("medical_report");
    }

    /**
     * Both overloads store the context, so mContext is set whichever one the framework calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public Context getCxt() {
        if(mContext == null) {
            mContext = getActivity();
        }
        return mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.reports_medical_fragment, root, false);
        tvReportsBeforeMealAverage = (TextView) mView.findViewById(R.id.tvReportsBeforeMealAverage);
        tvReportsAfterMealAverage = (TextView) mView.findViewById(R.id.tvReportsAfterMealAverage);
        tvReportsPercentInRange = (TextView) mView.findViewById(R.id.tvReportsPercentInRange);
        vGlucoseGraph = (GlucoseGraph) mView.findViewById(R.id.vGlucoseReportGraph);
        // This reads mContext directly, so it relies on onAttach having run first.
        SharedPreferences preferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        glucoseUnit = preferences.getString("glucoseUnit", mContext.getResources().getString(R.string.glucose_units));
        glucoseConversionFactor = preferences.getFloat("mgdlToMmol", 1.0f);
        // Draws the graph view in a software layer instead of a hardware one.
        vGlucoseGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).refreshDrawerList(2);

        // Redraws the graph on every resume with whatever values it last received.
        vGlucoseGraph.invalidate();

    }

    /**
     * The graph is redrawn before the null check, so a null report still refreshes it but changes
     * nothing else.
     */
    protected void setupGlucoseReport(GlucoseReport glucoseReport) {
        vGlucoseGraph.invalidate();

        if(glucoseReport == null) return;

        // The unit is compared with the exact literal "mg/dL"; any other string, including a
        // differently written default, takes the one-decimal branch.
        if(glucoseUnit.equals("mg/dL")) {

            // An average of 0 shows "--"; otherwise the converted value is cut to a whole number,
            // so 99.9 shows "99".
            tvReportsBeforeMealAverage.setText((glucoseReport.getPreMealGlucoseAverage() == 0? "--" :
                    String.format("%1d",(int)(Utils.getGlucoseConvertedValue(glucoseReport.getPreMealGlucoseAverage(),glucoseConversionFactor)))) + " " + glucoseUnit);

            tvReportsAfterMealAverage.setText((glucoseReport.getPostMealGlucoseAverage() == 0? "--" :
                    String.format("%1d",(int)(Utils.getGlucoseConvertedValue(glucoseReport.getPostMealGlucoseAverage(),glucoseConversionFactor)))) + " " + glucoseUnit);

            // A percent of 0 shows as "--%".
            tvReportsPercentInRange.setText((glucoseReport.getGlucoseInRangePercent() != 0? glucoseReport.getGlucoseInRangePercent() : "--") + "%");
        } else {
            tvReportsBeforeMealAverage.setText((glucoseReport.getPreMealGlucoseAverage() == 0? "--" :
                    String.format("%.1f",Utils.getGlucoseConvertedValue(glucoseReport.getPreMealGlucoseAverage(),glucoseConversionFactor))) + " " + glucoseUnit);

            tvReportsAfterMealAverage.setText((glucoseReport.getPostMealGlucoseAverage() == 0? "--" :
                    String.format("%.1f",Utils.getGlucoseConvertedValue(glucoseReport.getPostMealGlucoseAverage(),glucoseConversionFactor))) + " " + glucoseUnit);

            tvReportsPercentInRange.setText((glucoseReport.getGlucoseInRangePercent() != 0? glucoseReport.getGlucoseInRangePercent() : "--") + "%");
        }

        // Any exception while merging, sorting or graphing is printed and swallowed, and the list
        // below then holds whatever was built before it.
        try {
            List<Glucose> summaryList = glucoseReport.getGlucoseList();
            List<Insulin> insulinList = glucoseReport.getInsulinList();

            insulinAndGlucoseList = new ArrayList<>();
            insulinAndGlucoseList.addAll(summaryList);
            insulinAndGlucoseList.addAll(insulinList);

            // Sorting is by recorded date, oldest first; Collections.sort is stable, so a glucose
            // reading and an insulin dose with the same date keep glucose first.
            Collections.sort(insulinAndGlucoseList, new Comparator<Parameter>() {
                @Override
                public int compare(Parameter p1, Parameter p2) {
                    return p1.getDateRecorded().compareTo(p2.getDateRecorded());
                }
            });

            // The graph gets only the glucose readings; insulin doses appear only in the list
            // below.
            vGlucoseGraph.setGlucoseValues(summaryList, glucoseConversionFactor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout llGlucoseReportSummary = (LinearLayout) mView.findViewById(R.id.llGlucoseReportSummary);
        // Old rows are removed first, so repeated calls do not stack duplicates.
        llGlucoseReportSummary.removeAllViews();

        // Newest entries first
        for(int j = insulinAndGlucoseList.size() - 1; j >= 0; j--) {
            // Inflating with a null parent means the item layout's own root layout attributes are
            // not applied.
            View item = LayoutInflater.from(getCxt()).inflate(R.layout.glucose_report_summary_view, null);

            TextView tvGlucoseTime = ((TextView) item.findViewById(R.id.tvGlucoseTime));
            TextView tvGlucoseValue = ((TextView) item.findViewById(R.id.tvReportGlucoseValue));
            ImageView indicator = (ImageView) item.findViewById(R.id.ivIndicator);

            if(insulinAndGlucoseList.get(j).getParamType() == Parameter.Type.GLUCOSE) {
                String glucoseTypeString;
                Glucose tempData = (Glucose) insulinAndGlucoseList.get(j);
                HabitsContract.Glucose.GlucoseType glucoseType = tempData.getType();
                glucoseTypeString = glucoseType.getDisplayString();

                tvGlucoseTime.setText(Utils.formatDateToString(insulinAndGlucoseList.get(j).getDateRecorded()) + " , "  + glucoseTypeString);

                if(glucoseUnit.equals("mg/dL")) {
                    tvGlucoseValue.setText(String.format("%1d",(int)(Utils.getGlucoseConvertedValue(tempData.getValue(),glucoseConversionFactor))) + " " + glucoseUnit);
                } else {
                    tvGlucoseValue.setText(String.format("%.1f",(Utils.getGlucoseConvertedValue(tempData.getValue(),glucoseConversionFactor))) + " " + glucoseUnit);
                }

                Float glucoseValue = tempData.getValue();

                // The thresholds default to 80 and 150 and are compared with the stored value
                // before unit conversion, bounds included: 150 counts as in range, 151 does not.
                SharedPreferences sPreferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
                int preMealHypoGlucose             = sPreferences.getInt("pre_meal_hypo", 80);
                int preMealHyperGlucose            = sPreferences.getInt("pre_meal_hyper", 150);
                int postMealHypoGlucose            = sPreferences.getInt("post_meal_hypo", 80);
                int postMealHyperGlucose           = sPreferences.getInt("post_meal_hyper",150);

                // Before-meal types use the pre-meal bounds and a rectangle indicator; every other
                // glucose type uses the post-meal bounds and a circle.
                if(HabitsContract.Glucose.GlucoseType.isBeforeMeal(tempData.getType())) {
                    if(glucoseValue >= preMealHypoGlucose  && glucoseValue <= preMealHyperGlucose)
                        indicator.setImageResource(R.drawable.shape_bm_rectangle_good);
                    else
                        indicator.setImageResource(R.drawable.shape_bm_rectangle_bad);
                } else {
                    if(glucoseValue >= postMealHypoGlucose && glucoseValue <= postMealHyperGlucose)
                        indicator.setImageResource(R.drawable.shape_am_circle_good);
                    else
                        indicator.setImageResource(R.drawable.shape_am_circle_bad);
                }

            } else if (insulinAndGlucoseList.get(j).getParamType() == Parameter.Type.INSULIN) {
                Insulin tempData = (Insulin) insulinAndGlucoseList.get(j);
                HabitsContract.Insulin.Type insulinType = tempData.getType();
                String mealTiming = "", insulinKind = "";
                // mealTiming is only "BM" or "AM". Any other code leaves it empty, which gives a label
                // such as "Basal ()".
                if(insulinType.getType().equals("BM"))
                    mealTiming = "BM";
                else if(insulinType.getType().equals("AM"))
                    mealTiming = "AM";

                // Types other than BASAL and BOLUS leave the kind empty.
                if(tempData.getInsulinType() == HabitsContract.Insulin.InsulinType.BASAL)
                    insulinKind = "Basal";
                else if (tempData.getInsulinType() == HabitsContract.Insulin.InsulinType.BOLUS)
                    insulinKind = "Bolus";

                Log.d("Reports Fragment", "type " + mealTiming + " " + tempData.getType().getType()  + " " + HabitsContract.Insulin.Type.getType(insulinType.getCode()));

                tvGlucoseTime.setText(Utils.formatDateToString(tempData.getDateRecorded()) + " , " + insulinKind + " (" + mealTiming + ")");

                // The dose is printed as stored with " units" appended; no conversion factor
                // applies to insulin.
                tvGlucoseValue.setText(String.valueOf(tempData.getValue()) + " units");

                // Insulin rows get black text and a fixed insulin indicator.
                tvGlucoseTime.setTextColor(getResources().getColor(R.color.black));
                tvGlucoseValue.setTextColor(getResources().getColor(R.color.black));

                indicator.setImageResource(R.drawable.insulin_indicator_new);
            }

            llGlucoseReportSummary.addView(item);
        }
    }
}
