/*
 * Fills the tracker dashboard's RecyclerView, one card per DashboardCard in a shared list. Each
 * card's viewType picks a layout and holder class in onCreateViewHolder. onBindViewHolder fills
 * that holder by querying the database helper, the model classes and the "Habits" preferences at
 * bind time, so a rebind shows whatever is stored now. The conversion factors and the flavour are
 * read once in the constructor and reused by every bind. Cards open their tracker screens through
 * the parent fragment's startActivityForResult, each with its own request code, and dismissible
 * cards remove their own entry from the list. The nested adapter of the OTHER card is kept in a
 * field so refreshOtherAdapter can redraw it later.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.browep.customfonts.view.FontableTextView;
import com.alveren.habits.DateUtils;
import com.alveren.habits.FoodTrackingActivity;
import com.alveren.habits.GlucoseTrackingActivity;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.KetoneTrackingActivity;
import com.alveren.habits.MedicationLoggerActivity;
import com.alveren.habits.PhysicalActivityTracking;
import com.alveren.habits.PrescriptionListActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.WeightTrackingActivity;
import com.alveren.habits.models.DashboardCard;
import com.alveren.habits.models.DashboardOtherCard;
import com.alveren.habits.models.FoodCalories;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.GlucoseReport;
import com.alveren.habits.models.Ketone;
import com.alveren.habits.models.MedicationNotification;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.MedicationToday;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.PhysicalActivityReport;
import com.alveren.habits.models.User;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.WeightReport;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.realm.models.Prescription;
import com.alveren.habits.view.ActivityGraphDashboard;
import com.alveren.habits.view.CalorieGraph;
import com.alveren.habits.view.ExpandableHeightListView;
import com.alveren.habits.view.GlucoseGraphDashboard;
import com.alveren.habits.view.KetoneGraphDashboard;
import com.alveren.habits.view.WeightGraphDashboard;
import com.alveren.habits.virtualcoach.DirectiveTask;
import com.alveren.habits.virtualcoach.Task;
import com.alveren.habits.virtualcoach.VirtualCoachController;
import com.alveren.habits.virtualcoach.WeeklyFoodProgressTask;
import com.alveren.habits.virtualcoach.WeeklyPhysicalActivityProgressTask;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The list passed to the constructor is stored as the same reference. The close and cancel buttons
 * remove entries from it, so the caller's list shrinks with the dashboard.
 */
public class DashboardItemRecyclerViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<DashboardCard> mValues;
    private final Fragment mParentFragment;
    private final Context mContext;
    private DBHelper mHelper;
    private User mUser;
    /**
     * Multiplier applied to stored weights and to the weight goal before they are shown. The
     * default of 1 shows values as stored.
     */
    private float weightConversionfactor = 1f;
    /**
     * Passed with each glucose reading to Utils.getGlucoseConvertedValue when the card's value is
     * formatted.
     */
    private float glucoseConversionfactor = 1f;

    /**
     * Chooses between the medication-reminder and the prescription layout and binding for the
     * MEDICATION_REMINDER card. onCreateViewHolder and onBindViewHolder both test it against
     * "biocon", and they must agree so that the binding matches the inflated views.
     */
    private String flavour = "";

    private SharedPreferences mPreferences;
    private static final String TAG = DashboardItemRecyclerViewAdapter.class.getSimpleName();

    /**
     * Replaced each time an OTHER card is bound and null until the first such bind, which
     * refreshOtherAdapter checks before using it.
     */
    private DashboardOtherItemsRecyclerViewAdapter dashboardOtherItemsRecyclerViewAdapter;

    /**
     * The conversion factors and the flavour are read only here, so they stay fixed for this
     * adapter's lifetime. Unit labels, goals and the initial weight are read again on every bind.
     */
    public DashboardItemRecyclerViewAdapter(List<DashboardCard> items, Context context, Fragment parentFragment) {
        mValues = items;
        mContext = context;
        mParentFragment = parentFragment;
        mHelper = DBHelper.getInstance(mContext);
        mUser = User.getDefaultUser(mContext);
        // The same private "Habits" file supplies every key the bindings read: units, the calorie
        // goal, the initial weight and the location flag.
        mPreferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        weightConversionfactor = mPreferences.getFloat("kgToPound",1f);
        glucoseConversionfactor = mPreferences.getFloat("mgdlToMmol",1f);
        // With no stored flavour the default "alveren" is used, which takes the
        // medication-reminder branch for card type 5.
        flavour = mPreferences.getString("flavour","alveren");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case DashboardCard.TASK_LIST_CARD:
                View taskView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.task_checklist_dashboard_item, parent, false);
                return new TaskCheckListHolder(taskView);
            case DashboardCard.GLUCOSE:
                View glucoseView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.glucose_dashboard_item, parent, false);

                return new GlucoseItemViewHolder(glucoseView);
            case DashboardCard.KETONE:
                View ketoneView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ketone_dashboard_item_2, parent, false);

                return new KetoneItemViewHolder(ketoneView);

            case DashboardCard.FOOD:
                View foodView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.food_dashboard_item, parent, false);

                return new FoodItemHolder(foodView);
            case DashboardCard.WEIGHT:
                View weightView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weight_dashboard_item, parent, false);

                return new WeightItemViewHolder(weightView);
            case DashboardCard.ACTIVITY:
                View activityView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.physical_activity_dashboard_item, parent, false);

                return new PhysicalActivityItemHolder(activityView);
            case DashboardCard.MEDICATION_REMINDER:
                // the biocon flavour shows prescriptions instead of medication reminders
                if(!flavour.equals("biocon"))
                {
                    View medicationView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.medication_dashboard_item, parent, false);

                    return new MedicationItemViewHolder(medicationView);
                }
                else{
                    View prescriptionView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.prescription_dashboard_item, parent, false);

                    // Both branches build a MedicationItemViewHolder, so the prescription layout
                    // has to carry the same view ids that holder looks up, lvMedicationList above
                    // all, because its constructor calls setExpanded on that list.
                    return new MedicationItemViewHolder(prescriptionView);
                }

            case DashboardCard.MEDICATION_NOTIFICATION:
                View medicationNotificationView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.medication_notification_card, parent, false);

                return new MedicationNotificationItemViewHolder(medicationNotificationView);
            case DashboardCard.OTHER:
                View otherView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.other_dashboard_items, parent, false);

                return new OtherItemHolder(otherView);
            case DashboardCard.PEDOMETER_OFF:
                View pedometerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.walkmeter_enable_loc_services_suggestion_view, parent, false);

                return new PedometerViewHolder(pedometerView);
            case DashboardCard.OTHER_NOTIFICATION:
                View otherNotificationView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.other_notification_card, parent, false);

                return new OtherNotificationItemViewHolder(otherNotificationView);

            default:
                return null;
        }

    }

    @Override
    public long getItemId(int position) {
        // The id is the card's viewType, so two cards of the same type report the same id.
        return mValues.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // cal is "now" for today's queries and as the end of the weekly reports.
        Calendar cal = Calendar.getInstance();
        Calendar startRangeCal = Calendar.getInstance();
        // Start of the window shared by the glucose, weight and activity reports: today minus six
        // days, so together with today it spans seven calendar days. Bound on the 10th, the window
        // starts on the 4th.
        startRangeCal.add(Calendar.DATE, -6);

        // The type comes from the card through getItemViewType, so each cast below matches the
        // holder built in onCreateViewHolder for that type.
        final int viewType = getItemViewType(position);
        switch (viewType){
            case DashboardCard.TASK_LIST_CARD:
                // The week's task checklist: the text each task builds from the user's answers,
                // and the week's steps and food days against their goals.
                TaskCheckListHolder taskHolder = (TaskCheckListHolder) holder;
                // The start of the current week is passed to the two progress tasks, so steps and
                // food days are counted from that day.
                Date weekStart = DateUtils.getStartOfThisWeek(mContext);
                List<String> taskTexts = new ArrayList<>();
                // The week number is the whole weeks since the start plus one, by integer
                // division: days 0 to 6 give week 1, day 13 gives week 2 and day 14 gives week 3.
                // A new VirtualCoachController is made on every bind.
                for (Task task : new VirtualCoachController(mContext).getTasksForWeek(mContext, DateUtils.daySinceStart(mContext) / 7 + 1)) {
                    // A DirectiveTask shows its directive and any other task shows its display
                    // string. The two progress kinds replace this text just below with a formatted
                    // count against their target.
                    String text = task instanceof DirectiveTask ? ((DirectiveTask) task).getTaskDirective(mContext) : task.getDisplayString(mContext);
                    if (task instanceof WeeklyPhysicalActivityProgressTask)
                        text = mContext.getString(R.string.itm_task_steps, ((WeeklyPhysicalActivityProgressTask) task).getStepsWalkedInCurrentWeek(mContext, weekStart), ((WeeklyPhysicalActivityProgressTask) task).getWeeklyStepGoal(mContext));
                    else if (task instanceof WeeklyFoodProgressTask)
                        text = mContext.getString(R.string.itm_task_food, ((WeeklyFoodProgressTask) task).getFoodTrackedDaysThisWeek(mContext, weekStart), ((WeeklyFoodProgressTask) task).getFoodTrackDaysTargetForWeek(mContext, weekStart));
                    // Tasks that yield null text are skipped, so they leave no blank row.
                    if (text != null) taskTexts.add(text);
                }
                // A fresh ArrayAdapter is set on every bind, so the list always shows the texts
                // computed in this bind.
                taskHolder.listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, taskTexts));
                // With no texts the checklist is hidden and the empty view is shown. The two
                // visibilities are always set opposite to each other.
                taskHolder.taskCardView.setVisibility(taskTexts.isEmpty() ? View.GONE : View.VISIBLE);
                taskHolder.llTaskCardEmptyView.setVisibility(taskTexts.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case DashboardCard.MEDICATION_REMINDER:
                final MedicationItemViewHolder medicationHolder =
                        (MedicationItemViewHolder)holder;
                // Same flavour test as in onCreateViewHolder, so this binding works on the layout
                // that was inflated for it.
                if(!flavour.equals("biocon"))
                {
                    // Tapping the card opens the medication logger. Request code 58 lets the
                    // parent fragment's onActivityResult tell this return apart from the other
                    // trackers' codes.
                    medicationHolder.medicationItemViewHolderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, MedicationLoggerActivity.class);
                            intent.putExtra("fromActivity", "tracker_dashboard");
                            mParentFragment.startActivityForResult(intent, 58);
                            // The analytics call's last argument repeats the request code; the
                            // other trackers' handlers follow the same pattern.
                            Utils.trackGoogleAnalyticsEvent("medication_tracker", "open_track_medication_reminder", "tracker_dashboard", 58);
                        }
                    });

                    // List rows open the same logger with the same code, but they send no
                    // fromActivity extra and log no analytics event.
                    medicationHolder.medicationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                            Intent intent = new Intent(mContext, MedicationLoggerActivity.class);
                            mParentFragment.startActivityForResult(intent, 58);
                        }
                    });
                    // Only today's upcoming reminders are listed, in a list adapter built on the
                    // fragment's activity.
                    List<MedicationToday> items = MedicationReminder.getFutureMedicationsForToday(mContext);
                    medicationHolder.medicationList.setAdapter(new MedicationDashboardListAdapter(mParentFragment.getActivity(), 0, items));
                    // No reminders left today switches to the empty view and writes the reminder
                    // heading and empty text. Neither text is written when items exist.
                    if (items.size() == 0 ) {
                        medicationHolder.llMedicationCardEmptyView.setVisibility(View.VISIBLE);
                        medicationHolder.vMedicationCardView.setVisibility(View.GONE);

                        medicationHolder.heading.setText(mContext.getResources().getString(R.string.medication_reminder));
                        medicationHolder.tvsubHeading.setText(mContext.getResources().getString(R.string.medication_empty_text));
                    }
                    else
                    {
                        medicationHolder.llMedicationCardEmptyView.setVisibility(View.GONE);
                        medicationHolder.vMedicationCardView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // Mirrors the reminder branch, but it opens the prescription list with
                    // HabitsConstants.REQ_CODE_TRACK_PRESCRIPTION and logs no analytics event.
                    medicationHolder.medicationItemViewHolderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PrescriptionListActivity.class);
                            intent.putExtra("fromActivity", "tracker_dashboard");
                            mParentFragment.startActivityForResult(intent, HabitsConstants.REQ_CODE_TRACK_PRESCRIPTION);
                        }
                    });
                    medicationHolder.medicationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                            Intent intent = new Intent(mContext, PrescriptionListActivity.class);
                            mParentFragment.startActivityForResult(intent, HabitsConstants.REQ_CODE_TRACK_PRESCRIPTION);
                        }
                    });

                    // Lists every stored prescription, not only today's, in rows inflated from
                    // prescription_dashboard_list_item.
                    final List<Prescription> items1 = Prescription.getAllPrescription();
                    final PrescriptionListAdapter adapter = new PrescriptionListAdapter(mContext, items1, R.layout.prescription_dashboard_list_item);
                    medicationHolder.medicationList.setAdapter(adapter);
                    // With no prescriptions the empty view shows the prescription heading and its
                    // own empty text.
                    if (items1.size() == 0 ) {
                        medicationHolder.llMedicationCardEmptyView.setVisibility(View.VISIBLE);
                        medicationHolder.vMedicationCardView.setVisibility(View.GONE);

                        medicationHolder.heading.setText(mContext.getResources().getString(R.string.Prescription));
                        medicationHolder.tvsubHeading.setText(mContext.getResources().getString(R.string.Prescription_tracking_tile_empty_text));
                    }
                    else
                    {
                        medicationHolder.llMedicationCardEmptyView.setVisibility(View.GONE);
                        medicationHolder.vMedicationCardView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case DashboardCard.MEDICATION_NOTIFICATION:
                MedicationNotificationItemViewHolder medicationNotificationHolder =
                        (MedicationNotificationItemViewHolder)holder;
                // The card's object must be a MedicationNotification; the cast throws
                // ClassCastException for any other type.
                MedicationNotification medicationNotification =
                        (MedicationNotification) mValues.get(position).getObject();
                medicationNotificationHolder.heading.setText(medicationNotification.getTitle());
                medicationNotificationHolder.tvMedicationContent.setText(medicationNotification.getContent());
                // Close removes the entry at the position captured when this holder was bound. An
                // IndexOutOfBoundsException from an index outside the list is caught and ignored,
                // and the list stays as it was.
                medicationNotificationHolder.ivClose.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        try {
                            mValues.remove(position);
                            // notifyItemRemoved animates the removal. notifyDataSetChanged then
                            // rebinds the remaining cards, so their listeners capture their new
                            // positions.
                            notifyItemRemoved(position);
                            notifyDataSetChanged();
                        } catch (IndexOutOfBoundsException ie) {

                        }
                    }
                });
                break;
            case DashboardCard.OTHER_NOTIFICATION:
                OtherNotificationItemViewHolder otherNotificationHolder =
                        (OtherNotificationItemViewHolder)holder;
                // Other notifications use the same MedicationNotification model for their title
                // and content.
                MedicationNotification notification =
                        (MedicationNotification) mValues.get(position).getObject();
                otherNotificationHolder.tvNotificationTitle.setText(notification.getTitle());
                otherNotificationHolder.tvNotificationContent.setText(notification.getContent());
                // Dismissed in the same way as the medication notification card: by the position
                // captured at bind, with an out-of-range index ignored.
                otherNotificationHolder.ivClose.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        try {
                            mValues.remove(position);
                            notifyItemRemoved(position);
                            notifyDataSetChanged();
                        } catch (IndexOutOfBoundsException ie) {

                        }
                    }
                });
                break;
            case DashboardCard.OTHER:
                final OtherItemHolder otherItemHolder =
                        (OtherItemHolder)holder;
                // Four entries in a fixed order: insulin, lipids, blood pressure and HbA1c. Each
                // wraps the most recent stored record for that measure; the blood pressure query
                // is the only one made without the user.
                final List<DashboardOtherCard> otherItems = new ArrayList<>();
                otherItems.add(new DashboardOtherCard(mHelper.getMostRecentInsulin(mUser), DashboardOtherCard.INSULIN));
                otherItems.add(new DashboardOtherCard(mHelper.getMostRecentLipid(mUser), DashboardOtherCard.LIPIDS));
                otherItems.add(new DashboardOtherCard(mHelper.getMostRecentBloodPressure(), DashboardOtherCard.BP));
                otherItems.add(new DashboardOtherCard(mHelper.getMostRecentA1C(mUser), DashboardOtherCard.HBA1C));
                // A new nested adapter is built on every bind and kept in the field for
                // refreshOtherAdapter. The holder's vGraph layout is handed to it together with
                // the list.
                dashboardOtherItemsRecyclerViewAdapter = new DashboardOtherItemsRecyclerViewAdapter(otherItems, mContext, mParentFragment, otherItemHolder.vGraph);
                otherItemHolder.recyclerView.setAdapter(dashboardOtherItemsRecyclerViewAdapter);

                break;
            case DashboardCard.FOOD:

                FoodItemHolder foodHolder =
                        (FoodItemHolder)holder;
                // Today's logged food entries, using the time captured in cal at the start of this
                // bind.
                List<FoodInfo> items = FoodInfo.getFoodInfoForDay(mContext, cal.getTime());
                if(items.size()>0)
                {
                    double calories = 0;
                    double fats = 0;
                    double carbs = 0;
                    double protein = 0;
                    // Each entry's default nutrition values are scaled by its portion multiple.
                    // Carbs and protein are cast to int per entry before they are added, while
                    // calories and fats are truncated only when formatted. Two entries of 2.6 g
                    // carbs and 2.6 g fat each give carb:4g but fat:5g.
                    for(int i=0;i<items.size();i++)
                    {
                        calories += (items.get(i).getFoodItem().getDefaultNutritionItem().getCalories()*items.get(i).getPortionMultipleOfFoodItem());
                        fats += (items.get(i).getFoodItem().getDefaultNutritionItem().getFats()*items.get(i).getPortionMultipleOfFoodItem());
                        carbs += (int)(items.get(i).getFoodItem().getDefaultNutritionItem().getCarbohydrates()*items.get(i).getPortionMultipleOfFoodItem());
                        protein += (int)(items.get(i).getFoodItem().getDefaultNutritionItem().getProteins()*items.get(i).getPortionMultipleOfFoodItem());
                    }
                    String mCalories = String.format("%d", (int)calories)+" cal";
                    String mFats = String.format("%d", (int)fats)+"g";
                    String mCarbs = String.format("%d",(int)carbs)+"g";
                    String mProtein = String.format("%d",(int)protein)+"g";

                    foodHolder.tvFoodCalValue.setText(mCalories);
                    foodHolder.tvFoodFatValue.setText("fat:"+mFats);
                    foodHolder.tvFoodCarbsValue.setText("carb:"+mCarbs);
                    foodHolder.tvFoodProteinValue.setText("protein:"+mProtein);
                    foodHolder.vFoodCardEmptyView.setVisibility(View.GONE);
                    foodHolder.vFoodCardView.setVisibility(View.VISIBLE);


                }
                else
                {
                    // With no entries all four values show "--" and the empty view is shown. The
                    // weekly check below can still override this visibility.
                    foodHolder.tvFoodCalValue.setText("--");
                    foodHolder.tvFoodFatValue.setText("--");
                    foodHolder.tvFoodCarbsValue.setText("--");
                    foodHolder.tvFoodProteinValue.setText("--");
                    foodHolder.vFoodCardEmptyView.setVisibility(View.VISIBLE);
                    foodHolder.vFoodCardView.setVisibility(View.GONE);

                }

                // The daily calorie goal, 1800 when nothing is stored. It is shown whether or not
                // anything was logged.
                int activityGoal = mPreferences.getInt("calories_goal",1800);
                foodHolder.tvFoodCalGoal.setText("Goal is "+activityGoal+" cal");
                // Tapping the card opens food tracking with request code 31.
                foodHolder.foodItemHolderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FoodTrackingActivity.class);
                        intent.putExtra("fromActivity", "tracker_dashboard");
                        mParentFragment.startActivityForResult(intent, 31);
                        Utils.trackGoogleAnalyticsEvent("food_tracker", "open_track_food", "tracker_dashboard", 31);
                    }
                });
                try {
                    // The last seven days of calories, ending at cal, fill the graph. Their sum
                    // then decides the card state and overrides the visibility set from today's
                    // entries: a week with any calories shows the card even when today is empty.
                    // Any exception here is printed and leaves the earlier state in place.
                    List<FoodCalories> weekFoodList = FoodInfo.getCaloriesForLastXDays(mContext, 7, cal);

                    foodHolder.vFoodGroupBreakdown.setmCaloriesValues(weekFoodList);
                    int sum=0;
                    for(FoodCalories e: weekFoodList)
                    {
                        sum+=e.getCalorie();
                    }
                    int avgWeekCal = sum/7;
                    // Only a zero sum counts as empty; a nonzero sum from any single day of the
                    // week keeps the card visible.
                    if(sum != 0)
                    {
                        foodHolder.vFoodCardEmptyView.setVisibility(View.GONE);
                        foodHolder.vFoodCardView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        foodHolder.vFoodCardEmptyView.setVisibility(View.VISIBLE);
                        foodHolder.vFoodCardView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case DashboardCard.GLUCOSE:

                final GlucoseItemViewHolder glucoseHolder =
                        (GlucoseItemViewHolder)holder;

                List<Glucose> lastNGlucoseValues = new ArrayList<Glucose>();
                // Up to ten recent readings. A ParseException leaves the empty list, which leads
                // to the empty state below and to an empty graph and summary list.
                try{
                    lastNGlucoseValues = Glucose.getLastNGlucoseValues(mContext, 10);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Glucose recentGlucose=null;
                // The first element of the list is shown as the current reading.
                if(lastNGlucoseValues.size() >=1){
                    recentGlucose = lastNGlucoseValues.get(0);
                }else{
                    recentGlucose = null;
                }
                // The unit label is read from preferences on each bind, defaulting to the
                // glucose_units string. It also picks the number format below.
                String units = mPreferences.getString("glucoseUnit",mContext.getResources().getString(R.string.glucose_units));
                if(recentGlucose == null){
                    glucoseHolder.tvGlucoseValue.setText("--");
                    glucoseHolder.tvGlucoseValueText.setText(units);

                    glucoseHolder.tvGlucoseUnit.setText(mContext
                            .getResources()
                            .getString(
                                    R.string.glucose_tracking_tile_empty_text));

                    glucoseHolder.llGlucoseCardEmptyView.setVisibility(View.VISIBLE);
                    glucoseHolder.vGlucoseCardView.setVisibility(View.GONE);

                }else{
                    // For "mg/dL" the converted value is truncated to a whole number, so 126.8
                    // shows as 126. Any other unit keeps one rounded decimal, so 7.04 shows as
                    // 7.0.
                    if(units.equals("mg/dL")){
                        glucoseHolder.tvGlucoseValue.setText(String.format("%d",(int)Utils.getGlucoseConvertedValue(recentGlucose.getValue().floatValue(),glucoseConversionfactor)));
                    }else{
                        glucoseHolder.tvGlucoseValue.setText(String.format("%.1f",Utils.getGlucoseConvertedValue(recentGlucose.getValue().floatValue(),glucoseConversionfactor)));
                    }
                    // A leading space separates the unit from the value; the empty state sets the
                    // unit without it.
                    glucoseHolder.tvGlucoseValueText.setText(" "+units);
                    // In the filled state this field shows the text from
                    // Utils.getDayCountSinceLastReading for the reading's date, not a unit.
                    glucoseHolder.tvGlucoseUnit.setText(Utils.getDayCountSinceLastReading(recentGlucose.getDateRecorded()));
                    glucoseHolder.llGlucoseCardEmptyView.setVisibility(View.GONE);
                    glucoseHolder.vGlucoseCardView.setVisibility(View.VISIBLE);
                }

                GlucoseReport glucoseReport;
                try {
                    // A report over the seven-day window. Only its in-range percent is used; the
                    // graph is fed the same ten readings as the list, not the report's data.
                    glucoseReport = new GlucoseReport(startRangeCal.getTime(),cal.getTime());
                    glucoseReport.makeReport(mContext, mUser);
                    final List<Glucose> gList = lastNGlucoseValues;

                    if(gList != null && glucoseHolder.vGlucoseGraph != null){
                        glucoseHolder.vGlucoseGraph.setGlucoseValues(gList);
                    }

                    String glucInRangePercent = "";
                    // A percent of exactly 0 shows no text rather than "0% in range".
                    if (glucoseReport.getGlucoseInRangePercent() != 0) {
                        glucInRangePercent = glucoseReport.getGlucoseInRangePercent() + "% in range";
                    } else {
                        glucInRangePercent = "";
                    }
                    glucoseHolder.tvPercentInRange.setText(glucInRangePercent);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Tapping the card opens glucose tracking with request code 34.
                glucoseHolder.glucoseItemViewHolderView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GlucoseTrackingActivity.class);
                        intent.putExtra("fromActivity","tracker_dashboard");
                        mParentFragment.startActivityForResult(intent, 34);
                        Utils.trackGoogleAnalyticsEvent("glucose_tracker", "open_track_glucose", "tracker_dashboard", 34);
                    }
                });

                // Tapping the expand row flips the second toggle, whose listener below shows or
                // hides the recent-readings list.
                glucoseHolder.llExpandTrackedGlucose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        glucoseHolder.toggleButton1.setChecked(!glucoseHolder.toggleButton1.isChecked());

                    }
                });

                // The list starts hidden on every bind, whatever state the toggle kept from an
                // earlier bind of this holder.
                glucoseHolder.lvRecentlyAddedGlucose.setVisibility(View.GONE);

                // Checked means collapsed: checked hides the list and unchecked shows it.
                // setChecked runs this only when the state actually changes.
                glucoseHolder.toggleButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if(isChecked){
                            glucoseHolder.lvRecentlyAddedGlucose.setVisibility(View.GONE);

                        }else{
                            glucoseHolder.lvRecentlyAddedGlucose.setVisibility(View.VISIBLE);

                        }
                    }
                });


                // The same readings that supply the value and the graph fill the expandable list.
                GlucoseTrackingSummaryListAdapter summaryAdapter = new GlucoseTrackingSummaryListAdapter(mContext, R.layout.tracked_glucose_list_item, lastNGlucoseValues);

                glucoseHolder.lvRecentlyAddedGlucose.setAdapter(summaryAdapter);

                break;

            case DashboardCard.WEIGHT:
                WeightItemViewHolder weightHolder =
                        (WeightItemViewHolder)holder;
                // The card value comes from the latest stored weight. Failing that it comes from
                // the initial_weight preference, and failing both the card shows its empty text.
                Weight recentWeight = mHelper.getMostRecentWeight(mUser);
                // Kept as a string with the default "0" for the change calculation further down.
                String initialWeightKg=mPreferences.getString("initial_weight","0");
                String recentWeightVal;
                String units1 = mPreferences.getString("weightUnit",mContext.getResources().getString(R.string.weight_unit_kg));
                // "#.#" keeps at most one decimal and drops trailing zeros: -1.25 gives "-1.2" and
                // 2.0 gives "2".
                DecimalFormat df = new DecimalFormat("#.#");
                // The goal is converted once here and reused for the goal text.
                float goal = Weight.getWeightGoal(mContext) * weightConversionfactor;
                // The empty text starts hidden and is shown only in the branch where no weight
                // exists.
                weightHolder.tvWeightEmptyText.setVisibility(View.GONE);
                if(recentWeight!=null){
                    // The stored value times the conversion factor, kept as a string and parsed
                    // again for display below. With 80 stored and a factor of 1.5 it becomes
                    // 120.0.
                    recentWeightVal = String.valueOf(recentWeight.getValue().floatValue() * weightConversionfactor);
                    weightHolder.tvWeightValueText.setText(units1);

                    weightHolder.tvWeightGoal.setText(String.format(mContext
                            .getResources()
                            .getString(R.string.weight_display_format),goal,units1));
                    weightHolder.tvWeightText.setText(
                            mContext.getResources().getString(
                                    R.string.goal_is));
                    weightHolder.tvWeightEmptyText.setText("");
                    weightHolder.vWeightCardEmptyView.setVisibility(View.GONE);
                    weightHolder.vWeightCardView.setVisibility(View.VISIBLE);
                }
                else if(!TextUtils.isEmpty(mPreferences.getString("initial_weight",""))){
                    // The fallback is the initial_weight preference string, shown as stored,
                    // without the conversion factor.
                    recentWeightVal = mPreferences.getString("initial_weight","");
                    weightHolder.tvWeightValueText.setText(units1);

                    weightHolder.tvWeightGoal.setText(String.format(mContext
                            .getResources()
                            .getString(R.string.weight_display_format),goal,units1));
                    weightHolder.tvWeightText.setText(
                            mContext.getResources().getString(
                                    R.string.goal_is));
                    weightHolder.tvWeightEmptyText.setText("");
                    weightHolder.vWeightCardEmptyView.setVisibility(View.GONE);
                    weightHolder.vWeightCardView.setVisibility(View.VISIBLE);
                }
                else{
                    // Without any weight all value, goal and goal-label texts are blanked and the
                    // empty view replaces the card.
                    weightHolder.tvWeightEmptyText.setText(mContext
                            .getResources()
                            .getString(
                                    R.string.weight_tracking_tile_empty_text));
                    weightHolder.tvWeightEmptyText.setVisibility(View.VISIBLE);
                    recentWeightVal = "";
                    weightHolder.tvWeightValueText.setText("");
                    weightHolder.tvWeightGoal.setText("");
                    weightHolder.tvWeightText.setText("");
                    weightHolder.vWeightCardEmptyView.setVisibility(View.VISIBLE);
                    weightHolder.vWeightCardView.setVisibility(View.GONE);
                }

                // Shown to one decimal, so "72" becomes "72.0". Any non-empty value is parsed, so
                // a stored initial_weight must be numeric for this line.
                if(!TextUtils.isEmpty(recentWeightVal)){
                    weightHolder.tvWeightValue.setText(String.format("%.1f", Float.parseFloat(recentWeightVal)));
                }else{
                    weightHolder.tvWeightValue.setText("");
                }


                // Tapping the card opens weight tracking with request code 33.
                weightHolder.weightItemViewHolderView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WeightTrackingActivity.class);
                        intent.putExtra("fromActivity", "tracker_dashboard");
                        mParentFragment.startActivityForResult(intent, 33);
                        Utils.trackGoogleAnalyticsEvent("weight_tracker", "open_track_weight", "tracker_dashboard", 33);
                    }
                });

                // A report over the seven-day window. An exception is printed, and the code below
                // still reads whatever the report holds.
                WeightReport weightReport = new WeightReport(startRangeCal.getTime(),cal.getTime());
                try {
                    weightReport.makeReport(mContext, mUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The change is the report's latest weight minus initial_weight, both in stored
                // units, and only the difference is converted for display. With latest 80, initial
                // 82, factor 1 and unit kg, the text is "-2 kg" with the green down arrow.
                float recentWeightInFloat=0;
                if(weightReport.getLatestWeight()!=null)
                    recentWeightInFloat = weightReport.getLatestWeight().getValue().floatValue();
                // parseFloat needs a numeric string here. The default "0" gives 0, which the
                // checks below treat as no initial weight.
                float initialWeight = Float.parseFloat(initialWeightKg);
                float diffWeight = recentWeightInFloat-initialWeight;

                String diffWeightInPound = df.format(diffWeight*weightConversionfactor);
                // The text is cleared when either weight is below 1, which is treated as missing,
                // or when there is no change.
                if(recentWeightInFloat <1f || initialWeight <1f || diffWeight== 0f){
                    weightHolder.tvUpOrLowByPercent.setText("");
                }else
                {
                    weightHolder.tvUpOrLowByPercent.setText(diffWeightInPound+" "+units1);
                }

            // A gain shows the red up arrow. A loss shows the green down arrow only when a latest
            // weight of at least 1 exists. Anything else clears both the arrow and the text.
            if(diffWeight>0)
                weightHolder.highOrLowImageIndicator.setImageResource(R.drawable.red_up_bad);
            else if(diffWeight<0 && recentWeightInFloat >= 1f)
                weightHolder.highOrLowImageIndicator.setImageResource(R.drawable.green_down_good);
            else{
                weightHolder.highOrLowImageIndicator.setImageResource(0);
                weightHolder.tvUpOrLowByPercent.setText("");
            }

            // A small loss such as -0.03 formats as "-0". That case is cleared as well, so no
            // arrow appears for a change that rounds away.
            if(diffWeightInPound.equals("-0")){
                weightHolder.highOrLowImageIndicator.setImageResource(0);
                weightHolder.tvUpOrLowByPercent.setText("");
            }


            // The graph gets the stored goal with the report's raw initial weight and list; with
            // no weight stored it is left empty.
            if (weightReport.getInitialWeight() != null)
                weightHolder.vWeightGraph.setWeightValues(weightReport.getInitialWeight().getValue().floatValue(), Weight.getWeightGoal(mContext), weightReport.getWeightList());


            break;

        case DashboardCard.ACTIVITY:
            PhysicalActivityItemHolder activityHolder =
                    (PhysicalActivityItemHolder)holder;
            // The daily step goal, shown in the goal line whether or not any steps exist.
            int stepsGoal = PhysicalActivity.getDailyStepsGoal(mContext);
            // Today only, queried as a one-day range from date to date.
            Calendar date = Calendar.getInstance();

            // The empty text starts hidden and is set to "" in both branches below.
            activityHolder.tvActivityEmptyText.setVisibility(View.GONE);


            List<PhysicalActivity> physicalActivityList;
            try {
                physicalActivityList = mHelper.getPhysicalActivityInRange(
                        date, date);

                if(physicalActivityList.size() > 0){
                    // Today's entries are summed, so 3000 and 1500 show 4500.
                    int value = 0;
                    for(int i=0;i<physicalActivityList.size();i++){
                        value+=physicalActivityList.get(i).getValue();
                    }
                    // A total at or below zero is shown as 0.
                    if(value <=0)
                        value = 0;
                    activityHolder.tvActivityValue.setText(String.valueOf(value));
                    activityHolder.tvActivityValueText.setText(mContext.getResources()
                            .getString(R.string.steps_unit));
                    activityHolder.tvActivityEmptyText.setText("");
                    activityHolder.vActivityCardEmptyView.setVisibility(View.GONE);
                    activityHolder.vActivityCardView.setVisibility(View.VISIBLE);

                }else{
                    activityHolder.tvActivityValue.setText("--");
                    activityHolder.tvActivityValueText.setText(mContext.getResources()
                            .getString(R.string.steps_unit));
                    activityHolder.tvActivityEmptyText.setText("");
                    activityHolder.vActivityCardEmptyView.setVisibility(View.VISIBLE);
                    activityHolder.vActivityCardView.setVisibility(View.GONE);
                }
                // The goal line is filled from a format string with the goal, the steps unit and
                // the per-day text.
                activityHolder.tvActivityGoal.setText(String.format(mContext.getResources()
                                                                     .getString(R.string.activity_goal_display_string),
                        String.valueOf(stepsGoal),
                        mContext.getResources()
                                .getString(R.string.steps_unit),
                        mContext.getResources()
                                .getString(R.string.per_day)));

                // The seven-day report drives the graph with both its date-to-steps map and its
                // list of entries.
                PhysicalActivityReport physicalActivityReport  = new PhysicalActivityReport(startRangeCal.getTime(),cal.getTime());
                physicalActivityReport.makeReport(mContext,mUser);

                List<PhysicalActivity> pWeekList = physicalActivityReport.getPhysicalActivityList();
                LinkedHashMap<Date, Integer> treeMap = physicalActivityReport.getDateStepsDictionary();

                activityHolder.vActivityGraph.setActivityMap(treeMap);
                activityHolder.vActivityGraph.setActivityValues(pWeekList);
                // The average text is written only when it is positive; otherwise the view keeps
                // whatever text it last had.
                if(physicalActivityReport.getPhysicalActivityAverage() > 0)
                {
                    activityHolder.tvPercentInRange.setText("Average steps "+physicalActivityReport.getPhysicalActivityAverage());

                }

                // Visibility is decided again from the week's list and overrides today's result:
                // steps earlier in the week keep the card visible even with none today.
                if(pWeekList.size() == 0)
                {
                    activityHolder.vActivityCardEmptyView.setVisibility(View.VISIBLE);
                    activityHolder.vActivityCardView.setVisibility(View.GONE);
                }
                else {
                    activityHolder.vActivityCardEmptyView.setVisibility(View.GONE);
                    activityHolder.vActivityCardView.setVisibility(View.VISIBLE);
                }

            } catch (ParseException e) {
                // A failure in the query or the report is printed, and the card keeps whatever
                // state was set before the failure.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Tapping the card opens activity tracking with request code 32.
            activityHolder.physicalActivityItemHolderView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PhysicalActivityTracking.class);
                    intent.putExtra("fromActivity", "tracker_dashboard");
                    mParentFragment.startActivityForResult(intent, 32);
                    Utils.trackGoogleAnalyticsEvent("activity_tracker", "open_track_activity", "tracker_dashboard", 32);
                }
            });

            break;
            case DashboardCard.KETONE:

                final KetoneItemViewHolder ketoneHolder =
                        (KetoneItemViewHolder)holder;

                // Up to ten recent ketone readings. As with glucose, a ParseException leaves the
                // list empty and the card empty.
                List<Ketone> lastNKetoneValues = new ArrayList<Ketone>();
                try{
                    lastNKetoneValues = Ketone.getLastNKetoneValues(mContext, 10);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Ketone recentKetone=null;
                // The first element of the list is shown as the current reading.
                if(lastNKetoneValues.size() >=1){
                    recentKetone = lastNKetoneValues.get(0);
                }else{
                    recentKetone = null;
                }
                // The unit label is read from preferences, defaulting to the ketone_units string,
                // and is only displayed; no value is converted.
                String kunits = mPreferences.getString("ketoneUnit",mContext.getResources().getString(R.string.ketone_units));
                if(recentKetone == null){
                    ketoneHolder.tvKetoneValue.setText("--");
                    ketoneHolder.tvKetoneValueText.setText(kunits);

                    ketoneHolder.tvKetoneUnit.setText(mContext
                            .getResources()
                            .getString(
                                    R.string.ketone_tracking_tile_empty_text));

                    ketoneHolder.llKetoneCardEmptyView.setVisibility(View.VISIBLE);
                    ketoneHolder.vKetoneCardView.setVisibility(View.GONE);

                }else{

                    // The value is shown through its toString, with no conversion factor and no
                    // rounding.
                    ketoneHolder.tvKetoneValue.setText(recentKetone.getValue().toString());

                    // A leading space separates the unit from the value, as on the glucose card.
                    ketoneHolder.tvKetoneValueText.setText(" "+kunits);
                    // As with glucose, this field holds the day count since the reading rather
                    // than a unit once a reading exists.
                    ketoneHolder.tvKetoneUnit.setText(Utils.getDayCountSinceLastReading(recentKetone.getDateRecorded()));

                    ketoneHolder.llKetoneCardEmptyView.setVisibility(View.GONE);
                    ketoneHolder.vKetoneCardView.setVisibility(View.VISIBLE);
                }

                try {

                    final List<Ketone> kList = lastNKetoneValues;

                    // Errors while handing the readings to the graph are printed, and the rest of
                    // the card still binds.
                    if(kList != null && ketoneHolder.vKetoneGraph != null){
                        ketoneHolder.vKetoneGraph.setKetoneValues(kList);
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Tapping the card opens ketone tracking with request code 121; no analytics event
                // is logged.
                ketoneHolder.ketoneItemViewHolderView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, KetoneTrackingActivity.class);
                        intent.putExtra("fromActivity","tracker_dashboard");
                        mParentFragment.startActivityForResult(intent, 121);
                    }
                });

                // Tapping the expand row flips the second toggle, whose listener shows or hides
                // the recent-readings list.
                ketoneHolder.llExpandTrackedKetone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ketoneHolder.toggleButton1.setChecked(!ketoneHolder.toggleButton1.isChecked());

                    }
                });

                // The list starts hidden on every bind.
                ketoneHolder.lvRecentlyAddedKetone.setVisibility(View.GONE);

                // Checked hides the list and unchecked shows it, as on the glucose card.
                ketoneHolder.toggleButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if(isChecked){
                            ketoneHolder.lvRecentlyAddedKetone.setVisibility(View.GONE);

                        }else{
                            ketoneHolder.lvRecentlyAddedKetone.setVisibility(View.VISIBLE);

                        }
                    }
                });


                // The same ten readings fill the expandable list.
                KetoneTrackingSummaryListAdapter summaryadapter = new KetoneTrackingSummaryListAdapter(mContext, R.layout.tracked_ketone_list_item, lastNKetoneValues);

                ketoneHolder.lvRecentlyAddedKetone.setAdapter(summaryadapter);

                break;
        case DashboardCard.PEDOMETER_OFF:

            PedometerViewHolder pedometerHolder =
                    (PedometerViewHolder)holder;

            // Cancel stores false under "location_sevices", the key as spelled here. It then
            // removes this card at its bound position and notifies the RecyclerView.
            pedometerHolder.btnWalkmeterEnableLocServicesCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean("location_sevices",false);
                    editor.apply();
                    // Removing the card shortens the shared list, and notifyDataSetChanged rebinds
                    // the rest with their new positions.
                    mValues.remove(position);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    Utils.trackGoogleAnalyticsEvent("activity_tracker", "disbale_location_services_pedometer", "tracker_dashboard", 1);
                }
            });
            // OK stores true under the same key and opens the system location settings with
            // request code 37. The card stays in the list.
            pedometerHolder.btnWalkmeterEnableLocServicesOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean("location_sevices",true);
                    editor.apply();
                    Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mParentFragment.startActivityForResult(callGPSSettingIntent, 37);
                    Utils.trackGoogleAnalyticsEvent("activity_tracker", "enable_location_services_pedometer", "tracker_dashboard", 1);
                }
            });
            break;

        default:
            break;

    }

    }

    @Override
    public int getItemCount() {
        // One card per list entry, so removals by the dismiss buttons shrink the count right away.
        return mValues.size();
    }

    /**
     * Redraws the nested OTHER adapter after its data changes. It does nothing before an OTHER
     * card has been bound. position is passed to the nested adapter, so it indexes that adapter's
     * list, not this one.
     */
    public void refreshOtherAdapter(int position){
        if(dashboardOtherItemsRecyclerViewAdapter == null) return;
        // notifyDataSetChanged already rebinds every nested item; notifyItemChanged then also
        // marks the given one.
        dashboardOtherItemsRecyclerViewAdapter.notifyDataSetChanged();
        dashboardOtherItemsRecyclerViewAdapter.notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each card's own viewType is the value that onCreateViewHolder and onBindViewHolder
        // switch on.
        return mValues.get(position).viewType;
    }

    /**
     * Views of the other-notification card, looked up once per inflated layout. The binding sets
     * the two texts and the close listener; the image is looked up but not set.
     */
    public class OtherNotificationItemViewHolder extends RecyclerView.ViewHolder {
        public final View otherNotificationItemViewHolderView;
        public final TextView tvNotificationContent;
        public final TextView tvNotificationTitle;
        public final ImageView ivNotificationImage;
        public final ImageView ivClose;

        public OtherNotificationItemViewHolder(View view) {
            super(view);
            otherNotificationItemViewHolderView = view;
            tvNotificationTitle = (TextView) otherNotificationItemViewHolderView.findViewById(R.id.tvNotificationTitle);
            tvNotificationContent = (TextView) otherNotificationItemViewHolderView.findViewById(R.id.tvNotificationContent);
            ivNotificationImage = (ImageView) otherNotificationItemViewHolderView.findViewById(R.id.ivNotificationImage);
            ivClose = (ImageView) otherNotificationItemViewHolderView.findViewById(R.id.close_button);
        }
    }

    /**
     * Views of the ketone card, looked up once per inflated layout. The binding uses the value
     * texts, graph, card and empty views, the expand row, the second toggle and the
     * recent-readings list.
     */
    public class KetoneItemViewHolder extends RecyclerView.ViewHolder {

        public final View ketoneItemViewHolderView;
        public final KetoneGraphDashboard vKetoneGraph;
        public final TextView tvKetoneValue;
        public final TextView tvKetoneValueText;
        public final TextView tvKetoneUnit;

        public final TextView tvPercentInRange;
        public final LinearLayout llKetoneLayout;

        public final ToggleButton toggleButton, toggleButton1;
        public final LinearLayout  llExpandGraph, llExpandTrackedKetone;


        public final TextView heading;
        public final LinearLayout vKetoneCardView;

        public final RelativeLayout llKetoneCardEmptyView;
        public final ExpandableHeightListView lvRecentlyAddedKetone;

        public KetoneItemViewHolder(View view) {
            super(view);
            ketoneItemViewHolderView = view;
            vKetoneCardView= (LinearLayout)ketoneItemViewHolderView.findViewById(R.id.vKetoneCardView);

            heading = (TextView) ketoneItemViewHolderView.findViewById(R.id.section_label);
            tvPercentInRange = (TextView) ketoneItemViewHolderView.findViewById(R.id.tvPercentInRange);

            tvKetoneValue= (TextView) ketoneItemViewHolderView.findViewById(R.id.tvKetoneValue);
            vKetoneGraph= (KetoneGraphDashboard) ketoneItemViewHolderView.findViewById(R.id.vKetoneGraph);

            tvKetoneValueText= (TextView) ketoneItemViewHolderView.findViewById(R.id.tvKetoneValueText);
            tvKetoneUnit= (TextView) ketoneItemViewHolderView.findViewById(R.id.tvKetoneUnit);
            llKetoneLayout= (LinearLayout) ketoneItemViewHolderView.findViewById(R.id.llKetoneLayoutView);
            llKetoneCardEmptyView = (RelativeLayout)ketoneItemViewHolderView.findViewById(R.id.llKetoneCardEmptyView);

            toggleButton = (ToggleButton) ketoneItemViewHolderView.findViewById(R.id.toggleButton);
            llExpandGraph = (LinearLayout) ketoneItemViewHolderView.findViewById(R.id.llExpandGraph);

            llExpandTrackedKetone = (LinearLayout) ketoneItemViewHolderView.findViewById(R.id.llExpandTrackedKetone);
            lvRecentlyAddedKetone = (ExpandableHeightListView) ketoneItemViewHolderView.findViewById(R.id.lvRecentlyAddedKetone);
            toggleButton1 = (ToggleButton) ketoneItemViewHolderView.findViewById(R.id.toggleButton1);

            // setExpanded runs once per holder here, not on each bind.
            lvRecentlyAddedKetone.setExpanded(true);

        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }

    }


    /**
     * Views of the glucose card, laid out like the ketone holder and used in the same way by the
     * binding, with tvPercentInRange also filled from the weekly report.
     */
    public class GlucoseItemViewHolder extends RecyclerView.ViewHolder {

        public final View glucoseItemViewHolderView;
        public final GlucoseGraphDashboard vGlucoseGraph;
        public final TextView tvGlucoseValue;
        public final TextView tvGlucoseValueText;
        public final TextView tvGlucoseUnit;

        public final TextView tvPercentInRange;
        public final LinearLayout llGlucoseLayout;

        public final ToggleButton toggleButton, toggleButton1;
        public final LinearLayout llExpandGraph, llExpandTrackedGlucose;


        public final TextView heading;
        public final LinearLayout vGlucoseCardView;

        public final RelativeLayout llGlucoseCardEmptyView;
        public final ExpandableHeightListView lvRecentlyAddedGlucose;

        public GlucoseItemViewHolder(View view) {
            super(view);
            glucoseItemViewHolderView = view;
            vGlucoseCardView= (LinearLayout)glucoseItemViewHolderView.findViewById(R.id.vGlucoseCardView);

            heading = (TextView) glucoseItemViewHolderView.findViewById(R.id.section_label);
            tvPercentInRange = (TextView) glucoseItemViewHolderView.findViewById(R.id.tvPercentInRange); tvGlucoseValue= (TextView) glucoseItemViewHolderView.findViewById(R.id.tvGlucoseValue);
            vGlucoseGraph= (GlucoseGraphDashboard) glucoseItemViewHolderView.findViewById(R.id.vGlucoseGraph);

            tvGlucoseValueText= (TextView) glucoseItemViewHolderView.findViewById(R.id.tvGlucoseValueText);
            tvGlucoseUnit= (TextView) glucoseItemViewHolderView.findViewById(R.id.tvGlucoseUnit);
            llGlucoseLayout= (LinearLayout) glucoseItemViewHolderView.findViewById(R.id.llGlucoseLayoutView);
            llGlucoseCardEmptyView = (RelativeLayout)glucoseItemViewHolderView.findViewById(R.id.llGlucoseCardEmptyView);

            toggleButton = (ToggleButton) glucoseItemViewHolderView.findViewById(R.id.toggleButton);
            llExpandGraph = (LinearLayout) glucoseItemViewHolderView.findViewById(R.id.llExpandGraph);

            llExpandTrackedGlucose = (LinearLayout) glucoseItemViewHolderView.findViewById(R.id.llExpandTrackedGlucose);
            lvRecentlyAddedGlucose = (ExpandableHeightListView) glucoseItemViewHolderView.findViewById(R.id.lvRecentlyAddedGlucose);
            toggleButton1 = (ToggleButton) glucoseItemViewHolderView.findViewById(R.id.toggleButton1);

            // As for ketone, setExpanded runs once per holder.
            lvRecentlyAddedGlucose.setExpanded(true);

            }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }

    }

    /**
     * Only the two buttons of the location-services suggestion are bound; the binding gives them
     * listeners that write the location flag.
     */
    public class PedometerViewHolder extends RecyclerView.ViewHolder {
        public final View pedometerViewHolderView;
        public final Button btnWalkmeterEnableLocServicesCancel;
        public final Button btnWalkmeterEnableLocServicesOk;

        public PedometerViewHolder(View view) {
            super(view);
            pedometerViewHolderView = view;
            btnWalkmeterEnableLocServicesCancel = (Button) pedometerViewHolderView.findViewById(R.id.btnWalkmeterEnableLocServicesCancel);
            btnWalkmeterEnableLocServicesOk = (Button) pedometerViewHolderView.findViewById(R.id.btnWalkmeterEnableLocServicesOk);
        }
    }

    /**
     * Views of the weekly task card. The binding fills lvGroupList with task texts and swaps
     * taskCardView and llTaskCardEmptyView depending on whether any text exists.
     */
    public class TaskCheckListHolder extends RecyclerView.ViewHolder {

        public final View taskCheckListHolderView;
        public final ExpandableHeightListView listView;
        public final ToggleButton toggleButton;
        public final LinearLayout  llExpandGraph;

        public final LinearLayout taskCardView, llTaskCardEmptyView;
        public final TextView heading;

        public TaskCheckListHolder(View view) {
            super(view);
            taskCheckListHolderView = view;
            llExpandGraph = (LinearLayout) taskCheckListHolderView.findViewById(R.id.llExpandGraph);
            llTaskCardEmptyView = (LinearLayout) taskCheckListHolderView.findViewById(R.id.llTaskCardEmptyView);
            taskCardView= (LinearLayout)taskCheckListHolderView.findViewById(R.id.taskCardView);

            listView = (ExpandableHeightListView) taskCheckListHolderView.findViewById(R.id.lvGroupList);
            // setExpanded runs once per holder, before the binding sets an adapter on the list.
            listView.setExpanded(true);
            heading = (TextView) taskCheckListHolderView.findViewById(R.id.section_label);

            toggleButton = (ToggleButton) taskCheckListHolderView.findViewById(R.id.toggleButton);

        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }

    }

    /**
     * Views of the weight card. The binding fills the value, unit, goal and change texts, sets the
     * arrow image and feeds the graph. tvWeightEmptyText is toggled between visible and gone
     * depending on whether a weight exists.
     */
    public class WeightItemViewHolder extends RecyclerView.ViewHolder {

        public final View weightItemViewHolderView;
        public final WeightGraphDashboard vWeightGraph;
        public final TextView tvWeightValue;
        public final TextView tvWeightValueText;
        public final TextView tvWeightGoal;
        public final TextView tvWeightText;
        public final TextView tvWeightEmptyText;
        public final TextView tvPercentInRange;
        public final TextView tvUpOrLowByPercent;
        public final ToggleButton toggleButton;
        public final LinearLayout  llExpandGraph;
        public final ImageView highOrLowImageIndicator;
        public final TextView heading;
        public final LinearLayout vWeightCardView;

        public final RelativeLayout vWeightCardEmptyView;

        public WeightItemViewHolder(View view) {
            super(view);
            weightItemViewHolderView = view;
            vWeightCardView= (LinearLayout)weightItemViewHolderView.findViewById(R.id.vWeightCardView);

            heading = (TextView) weightItemViewHolderView.findViewById(R.id.section_label);
            tvPercentInRange = (TextView) weightItemViewHolderView.findViewById(R.id.tvPercentInRange);
            tvUpOrLowByPercent = (TextView) weightItemViewHolderView.findViewById(R.id.tvUpOrLowByPercent);
            tvWeightValue= (TextView) weightItemViewHolderView.findViewById(R.id.tvWeightValue);
            vWeightGraph = (WeightGraphDashboard) weightItemViewHolderView.findViewById(R.id.vWeightGraph);
            tvWeightValueText = (TextView) weightItemViewHolderView.findViewById(R.id.tvWeightValueText);
            tvWeightGoal = (TextView) weightItemViewHolderView.findViewById(R.id.tvWeightGoal);
            tvWeightText = (TextView) weightItemViewHolderView.findViewById(R.id.tvWeightText);
            tvWeightEmptyText = (TextView) weightItemViewHolderView.findViewById(R.id.tvWeightEmptyText);
            vWeightCardEmptyView = (RelativeLayout)weightItemViewHolderView.findViewById(R.id.vWeightCardEmptyView);
            toggleButton = (ToggleButton) weightItemViewHolderView.findViewById(R.id.toggleButton);
            llExpandGraph = (LinearLayout) weightItemViewHolderView.findViewById(R.id.llExpandGraph);
            highOrLowImageIndicator = (ImageView) weightItemViewHolderView.findViewById(R.id.highOrLowImageIndicator);

        }

    }
    /**
     * Views of the activity card. The binding fills today's steps, the goal line and the weekly
     * average, feeds the graph and swaps the card and empty views.
     */
    public class PhysicalActivityItemHolder extends RecyclerView.ViewHolder {

        public final View physicalActivityItemHolderView;
        public final ActivityGraphDashboard vActivityGraph;
        public final TextView tvActivityValue;
        public final TextView tvActivityValueText;
        public final TextView tvActivityGoal;
        public final TextView tvActivityEmptyText;
        public final TextView tvPercentInRange;
        public final ToggleButton toggleButton;
        public final LinearLayout  llExpandGraph;
        public final TextView heading;
        public final LinearLayout vActivityCardView;

        public final RelativeLayout vActivityCardEmptyView;

        public PhysicalActivityItemHolder(View view) {
            super(view);
            physicalActivityItemHolderView = view;
            vActivityCardView= (LinearLayout)physicalActivityItemHolderView.findViewById(R.id.vActivityCardView);

            heading = (TextView) physicalActivityItemHolderView.findViewById(R.id.section_label);
            tvPercentInRange = (TextView) physicalActivityItemHolderView.findViewById(R.id.tvPercentInRange);
            tvActivityValue = (TextView) physicalActivityItemHolderView.findViewById(R.id.tvActivityValue);
            vActivityGraph = (ActivityGraphDashboard)physicalActivityItemHolderView.findViewById(R.id.vActivityGraph);
            tvActivityValueText = (TextView) physicalActivityItemHolderView.findViewById(R.id.tvActivityValueText);
            tvActivityGoal = (TextView) physicalActivityItemHolderView.findViewById(R.id.tvActivityGoal);
            tvActivityEmptyText = (TextView) physicalActivityItemHolderView.findViewById(R.id.tvActivityEmptyText);
            vActivityCardEmptyView = (RelativeLayout)physicalActivityItemHolderView.findViewById(R.id.vActivityCardEmptyView);

            toggleButton = (ToggleButton) physicalActivityItemHolderView.findViewById(R.id.toggleButton);
            llExpandGraph = (LinearLayout) physicalActivityItemHolderView.findViewById(R.id.llExpandGraph);

        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
    /**
     * Shared by the medication and prescription layouts, so both must provide these ids.
     * medicationList must be present because setExpanded is called on it here.
     */
    public class MedicationItemViewHolder extends RecyclerView.ViewHolder{

        public final View medicationItemViewHolderView;
        public final TextView heading;
        public final TextView tvPercentInRange;
        public final TextView tvsubHeading;
        public final ToggleButton toggleButton;
        public final LinearLayout  llExpandGraph;
        public final LinearLayout vMedicationCardView;
        public final LinearLayout llMedicationCardEmptyView;
        public final ExpandableHeightListView medicationList;

        public final LinearLayout llGlucoseLayout;
        public final CardView medicationDashboardCard = null;

        public MedicationItemViewHolder(View view) {
            super(view);
            medicationItemViewHolderView = view;
            heading = (TextView) medicationItemViewHolderView.findViewById(R.id.section_label);
            tvPercentInRange = (TextView) medicationItemViewHolderView.findViewById(R.id.tvPercentInRange);
            // The view is cast to FontableTextView, so the layout's tvsubHeading must be of that
            // type even though the field is typed as TextView.
            tvsubHeading = (FontableTextView) medicationItemViewHolderView.findViewById(R.id.tvsubHeading);

            llGlucoseLayout = (LinearLayout) medicationItemViewHolderView.findViewById(R.id.llGlucoseLayout);
            toggleButton = (ToggleButton) medicationItemViewHolderView.findViewById(R.id.toggleButton);
            llExpandGraph = (LinearLayout) medicationItemViewHolderView.findViewById(R.id.llExpandGraph);

            vMedicationCardView = (LinearLayout) medicationItemViewHolderView.findViewById(R.id.vMedicationCardView);
            llMedicationCardEmptyView = (LinearLayout) medicationItemViewHolderView.findViewById(R.id.llMedicationCardEmptyView);
            medicationList = (ExpandableHeightListView) medicationItemViewHolderView.findViewById(R.id.lvMedicationList);
            medicationList.setExpanded(true);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }

    }
    /**
     * Views of the food card. The binding fills the calorie and macro texts and the goal, feeds
     * the calorie graph and swaps the card and empty views.
     */
    public class FoodItemHolder extends RecyclerView.ViewHolder{

        public final View foodItemHolderView;
        public final CalorieGraph vFoodGroupBreakdown;
        public final TextView tvFoodCalGoal;
        public final TextView tvFoodCalValue;
        public final TextView tvFoodFatValue;
        public final TextView tvFoodCarbsValue;
        public final TextView tvFoodProteinValue;

        public final TextView heading;
        public final LinearLayout vFoodCardView;
        public final ToggleButton toggleButton, toggleButton1;
        public final LinearLayout  llExpandGraph;

        public final RelativeLayout vFoodCardEmptyView;
        public FoodItemHolder(View view) {
            super(view);
            foodItemHolderView = view;
            vFoodCardView = (LinearLayout)foodItemHolderView.findViewById(R.id.vFoodCardView);
            vFoodCardEmptyView = (RelativeLayout)foodItemHolderView.findViewById(R.id.vFoodCardEmptyView);
            heading = (TextView) foodItemHolderView.findViewById(R.id.section_label);
            toggleButton = (ToggleButton) foodItemHolderView.findViewById(R.id.toggleButton);
            toggleButton1 = (ToggleButton) foodItemHolderView.findViewById(R.id.toggleButton1);
            llExpandGraph = (LinearLayout) foodItemHolderView.findViewById(R.id.llExpandGraph);
            tvFoodCalValue= (TextView) foodItemHolderView.findViewById(R.id.tvFoodCalValue);
            tvFoodCalGoal = (TextView) foodItemHolderView.findViewById(R.id.tvFoodCalGoal);
            tvFoodFatValue = (TextView) foodItemHolderView.findViewById(R.id.tvFoodFatValue);
            tvFoodCarbsValue = (TextView) foodItemHolderView.findViewById(R.id.tvFoodCarbsValue);
            tvFoodProteinValue = (TextView) foodItemHolderView.findViewById(R.id.tvFoodProteinValue);
            vFoodGroupBreakdown = (CalorieGraph) foodItemHolderView.findViewById(R.id.vFoodGroupBreakdown);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }

    }

    /**
     * Sets up its inner RecyclerView once per holder. It reads the outer adapter's mContext, which
     * a non-static inner class can reach.
     */
    public class OtherItemHolder extends RecyclerView.ViewHolder{

        public final View otherItemHolderView;
        public final RecyclerView recyclerView;
        public final LinearLayout vGraph;

            public OtherItemHolder(View view) {
            super(view);
            otherItemHolderView = view;
            recyclerView = (RecyclerView) otherItemHolderView.findViewById(R.id.otherList);
                // A horizontal LinearLayoutManager makes the four nested entries scroll sideways.
                // Auto-measure lets the nested list size itself within the card.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                        LinearLayoutManager.HORIZONTAL, false);
                layoutManager.setAutoMeasureEnabled(true);
                // setHasFixedSize tells RecyclerView that changes to the adapter's content don't
                // change the RecyclerView's own size, so it can skip a full relayout on them.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);

                // vGraph is handed to every nested adapter built in onBindViewHolder.
                vGraph = (LinearLayout)otherItemHolderView.findViewById(R.id.viewLinearLayout);
            }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }

    }

    /**
     * Views of the medication notification card. The binding sets the heading and content texts
     * from the notification and gives the close button its dismiss listener.
     */
    public class MedicationNotificationItemViewHolder extends RecyclerView.ViewHolder{

        public final View medicationNotificationItemViewHolderView;
        public final TextView heading;
        public final TextView tvMedicationContent;
        public final ImageView ivClose;

        public MedicationNotificationItemViewHolder(View view) {
            super(view);
            medicationNotificationItemViewHolderView = view;
            heading = (TextView) medicationNotificationItemViewHolderView.findViewById(R.id.section_label);
            tvMedicationContent = (TextView) medicationNotificationItemViewHolderView.findViewById(R.id.tvMedicationContent);
            ivClose = (ImageView) medicationNotificationItemViewHolderView.findViewById(R.id.close_button);
        }
    }

}
