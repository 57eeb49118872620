/*
 * Shows a scrolling list of dashboard cards and keeps each card current as data changes. setUpUI
 * fills mDashboardCards, a list that the RecyclerView adapter also holds. Each update method finds
 * a card's position by its view type with getCardIndex, asks the adapter to rebind it and can
 * scroll to it. Those updates come from the swipe and menu sync, the "syncFinished" local
 * broadcast, two content observers and onActivityResult. Unread push notifications appear as a
 * dialog or as cards inserted at the top. onCreateView registers the observers and onDestroyView
 * unregisters them; onResume registers the sync listener and broadcast receiver, and onPause
 * removes them.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alveren.habits.AppMsg;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.MainActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.adapters.DashboardItemRecyclerViewAdapter;
import com.alveren.habits.adapters.DashboardOtherItemsRecyclerViewAdapter;
import com.alveren.habits.models.DashboardCard;
import com.alveren.habits.models.MedicationNotification;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.PushNotification;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.PushNotificationType;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.service.DataBaseWritableService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A fragment representing a list of dashboard cards.
 */
public class DashboardFragment extends Fragment implements SyncStatusObserver {
    private static final String TAG = DashboardFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the column count; onCreate reads it back from the same
     * arguments.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Obtained in setUpUI. showPendingNotificationsFromQueue reads total steps through it, while
     * showPushNotificationView uses a local instance of its own.
     */
    private DBHelper helper;

    private View mView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Stays 1 when there are no arguments. setUpUI picks a linear list for values up to 1 and a
     * grid with this many columns above that.
     */
    private int mColumnCount = 1;
    private RecyclerView mRecyclerView;
    private User mUser;
    /**
     * Reference to the arguments, taken in setUpUI and read by onResume to choose a notification
     * flow. showPushNotificationView sets it to null so that its flags act only once, until
     * setUpUI takes it again on the next view creation.
     */
    private Bundle bundle;
    private SharedPreferences mPreferences;
    /**
     * The same list object the adapter renders, so a card's index here is its adapter position.
     * Inserting at 0 shifts every other card down by one, which is why positions are always looked
     * up by type and never stored.
     */
    private List<DashboardCard> mDashboardCards;
    private ContentObserver mActivityContentObserver;
    private AppMsg mAppMsg;
    /**
     * Container the no-connection message is attached to. startSync shows it, and a delayed task
     * or onPause hides it again.
     */
    private ViewGroup llLifestyleFragmentErrorMessageHolder;
    private ContentObserver mNotificationContentObserver;
    private DashboardItemRecyclerViewAdapter dasboardItemRecyclerViewAdapter;
    private DashboardOtherItemsRecyclerViewAdapter dashboardOtherItemsRecyclerViewAdapter;
    private Context mContext;
    /**
     * Token returned by addStatusChangeListener in onResume. onPause must pass it back to remove
     * the listener.
     */
    private Object mStatusChangeListenerHandle;
    private ContentResolver mContentResolver;


    /**
     * Set by both dialog builders for each notification type and read only when the share button
     * is clicked. The click therefore sends whatever text the latest dialog setup stored.
     */
    private String activityShareText = "";
    /**
     * Registered in onResume and removed in onPause. When a sync reports it has finished, this
     * stops the spinner and rebinds every card without scrolling.
     */
    private BroadcastReceiver mSyncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSwipeRefreshLayout.setRefreshing(false);
            setupSummaryData(false);
        }
    };

    /**
     * The count travels in the fragment arguments so that it survives recreation; for example,
     * newInstance(2) gives a two-column grid once onCreate and setUpUI run.
     */
    public static DashboardFragment newInstance(int columnCount) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach has already stored the context by this point, so getCxt returns it without falling
     * back. With hasOptionsMenu left false, the framework does not call the menu callbacks below
     * for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        setHasOptionsMenu(false);
        mPreferences = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        mContentResolver = getCxt().getContentResolver();
    }

    /**
     * Caching the context here lets getCxt work in later callbacks and delayed tasks without going
     * through getActivity each time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * setUpUI has to run after inflation because it looks up every child view in mView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.dashboard_item_list, container, false);

        // Set the adapter
        setUpUI();
        // The Handlers are created here on the main thread, so onChange is delivered on the UI
        // thread, where adapter notifications are allowed. The observers registered here are
        // unregistered in onDestroyView.
        mActivityContentObserver = new ActivityContentObserver(new Handler());
        mNotificationContentObserver = new NotificationContentObserver(new Handler());
        // This must follow the creation of both observers, because registerContentObservers passes
        // the fields as they currently are.
        registerContentObservers();
        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the list, its adapter, the no-connection message and the pull-to-refresh wiring. It
     * depends on mView, mPreferences and a parent fragment that is a TrackingFragment, because the
     * cast below fails for any other parent.
     */
    public void setUpUI() {
        // The preference read here decides, each time the view is built, whether the ketone card
        // is part of the list.
        boolean isPromethesh = mPreferences.getBoolean("is_parmesh", false);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.list);
        llLifestyleFragmentErrorMessageHolder = (ViewGroup) mView.findViewById(R.id.llLifestyleFragmentErrorMessageHolder);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner cycles through these three colours while it spins.
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.watch_now_week_text_color),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red)
        );
        AppMsg.Style noConnectionStyle = new AppMsg.Style(3000, R.color.alert_dark);
        // The cast requires the hosting activity to be a MainActivity; any other host throws a
        // ClassCastException here.
        mAppMsg = AppMsg.makeText((MainActivity) getCxt(),
                getCxt().getResources().getString(R.string.error_no_connection),
                noConnectionStyle);
        mAppMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Attaching the message to the holder makes it appear inside that view, which is why
        // startSync toggles the holder's visibility along with it.
        mAppMsg.setParent(llLifestyleFragmentErrorMessageHolder);
        mUser = User.getDefaultUser(getCxt());
        helper = DBHelper.getInstance(getCxt());
        // For example, a count of 3 gives a three-column GridLayoutManager, while 0 or 1 gives a
        // vertical LinearLayoutManager.
        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getCxt()));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getCxt(), mColumnCount));
        }

        // The cast succeeds in both branches because GridLayoutManager extends
        // LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        linearLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setHasFixedSize(true);
        // Fixed order: summary card at 0, glucose at 1, activity at 2, then the optional ketone
        // card, food, weight, other readings and medication. Without ketone, FOOD sits at 3; with
        // ketone it sits at 4.
        mDashboardCards = new ArrayList<>();
        mDashboardCards.add(new DashboardCard(null, DashboardCard.TASK_LIST_CARD)); //Summary

        mDashboardCards.add(new DashboardCard(null, DashboardCard.GLUCOSE)); //Glucose
        mDashboardCards.add(new DashboardCard(null, DashboardCard.ACTIVITY)); //Physical Activity


        // When "is_parmesh" is false no view type 11 card exists, and getCardIndex(DashboardCard.KETONE) returns -1.
        if (isPromethesh)
            mDashboardCards.add(new DashboardCard(null, DashboardCard.KETONE)); //Ketone

        mDashboardCards.add(new DashboardCard(null, DashboardCard.FOOD)); //Nutrition
        mDashboardCards.add(new DashboardCard(null, DashboardCard.WEIGHT)); //Weight
        mDashboardCards.add(new DashboardCard(null, DashboardCard.OTHER)); //Other readings
        mDashboardCards.add(new DashboardCard(null, DashboardCard.MEDICATION_REMINDER)); //Medication

        // The adapter receives this list and this fragment, so changes to mDashboardCards only
        // show after a notify call on it.
        dasboardItemRecyclerViewAdapter = new DashboardItemRecyclerViewAdapter(mDashboardCards, getActivity(), this);
        dasboardItemRecyclerViewAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(dasboardItemRecyclerViewAdapter);
        // Taking the arguments again here means a recreated view sees the flags again, even after
        // showPushNotificationView has cleared the field.
        bundle = getArguments();
        // Only the first display writes the flag and starts DataBaseWritableService. Both branches
        // switch the parent TrackingFragment to page 0.
        boolean isFirstTimeDashboardDisplay = mPreferences.getBoolean("is_first_time_vc_fragment_shown", false);
        if (!isFirstTimeDashboardDisplay) {
            ((TrackingFragment) getParentFragment()).gotoFragment(0);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("is_first_time_vc_fragment_shown", true);
            editor.apply();
            Intent intent = new Intent(mContext, DataBaseWritableService.class);
            getActivity().startService(intent);
        } else
            ((TrackingFragment) getParentFragment()).gotoFragment(0);

        mSwipeRefreshLayout.setDistanceToTriggerSync(20);
        // A pull gesture runs the same path as the menu's sync item.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startSync();
            }
        });

    }


    /**
     * Rebinds every card except ketone. The summary card gets notified by four of the calls. With
     * isExpand true each call scrolls in turn, so the medication card's scroll is the one that
     * stays.
     */
    public void setupSummaryData(boolean isExpand) {
        updateFoodSummaryData(isExpand);
        updatePhysicalActivitySummaryData(isExpand);
        updateWeightSummaryData(isExpand);
        updateGlucoseData(isExpand);
        updateOtherCards(isExpand);

        updateMedication(isExpand);
    }

    /**
     * Rebinds the summary card together with the food card, since both show food data. It scrolls
     * only when isExpand is true, for example after a food entry returns through onActivityResult.
     */
    public void updateFoodSummaryData(boolean isExpand) {
        int cardIndex = getCardIndex(DashboardCard.TASK_LIST_CARD);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
        int cardIndexCalories = getCardIndex(DashboardCard.FOOD);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndexCalories);
        if (isExpand)
            mRecyclerView.scrollToPosition(cardIndexCalories);
    }

    /**
     * Same pattern as the food update for the activity card. The content observer for physical
     * activity does the same rebinding but never scrolls.
     */
    public void updatePhysicalActivitySummaryData(boolean isExpand) {
        int cardIndex = getCardIndex(DashboardCard.TASK_LIST_CARD);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
        int cardIndexPA = getCardIndex(DashboardCard.ACTIVITY);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndexPA);
        if (isExpand)
            mRecyclerView.scrollToPosition(cardIndexPA);
    }

    /**
     * Called with true only when the weight result asks for animation; the summary card is still
     * rebound on every call.
     */
    public void updateWeightSummaryData(boolean isExpand) {
        int cardIndex = getCardIndex(DashboardCard.TASK_LIST_CARD);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
        int cardIndexWeight = getCardIndex(DashboardCard.WEIGHT);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndexWeight);
        if (isExpand)
            mRecyclerView.scrollToPosition(cardIndexWeight);
    }

    /**
     * Called only from the food result branch. The ketone card exists only when the "is_parmesh"
     * preference was true at setUpUI time.
     */
    public void updateKetoneSummaryData(boolean isExpand) {
        int cardIndex = getCardIndex(DashboardCard.TASK_LIST_CARD);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
        int cardIndexKetone = getCardIndex(DashboardCard.KETONE);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndexKetone);
        if (isExpand)
            mRecyclerView.scrollToPosition(cardIndexKetone);
    }

    /**
     * Rebinds summary and glucose. The glucose result branch already rebinds the summary before
     * calling this, so the summary card is notified twice on that path.
     */
    public void updateGlucoseData(boolean isExpand) {
        int cardIndex = getCardIndex(DashboardCard.TASK_LIST_CARD);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
        int cardIndexGlucose = getCardIndex(DashboardCard.GLUCOSE);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndexGlucose);
        if (isExpand)
            mRecyclerView.scrollToPosition(cardIndexGlucose);
    }

    /**
     * Passes tabToAnimate to the adapter's refreshOtherAdapter so the nested list can refresh.
     * Request 44 uses this with tab 3.
     */
    public void updateOtherCards(boolean isExpand, int tabToAnimate) {
        int cardIndex = getCardIndex(DashboardCard.OTHER);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
        dasboardItemRecyclerViewAdapter.refreshOtherAdapter(tabToAnimate);
        if (isExpand)
            mRecyclerView.scrollToPosition(cardIndex);
    }

    /**
     * Same as the two-argument form, but always passes tab 1 to refreshOtherAdapter.
     */
    public void updateOtherCards(boolean isExpand) {
        int cardIndex = getCardIndex(DashboardCard.OTHER);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
        dasboardItemRecyclerViewAdapter.refreshOtherAdapter(1);
        if (isExpand)
            mRecyclerView.scrollToPosition(cardIndex);
    }

    /**
     * Unlike the other updates, this leaves the summary card alone and only rebinds the medication
     * card.
     */
    public void updateMedication(boolean isExpand) {
        int cardIndex = getCardIndex(DashboardCard.MEDICATION_REMINDER);
        dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
        if (isExpand)
            mRecyclerView.scrollToPosition(cardIndex);
    }

    /**
     * Relies on the menu resource having at least two items: item 0 is hidden and item 1 gets a
     * white "Sync data" title through a colour span covering the whole string.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_tracking_fragment, menu);
        // menu.getItem goes by position, not id, so reordering the menu resource changes which
        // item is retitled.
        MenuItem syncItem = menu.getItem(1);
        SpannableString spannableString = new SpannableString("Sync data");
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), 0);
        syncItem.setTitle(spannableString);
        MenuItem feedbackItem = menu.getItem(0);
        feedbackItem.setVisible(false);
    }

    /**
     * Returns true for every item, so no item reaches other handlers, including items other than
     * trackingRefresh.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.trackingRefresh) {
            startSync();
        }
        return true;
    }


    /**
     * Falls back to getActivity only while onAttach has not yet stored a context, and then caches
     * that result.
     */
    private Context getCxt() {
        if (mContext == null)
            mContext = getActivity();
        return mContext;
    }

    /**
     * Turns the spinner on before checking the network, so the user sees it in both branches.
     */
    public void startSync() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Offline: the holder and message appear, and a single 4000 ms task hides both and stops
        // the spinner. If the message is already showing, no new task is posted; the one from the
        // earlier call does the hiding.
        if (!Utils.isNetworkAvailable(getCxt())) {
            llLifestyleFragmentErrorMessageHolder.setVisibility(View.VISIBLE);
            if (!mAppMsg.isShowing()) {
                mAppMsg.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llLifestyleFragmentErrorMessageHolder.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 4000);
            }
        } else {
            llLifestyleFragmentErrorMessageHolder.setVisibility(View.GONE);
            // Online: the spinner stops either through mSyncFinishedReceiver when the sync reports
            // completion or through the 10-second fallback below, whichever comes first.
            Utils.requestSync(getCxt(), true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 10 * 1000);
        }
    }

    /**
     * Registrations made here are undone in onPause, keeping listener and receiver pairs balanced
     * across resume and pause cycles.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Listens only for active-sync changes. The handle is kept because removal requires it.
        mStatusChangeListenerHandle = ContentResolver.

                addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);


        // The receiver is registered through the local broadcast manager, so only broadcasts sent
        // within this app with action "syncFinished" reach it.
        LocalBroadcastManager.getInstance(getCxt()).registerReceiver(
                mSyncFinishedReceiver,
                new IntentFilter("syncFinished")
        );


        // The flags are checked in order and only the first true one acts. With no flag set, or no
        // arguments at all, the queue of unread notifications is checked instead.
        if (bundle != null && bundle.getBoolean("open_virtual_coach_tab", false)) {
            ((TrackingFragment) getParentFragment()).gotoFragment(0);
            Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "read_notification", "daily_tip", 1);
        } else if (bundle != null && bundle.getBoolean("open_virtual_coach_lessons", false)) {
            ((TrackingFragment) getParentFragment()).gotoFragment(0);
            Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "read_notification", "daily_morning_11", 1);
        } else if (bundle != null && bundle.getBoolean("showNotificationDialog", false)) {
            showPushNotificationView();
        } else
            showPendingNotificationsFromQueue();

        // Runs after whichever branch ran: every push notification is marked read as of now, and
        // the app's status-bar notifications are cleared.
        PushNotification.markAllPushNotificationsRead(getCxt(), new Date());
        NotificationManager notificationManager = (NotificationManager) getCxt().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    /**
     * Reports a screen view each time the fragment becomes visible, including when returning from
     * another activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("dashboard_tracker");
    }

    /**
     * Stops sync callbacks and broadcasts while paused. A message that is still showing is
     * cancelled and its holder hidden, so it does not reappear on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The handle comes from onResume, which always runs before onPause, so it is set by the
        // time this line runs.
        ContentResolver.removeStatusChangeListener(mStatusChangeListenerHandle);
        LocalBroadcastManager.getInstance(getCxt()).unregisterReceiver(mSyncFinishedReceiver);
        if (mAppMsg.isShowing()) {
            llLifestyleFragmentErrorMessageHolder.setVisibility(View.GONE);
            AppMsg.cancelAll((MainActivity) getCxt());
        }
    }


    /**
     * Unregisters before super so that the observers stop rebinding cards once the view is gone.
     */
    @Override
    public void onDestroyView() {
        unRegisterContentObservers();
        super.onDestroyView();
    }

    /**
     * Unregisters the same observers a second time, after super, on the same path used by
     * onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterContentObservers();
    }

    /**
     * Fetches the resolver lazily in case onCreate has not set it yet.
     */
    public void unRegisterContentObservers() {
        //Content Observers
        if (mContentResolver == null)
            mContentResolver = getCxt().getContentResolver();
        mContentResolver.unregisterContentObserver(mActivityContentObserver);
        mContentResolver.unregisterContentObserver(mNotificationContentObserver);
    }

    /**
     * With notifyForDescendants set to true, changes to any URI under each base URI also trigger
     * the observer.
     */
    public void registerContentObservers() {
        if (mContentResolver == null)
            mContentResolver = getCxt().getContentResolver();
        // Physical activity changes go to mActivityContentObserver, which rebinds the summary and
        // activity cards.
        mContentResolver.registerContentObserver(
                HabitsContentProvider.PHYSICAL_ACTIVITY_CONTENT_URI,
                true,
                mActivityContentObserver
        );

        mContentResolver.registerContentObserver(
                HabitsContentProvider.PUSHNOTIFICATION_CONTENT_URI,
                true,
                mNotificationContentObserver
        );
    }


    /**
     * Runs on the handler passed in, which onCreateView creates on the main thread.
     */
    class ActivityContentObserver extends ContentObserver {
        public ActivityContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * Forwards to the two-argument form with a null URI, so both callbacks do the same work;
         * the URI is never read.
         */
        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        /**
         * Rebinds only the summary and activity cards and never scrolls, so a background change
         * does not move the list.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            int cardIndex = getCardIndex(DashboardCard.TASK_LIST_CARD);
            dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);

            int cardindexPA = getCardIndex(DashboardCard.ACTIVITY);
            dasboardItemRecyclerViewAdapter.notifyItemChanged(cardindexPA);
        }
    }

    /**
     * Reacts to changes under the push notification URI by showing the newest unread notification.
     */
    class NotificationContentObserver extends ContentObserver {
        public NotificationContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Acts only while the app is running and this fragment is visible. Otherwise the
            // notification stays unread until the next onResume handles it.
            if (Utils.isAppRunning(getCxt()) && isVisible()) {

                showPendingNotificationsFromQueue();
                PushNotification.markAllPushNotificationsRead(getCxt(), new Date());
                NotificationManager notificationManager = (NotificationManager) getCxt().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        }
    }

    /**
     * Builds the dialog from bundle extras, so it requires a non-null bundle; onResume checks that
     * before calling. Only the three activity types show the dialog, while MEDICATION and OTHER
     * insert cards at the top of the list instead.
     */
    private void showPushNotificationView() {
        ((TrackingFragment) getParentFragment()).gotoFragment(0);
        activityShareText = "";
        // The layout is inflated without a parent because the Dialog becomes its container through
        // setContentView.
        final View inflatedView = LayoutInflater.from(getCxt()).inflate(R.layout.activity_notification_dialog, null);
        final Dialog dialog = new Dialog(getCxt(), R.style.InfoDialog);
        dialog.setContentView(inflatedView);
        dialog.setCancelable(true);
        final TextView tvActivityNotificationClose = (TextView) dialog.findViewById(R.id.tvActivityNotificationClose);
        final TextView tvActivityNotificationShare = (TextView) dialog.findViewById(R.id.tvActivityNotificationShare);
        TextView tvActivityNotificationHeader = (TextView) dialog.findViewById(R.id.tvActivityNotificationHeader);
        TextView tvActivityNotificationGoalType = (TextView) dialog.findViewById(R.id.tvActivityNotificationGoalType);
        TextView tvActivityNotificationValue = (TextView) dialog.findViewById(R.id.tvActivityNotificationValue);
        TextView tvActivityNotificationAllTimeStepCount = (TextView) dialog.findViewById(R.id.tvActivityNotificationAllTimeStepCount);
        DBHelper helper = DBHelper.getInstance(getCxt());
        // The total is read from the database for mUser, while the other texts come straight from
        // the bundle extras.
        tvActivityNotificationAllTimeStepCount.setText("For a total of " + helper.getTotalSteps(mUser) + " steps!");
        tvActivityNotificationHeader.setText(bundle.getString("notificationTitle"));
        tvActivityNotificationValue.setText(bundle.getString("notificationStepCount"));
        tvActivityNotificationGoalType.setText(bundle.getString("notificationDescription"));
        tvActivityNotificationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The type comes from the int extra "notificationType"; any other type skips every case
        // and shows nothing.
        PushNotificationType pushNotificationType = PushNotificationType.getPushNotificationType(bundle.getInt("notificationType"));
        // Each activity case formats activityShareText from a string resource with the app name
        // and the play_store_link resource as its last two arguments.
        switch (pushNotificationType) {
            case ALL_TIME_HIGH:
                activityShareText = String.format(
                        getCxt().getResources().getString(R.string.activity_feedback_all_time_high_share_msg),
                        String.valueOf(helper.getTotalSteps(mUser)),
                        getCxt().getResources().getString(R.string.app_name),
                        getCxt().getString(R.string.play_store_link)
                );
                dialog.show();
                break;
            case DAILY_GOAL:
                activityShareText = String.format(
                        getCxt().getResources().getString(R.string.activity_feedback_daily_goal_share_msg),
                        String.valueOf(PhysicalActivity.getDailyStepsGoal(mContext)),
                        getCxt().getResources().getString(R.string.app_name),
                        getCxt().getString(R.string.play_store_link)
                );
                //Show notification dialog

                dialog.show();
                break;

            case GREATER_THAN_YESTERDAY:
                activityShareText = String.format(
                        getCxt().getResources().getString(R.string.activity_feedback_greater_than_yesterday_share_msg),
                        bundle.getString("notificationStepCount"),
                        bundle.getString("notificationExtraStepsCount"),
                        getCxt().getResources().getString(R.string.app_name),
                        getCxt().getString(R.string.play_store_link)
                );
                //Show notification dialog

                dialog.show();
                break;

            case MEDICATION:
                // This reads unread medication notifications from the database rather than the
                // bundle, so every one of them, not just the one that opened the app, becomes a
                // card.
                List<PushNotification> unReadMedicationNotifications = PushNotification.getAllUnreadMedicationNotification(getCxt(), 2);

                if (unReadMedicationNotifications != null) {

                    // Each entry is inserted at position 0, so the last one in the list ends up on
                    // top: [A, B] becomes B, A, followed by the fixed cards.
                    for (PushNotification pushNotification : unReadMedicationNotifications) {
                        MedicationNotification medicationNotification = new MedicationNotification(
                                pushNotification.getNotificationTitle(),
                                pushNotification.getNotificationDescription()
                        );
                        // Each insertion moves the summary card and all others down by one.
                        // getCardIndex keeps working because it searches by type.
                        mDashboardCards.add(0, new DashboardCard(medicationNotification, DashboardCard.MEDICATION_NOTIFICATION));
                        dasboardItemRecyclerViewAdapter.notifyItemInserted(0);
                        dasboardItemRecyclerViewAdapter.notifyDataSetChanged();
                        pushNotification.markRead(mContext);
                    }
                    mRecyclerView.scrollToPosition(0);
                }
                break;
            case OTHER:
                // Unlike the queue path, this card also carries the image extra from the bundle.
                MedicationNotification medicationNotification = new MedicationNotification(
                        bundle.getString("notificationTitle"),
                        bundle.getString("notificationDescription"),
                        bundle.getString("notificationImage")
                );
                mDashboardCards.add(0, new DashboardCard(medicationNotification, DashboardCard.OTHER_NOTIFICATION));
                dasboardItemRecyclerViewAdapter.notifyItemInserted(0);
                dasboardItemRecyclerViewAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                break;
        }

        // Marks everything read here, and onResume does the same again after this method returns.
        PushNotification.markAllPushNotificationsRead(mContext, new Date());

        // The listener reads activityShareText at click time and sends it as plain text through a
        // chooser, with a subject taken from a string resource.
        tvActivityNotificationShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        DashboardFragment.this.getCxt().getResources().getString(R.string.share_title_healthy_habit)
                );
                sendIntent.putExtra(Intent.EXTRA_TEXT, activityShareText);
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        // Clearing the field stops a later onResume from showing the same dialog again until
        // setUpUI takes the arguments anew.
        bundle = null;
    }

    /**
     * Shows the newest unread notification, if any. This method marks only medication entries read
     * itself, so the callers (onResume and NotificationContentObserver) mark all notifications
     * read afterwards.
     */
    public void showPendingNotificationsFromQueue() {
        // A null result means nothing is pending, and the whole method does nothing.
        PushNotification mostRecentUnreadPushNotification = PushNotification.getMostRecentUnreadPushNotifications(
                getCxt(),
                2
        );
        // Unlike the bundle path, all text here comes from the stored notification and from the
        // stored activity records.
        if (mostRecentUnreadPushNotification != null) {
            PushNotificationType pushNotificationType = mostRecentUnreadPushNotification.getType();
            activityShareText = "";
            final View inflatedView = LayoutInflater.from(getCxt()).inflate(R.layout.activity_notification_dialog, null);
            final Dialog dialog = new Dialog(getCxt(), R.style.InfoDialog);
            dialog.setContentView(inflatedView);
            dialog.setCancelable(true);
            final TextView tvActivityNotificationClose = (TextView) dialog.findViewById(R.id.tvActivityNotificationClose);
            final TextView tvActivityNotificationHeader = (TextView) dialog.findViewById(R.id.tvActivityNotificationHeader);
            TextView tvActivityNotificationGoalType = (TextView) dialog.findViewById(R.id.tvActivityNotificationGoalType);
            TextView tvActivityNotificationValue = (TextView) dialog.findViewById(R.id.tvActivityNotificationValue);
            TextView tvActivityNotificationShare = (TextView) dialog.findViewById(R.id.tvActivityNotificationShare);
            // Looks up activity for the day the notification was created, which need not be today.
            final PhysicalActivity physicalActivity_Today = PhysicalActivity.getPhysicalActivityForDay(
                    getCxt(),
                    mostRecentUnreadPushNotification.getDateCreated()
            );

            // Calendar.add rolls across month and year boundaries, so a notification created on
            // the first of a month looks up the last day of the previous month.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mostRecentUnreadPushNotification.getDateCreated());
            calendar.add(Calendar.DATE, -1);

            PhysicalActivity physicalActivity_yesterday = PhysicalActivity.getPhysicalActivityForDay(
                    getCxt(),
                    calendar.getTime()
            );

            tvActivityNotificationHeader.setText(mostRecentUnreadPushNotification.getNotificationTitle());
            // With no activity record for that day, the value reads "0" followed by the steps unit
            // instead of failing on null.
            if (physicalActivity_Today == null) {
                tvActivityNotificationValue.setText(String.format("0 %s", getCxt().getResources().getString(R.string.steps_unit)));
            } else {
                tvActivityNotificationValue.setText(String.format("%s %s", physicalActivity_Today.getValue(), getCxt().getResources().getString(R.string.steps_unit)));
            }
            tvActivityNotificationGoalType.setText(mostRecentUnreadPushNotification.getNotificationDescription());

            tvActivityNotificationClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            switch (pushNotificationType) {
                case ALL_TIME_HIGH:
                    activityShareText = String.format(
                            getCxt().getResources().getString(R.string.activity_feedback_all_time_high_share_msg),
                            String.valueOf(helper.getTotalSteps(mUser)),
                            getCxt().getResources().getString(R.string.app_name),
                            getCxt().getString(R.string.play_store_link)
                    );
                    dialog.show();
                    break;
                case DAILY_GOAL:
                    activityShareText = String.format(
                            getCxt().getResources().getString(R.string.activity_feedback_daily_goal_share_msg),
                            String.valueOf(PhysicalActivity.getDailyStepsGoal(mContext)),
                            getCxt().getResources().getString(R.string.app_name),
                            getCxt().getString(R.string.play_store_link)
                    );
                    //Show notification dialog
                    dialog.show();
                    break;

                case GREATER_THAN_YESTERDAY:
                    // Worked values: 8000 steps today and 6500 yesterday give 1500 extra steps.
                    // With no record for yesterday the result is 0. With 5000 today and 6000
                    // yesterday it is -1000.
                    int stepsToday = physicalActivity_Today == null ? 0 : physicalActivity_Today.getValue();
                    int extraSteps = 0;
                    // Steps today fall back to 0 before the subtraction, so a missing record for
                    // today still yields a number.
                    if (physicalActivity_yesterday != null) {
                        extraSteps = stepsToday - physicalActivity_yesterday.getValue();
                    } else
                        extraSteps = 0;
                    activityShareText = String.format(
                            getCxt().getResources().getString(R.string.activity_feedback_greater_than_yesterday_share_msg),
                            String.valueOf(stepsToday),
                            String.valueOf(extraSteps),
                            getCxt().getResources().getString(R.string.app_name),
                            getCxt().getString(R.string.play_store_link)
                    );
                    //Show notification dialog
                    dialog.show();
                    break;

                case MEDICATION:
                    List<PushNotification> unReadMedicationNotifications = PushNotification.getAllUnreadMedicationNotification(getCxt(), 2);

                    if (unReadMedicationNotifications != null) {

                        for (PushNotification pushNotification : unReadMedicationNotifications) {
                            MedicationNotification medicationNotification = new MedicationNotification(
                                    pushNotification.getNotificationTitle(),
                                    pushNotification.getNotificationDescription()
                            );
                            mDashboardCards.add(0, new DashboardCard(medicationNotification, DashboardCard.MEDICATION_NOTIFICATION));
                            dasboardItemRecyclerViewAdapter.notifyItemInserted(0);
                            dasboardItemRecyclerViewAdapter.notifyDataSetChanged();
                            pushNotification.markRead(mContext);
                        }
                        mRecyclerView.scrollToPosition(0);
                    }
                    break;
                case OTHER:
                    // This card is built from the stored title and description only, without an
                    // image.
                    MedicationNotification medicationNotification = new MedicationNotification(
                            mostRecentUnreadPushNotification.getNotificationTitle(),
                            mostRecentUnreadPushNotification.getNotificationDescription()
                    );
                    mDashboardCards.add(0, new DashboardCard(medicationNotification, DashboardCard.OTHER_NOTIFICATION));
                    dasboardItemRecyclerViewAdapter.notifyItemInserted(0);
                    dasboardItemRecyclerViewAdapter.notifyDataSetChanged();
                    mRecyclerView.scrollToPosition(0);
                    break;
            }

            // As on the bundle path, the share listener reads the field at click time, not the
            // value it had when this dialog was built.
            tvActivityNotificationShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            DashboardFragment.this.getCxt().getResources().getString(R.string.share_title_healthy_habit)
                    );
                    sendIntent.putExtra(Intent.EXTRA_TEXT, activityShareText);
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            });
        }
    }

    /**
     * Callback invoked with the sync adapter status changes.
     */
    @Override
    public void onStatusChanged(int which) {
        // This only logs whether a sync is active for the connected account under the
        // "com.alveren.habits" authority.
        boolean syncActive = ContentResolver.isSyncActive(Utils.getConnectedAccount(getCxt()), "com.alveren.habits");
        Log.v(TAG, "Sync status changed: " + syncActive);
    }

    /**
     * Dispatches on request code. Most branches rebind the matching card, add one to a per-type
     * counter in preferences and pass the count to showDoorbellFeedback. The editor is taken once
     * at the start and each branch applies its own writes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches that call data.getBooleanExtra after RESULT_OK require the returned Intent to
        // be non-null.
        SharedPreferences.Editor editor = mPreferences.edit();
        int count;
        Log.d(TAG, "onActivityResult: " + requestCode);
        // Codes with no case do nothing beyond the debug log.
        switch (requestCode) {

            case 37:
                // Location settings
                boolean isLocationEnable = Utils.isLocationProviderEnabled(getCxt());
                if (isLocationEnable) {
                    // Expects a PEDOMETER_OFF card in the list, since the removal uses its
                    // position. setUpUI never adds one, so it can only come from elsewhere.
                    int index = getCardIndex(DashboardCard.PEDOMETER_OFF);
                    mDashboardCards.remove(index);
                    dasboardItemRecyclerViewAdapter.notifyItemRemoved(index);
                    dasboardItemRecyclerViewAdapter.notifyDataSetChanged();
                    SharedPreferences.Editor editor1 = mPreferences.edit();
                    // Writes "location_sevices" under that exact key, spelling included; readers
                    // must use the same key.
                    editor1.putBoolean("location_sevices", false);
                    editor1.apply();
                    Utils.startWalkmeter(getCxt());
                    CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    countDownTimer.start();
                }
                break;

            case 44:
                // HbA1c
                if (resultCode == Activity.RESULT_OK) {
                    // Both the RESULT_OK check and the extra must be true before the "other" card
                    // refreshes and scrolls. The counter below is updated either way.
                    if (data.getBooleanExtra("animate_a1c", false) == true) {
                        updateOtherCards(true, 3);
                    }
                }

                // A missing key counts as 0, so the first tracked entry gives 1 and triggers the
                // first feedback prompt.
                count = mPreferences.getInt("a1c_track_count", 0) + 1;
                showDoorbellFeedback(count, mContext.getString(R.string.doorbell_hbA1c));
                editor.putInt("a1c_track_count", count);
                editor.apply();
                break;

            case 46:
                // Lipids
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getBooleanExtra("animate_lipids", false) == true) {
                        updateOtherCards(true);
                    }
                }

                count = mPreferences.getInt("lipids_track_count", 0) + 1;
                showDoorbellFeedback(count, mContext.getString(R.string.doorbell_lipids));
                editor.putInt("lipids_track_count", count);
                editor.apply();
                break;

            // Both codes share one branch and one counter, "bp_track_count".
            case 47:
            case 63:
                //TO update other types
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getBooleanExtra("animate_bp", false) == true) {
                        updateOtherCards(true);
                    }
                }
                count = mPreferences.getInt("bp_track_count", 0) + 1;
                showDoorbellFeedback(count, mContext.getString(R.string.doorbell_blood_pressure));
                editor.putInt("bp_track_count", count);
                editor.apply();
                break;

            case 40:
                // Insulin reading shown among the other cards
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getBooleanExtra("animate_insulin", false) == true) {
                        updateOtherCards(true);
                    }
                }
                // Uses the same "insulin_track_count" key as the medication branch, so results
                // from either branch advance a single count.
                count = mPreferences.getInt("insulin_track_count", 0) + 1;
                showDoorbellFeedback(count, mContext.getString(R.string.doorbell_glucose));
                editor.putInt("insulin_track_count", count);
                editor.apply();
                break;

            case HabitsConstants.REQ_CODE_TRACK_PRESCRIPTION:
                // Prescription
                Log.d(TAG, "onActivityResult:  HabitsConstants.REQ_CODE_TRACK_PRESCRIPTION");
                if (resultCode == Activity.RESULT_OK) {
                    updateMedication(true);
                }
                break;


            case 32:
            case 65:
                // Physical activity
                updatePhysicalActivitySummaryData(true);
                count = mPreferences.getInt("activity_track_count", 0) + 1;
                showDoorbellFeedback(count, mContext.getString(R.string.doorbell_physical_activity));
                editor.putInt("activity_track_count", count);
                editor.apply();
                break;
            // The counter and the feedback prompt only change on RESULT_OK, unlike most other
            // branches.
            case 31:
            case 61:
            case 77:
            case 121:
                // Food
                if (resultCode == Activity.RESULT_OK) {
                    updateFoodSummaryData(true);
                    updateKetoneSummaryData(true);
                    count = mPreferences.getInt("food_track_count", 0) + 1;
                    showDoorbellFeedback(count, mContext.getString(R.string.doorbell_food));
                    editor.putInt("food_track_count", count);
                    editor.apply();
                    // The extra is logged under a fixed tag before deciding whether to switch the
                    // parent to page 0.
                    boolean showMessage = data.getBooleanExtra("calories_exceeded", false);
                    Log.w("CaloriesExceedFlag", String.valueOf(showMessage));
                    // Request 77 always goes to page 0, while the other food codes go there only
                    // when the calories_exceeded extra is true.
                    if (showMessage || requestCode == 77) {
                        ((TrackingFragment) getParentFragment()).gotoFragment(0);
                    } else
                        Log.w(TAG, "Not going to messages");

                }
                break;
            // Passes the literal "medication" instead of a string resource as the name shown in
            // feedback prompts.
            case 58:
            case 64:
                // Medication
                if (resultCode == Activity.RESULT_OK) {
                    updateMedication(true);
                }
                // Shares "insulin_track_count" with request 40; for example, one result here and
                // one there give a count of 2.
                count = mPreferences.getInt("insulin_track_count", 0) + 1;
                showDoorbellFeedback(count, "medication");
                editor.putInt("insulin_track_count", count);
                editor.apply();
                break;
            // The summary card is rebound on every RESULT_OK, while the weight card scrolls only
            // when animate_weight is set.
            case 33:
            case 73:
                // Weight
                if (resultCode == Activity.RESULT_OK) {
                    int cardIndex = getCardIndex(DashboardCard.TASK_LIST_CARD);
                    dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
                    // Request 73 or the go_to_message_screen extra switches the parent to page 0.
                    if (data.getBooleanExtra("animate_weight", false) == true) {
                        updateWeightSummaryData(true);
                    }
                    //Go to messages
                    if (requestCode == 73 || data.getBooleanExtra("go_to_message_screen", false) == true) {
                        ((TrackingFragment) getParentFragment()).gotoFragment(0);
                    }
                }
                count = mPreferences.getInt("weight_track_count", 0) + 1;
                showDoorbellFeedback(count, mContext.getString(R.string.doorbell_weight));
                editor.putInt("weight_track_count", count);
                editor.apply();
                break;
            // Counter and prompt are updated only on RESULT_OK, the same as the food branch.
            case 34:
            case 62:
                // Glucose
                if (resultCode == Activity.RESULT_OK) {
                    int cardIndex = getCardIndex(DashboardCard.TASK_LIST_CARD);
                    dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
                    if (data.getBooleanExtra("animate_glucose", false) == true) {
                        updateGlucoseData(true);
                    }
                    count = mPreferences.getInt("glucose_track_count", 0) + 1;
                    showDoorbellFeedback(count, mContext.getString(R.string.doorbell_glucose));
                    editor.putInt("glucose_track_count", count);
                    editor.apply();
                }
                break;
            // Braces give cardIndex its own scope, since other branches declare a variable with
            // the same name.
            case 48:
            case 59: {
                // Refresh the summary card, adding it back if missing
                int cardIndex = getCardIndex(DashboardCard.TASK_LIST_CARD);
                dasboardItemRecyclerViewAdapter.notifyItemChanged(cardIndex);
                if (cardIndex == -1) {
                    mDashboardCards.add(0, new DashboardCard(null, DashboardCard.TASK_LIST_CARD));
                    dasboardItemRecyclerViewAdapter.notifyItemInserted(0);
                    dasboardItemRecyclerViewAdapter.notifyDataSetChanged();
                }
                mRecyclerView.scrollToPosition(0);
                break;
            }
        }
    }

    /**
     * Linear scan returning the position of the first card whose viewType matches, or -1 when none
     * does. For example, with one medication notification inserted at the top and no ketone card,
     * FOOD is at 4.
     */
    private int getCardIndex(int cardType) {
        int cardIndex = -1;
        for (DashboardCard card : mDashboardCards) {
            if (card.viewType == cardType) {
                // Looks the position up again with indexOf rather than keeping a counter during
                // the scan.
                cardIndex = mDashboardCards.indexOf(card);
                break;
            }
        }
        return cardIndex;
    }

    /**
     * Prompts only at counts 1, 10 and 100. The counters never reset in this code, so each
     * threshold fires once per preference key.
     */
    private void showDoorbellFeedback(int trackCount, String parameterName) {
        switch (trackCount) {
            // The first prompt ignores parameterName; only the prompts at 10 and 100 format it
            // into their message.
            case 1:
                Utils.showDoorBellFeedbackPrompt(
                        mContext,
                        getActivity(),
                        R.string.feedback_01_title,
                        getResources().getString(R.string.feedback_01_message_hint)
                );
                break;

            case 10:
                Utils.showDoorBellFeedbackPrompt(
                        mContext,
                        getActivity(),
                        R.string.feedback_10_title,
                        String.format(getResources().getString(R.string.feedback_10_message_hint), parameterName)
                );
                break;

            case 100:
                Utils.showDoorBellFeedbackPrompt(
                        mContext,
                        getActivity(),
                        R.string.feedback_100_title,
                        String.format(getResources().getString(R.string.feedback_100_message_hint), parameterName)
                );
                break;
        }
    }


    /**
     * Callback for interactions with a dashboard card.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DashboardCard dashboardCard);
    }
}
