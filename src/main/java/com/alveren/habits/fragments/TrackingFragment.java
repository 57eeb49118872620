/*
 * Hosts a two-page ViewPager with tabs: page 0 shows a messages fragment and page 1 a dashboard
 * fragment, both built lazily by the inner pager adapter and cached in fields so activity results
 * can be forwarded to them later. A floating action menu, visible only while page 1 is shown,
 * launches tracker activities with fixed request codes. onActivityResult routes each returned code
 * to one or both child fragments, sometimes switching to page 0 first. Each resume refreshes the
 * host's drawer and moves to page 1.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alveren.habits.BaseActivity;
import com.alveren.habits.FoodTrackingActivity;
import com.alveren.habits.GlucoseTrackingActivity;
import com.alveren.habits.Habits;
import com.alveren.habits.MedicationLoggerActivity;
import com.alveren.habits.PhysicalActivityTracking;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.WeightTrackingActivity;

public class TrackingFragment extends CustomFragment implements View.OnClickListener {
    private static final String TAG = TrackingFragment.class.getSimpleName();
    /**
     * Tab titles. Its length sets the page count in getCount, and each title is picked by page
     * index.
     */
    private static final String[] CONTENT = {"Coach", "Tracking"};
    /**
     * Analytics screen names, indexed by the same page position as CONTENT, so a page added to
     * CONTENT needs a matching entry here for sendScreenImageName to stay in bounds.
     */
    private static final String[] SCREEN_NAME = {"messages", "tracker_dashboard"};
    /**
     * Replaced each time onCreateView builds the view. onActivityResult reads it for the
     * 47001/47002 codes.
     */
    private static TrackingPagerAdapter mAdapter;
    private ViewPager mPager;
    private BaseActivity baseActivity;
    private Toolbar toolbar;
    private Context mContext;
    /**
     * Set by the adapter the first time page 0 is requested and null until then, which is why
     * every forward in onActivityResult checks it.
     */
    private NewMessageFragment mMessagesFragment;
    private TabLayout tabLayout;
    public ProgressDialog mProgressDialog;
    protected FloatingActionMenu fabMenu;
    private FloatingActionButton fabActionMedicationReminders,fabActionWeight,fabActionMore;
    /**
     * Set by the adapter the first time page 1 is requested. It receives this fragment's
     * arguments, and results forwarded in onActivityResult are null-checked against it.
     */
    private DashboardFragment dashboardFragment;
    private Tracker mTracker;
    private SharedPreferences mPreferences;
    /**
     * Tracks whether the medication and weight buttons are shown. The More button flips it; while
     * false, the More label reads "More" and the next press reveals them.
     */
    private boolean isMoreOptionsShowing = false;

    @Override
    public void onAttach(Activity activity) {
        // Caches the activity as both context and BaseActivity. The cast requires the host to
        // extend BaseActivity, and setupToolbar and onActivityCreated depend on it being set here.
        super.onAttach(activity);
        mContext = activity;
        baseActivity = (BaseActivity)activity;
    }

    /**
     * Returns the cached context, or takes getActivity() and caches it if onAttach has not stored
     * one. onCreate uses this to build the progress dialog.
     */
    public Context getCxt() {
        if (mContext != null) {
            return mContext;
        } else {
            mContext = getActivity();
            return mContext;
        }
    }

    /**
     * Switches to page index mPage (0 messages, 1 dashboard). Calls before onCreateView has
     * created the pager are ignored.
     */
    public void gotoFragment(int mPage){
        if (mPager != null){
            mPager.setCurrentItem(mPage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(getCxt());
        mProgressDialog.setMessage("Please Wait...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tracking_fragment, container, false);
        mTracker = Habits.getDefaultTracker();

        toolbar = (Toolbar) root.findViewById(R.id.tbTrackingFragment);

        mAdapter = new TrackingPagerAdapter(getChildFragmentManager());
        mPager = (ViewPager) root.findViewById(R.id.parallaxviewpager);
        mPager.setAdapter(mAdapter);
        // With only two pages, this keeps both child fragments attached whichever page is current.
        mPager.setOffscreenPageLimit(2);
        mPreferences = getActivity().getSharedPreferences("Habits", Context.MODE_PRIVATE);

        // Must run after the toolbar lookup above, since setupToolbar reads the toolbar field.
        setupToolbar();

        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mPager);

        fabMenu = (FloatingActionMenu) root.findViewById(R.id.fabMenu);
        fabActionMedicationReminders = (FloatingActionButton) root.findViewById(R.id.fabActionMedicationReminders);
        fabActionWeight = (FloatingActionButton) root.findViewById(R.id.fabActionWeight);
        FloatingActionButton fabActionDiet = (FloatingActionButton) root.findViewById(R.id.fabActionDiet);
        FloatingActionButton fabActionGlucose = (FloatingActionButton) root.findViewById(R.id.fabActionGlucose);
        FloatingActionButton fabActionPhysicalActivity = (FloatingActionButton) root.findViewById(R.id.fabActionPhysicalActivity);
        fabActionMore = (FloatingActionButton) root.findViewById(R.id.fabActionMore);


        fabActionDiet.setOnClickListener(this);
        fabActionMedicationReminders.setOnClickListener(this);
        fabActionWeight.setOnClickListener(this);
        fabActionGlucose.setOnClickListener(this);
        fabActionPhysicalActivity.setOnClickListener(this);
        fabActionMore.setOnClickListener(this);
        fabMenu.setClosedOnTouchOutside(true);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports position as the leftmost visible page and calls this
                // repeatedly while a page moves. During a drag the menu therefore follows that
                // page, shown only for the dashboard at index 1, and every call also sends a
                // screen-view hit.
                if(position == 1){
                    fabMenu.setVisibility(View.VISIBLE);
                }else{
                    fabMenu.setVisibility(View.GONE);
                }

                sendScreenImageName(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Applies the same rule once a page is settled as selected: menu visible on page
                // 1, gone otherwise.
                if(position == 1){
                    fabMenu.setVisibility(View.VISIBLE);
                }else {
                    fabMenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return root;
    }

    /**
     * Sends one screen-view hit named after the page; position must be 0 or 1 to stay inside
     * SCREEN_NAME.
     */
    private void sendScreenImageName(int position) {
        mTracker.setScreenName(SCREEN_NAME[position]);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Sets the title and its colour, then installs the toolbar as the activity's action bar; needs
     * baseActivity from onAttach.
     */
    private void setupToolbar(){
        toolbar.setTitle("Home");
        toolbar.setTitleTextColor(getResources().getColor(R.color.habits_green_meadows));
        baseActivity.setSupportActionBar(toolbar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The drawer is wired to this toolbar only once the activity exists, and only when
        // onAttach stored a BaseActivity.
        if(baseActivity != null) {
            baseActivity.setupNavigationDrawer(toolbar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        Log.d(TAG, "result intracking code "+requestCode + " " + resultCode );
        switch (requestCode){
            case 1:
            case 31:
            case 32:
            case 33:
            case 34:
            case 37:
            case 40:
            case 43:
            case 44:
            case 46:
            case 47:
            case 52:
            case 58:
                if(dashboardFragment != null) {
                    dashboardFragment.onActivityResult(requestCode, resultCode, i);
                }

                if(mMessagesFragment != null) {
                    mMessagesFragment.onActivityResult(requestCode, resultCode, i);
                }
                break;

            // Code 77 shows the messages page first, then forwards to both children, dashboard
            // first.
            case 77:
                gotoFragment(0);
                if(dashboardFragment != null) {
                    dashboardFragment.onActivityResult(requestCode, resultCode, i);
                }

                if(mMessagesFragment != null) {
                    mMessagesFragment.onActivityResult(requestCode, resultCode, i);
                }
                break;
            // Codes 55 and 78 show the messages page and reach only the messages fragment.
            case 55:
            case 78:
                gotoFragment(0);
                if(mMessagesFragment != null) {
                    mMessagesFragment.onActivityResult(requestCode, resultCode, i);
                }
                break;
            // Same pair of targets as the first group, but the messages fragment receives the
            // result before the dashboard.
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 67:
            case 73:
                if(mMessagesFragment != null) {
                    mMessagesFragment.onActivityResult(requestCode, resultCode, i);
                }
                if(dashboardFragment != null) {
                    dashboardFragment.onActivityResult(requestCode, resultCode, i);
                }
                break;
            // Code 48 goes only to the dashboard.
            case 48:
                if(dashboardFragment != null) {
                    dashboardFragment.onActivityResult(requestCode, resultCode, i);
                }
                break;
            // These two codes are handed to whatever the adapter returns for index 3, and only
            // when that is a fragment.
            case 47001:
            case 47002:
                Log.d(TAG, "result intracking null" );
                if (mAdapter != null) {
                    Fragment itemCheck = mAdapter.getItem(3);
                    if (itemCheck != null) {
                        itemCheck.onActivityResult(requestCode, resultCode, i);
                    }

                }
                break;
        }
    }

    /**
     * Both cases act on the first tab's custom view: position 0 hides its badge circle, position 1
     * (tab position - 1 = 0) shows it, and both write "5". The tab needs a custom view containing
     * tvNumber and rlCircle.
     */
    private void updateTab(TabLayout tabLayout, int position) {
        switch (position) {
            case 0:
                View viewTabSet0 = tabLayout.getTabAt(position).getCustomView();
                TextView tvName0 = (TextView) viewTabSet0.findViewById(R.id.tvNumber);
                RelativeLayout relativeLayout0 = (RelativeLayout) viewTabSet0.findViewById(R.id.rlCircle);
                tvName0.setText("5");
                relativeLayout0.setVisibility(View.GONE);
                break;
            case 1:
                View viewTabSet1 = tabLayout.getTabAt(position - 1).getCustomView();
                TextView tvNameSet1 = (TextView) viewTabSet1.findViewById(R.id.tvNumber);
                RelativeLayout relativeLayout1 = (RelativeLayout) viewTabSet1.findViewById(R.id.rlCircle);
                tvNameSet1.setText("5");
                relativeLayout1.setVisibility(View.VISIBLE);
                break;
        }

    }


    @Override
    public void onResume() {
        // Runs on every resume, including return from a tracker activity, so the drawer is
        // refreshed with 0 and the dashboard page is shown each time.
        super.onResume();
        Log.d(TAG, "On Resume called when pressed back from other fragments ");
        //refresh drawer
        ((BaseActivity) getActivity()).refreshDrawerList(0);
        gotoFragment(1);
    }

    /**
     * Page 0 is the messages fragment and page 1 the dashboard. Each is created once and stored in
     * the outer fields, and any other position yields null.
     */
    class TrackingPagerAdapter extends FragmentPagerAdapter {

        public TrackingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (mMessagesFragment == null) {
                        mMessagesFragment = NewMessageFragment.newInstance();
                    }
                    return mMessagesFragment;
                case 1:
                    if (dashboardFragment == null) {
                        dashboardFragment = new DashboardFragment();
                        // The dashboard is given this fragment's own arguments when there are any.
                        Bundle data = getArguments();
                        if(data != null){
                            dashboardFragment.setArguments(data);
                        }
                        return dashboardFragment;
                    } else {
                        return dashboardFragment;
                    }
            }
            return null;
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT; for example, 3 % 2 = 1 gives "Tracking".
            return CONTENT[position % CONTENT.length];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabActionDiet:
                fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public void onMenuToggle(boolean opened) {
                        if (!opened) {
                            Utils.trackGoogleAnalyticsEvent("Tracking", "View", "Food tracker", 1);
                            Intent mealTrackingIntent = new Intent(mContext, FoodTrackingActivity.class);
                            mealTrackingIntent.putExtra("fromActivity", "floating_menu");
                            // Request code 31 falls in onActivityResult's first group, so both
                            // children see the food tracker's result.
                            startActivityForResult(mealTrackingIntent, 31);
                        }
                    }
                });
                fabMenu.close(true);
                break;

            case R.id.fabActionMedicationReminders:
                fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public void onMenuToggle(boolean opened) {
                        if (!opened) {
                            Utils.trackGoogleAnalyticsEvent("Tracking", "View", "Medication tracker", 1);
                            Intent medicationIntent = new Intent(mContext, MedicationLoggerActivity.class);
                            medicationIntent.putExtra("from","tracker_dashboard");
                            // Request code 58 is forwarded to the dashboard and the messages
                            // fragment.
                            startActivityForResult(medicationIntent, 58);
                        }
                    }
                });
                fabMenu.close(true);
                break;

            case R.id.fabActionWeight:
                fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public void onMenuToggle(boolean opened) {
                        if (!opened) {
                            Intent weightTrackingActiviyIntent = new Intent(mContext, WeightTrackingActivity.class);
                            weightTrackingActiviyIntent.putExtra("from", "floating_menu");
                            // Request code 33, handled by onActivityResult's first group.
                            startActivityForResult(weightTrackingActiviyIntent, 33);
                        }
                    }
                });
                fabMenu.close(true);
                // falls through: also toggles the extra options

            case R.id.fabActionMore:

                // The weight button is only visible while the flag is true. Reaching here from it
                // therefore sets the flag to false, hides both extra buttons and puts the label
                // back to "More".
                if (isMoreOptionsShowing){
                    fabActionMedicationReminders.setVisibility(View.GONE);
                    fabActionWeight.setVisibility(View.GONE);
                    isMoreOptionsShowing = false;
                    fabActionMore.setLabelText("More");
                }else{
                    fabActionMedicationReminders.setVisibility(View.VISIBLE);
                    fabActionWeight.setVisibility(View.VISIBLE);
                    isMoreOptionsShowing = true;
                    fabActionMore.setLabelText("Less");
                }
                // Closes the menu for a More press too; no listener is set here, so whatever
                // listener an earlier button installed is still attached.
                fabMenu.close(true);
                break;

            case R.id.fabActionGlucose:
                fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public void onMenuToggle(boolean opened) {
                        if (!opened) {
                            Utils.trackGoogleAnalyticsEvent("Tracking", "View", "Glucose tracker", 1);
                            Intent glucoseTrackingIntent = new Intent(mContext, GlucoseTrackingActivity.class);
                            glucoseTrackingIntent.putExtra("from", "floating_menu");
                            // Request code 34 reaches both children through the first group in
                            // onActivityResult.
                            startActivityForResult(glucoseTrackingIntent, 34);
                        }
                    }
                });
                fabMenu.close(true);
                break;

            case R.id.fabActionPhysicalActivity:
                fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public void onMenuToggle(boolean opened) {
                        if (!opened) {
                            Utils.trackGoogleAnalyticsEvent("Tracking", "View", "Step tracker", 1);
                            Intent physicalActivityTrackingIntent = new Intent(mContext, PhysicalActivityTracking.class);
                            physicalActivityTrackingIntent.putExtra("from", "floating_menu");
                            // Request code 32, also routed to both children.
                            startActivityForResult(physicalActivityTrackingIntent, 32);
                        }
                    }
                });
                fabMenu.close(true);
                break;
        }
    }
}
