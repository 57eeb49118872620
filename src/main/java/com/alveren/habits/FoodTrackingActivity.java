/*
 * Lets the user log foods against one of four meals for a chosen day and shows that day's per-meal
 * summaries, counts and nutrient totals. Typing in the search field starts a FoodSearchTask that
 * fills the shared list adapter. An empty field shows the most frequently tracked foods for the
 * current meal. Picking a food opens a portion picker that saves a FoodInfo, adds it to the
 * session lists and rebuilds the summary. The done button runs per-meal calorie checks, which can
 * store message data and queue a message flow, and then shows a substitute or healthy-food dialog
 * whose close finishes the screen. A content observer on the food-info URI marks the launch intent
 * and sets it as the result whenever food data changes.
 */
package com.alveren.habits;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.github.browep.customfonts.view.FontableEditText;
import com.alveren.habits.adapters.FoodItemArrayAdapter;
import com.alveren.habits.adapters.FoodTrackingSummaryListAdapter;
import com.alveren.habits.adapters.PortionItem;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.FoodItem;
import com.alveren.habits.models.NutritionItem;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.FoodGroup;
import com.alveren.habits.models.enums.MealType;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.MessageFlowQueue;
import com.alveren.habits.tasks.FoodSearchTask;
import com.alveren.habits.view.ExpandableHeightListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One onClick handles every click this class registers, telling views apart by id: the four meal
 * tabs, the date header and the done button. The search list, focus changes, the history toggle
 * and the dialogs get their own anonymous listeners.
 */
public class FoodTrackingActivity extends BaseTrackingActivity implements View.OnClickListener {
    /**
     * Replaced in onCreate by the value trackScreenView returns. The done button later sends it as
     * the label of its analytics event.
     */
    String from = "from_";
    private static final String TAG = FoodTrackingActivity.class.getSimpleName();
    private TextView tvFoodTrackingDatePicker, tvFoodTrackingDone;
    private TextView tvBreakfast, tvDinner, tvLunch, tvSnacks;
    private ToggleButton historyToggleButton;
    private TextView tvFatCalSummary;
    private LinearLayout llFoodHistory;
    LinearLayout llFoodHistoryHeader;
    private LinearLayout llBreakfast, llSnacks, llLunch, llDinner;
    private RelativeLayout rlCircleBreakfastLayout, rlCircleLunchLayout, rlCircleSnacksLayout, rlCircleDinnerLayout;
    private TextView tvBreakfastCircle, tvLunchCircle, tvDinnerCircle, tvSnacksCircle;
    private ExpandableHeightListView lvSnackTrackedItems, lvDinnerTrackedItems, lvLunchTrackedItems, lvBreakFastTrackedItems;
    private Animation mAnimation;
    private InputMethodManager imm;
    private LinearLayout llMealTypeLayout;
    private Context mContext;
    private FontableEditText atvFoodDataInput;
    /**
     * Backing list handed to mFoodDataAdapter when the adapter is built. setUpRecentlyTrackedItems
     * clears and refills it. The item click handler reads foodList.get(position), so its order
     * must match the rows the adapter shows.
     */
    private List<FoodInfo> foodList = new ArrayList<>();
    /**
     * Holds the selected day's records after setupDailyCalFatValues runs. That method swaps in a
     * fresh list each time rather than reusing this one.
     */
    private List<FoodInfo> trackedFoodItems = new ArrayList<>();
    /**
     * Only cleared in onCreate. It backs the ArrayAdapter of portions built there.
     */
    private List<PortionItem> foodMeasureDropDownList = new ArrayList<>();

    private FoodItemArrayAdapter mFoodDataAdapter;
    private SharedPreferences mPreferences;

    private String mFoodDataInputText;


    /**
     * Every food saved during this visit for the selected day, whatever the meal. A non-empty list
     * is what makes the done button run the calorie checks. The list is cleared when another day
     * is picked or after a feedback dialog is shown. It is also passed to the search and summary
     * adapters.
     */
    private List<FoodInfo> mCurrentTrackedItems = new ArrayList<>();

    /**
     * Per-meal subsets of mCurrentTrackedItems. Whichever matches the current mealType is handed
     * to mFoodDataAdapter by setUpRecentlyTrackedItems and by the portion dialog's done handler.
     */
    private List<FoodInfo> mCurrentTrackedBreakfast = new ArrayList<>();
    private List<FoodInfo> mCurrentTrackedLunch = new ArrayList<>();
    private List<FoodInfo> mCurrentTrackedSnacks = new ArrayList<>();
    private List<FoodInfo> mCurrentTrackedDinner = new ArrayList<>();

    /**
     * Set to true only in loadFoodFlows, when a new message flow is queued, and written into the
     * launch intent as "calories_exceeded".
     */
    private boolean didCaloriesExceed = false;
    /**
     * Set on the done button when the session has items. It must be true before
     * updateDisplayItemCount(Context) runs, because that method only collects meal lists and
     * calorie totals when this flag is set.
     */
    private boolean isFoodTracked = false;
    /**
     * Assigned only by setUpSummaryView, as a clone. getFoodInfoList and the portion dialog's save
     * both read it, so setUpSummaryView has to run before either.
     */
    private Calendar selectedDate;
    public User mUser;
    private ContentResolver mContentResolver;
    private ContentObserver mFoodContentObserver;
    /**
     * Static, so the value outlives this instance. onCreate overwrites it from the hour of day,
     * and the meal tabs change it. Searches, quick-track loading and saved records all use it.
     */
    private static MealType mealType = MealType.BREAKFAST;

    /**
     * The same object getIntent returns. The content observer and loadFoodFlows add extras to it,
     * and the observer passes it to setResult.
     */
    Intent mIntent;

    /**
     * Holds whichever feedback dialog was last shown, so its close handlers and onActivityResult
     * can dismiss it.
     */
    private Dialog feedbackDialog;

    String foodSearchString;

    /**
     * Builds three portion choices at one, two and three times the item's portion unit. For a unit
     * of 0.5 labelled "cup", sizes are 0.5, 1.0 and 1.5. Only 1.5 can get a plural label, because
     * sizes up to 1 keep the label as is.
     */
    public static ArrayList<PortionItem> getDropDownPortionItems(NutritionItem nutritionItem) {

        ArrayList<PortionItem> mPortionItems = new ArrayList<>();

        final double unitSize = nutritionItem.getPortionUnit();
        final String unitLabel = nutritionItem.getPortionLabel();

        for (int i = 1; i < 4; i++) {
            double size = i * unitSize;
            String label = getPluralizedPortionLabel(size, unitLabel);
            PortionItem portionItem = new PortionItem(size, label);
            mPortionItems.add(portionItem);
        }

        return mPortionItems;
    }

    /**
     * Adds "s" only when size is above 1 and the label is non-null and in
     * HabitsConstants.whiteListedPortionLabelSet. A size of 2 with a label outside that set
     * returns the label unchanged, and a null label comes back as null.
     */
    public static String getPluralizedPortionLabel(double size, String label) {
        if (size <= 1) {
            return label;
        }
        if (label != null && HabitsConstants.whiteListedPortionLabelSet.contains(label)) {
            return label + "s";
        }
        return label;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the transition set in onCreate, so leaving animates with the reverse scale
        // and translate resources.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("diet");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Re-fetches the resolver if the field is still null, so the unregister call always has a
        // resolver. This undoes the registration made in onCreate.
        if (mContentResolver == null) mContentResolver = getContentResolver();
        mContentResolver.unregisterContentObserver(mFoodContentObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.food_tracking_layout);

        mContext = this;

        imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mIntent = getIntent();

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbTrackingActionBar);
        setupToolbar(toolbar, getResources().getColor(R.color.habits_green_meadows));
        from = trackScreenView(getIntent(), "food_tracker", "open_track_food");

        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.textview_scale_animation);
        mPreferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);

        mUser = User.getDefaultUser(mContext);

        // new Handler() binds to the thread running onCreate, the main thread, so onChange runs
        // there. Passing true also reports changes to URIs beneath FOODINFO_CONTENT_URI.
        mFoodContentObserver = new FoodContentObserver(new Handler());
        mContentResolver = getContentResolver();
        mContentResolver.registerContentObserver(HabitsContentProvider.FOODINFO_CONTENT_URI, true, mFoodContentObserver);

        tvFoodTrackingDone = (TextView) findViewById(R.id.tvTrackingSave);
        tvFatCalSummary = (TextView) findViewById(R.id.tvFatCalSummary);

        tvFoodTrackingDone.setText(getResources().getString(R.string.text_food_tracking_menu_done));
        tvFoodTrackingDone.setEnabled(true);
        tvFoodTrackingDone.setOnClickListener(this);

        ListView lvQuickAddItems = (ListView) findViewById(R.id.lvRecentlyAddedFood);
        llMealTypeLayout = (LinearLayout) findViewById(R.id.llMealTypeLayout);

        Utils.setUpPastWeekCalenderData();
        Utils.setUpPastWeekStringData();

        tvFoodTrackingDatePicker = (TextView) findViewById(R.id.tvTrackingDatePicker);

        tvBreakfast = (TextView) findViewById(R.id.tvBreakfast);
        tvDinner = (TextView) findViewById(R.id.tvDinner);
        tvLunch = (TextView) findViewById(R.id.tvLunch);
        tvSnacks = (TextView) findViewById(R.id.tvSnacks);

        historyToggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        llFoodHistory= (LinearLayout) findViewById(R.id.llFoodHistory);
        lvSnackTrackedItems = (ExpandableHeightListView) findViewById(R.id.lvSnackTrackedItems);
        lvBreakFastTrackedItems = (ExpandableHeightListView) findViewById(R.id.lvBreakFastTrackedItems);
        lvDinnerTrackedItems = (ExpandableHeightListView) findViewById(R.id.lvDinnerTrackedItems);
        lvLunchTrackedItems = (ExpandableHeightListView) findViewById(R.id.lvLunchTrackedItems);

        llFoodHistoryHeader = (LinearLayout) findViewById(R.id.llFoodHistoryHeader);

        llBreakfast = (LinearLayout) findViewById(R.id.llBreakfast);
        llSnacks = (LinearLayout) findViewById(R.id.llSnacks);
        llLunch = (LinearLayout) findViewById(R.id.llLunch);
        llDinner = (LinearLayout) findViewById(R.id.llDinner);

        rlCircleBreakfastLayout = (RelativeLayout) findViewById(R.id.rlCircleBreakfastLayout);
        rlCircleLunchLayout = (RelativeLayout) findViewById(R.id.rlCircleLunchLayout);
        rlCircleSnacksLayout = (RelativeLayout) findViewById(R.id.rlCircleSnacksLayout);
        rlCircleDinnerLayout = (RelativeLayout) findViewById(R.id.rlCircleDinnerLayout);

        tvBreakfastCircle = (TextView) findViewById(R.id.tvBreakfastCircle);
        tvLunchCircle = (TextView) findViewById(R.id.tvLunchCircle);
        tvSnacksCircle = (TextView) findViewById(R.id.tvSnacksCircle);
        tvDinnerCircle = (TextView) findViewById(R.id.tvDinnerCircle);

        foodSearchString = "";

        refreshFoodTargets();

        // The extras are removed after reading. Because mIntent is this same object and later
        // becomes the result intent, it no longer carries the notification data, and later reads
        // of getIntent do not show the dialog again.
        if (getIntent().hasExtra("notification_dialog")) {
            String message = getIntent().getStringExtra("notification_dialog");
            getIntent().removeExtra("notification_dialog");
            if (getIntent().hasExtra("notification_11_food")) {
                Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "read_notification", "daily_morning_11", 1);
                getIntent().removeExtra("notification_11_food");
            }
            Utils.showNotificationContextualDialog(this, message);
        }

        lvSnackTrackedItems.setExpanded(true);
        lvLunchTrackedItems.setExpanded(true);
        lvDinnerTrackedItems.setExpanded(true);
        lvBreakFastTrackedItems.setExpanded(true);

        LinearLayout llFoodHistoryHolder = (LinearLayout) findViewById(R.id.llFoodHistoryHolder);

        tvFoodTrackingDatePicker.setOnClickListener(this);
        tvBreakfast.setOnClickListener(this);
        tvLunch.setOnClickListener(this);
        tvDinner.setOnClickListener(this);
        tvSnacks.setOnClickListener(this);

        // Any change in scroll state, such as starting a fling, hides the keyboard so it does not
        // cover the list.
        lvQuickAddItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        int mDailyTargetCalories = mPreferences.getInt("calories_goal", 1800);
        int mDailyFatsGoal = mPreferences.getInt("fats_goal", 36);

        // Starts the session with no tracked items. Both adapters built below receive these list
        // objects, so later clears and adds show up in them.
        mCurrentTrackedItems.clear();

        mCurrentTrackedBreakfast.clear();
        mCurrentTrackedLunch.clear();
        mCurrentTrackedSnacks.clear();
        mCurrentTrackedDinner.clear();

        atvFoodDataInput = (FontableEditText) findViewById(R.id.atvFoodDataInput);
        foodList.clear();
        foodMeasureDropDownList.clear();

        // Gets foodList as its rows and mCurrentTrackedItems for session state. With
        // setNotifyOnChange(true), the adapter's own mutating calls refresh the list.
        mFoodDataAdapter = new FoodItemArrayAdapter(mContext, R.layout.food_dropdown_item, foodList, foodSearchString, mCurrentTrackedItems);
        mFoodDataAdapter.setNotifyOnChange(true);
        ArrayAdapter<PortionItem> foodDropDownAdapter = new ArrayAdapter<PortionItem>
                (mContext, R.layout.food_dropdown_item, foodMeasureDropDownList);
        // Same view id as lvQuickAddItems above. The empty view shows whenever the adapter reports
        // no rows.
        ListView lvQuickTrackItems = (ListView) findViewById(R.id.lvRecentlyAddedFood);
        lvQuickTrackItems.setEmptyView(findViewById(R.id.tvFoodListEmptyView));
        lvQuickTrackItems.setAdapter(mFoodDataAdapter);
        atvFoodDataInput.setFocusable(true);
        atvFoodDataInput.setFocusableInTouchMode(true);

        final Animation animSlideUp = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
        final Animation animSlideDown = AnimationUtils.loadAnimation(mContext, R.anim.bottom_down);

        // mTask keeps the last started search. beforeTextChanged cancels it, with interruption,
        // before each edit, so a slower earlier query is cancelled rather than allowed to
        // overwrite newer results. It also saves the pre-edit text and closes the history panel.
        atvFoodDataInput.addTextChangedListener(new TextWatcher() {
            AsyncTask<String, Integer, Map<String, List<FoodInfo>>> mTask = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mFoodDataInputText = s.toString();
                historyToggleButton.setChecked(false);
                if (mTask != null) {
                    mTask.cancel(true);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field reloads the frequent-item list for the current meal. A search
                // with the empty string is still started on the next line.
                if(s.toString().equals("")){
                    setUpRecentlyTrackedItems();
                }
                // Starts a search on every edit and passes the current static mealType. The task
                // gets the adapter directly, so it updates the visible rows itself.
                mTask = executeAsyncTask(new FoodSearchTask(mContext, mFoodDataAdapter, mCurrentTrackedItems, mealType), s.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stops the pulse animation started on the done button after a save, once the user
                // edits again.
                tvFoodTrackingDone.clearAnimation();
            }
        });

        // Gaining focus hides the meal tabs and closes the history panel, which puts the screen in
        // search mode. Losing focus hides the keyboard and shows the tabs again. onBackPressed
        // treats hidden tabs as search mode.
        atvFoodDataInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    llMealTypeLayout.setVisibility(View.GONE);
                    historyToggleButton.setChecked(false);

                } else {
                    Log.d(TAG, "lost focus");
                    hideSoftKeyboard();

                    llMealTypeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        lvQuickTrackItems
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, final View clickedView, final int position, long id) {

                        Log.d(TAG, "foodlist size " + foodList.size());

                        hideSoftKeyboard();
                        atvFoodDataInput.clearFocus();

                        // Only rows whose view type is not 0 are treated as food choices. A click
                        // on a type-0 row changes nothing.
                        int viewType = mFoodDataAdapter.getItemViewType(position);
                        if (viewType == 0) {
                            ImageView deleteFoodItem = (ImageView) clickedView
                                    .findViewById(R.id.ivDeleteFoodItem);
                        } else {
                            // Indexes foodList with the adapter position, which relies on the
                            // adapter rows being exactly foodList in order.
                            FoodInfo foodInfo = foodList.get(position);
                            final FoodItem selectedFood = foodInfo.getFoodItem();

                            Log.d(TAG, "selectedFood  " + selectedFood.toString());
                            // A negative id marks a row that is not a stored food. It opens the
                            // free-text dialog, prefilled from the search field, instead of the
                            // portion picker.
                            if (selectedFood.getId() < 0) {
                                atvFoodDataInput.setText(mFoodDataInputText);
                                hideSoftKeyboard();
                                showNewItemDialog();

                            } else {
                                // Sends the food name as the label and the clicked row position as
                                // the event value.
                                Utils.trackGoogleAnalyticsEvent("food_tracker", "selected_food", selectedFood.getName(), position);

                                showPortionSizeDialog(selectedFood);
                                hideSoftKeyboard();
                            }
                        }

                    }
                });

        // Sets selectedDate to now. This must happen before updateDisplayItemCount at the end of
        // onCreate and before any save, since both read selectedDate.
        setUpSummaryView(Calendar.getInstance());

        // getDefaultMealType already fills one circle background. Each case below then clears all
        // tabs, re-highlights that meal's label and circle, and stores the meal in the static
        // field. The SDK check guards View.setBackground, added in API 16.
        MealType defaultMealType = getDefaultMealType();
        switch (defaultMealType){
            case BREAKFAST:
                resetMealType();
                tvBreakfast.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlCircleBreakfastLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                }
                mealType = MealType.BREAKFAST;

                break;

            case LUNCH:
                resetMealType();
                tvLunch.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlCircleLunchLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                }
                mealType = MealType.LUNCH;

                break;

            case SNACKS:
                resetMealType();
                tvSnacks.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlCircleSnacksLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                }
                mealType = MealType.SNACKS;

                break;

            case DINNER:
                resetMealType();
                tvDinner.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlCircleDinnerLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                }
                mealType = MealType.DINNER;

                break;
        }


        // Checking shows the history panel and slides it up. Unchecking slides it down and hides
        // the panel only in onAnimationEnd, so it stays visible while the animation plays. The
        // listener is set again on each uncheck, on the shared animSlideDown instance.
        historyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                 @Override
                                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                     if (isChecked) {
                               llFoodHistory.setVisibility(View.VISIBLE);
                                         llFoodHistoryHolder.startAnimation(animSlideUp);
                                     } else {
                                         llFoodHistoryHolder.startAnimation(animSlideDown);

                                         animSlideDown.setAnimationListener(new Animation.AnimationListener(){
                                             @Override
                                             public void onAnimationStart(Animation animation) {

                                             }

                                             @Override
                                             public void onAnimationEnd(Animation animation) {
                                                 llFoodHistory.setVisibility(View.GONE);
                                             }

                                             @Override
                                             public void onAnimationRepeat(Animation animation) {

                                             }

                                         });
                                     }
                                 }
                             }
        );

        // Tapping the header flips the toggle, which runs the show or hide logic above.
        llFoodHistoryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyToggleButton.setChecked(!historyToggleButton.isChecked());
            }
        });

        // Fills the quick-track list for the default meal and sets the per-meal count badges for
        // today.
        setUpRecentlyTrackedItems();
        updateDisplayItemCount();

    }

    /**
     * Sends the stored server id and the saved credentials to
     * NetworkUtilities.refreshUserFoodTargets. Any exception is printed and swallowed, so the
     * screen still opens if the refresh fails.
     */
    private void refreshFoodTargets() {
        String serverId = mPreferences.getString("user_server_identifier", "");
        try {
            NetworkUtilities.refreshUserFoodTargets(mContext, serverId, Utils.getUserName(mContext), Utils.getPassword(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow hides the keyboard and then follows the same layered back
            // handling as the hardware back key.
            case android.R.id.home:
                hideSoftKeyboard();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Calendar instance;
        int year, month, day;
        DatePickerDialog mDatePicker;

        SharedPreferences.Editor editor;
        // A new editor is made on every click. Only the dinner, lunch and snacks branches write to
        // it; the breakfast tab leaves "last_meal_tracked" unchanged.
        editor = mPreferences.edit();

        switch (v.getId()) {

            // Each tab branch clears all four tabs, highlights its own, sets the static mealType
            // and reloads the quick-track list, so later searches and saves use that meal.
            case R.id.tvBreakfast:
                resetMealType();
                tvBreakfast.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                rlCircleBreakfastLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                mealType = MealType.BREAKFAST;
                setUpRecentlyTrackedItems();
                break;

            case R.id.tvDinner:
                resetMealType();
                tvDinner.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                rlCircleDinnerLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                mealType = MealType.DINNER;
                editor.putString("last_meal_tracked", "meal_dinner");
                editor.apply();
                setUpRecentlyTrackedItems();
                break;

            case R.id.tvLunch:
                resetMealType();
                tvLunch.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                rlCircleLunchLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                mealType = MealType.LUNCH;
                editor.putString("last_meal_tracked", "meal_lunch");
                editor.apply();
                setUpRecentlyTrackedItems();
                break;

            case R.id.tvSnacks:
                resetMealType();
                tvSnacks.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                rlCircleSnacksLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                mealType = MealType.SNACKS;
                editor.putString("last_meal_tracked", "meal_snacks");
                editor.apply();
                setUpRecentlyTrackedItems();
                break;

            // The picker opens on today's date, not on selectedDate.
            case R.id.tvTrackingDatePicker:
                instance = Calendar.getInstance();
                year = instance.get(Calendar.YEAR);
                month = instance.get(Calendar.MONTH);
                day = instance.get(Calendar.DAY_OF_MONTH);

                mDatePicker = new DatePickerDialog(mContext, R.style.DialogThemeBugFix, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, day);
                        // Compares year and day-of-year. Only a different day clears the session
                        // lists, since they belong to the previously shown day, and reloads the
                        // quick-track list. Picking the day already shown keeps the session, and
                        // the summary is rebuilt either way.
                        if (selectedDate.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
                                || selectedDate.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR)) {
                            mCurrentTrackedItems.clear();

                            mCurrentTrackedBreakfast.clear();
                            mCurrentTrackedLunch.clear();
                            mCurrentTrackedSnacks.clear();
                            mCurrentTrackedDinner.clear();

                            setUpRecentlyTrackedItems();
                        }
                        setUpSummaryView(calendar);

                    }
                }, year, month, day);
                // Caps the picker at the current moment, so future days cannot be chosen.
                mDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                mDatePicker.show();
                break;

            // With session items, this marks isFoodTracked first, because
            // updateDisplayItemCount(Context) only runs its calorie checks when the flag is set.
            // It then stores the hour and runs those checks, which may store smart-message data
            // and queue a flow.
            case R.id.tvTrackingSave:
                Bundle bundle = getIntent().getExtras();

                if (mCurrentTrackedItems.size() > 0) {
                    isFoodTracked = true;
                    setMealTrackedHour();
                    updateDisplayItemCount(mContext);
                    Utils.trackGoogleAnalyticsEvent("food_tracker", "done_food_track", from, 1);
                }

                // The feedback dialog, and with it the finish, happens only when the screen was
                // opened with extras that lack a true "track_food_from_glucose". Otherwise the
                // done button leaves the activity open.
                if (bundle != null && !getIntent().getExtras().getBoolean("track_food_from_glucose", false)) {
                    showHighFatFoodNotificationDialog(mCurrentTrackedItems);
                    hideSoftKeyboard();
                }

                break;

        }
    }

    /**
     * Puts all four meal tabs into the inactive look. Callers then highlight the chosen tab.
     */
    private void resetMealType(){
        rlCircleBreakfastLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count_inactive));
        rlCircleLunchLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count_inactive));
        rlCircleSnacksLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count_inactive));
        rlCircleDinnerLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count_inactive));

        tvSnacks.setTextColor(getResources().getColor(R.color.text_color));
        tvLunch.setTextColor(getResources().getColor(R.color.text_color));
        tvDinner.setTextColor(getResources().getColor(R.color.text_color));
        tvBreakfast.setTextColor(getResources().getColor(R.color.text_color));
    }

    /**
     * Free-text entry for a food not in the database. OK sends the typed text as the label of an
     * analytics event, clears the search field and shows the success toast. No FoodInfo is created
     * here.
     */
    private void showNewItemDialog() {

        View dialogLayout = LayoutInflater.from(mContext).inflate(R.layout.new_food_item_dialog, null);
        final EditText etNewFoodItem = (EditText) dialogLayout.findViewById(R.id.etNewFoodItem);

        final Dialog dialog = new Dialog(mContext, R.style.InfoDialog);
        dialog.setContentView(dialogLayout);
        dialog.show();

        View btnDialogOk = dialogLayout.findViewById(R.id.btnOk);

        btnDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.trackGoogleAnalyticsEvent("food_tracker", "new_food_item", etNewFoodItem.getText().toString(), 1);
                dialog.dismiss();
                atvFoodDataInput.setText("");
                Toast.makeText(mContext, getResources().getString(R.string.text_food_tracking_success_message),
                        Toast.LENGTH_LONG).show();
            }
        });

        // Cancel returns to the search field with the cursor at the end of its text. The keyboard
        // request is delayed by 50 ms so it runs after the dialog has gone and the field has focus
        // again.
        View btnCancel = dialogLayout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                atvFoodDataInput.setCursorVisible(true);
                atvFoodDataInput.requestFocus();
                atvFoodDataInput.setSelection(atvFoodDataInput.getText().length());
                atvFoodDataInput.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(atvFoodDataInput, 0);
                    }

                }, 50);

            }
        });
        // Prefills the dialog with the current search text. The keyboard request is posted so it
        // runs after the dialog's views are attached.
        etNewFoodItem.setText(atvFoodDataInput.getText().toString());
        etNewFoodItem.requestFocus();
        etNewFoodItem.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etNewFoodItem, 0);
            }
        });

    }

    /**
     * Shows a picker of three portion sizes for the food, and on done saves one FoodInfo for
     * selectedDate and the current meal.
     */
    private void showPortionSizeDialog(final FoodItem selectedFood) {

        NutritionItem item;
        // Loading the default nutrition item can throw. In that case an error toast appears and no
        // dialog opens.
        try {
            item = selectedFood.getDefaultNutritionItem(mContext);
        } catch (Exception e) {
            Log.e(TAG, "Something went wrong while parsing nutritionItem");
            e.printStackTrace();
            Toast.makeText(mContext, getResources().getString(R.string.text_food_tracking_error),
                    Toast.LENGTH_LONG).show();
            return;
        }
        final List<PortionItem> dropDownPortionItems = getDropDownPortionItems(item);


        View dialogLayout = LayoutInflater.from(mContext).inflate(R.layout.food_portion_size_dialog, null);

        TextView tvFoodName = (TextView) dialogLayout
                .findViewById(R.id.tvFoodName);

        final NumberPicker npPortionSize = (NumberPicker) dialogLayout.findViewById(R.id.npPortionSize);

        // Drop the picker's input filters so the formatted portion labels are accepted
        try {
            Field f = NumberPicker.class.getDeclaredField("mInputText");
            f.setAccessible(true);
            EditText inputText = (EditText)f.get(npPortionSize);
            inputText.setFilters(new InputFilter[0]);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Maps picker index 0, 1 or 2 to the text of the PortionItem at that index, so the wheel
        // shows portion labels instead of numbers.
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {

            @Override
            public String format(int i) {

                final String text = dropDownPortionItems.get(i).toString();
                Log.d(TAG, "food protion " + dropDownPortionItems.get(i).toString());
                return text;
            }
        };

        npPortionSize.setFormatter(formatter);
        // The range is 0 to size minus 1, so getValue is always a valid index into
        // dropDownPortionItems. Blocking descendant focus keeps the wheel's text from being edited
        // by keyboard.
        npPortionSize.setMinValue(0);
        npPortionSize.setMaxValue(dropDownPortionItems.size() - 1);
        npPortionSize.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final Dialog dialog = new Dialog(mContext, R.style.InfoDialog);
        dialog.setContentView(dialogLayout);
        View cancelButton = dialogLayout.findViewById(R.id.btnCancel);
        View doneButton = dialogLayout.findViewById(R.id.btnDone);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The date is copied from selectedDate into a new Calendar, so the record carries the
        // chosen day, and the FoodInfo holds the multiplied portion size, not the picker index.
        // Nothing is added to the session lists unless save returns normally.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PortionItem portionItem = dropDownPortionItems.get(npPortionSize
                        .getValue());
                Calendar tmpCalendar = Calendar.getInstance();
                tmpCalendar.setTime(selectedDate.getTime());

                FoodInfo trackedFood = new FoodInfo(User.getDefaultUser(mContext).getId(), selectedFood,
                        portionItem.getPortion(), tmpCalendar.getTime(), mealType);
                Uri uri;
                try {
                    uri = trackedFood.save(mContext);
                    Utils.trackGoogleAnalyticsEvent("food_tracker", "add_food_to_list", trackedFood.getFoodItem().getName(), 1);
                    // On a successful save the item goes into both the all-meals session list and
                    // the current meal's list, and the adapter is pointed at that meal's list. If
                    // saving throws, a toast is shown and the method returns with the dialog still
                    // open.
                    mCurrentTrackedItems.add(trackedFood);
                    switch(mealType){
                        case BREAKFAST:
                            mCurrentTrackedBreakfast.add(trackedFood);
                            mFoodDataAdapter.setmCurrentFoodItems(mCurrentTrackedBreakfast);
                            break;

                        case LUNCH:
                            mCurrentTrackedLunch.add(trackedFood);
                            mFoodDataAdapter.setmCurrentFoodItems(mCurrentTrackedLunch);
                            break;

                        case SNACKS:
                            mCurrentTrackedSnacks.add(trackedFood);
                            mFoodDataAdapter.setmCurrentFoodItems(mCurrentTrackedSnacks);
                            break;

                        case DINNER:
                            mCurrentTrackedDinner.add(trackedFood);
                            mFoodDataAdapter.setmCurrentFoodItems(mCurrentTrackedDinner);
                            break;
                    }
                    Log.d(TAG, "Saved trackedFood " + trackedFood);
                    Log.d(TAG, "mCurrentTrackedItems size " + mCurrentTrackedItems.size());
                } catch (Exception e) {
                    Log.e(TAG, "Something went wrong while parsing and saving food data");
                    e.printStackTrace();
                    Toast.makeText(mContext, getResources().getString(R.string.text_food_tracking_add_food_error),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d(TAG, "Saved food URI " + uri);

                // Clearing the text runs the TextWatcher: the quick-track list reloads and an
                // empty search starts.
                atvFoodDataInput.setText("");

                atvFoodDataInput.setFocusableInTouchMode(true);

                // Rebuilds the meal sections, totals and badges from the stored records, so the
                // new entry shows. requestSync is then asked to push the change.
                setUpSummaryView(selectedDate);
                setupDailyCalFatValues();

                tvFoodTrackingDone.setEnabled(true);
                tvFoodTrackingDone.startAnimation(mAnimation);

                setUpRecentlyTrackedItems();

                Utils.requestSync(mContext, true);

                dialog.dismiss();
            }
        });

        tvFoodName.setText(selectedFood.getName());

        dialog.show();

    }


    /**
     * Writes the formatted date into the header and clones the calendar, so later changes to the
     * caller's object do not move selectedDate. It then reloads the day's records, sorts them into
     * four meal lists, hides sections with no items and gives each list a new summary adapter.
     * Records of a meal type outside the four cases are dropped.
     */
    public void setUpSummaryView(Calendar calendar) {
        String val = Utils.dateFormat.format(calendar.getTime());
        tvFoodTrackingDatePicker.setText(val);

        selectedDate = (Calendar) calendar.clone();

        setupDailyCalFatValues();

        llBreakfast.setVisibility(View.GONE);
        llSnacks.setVisibility(View.GONE);
        llDinner.setVisibility(View.GONE);
        llLunch.setVisibility(View.GONE);


        List<FoodInfo> trackedFood = getFoodInfoList();
        List<FoodInfo> lunchFoodItems = new ArrayList<>();
        List<FoodInfo> snacksFoodItems = new ArrayList<>();
        List<FoodInfo> breakfastFoodItems = new ArrayList<>();
        List<FoodInfo> dinnerFoodItems = new ArrayList<>();

        for(FoodInfo foodInfo: trackedFood){
            MealType mealType = foodInfo.getMealType();
            switch (mealType){
                case BREAKFAST:
                    breakfastFoodItems.add(foodInfo);
                    break;

                case LUNCH:
                    lunchFoodItems.add(foodInfo);
                    break;

                case SNACKS:
                    snacksFoodItems.add(foodInfo);
                    break;

                case DINNER:
                    dinnerFoodItems.add(foodInfo);
                    break;
            }
        }

        if(lunchFoodItems.size() > 0){
            llLunch.setVisibility(View.VISIBLE);
        }

        if(breakfastFoodItems.size() > 0){
            llBreakfast.setVisibility(View.VISIBLE);
        }

        if(snacksFoodItems.size() > 0){
            llSnacks.setVisibility(View.VISIBLE);
        }

        if(dinnerFoodItems.size() > 0){
            llDinner.setVisibility(View.VISIBLE);
        }

        Collections.reverse(trackedFoodItems);
        FoodTrackingSummaryListAdapter trackedLunchItemsAdapter = new FoodTrackingSummaryListAdapter(mContext, R.layout.tracked_food_item_foodtracking,
                lunchFoodItems, mCurrentTrackedItems);
        FoodTrackingSummaryListAdapter trackedSnackItemsAdapter = new FoodTrackingSummaryListAdapter(mContext, R.layout.tracked_food_item_foodtracking,
                snacksFoodItems, mCurrentTrackedItems);
        FoodTrackingSummaryListAdapter trackedBreakfastItemsAdapter = new FoodTrackingSummaryListAdapter(mContext, R.layout.tracked_food_item_foodtracking,
                breakfastFoodItems, mCurrentTrackedItems);
        FoodTrackingSummaryListAdapter trackedDinnerItemsAdapter = new FoodTrackingSummaryListAdapter(mContext, R.layout.tracked_food_item_foodtracking,
                dinnerFoodItems, mCurrentTrackedItems);

        lvLunchTrackedItems.setAdapter(trackedLunchItemsAdapter);
        lvSnackTrackedItems.setAdapter(trackedSnackItemsAdapter);
        lvBreakFastTrackedItems.setAdapter(trackedBreakfastItemsAdapter);
        lvDinnerTrackedItems.setAdapter(trackedDinnerItemsAdapter);

        updateDisplayItemCount();
    }

    /**
     * The caloriesGoal argument is replaced by the stored goal, default 1800. Meal count minus
     * one, meal calories, the last exceeding item's calories and its name are always written. Meal
     * codes 1, 2 and 4 map to a type name, and other codes leave that key as it was. All edits are
     * applied at the end, after any flow is queued.
     */
    private void fireSmartMessage(int maxFoodCalorie, int caloriesGoal, int totalMealCalories, String maxFoodItemExceeded, int mealNumber, int mealTypeInt) {
        caloriesGoal = mPreferences.getInt("calories_goal", 1800);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("exceeded_meal_count", String.valueOf(mealNumber - 1));
        editor.putString("exceeded_meal_calorie_count", String.valueOf(totalMealCalories));
        editor.putString("last_exceeded_food_calorie", String.valueOf(maxFoodCalorie));
        editor.putString("last_exceeded_food_name", maxFoodItemExceeded);
        switch (mealTypeInt) {
            case 1:
                editor.putString("exceeded_meal_type", "breakfast");
                break;
            case 2:
                editor.putString("exceeded_meal_type", "lunch");
                break;
            case 4:
                editor.putString("exceeded_meal_type", "dinner");
                break;
        }

        // If total calories of the meal is greater than 40% of the daily goal, give the message.
        if (0.4 * caloriesGoal < totalMealCalories) {
            // The percentage is rounded down to a multiple of ten. With a goal of 1800, a
            // 1000-calorie meal gives 55.55 percent. The remainder 5.55 is taken off, leaving
            // 50.0, stored as "50".
            double percentage = (double)totalMealCalories * 100.0d / caloriesGoal;
            double remainder = percentage % 10;
            percentage = percentage - remainder;
            editor.putString("exceeded_meal_calorie_percent", String.format("%.0f", percentage));
            loadFoodFlows();
        }
        editor.apply();
    }

    /**
     * Queues the calorie-exceeded message flow only if numberOfMessageFlowsInLastNDays reports no
     * flow of this code in the last 7 days, so it fires at most once in that window. The new entry
     * starts NOT_STARTED and is stamped now. Older lessons are marked missed before the new entry
     * is stored, and the result intent gets "calories_exceeded".
     */
    private void loadFoodFlows(){
        MessageFlowQueueType messageFlowQueueType = MessageFlowQueueType.DAILY_CALORIES_EXCEEDING_FORTY;
        String messageFlowName = messageFlowQueueType.getFlowName();
        int messageCount = MessageFlowQueue.numberOfMessageFlowsInLastNDays(messageFlowQueueType.getCode(), 7);

        if (messageCount < 1) {
            Utils.trackGoogleAnalyticsEvent(messageFlowQueueType.getGaCategory(), "calorie_count_40_flow_trigger", messageFlowQueueType.getFlowName(), 1);
            // Queue the messages
            Date now = new Date();
            String flowData = "";
            MessageFlowQueue messageFlowQueue = new MessageFlowQueue(messageFlowQueueType.getCode(),
                    MessageFlowStatus.NOT_STARTED.getCode(), flowData, messageFlowName, now);
            MessageFlowQueue.markOldLessonsMissed(); // Mark the previous old lessons as missed
            RealmRepository.createMessageFlowQueue(messageFlowQueue);
            didCaloriesExceed = true;
            mIntent.putExtra("calories_exceeded", didCaloriesExceed);
            Log.w("loadFoodFlows", String.valueOf(didCaloriesExceed));
        } else {
            Utils.notTrackedAnalytics(messageFlowQueueType, 10);
        }
    }

    /**
     * Sums calories, fat, carbs and protein for the selected day. Each item's value is its portion
     * multiple times the per-unit amount, truncated to a whole number before adding. A multiple of
     * 1.5 with 4.3 g fat adds 6, not 6.45. With no records the summary and history header are
     * hidden and the toggle is unchecked, which also starts its slide-down.
     */
    public void setupDailyCalFatValues() {
        //setup the values
        trackedFoodItems.clear();
        trackedFoodItems = getFoodInfoList();
        if(trackedFoodItems.size() > 0) {
            double calorieCountTotal = 0;
            double fatCountTotal = 0;
            double carbsCountTotal = 0;
            double proteinsCountTotal = 0;

            for(int i = 0; i < trackedFoodItems.size(); i++) {
                FoodInfo foodInfo = trackedFoodItems.get(i);
                FoodItem foodItem = foodInfo.getFoodItem();
                NutritionItem nutritionItem = foodItem.getDefaultNutritionItem();
                int calorieCount = (int) (foodInfo.getPortionMultipleOfFoodItem() * nutritionItem.getCalories());
                double calorieCountDouble = (double) calorieCount;

                // Written on every pass, so after the loop the keys hold the last record in list
                // order.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("last_food_calorie", String.valueOf(calorieCount));
                editor.putString("last_food_name", foodItem.getName());
                editor.apply();


                double fittedPortionSize = foodInfo.getPortionMultipleOfFoodItem();
                double fatCount = (double) ((int) (fittedPortionSize * nutritionItem.getFats()));
                calorieCountTotal += calorieCountDouble;

                double carbCount = (double) ((int) (foodInfo.getPortionMultipleOfFoodItem() * nutritionItem.getCarbohydrates()));
                double protCount = (double) ((int) (foodInfo.getPortionMultipleOfFoodItem() * nutritionItem.getProteins()));
                fatCountTotal += fatCount;
                carbsCountTotal += carbCount;
                proteinsCountTotal += protCount;
            }

            tvFatCalSummary.setText(
                    String.format("%d", (int) calorieCountTotal) + " " + getResources().getString(R.string.calorie_unit) + ", " +
                            String.format("%d", (int)fatCountTotal) + " " + getResources().getString(R.string.fat_unit) + ", " +
                            String.format("%d", (int)carbsCountTotal) + " " + getResources().getString(R.string.carb_unit) + ", " +
                            String.format("%d", (int)proteinsCountTotal) + " " + getResources().getString(R.string.prot_unit)
            );
            tvFatCalSummary.setVisibility(View.VISIBLE);
            llFoodHistoryHeader.setVisibility(View.VISIBLE);
        }else{
            historyToggleButton.setChecked(false);
            tvFatCalSummary.setVisibility(View.GONE);
            llFoodHistoryHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the current clock hour, 0 to 23, even when a past day is selected.
     */
    private void setMealTrackedHour() {
        Calendar calendar = Calendar.getInstance();

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("last_food_tracked_hour", calendar.get(Calendar.HOUR_OF_DAY));
        editor.apply();
    }


    /**
     * Up to 8 of the user's most frequently tracked foods for the current static mealType.
     */
    private List<FoodInfo> getQuickTrackItems() {
        DBHelper dbHelper = DBHelper.getInstance(mContext);
        return dbHelper.getMostFrequentlyTrackedFood(mUser, 8, mealType);
    }

    /**
     * Fetches the selected day's records. If selectedDate is not yet set or the lookup throws, the
     * exception is caught and an empty list is returned, so callers simply see no records.
     */
    private List<FoodInfo> getFoodInfoList() {
        List<FoodInfo> mFoodInfoList = new ArrayList<>();
        mFoodInfoList.clear();
        if (mUser == null) {
            mUser = User.getDefaultUser(mContext);
        }
        try {
            mFoodInfoList = FoodInfo.getFoodInfoForDay(mContext, selectedDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFoodInfoList;
    }

    private void hideSoftKeyboard() {
        // Uses the search field's window token, which hides the keyboard for this window whichever
        // view has focus.
        imm.hideSoftInputFromWindow(atvFoodDataInput.getWindowToken(), 0);
    }

    /**
     * Clears foodList and the adapter, gives the adapter the session list for the current meal,
     * then refills foodList with the frequent items. The final notify makes the adapter, built on
     * foodList, redraw from the new contents.
     */
    private void setUpRecentlyTrackedItems() {
        List<FoodInfo> quickAddedFiedItems = getQuickTrackItems();
        foodList.clear();
        mFoodDataAdapter.clear();
        switch (mealType){
            case BREAKFAST:
                mFoodDataAdapter.setmCurrentFoodItems(mCurrentTrackedBreakfast);
                break;

            case LUNCH:
                mFoodDataAdapter.setmCurrentFoodItems(mCurrentTrackedLunch);
                break;

            case SNACKS:
                mFoodDataAdapter.setmCurrentFoodItems(mCurrentTrackedSnacks);
                break;

            case DINNER:
                mFoodDataAdapter.setmCurrentFoodItems(mCurrentTrackedDinner);
                break;
        }
        foodList.addAll(quickAddedFiedItems);

        for (FoodInfo f : foodList) {
            Log.d(TAG, "foodList " + f.getFoodItem().getName() + " " + f.getUniqueId());
        }

        Log.d(TAG, "after foodinfo size " + foodList.size());
        mFoodDataAdapter.notifyDataSetChanged();
        
    }

    /**
     * Looks for substitutes for the session's items. With a substitute, only the first map entry
     * found by iteration is shown. Without one, a healthy item is suggested. With neither, the
     * activity finishes at once. The parameter is the session list field itself, so clearing it
     * here empties the session.
     */
    private void showHighFatFoodNotificationDialog(List<FoodInfo> mCurrentTrackedItems) {
        Map<FoodInfo, String> healthierSubstitutes = FoodInfo.findFoodAlternativeIfAny(mCurrentTrackedItems, mContext);
        if (healthierSubstitutes != null && healthierSubstitutes.size() > 0) {
            String badFood = "";
            String goodFood = "";
            for (Map.Entry<FoodInfo, String> map : healthierSubstitutes.entrySet()) {
                goodFood = map.getValue();
                badFood = map.getKey().getFoodItem().getName();
                break;
            }
            View dialogLayout = LayoutInflater.from(mContext).inflate(R.layout.new_food_replacement_dialog, null);
            feedbackDialog = new Dialog(mContext, R.style.newWeekDialogStyleFood);
            feedbackDialog.setContentView(dialogLayout);
            feedbackDialog.setCancelable(true);
            feedbackDialog.show();

            TextView tvGoodFoodName = (TextView) dialogLayout.findViewById(R.id.tvHighFatFoodGoodFoodName);
            tvGoodFoodName.setText(goodFood);
            TextView tvBadFoodName = (TextView) dialogLayout.findViewById(R.id.tvHighFatFoodBadFoodName);
            tvBadFoodName.setText(badFood);

            View btnClose = dialogLayout.findViewById(R.id.tvFoodReplacementIconClose);
            // Close dismisses and finishes. This dialog has no cancel listener, so back or an
            // outside tap dismisses it and leaves the activity open.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedbackDialog.dismiss();
                    FoodTrackingActivity.this.finish();
                }
            });
            mCurrentTrackedItems.clear();
        } else {
            // No healthier substitutes, so find a healthy item
            Object[] result = FoodInfo.findHealthyFood(mCurrentTrackedItems, mContext);
            // result[0] is the FoodGroup and result[1] the FoodInfo to suggest. A null result
            // means nothing to suggest, and the activity finishes.
            if (result != null) {
                FoodGroup foodGroup = (FoodGroup) result[0];
                FoodInfo healthyFood = (FoodInfo) result[1];
                String goodFoodName = healthyFood.getFoodItem().getName();
                View dialogLayout;
                dialogLayout = LayoutInflater.from(mContext).inflate(R.layout.new_good_food_tracking_feedback_dialog, null);
                feedbackDialog = new Dialog(mContext, R.style.newWeekDialogStyleFood);
                feedbackDialog.setContentView(dialogLayout);
                feedbackDialog.setCancelable(true);

                // Find the calories and fat of healthy food
                int foodCalories = (int)(healthyFood.getFoodItem().getDefaultNutritionItem().getCalories() * healthyFood.getPortionMultipleOfFoodItem());
                // Both values scale the per-unit amount by the record's portion multiple. With 52
                // calories and a multiple of 2 the card shows 104, and fat is shown truncated to a
                // whole number.
                double foodFats = healthyFood.getFoodItem().getDefaultNutritionItem().getFats() * healthyFood.getPortionMultipleOfFoodItem();
                String calUnit = getResources().getString(R.string.calorie_unit);
                String fatUnit = getResources().getString(R.string.fat_unit);

                TextView tvHealthyFoodName = (TextView) dialogLayout.findViewById(R.id.tvHighFatFoodSuggestionName);
                tvHealthyFoodName.setText(goodFoodName);

                TextView tvHealthyFoodCal = (TextView) dialogLayout.findViewById(R.id.tvHighFatFoodSuggestionCalValues);
                tvHealthyFoodCal.setText(String.format("%d",foodCalories));

                TextView tvHealthyFoodFats = (TextView) dialogLayout.findViewById(R.id.tvHighFatFoodSuggestionFatValues);
                tvHealthyFoodFats.setText(", " + String.format("%d",(int)foodFats));

                TextView tvCalorieUnit = (TextView) dialogLayout.findViewById(R.id.calUnit);
                tvCalorieUnit.setText(calUnit);

                TextView tvFatsUnit = (TextView) dialogLayout.findViewById(R.id.fatUnit);
                tvFatsUnit.setText(fatUnit);

                String funFact = null;
                String funFactTitle = null;
                String reasonText = null;
                // Vegetables and fruits get a random fun fact with a title. Proteins get only the
                // reason text and its heading. Any other group gets neither, and the fun-fact
                // views keep whatever the layout holds.
                if (foodGroup == FoodGroup.VEGETABLES){
                    funFact = getVegetableFunFact();
                    funFactTitle = getResources().getString(R.string.vegetable_fun_fact_label);
                } else if (foodGroup == FoodGroup.FRUITS) {
                    funFactTitle = getResources().getString(R.string.fruit_fun_fact_label);
                    funFact = getFruitFunFact();
                } else if (foodGroup == FoodGroup.PROTEINS) {
                    reasonText = getResources().getString(R.string.protein_fun_fact_label);
                }
                if (reasonText != null) {
                    TextView tvReasonText = (TextView) dialogLayout.findViewById(R.id.tvHealthierFoodItemReasonText);
                    tvReasonText.setText(reasonText);
                    dialogLayout.findViewById(R.id.tvHealthierFoodItemReasonText).setVisibility(View.VISIBLE);
                    dialogLayout.findViewById(R.id.tvWhyTheMessage).setVisibility(View.VISIBLE);
                } else {
                    dialogLayout.findViewById(R.id.tvHealthierFoodItemReasonText).setVisibility(View.GONE);
                    dialogLayout.findViewById(R.id.tvWhyTheMessage).setVisibility(View.GONE);
                }
                if (funFact != null) {
                    TextView tvFunFactTitle = (TextView) dialogLayout.findViewById(R.id.tvHealthierFoodFunFactTitle);
                    tvFunFactTitle.setText(funFactTitle);
                    TextView tvFunFact = (TextView) dialogLayout.findViewById(R.id.tvHealthierFoodFunFact);
                    tvFunFact.setText(funFact);
                }

                View btnSuggestionClose = dialogLayout.findViewById(R.id.tvHighFatFoodSuggestionClose);
                btnSuggestionClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        feedbackDialog.dismiss();
                        FoodTrackingActivity.this.finish();
                    }
                });

                // Unlike the substitute dialog, cancelling this one also finishes the activity.
                feedbackDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        FoodTrackingActivity.this.finish();
                    }
                });

                feedbackDialog.show();
                mCurrentTrackedItems.clear();
            } else {
                FoodTrackingActivity.this.finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code, a feedback dialog that is still showing is dismissed and the
        // activity finishes. With no dialog showing, nothing happens.
        if (requestCode == 57) {
            if (feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
                // finish activity in background
                FoodTrackingActivity.this.finish();
            }
        }
    }

    /**
     * On API 11 and later, runs on the thread-pool executor so searches can run side by side
     * instead of on the default serial executor. Older versions use plain execute. Returning the
     * task lets the TextWatcher cancel it.
     */
    private AsyncTask executeAsyncTask(AsyncTask<String, Integer, Map<String, List<FoodInfo>>> task, String... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            task.execute(params);
        return task;
    }

    private String getVegetableFunFact() {
        String[] vegetableFacts = {"Most vegetables are naturally low in fat and calories. None have cholesterol. (Sauces or seasonings may add fat, calories, or cholesterol.)",
                "Dietary fiber from vegetables, as part of an overall healthy diet, helps reduce blood cholesterol levels and may lower risk of heart disease. Fiber is important for proper bowel function and reduces constipation",
                "Diets rich in potassium may help to maintain healthy blood pressure. Vegetable sources of potassium include potatoes, white beans, tomatoes, beet greens, soybeans, spinach, dals and rajma (kidney beans)",
                "Eating a diet rich in some vegetables and fruits as part of an overall healthy diet may protect against certain types of cancers.",
                "Diets rich in foods containing fiber, such as some vegetables and fruits, may reduce the risk of heart disease, obesity, and type 2 diabetes.",
                "Fiber-containing foods such as vegetables help provide a feeling of fullness with fewer calories.",
                "Eating vegetables and fruits rich in potassium as part of an overall healthy diet may lower blood pressure, and may also reduce the risk of developing kidney stones and help to decrease bone loss.",
                "Eating foods such as vegetables that are lower in calories per cup instead of some other higher-calorie food may be useful in helping to lower calorie intake",
                "Vegetables contain Vitamin A which  keeps eyes and skin healthy and helps to protect against infections.",
                "Vegetables contain Vitamin C which helps heal cuts and wounds and keeps teeth and gums healthy. Vitamin C aids in iron absorption.",
                "Each day it is important to eat a variety of different types of vegetables. This will ensure you are eating a colourful range and variety of vegetables which will provide you with many of the health promoting benefits.",
                "Popeye was certainly justified in his love for spinach. This green, leafy vegetable is rich in certain nutrients that promote healthy vision, like lutein and zeaxanthin; carotenoid pigments that accumulate in the retina of the eye",
                "Tomatoes are a rich source of lycopene that is also found in watermelon, pink grapefruit, pink guava, and papaya.Lycopene has received the most attention for its possible protection against prostate cancer in men.",
                "Originally, tomatoes grew wild in the South American Andes. They were about the size of cherries and grew as berries. The modern tomato was developed in Mexico, where it was called \"tomatil\".",
                "Broccoli belongs to a family of vegetables called cruciferous vegetables and its close relatives include brussel sprouts, cauliflower, and cabbage.",
                "Although botanically tomatoes are a fruit, in 1893 the U.S. Supreme Court ruled that tomatoes were vegetables, not fruits!",
                "Broccoli was developed from wild cabbage during Roman times, and was enjoyed immensely by the Romans. Broccoli was introduced to the United States during colonial times, but did not gain popularity until the 1920\u2019s.",
                "Studies suggest that a diet rich in cruciferous vegetables like brocolli, sprouts, cauliflower and cabbage may reduce the risk of some cancers, especially stomach and lung cancers.",
                "A pungent member of the lily family, garlic does more than flavor your favorite dishes; it may also reduce your risk of cardiovascular disease.",
                "Ancient Indian medical texts dating back to 300 A.D. describe garlic as a medicinal treatment for heart disease, arthritis, fatigue, parasites, digestive diseases and leprosy."};
        // The index comes from Utils.getRandomRange with the array length as its bound.
        return vegetableFacts[Utils.getRandomRange(vegetableFacts.length)];
    }

    private String getFruitFunFact() {
        String[] fruitFacts = {"Eating a diet rich in vegetables and fruits as part of an overall healthy diet may reduce risk for heart disease, including heart attack and stroke.",
                "Fruits are sources of many essential nutrients that are under consumed, including potassium, dietary fiber, vitamin C, and folate (folic acid).",
                "Fruits are sources of many essential nutrients that are underconsumed, including potassium, dietary fiber, vitamin C, and folate (folic acid).",
                "Most fruits are naturally low in fat, sodium, and calories. None have cholesterol.",
                "Diets rich in potassium may help to maintain healthy blood pressure. Fruit sources of potassium include bananas, apricots, cantaloupe, watermelon, and orange juice.",
                "Fruits contain Folate (folic acid) which helps the body form red blood cells. Women of childbearing age who may become pregnant should consume adequate folate from foods, and in addition 400 mcg of synthetic folic acid from fortified foods or supplements.",
                "Citrus fruits include oranges, lemons, limes and grapefruits. Not only are the citrus fruits in this diverse group delicious and refreshing, they earn their definition of an all-star food for their richness in compounds called flavonoids, which have anticancer properties.",
                "Grapes were first cultivated as early as 5,000 BC. They are mentioned in many biblical stories where they are referred to as \"fruit of the vine\".",
                "Grapes are loaded with nutrients and provide many of the same health benefits of wine, without the alcohol."};
        // Picks a fruit fact in the same way as the vegetable facts.
        return fruitFacts[Utils.getRandomRange(fruitFacts.length)];
    }

    /**
     * Maps the clock hour to a meal: 4 to 11 breakfast, 12 to 16 lunch, 17 to 19 snacks, and 20 to
     * 3 dinner, so 18:30 gives SNACKS. It also fills that meal's circle background. Every value 0
     * to 23 has a case, so the default branch is not reached for HOUR_OF_DAY.
     */
    private MealType getDefaultMealType(){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        MealType mealType = MealType.LUNCH;

        switch (hour){
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                mealType = MealType.BREAKFAST;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlCircleBreakfastLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                }
                break;
            case 21:
            case 22:
            case 23:
            case 0:
            case 20:
            case 1:

            case 2:
            case 3:
                mealType = MealType.DINNER;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlCircleDinnerLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                }
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                mealType = MealType.LUNCH;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlCircleLunchLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                }
                break;
            case 17:
            case 18:
            case 19:
                mealType = MealType.SNACKS;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlCircleSnacksLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                }
                break;
            default:
                mealType = MealType.LUNCH;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlCircleLunchLayout.setBackground(getResources().getDrawable(R.drawable.shape_circle_food_count));
                }
        }

        return mealType;
    }

    @Override
    public void onBackPressed() {
        // Back steps out one layer at a time: search mode first, by showing the tabs and dropping
        // focus, then an open history panel, and only then the normal back.
        if (llMealTypeLayout.getVisibility() == View.GONE){
            llMealTypeLayout.setVisibility(View.VISIBLE);
            atvFoodDataInput.clearFocus();
        } else if (historyToggleButton.isChecked()){
            historyToggleButton.setChecked(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True only for an exceeded meal that matches the meal for the current hour. The meal tabs are
     * left as they are.
     */
    private boolean shouldLaunchSmartMessage(boolean didExceed, MealType mealTypeEnum) {
        if (didExceed) {
            // Compares with the meal for the current clock hour, not for the selected day. A
            // breakfast total over the threshold checked at 13:00 maps to LUNCH and returns false.
            if (mealTypeEnum.equals(getMealTypeForHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same hour-to-meal mapping as getDefaultMealType(), without touching any view.
     */
    private MealType getMealTypeForHour(int hour) {
        // Ranges match getDefaultMealType: anything outside 4 to 19, such as 20 or 3, falls
        // through to DINNER.
        if (hour >= 4 && hour <= 11) return MealType.BREAKFAST;
        if (hour >= 12 && hour <= 16) return MealType.LUNCH;
        if (hour >= 17 && hour <= 19) return MealType.SNACKS;
        return MealType.DINNER;
    }

    /**
     * Counts the selected day's records per meal and updates the badges. This method writes no
     * preferences.
     */
    public void updateDisplayItemCount() {
        int breakfastCount = 0;
        int lunchCount = 0;
        int snacksCount = 0;
        int dinnerCount = 0;

        List<FoodInfo> foodInfo = getFoodInfoList();
        for(FoodInfo foodItem:foodInfo){

            MealType mealType = foodItem.getMealType();
            switch (mealType){
                case BREAKFAST:
                    breakfastCount++;
                    break;

                case LUNCH:
                    lunchCount++;
                    break;
                case SNACKS:
                    snacksCount++;
                    break;

                case DINNER:
                    dinnerCount++;
                    break;
            }
        }

        setFoodCounters(breakfastCount, lunchCount, snacksCount, dinnerCount);
    }

    /**
     * Counts the day's records per meal as the other overload does, and when isFoodTracked is set
     * also keeps running calorie totals for breakfast, lunch and dinner. Snacks are counted but
     * never checked. smartMessageMeal stays 3 unless a checked meal matching the current hour goes
     * over the threshold; it then becomes 1, 2 or 4, and the item name and calories are kept.
     */
    public void updateDisplayItemCount(Context context) {
        List<FoodInfo> foodInfo = getFoodInfoList();
        int breakfastCount = 0, lunchCount = 0, snacksCount = 0, dinnerCount = 0;
        int smartMessageMeal = 3;
        String maxFoodItemExceeded = "";
        int maxFoodCalorie = 0;
        int totalBreakfastCalories = 0, totalLunchCalories = 0, totalDinnerCalories = 0;
        List<FoodInfo> breakfast = new ArrayList<>();
        List<FoodInfo> lunch = new ArrayList<>();
        List<FoodInfo> dinner = new ArrayList<>();

        SharedPreferences mPrefs = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        int caloriesGoal = mPrefs.getInt("calories_goal", 1800);

        for(FoodInfo foodItem:foodInfo){

            MealType mealType = foodItem.getMealType();
            switch (mealType){
                case BREAKFAST:
                    breakfastCount++;
                    if (isFoodTracked) {
                        breakfast.add(foodItem);
                        // With a goal of 1800 the threshold is 720. At 9:00, breakfast items of
                        // 400 and 450 give totals of 400 and then 850. The second passes the
                        // threshold, so it becomes the exceeding item with 450 calories and
                        // smartMessageMeal becomes 1.
                        Object[] result = didCalorieGoalExceedForMeal(foodItem, totalBreakfastCalories, caloriesGoal);
                        totalBreakfastCalories = (int) result[1];
                        if (shouldLaunchSmartMessage((boolean) result[0], mealType)) {
                            maxFoodItemExceeded = foodItem.getFoodItem().getName();
                            maxFoodCalorie = (int) result[2];
                            smartMessageMeal = 1;
                        }
                    }
                    break;

                case LUNCH:
                    lunchCount++;
                    if (isFoodTracked) {
                        lunch.add(foodItem);
                        Object[] result = didCalorieGoalExceedForMeal(foodItem, totalLunchCalories, caloriesGoal);
                        totalLunchCalories = (int) result[1];
                        if (shouldLaunchSmartMessage((boolean) result[0], mealType)) {
                            maxFoodItemExceeded = foodItem.getFoodItem().getName();
                            maxFoodCalorie = (int) result[2];
                            smartMessageMeal = 2;
                        }
                    }
                    break;

                case SNACKS:
                    snacksCount++;
                    break;

                case DINNER:
                    dinnerCount++;
                    if (isFoodTracked) {
                        dinner.add(foodItem);
                        Object[] result = didCalorieGoalExceedForMeal(foodItem, totalDinnerCalories, caloriesGoal);
                        totalDinnerCalories = (int) result[1];
                        if (shouldLaunchSmartMessage((boolean) result[0], mealType)) {
                            maxFoodItemExceeded = foodItem.getFoodItem().getName();
                            maxFoodCalorie = (int) result[2];
                            smartMessageMeal = 4;
                        }
                    }
                    break;
            }
        }

        if (foodInfo.size() > 0) {
            // The last record in the day's list order decides whether to fire. Its meal code must
            // equal smartMessageMeal, so a message fires only when the most recent record belongs
            // to the exceeding meal.
            int lastMealTrackedCode = foodInfo.get(foodInfo.size() - 1).getMealType().getCode();
            if (isFoodTracked && (lastMealTrackedCode == smartMessageMeal)) {

                SharedPreferences.Editor editor = mPrefs.edit();
                switch (smartMessageMeal) {
                    case 1:
                        editor.putString("last_meal_tracked", "meal_breakfast");
                        editor.apply();
                        fireSmartMessage(maxFoodCalorie, caloriesGoal, totalBreakfastCalories, maxFoodItemExceeded, breakfastCount, 1);
                        break;
                    case 2:
                        editor.putString("last_meal_tracked", "meal_lunch");
                        editor.apply();
                        fireSmartMessage(maxFoodCalorie, caloriesGoal, totalLunchCalories, maxFoodItemExceeded, lunchCount, 2);
                        break;
                    case 4:
                        editor.putString("last_meal_tracked", "meal_dinner");
                        editor.apply();
                        fireSmartMessage(maxFoodCalorie, caloriesGoal, totalDinnerCalories, maxFoodItemExceeded, dinnerCount, 4);
                        break;
                }
            }
        }

        setFoodCounters(breakfastCount, lunchCount, snacksCount, dinnerCount);
    }

    /**
     * Returns a Boolean for whether the running meal total passes 40% of the goal, the new running
     * total, and this item's truncated calories. The check is cumulative, so once a meal passes
     * the threshold, every later item in it also returns true.
     */
    private Object[] didCalorieGoalExceedForMeal(FoodInfo foodItem, int calories, int caloriesGoal) {
        Object[] result = new Object[3];
        NutritionItem nutritionItem = foodItem.getFoodItem().getDefaultNutritionItem();
        int totalCalories = (int) (foodItem.getPortionMultipleOfFoodItem() * nutritionItem.getCalories());
        int breakfastLunchCalories = calories + totalCalories;
        result[0] = ((0.4 * caloriesGoal) < breakfastLunchCalories);
        result[1] = breakfastLunchCalories;
        result[2] = totalCalories;
        return result;
    }

    /**
     * A zero count hides that meal's circle instead of showing "0".
     */
    private void setFoodCounters(int breakfastCount, int lunchCount, int snacksCount, int dinnerCount) {
        if(breakfastCount > 0){
            tvBreakfastCircle.setText(String.valueOf(breakfastCount));
            rlCircleBreakfastLayout.setVisibility(View.VISIBLE);
        }else{
            rlCircleBreakfastLayout.setVisibility(View.GONE);
        }

        if(lunchCount > 0){
            tvLunchCircle.setText(String.valueOf(lunchCount));
            rlCircleLunchLayout.setVisibility(View.VISIBLE);
        }else{
            rlCircleLunchLayout.setVisibility(View.GONE);
        }

        if(snacksCount > 0){
            tvSnacksCircle.setText(String.valueOf(snacksCount));
            rlCircleSnacksLayout.setVisibility(View.VISIBLE);
        }else{
            rlCircleSnacksLayout.setVisibility(View.GONE);
        }

        if(dinnerCount > 0){
            tvDinnerCircle.setText(String.valueOf(dinnerCount));
            rlCircleDinnerLayout.setVisibility(View.VISIBLE);
        }else{
            rlCircleDinnerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main-thread handler given in onCreate. The one-argument onChange forwards to the
     * two-argument form, so both callback styles take one path. Any change under the food-info URI
     * marks the launch intent, sets "is_food_tracked" and makes that intent the OK result.
     */
    class FoodContentObserver extends ContentObserver {
        public FoodContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            mIntent.putExtra("animate_food", true);
            mIntent.putExtra("go_to_message_screen", true);

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("is_food_tracked", true);
            editor.apply();


            Log.w("Calories Exceeded", String.valueOf(didCaloriesExceed));
            // The result is set as soon as data changes. The caller gets RESULT_OK with these
            // extras even if the user leaves by back without pressing done.
            setResult(RESULT_OK, mIntent);
        }
    }
}
