/*
 * Shows coach message cards one week at a time, with a spinner to pick the week and an options
 * menu to pick the language. Both choices live in weekId and the "language_id" preference, and
 * refreshAdapter starts a GetMessageListTask that loads cards for them off the UI thread. onCreate
 * must run before onCreateView because it opens the preferences and computes weekId and
 * currentDayId, which the view setup and the loader read. Results from launched activities come
 * back through onActivityResult; request code 36 records a completed lesson and pushes learning
 * progress to the server with Volley. In region IND_ENG, picking a week past the fourth without an
 * upgrade also opens an upgrade dialog that leads to CoachUpgradeActivity.
 */
package com.alveren.habits.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.alveren.habits.BaseActivity;
import com.alveren.habits.CoachUpgradeActivity;
import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.IntroductionActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.adapters.VirtualCoachRecyclerViewAdapter;
import com.alveren.habits.adapters.WeekSpinnerAdapter;
import com.alveren.habits.client.LessonsJSONRequest;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.client.UserLearningState;
import com.alveren.habits.models.CompletedLesson;
import com.alveren.habits.models.DashboardCard;
import com.alveren.habits.models.VirtualCoachCard;
import com.alveren.habits.models.WeekItem;
import com.alveren.habits.models.collectionpurchase.response.CollectionResponse;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.virtualcoach.VirtualCoachController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCoachFragment extends CustomFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private static final String TAG = VirtualCoachFragment.class.getSimpleName();
    private RecyclerView rvVirtualCoachRecyclerView;
    /**
     * Shown instead of the recycler for non-free users until a load returns at least one card.
     */
    private LinearLayout llVirtualCoachMsgsListEmptyView;
    /**
     * Handed to the adapter when the view is built and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Shared by reference with mRecyclerViewAdapter. The loader clears and refills it in place, so
     * the field must not be reassigned once the adapter exists.
     */
    private List<VirtualCoachCard> mVirtualCoachCards;
    private VirtualCoachRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Zero-based index of the week being shown. onCreate sets it from the learning state and
     * onItemSelected changes it. The loader reads it on its background thread.
     */
    private int weekId;
    /**
     * Zero-based week the user has reached. It is set only in onCreate and stays 0 when there is
     * no learning state.
     */
    private int currentWeek;
    /**
     * Day within the week, from 0 to 6 for a non-negative day count. It is combined with weekId to
     * build the program-wide day id.
     */
    private int currentDayId;
    private WeekSpinnerAdapter spinnerArrayAdapter;
    private Toolbar toolbar;
    private SharedPreferences mPreferences;
    /**
     * Read once in onCreate, so a later change to "is_free_user" shows only after the fragment is
     * recreated.
     */
    private boolean isFreeUser;
    private BaseActivity baseActivity;
    /**
     * userName and password are filled lazily from the connected account on first use and then
     * reused.
     */
    private String userName;
    private String password;
    private ProgressDialog mProgressDialog;
    /**
     * Set in onAttach. getCxt falls back to getActivity when it is still null.
     */
    private Context mContext;

    public VirtualCoachFragment() {
        // Required empty public constructor
    }



    @SuppressWarnings("unused")
    public static VirtualCoachFragment newInstance() {
        return new VirtualCoachFragment();
    }

    /**
     * Keeps the activity as the context and as a BaseActivity. A host that is not a BaseActivity
     * makes the cast throw ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        baseActivity = (BaseActivity) activity;
    }

    /**
     * Returns the stored context, filling it from getActivity the first time if onAttach has not
     * set it. Once the fragment is detached this can still be null.
     */
    private Context getCxt() {
        if (mContext == null) {
            mContext = getActivity();
        }
        return mContext;
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("library");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the options menu off, onCreateOptionsMenu and the language handlers run only if
        // something else turns the menu on.
        setHasOptionsMenu(false);

        // Opens the "Habits" preference file in private mode (mode 0). Every other method in the
        // fragment reads this shared instance.
        mPreferences = getCxt().getSharedPreferences("Habits", 0);
        //if there is not language id saved, english is the default language
        if( mPreferences.getString("language_id","").trim().equals("") ){
            // GetMessageListTask returns nothing for a blank language_id, so seeding a value here
            // lets the first load pick a language.
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("language_id", VirtualCoachController.Language.ENGLISH.toString());
            editor.apply();
        }

        isFreeUser = mPreferences.getBoolean("is_free_user", false);
        // The program introduction comes up the first time the library opens.
        if (!mPreferences.getBoolean("program_intro_shown", false)) {
            // The flag is written before the intro starts, so it opens only once even if the
            // fragment is recreated right away.
            mPreferences.edit().putBoolean("program_intro_shown", true).apply();
            startActivity(new Intent(getCxt(), IntroductionActivity.class));
        }
        UserLearningState learningState = UserLearningState.getInstance(getCxt());
        // A content length that was never stored counts as 16 weeks.
        int contentWeekLength = mPreferences.getInt("contentWeekLength", 16);
        Log.d("number of weeks = ", "LessonsWeekListAdapter: " + contentWeekLength);
        if (learningState != null) {
            // Turns the count from Utils.minWeekCount into a zero-based index; for example, a
            // count of 3 gives weekId 2, the third week.
            weekId = Utils.minWeekCount(UserLearningState.getWeeksEnabled(mContext), contentWeekLength) - 1;
            currentWeek = weekId;
        } else {
            weekId = 0;
        }

        // For example, 10 days since start gives 10 % 7 = 3, the fourth day of the week.
        currentDayId =   DateUtils.daySinceStart(getCxt()) % 7;
    }

    /**
     * Builds the recycler, adapter and week spinner, starts the first card load, then sets up the
     * toolbar that onActivityCreated later uses for the drawer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View lessontView = inflater.inflate(R.layout.virtual_coach_layout, container, false);
        Spinner weekPicker = (Spinner) lessontView.findViewById(R.id.spVirtualCoachWeekPicker);
        // Set the adapter
        rvVirtualCoachRecyclerView = (RecyclerView) lessontView.findViewById(R.id.rvVirtualCoachList);
        rvVirtualCoachRecyclerView.setLayoutManager(new LinearLayoutManager(getCxt()));
        mProgressDialog = new ProgressDialog(getContext());
        mVirtualCoachCards = new ArrayList<>();
        mPreferences.getBoolean("is_user_upgraded", false);
        // The adapter gets weekId and currentWeek as they are now. Later week changes reach it
        // only through setWeekId in refreshAdapter.
        mRecyclerViewAdapter = new VirtualCoachRecyclerViewAdapter(mVirtualCoachCards, mListener, getCxt(),
                getActivity(), weekId, currentWeek);
        rvVirtualCoachRecyclerView.setAdapter(mRecyclerViewAdapter);
        llVirtualCoachMsgsListEmptyView = (LinearLayout) lessontView.findViewById(R.id.llVirtualCoachMsgsListEmptyView);

        String[] weeks = getResources().getStringArray(R.array.virtualCoachWeeks);
        String[] weekDescription = getResources().getStringArray(R.array.virtualCoachWeeksDescription);
        List<WeekItem> listOfWeeks = new ArrayList<>();
        int contentWeekLength = mPreferences.getInt("contentWeekLength", 16);
        // Spinner length is capped by both the resource array and the stored content length; 20
        // names with a length of 16 give 16 entries. weekDescription must have at least maxWeek
        // entries, or the loop throws ArrayIndexOutOfBoundsException.
        int maxWeek = Math.min(weeks.length,contentWeekLength);
        int status = 0;
        // Earlier weeks get status 1, weekId gets 2 and later weeks get 0; with weekId 2 the
        // statuses run 1, 1, 2, 0, 0 and so on.
        for (int i = 0; i < maxWeek; i++) {
            if( i == weekId ){
                status = 2;
            }else if (i > weekId) {
                status = 0;
            } else {
                status = 1;
            }
            listOfWeeks.add(new WeekItem( weeks[i], weekDescription[i], status) );
        }
        spinnerArrayAdapter = new WeekSpinnerAdapter(getCxt(), R.layout.vc_week_picker_spinner_item, listOfWeeks, weekId);
        weekPicker.setAdapter(spinnerArrayAdapter);
        weekPicker.setOnItemSelectedListener(this);
        // Puts the spinner on the week computed in onCreate instead of the first entry.
        weekPicker.setSelection(weekId);
        // Hides the recycler for non-free users before any load. onPostExecute shows it again once
        // cards arrive.
        setupListEmptyView();
        GetMessageListTask messageListTask = new GetMessageListTask();
        // First card load, run without waiting for a spinner selection.
        Utils.executeAsyncTask(messageListTask, null);
        toolbar = (Toolbar) lessontView.findViewById(R.id.tbLibraryFragment);
        setupToolbar();
        return lessontView;
    }

    /**
     * Sets the library title and color, then installs the toolbar as the host's action bar. It
     * must run after the toolbar is found in onCreateView.
     */
    private void setupToolbar(){
        toolbar.setTitle(getResources().getString(R.string.title_library));
        toolbar.setTitleTextColor(getResources().getColor(R.color.habits_green_meadows));
        baseActivity.setSupportActionBar(toolbar);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated comes after onCreateView, so toolbar is already set when the drawer is
        // attached to it.
        baseActivity.setupNavigationDrawer(toolbar);
    }

    /**
     * Acts only for non-free users. Free users keep the recycler visible and get no empty view
     * from here.
     */
    private void setupListEmptyView(){
        if( !isFreeUser ){
            llVirtualCoachMsgsListEmptyView.setVisibility(View.VISIBLE);
            rvVirtualCoachRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the request code that launched the returning activity. Most branches reload
     * the card list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
                // Request code 99 is the one upgradeUser uses to open CoachUpgradeActivity. Any
                // result for it sends the host activity back.
                getActivity().onBackPressed();
                break;
            case 36:
                SharedPreferences shared = getCxt().getSharedPreferences("Habits", 0);
                // Cached lesson content as a JSON string. When it is present, progress is computed
                // from it; otherwise the content is fetched first.
                String videoNameJson = shared.getString("video_content", null);
                // A non-zero result code is treated as the content id of the finished lesson.
                // Zero, which is RESULT_CANCELED, records nothing.
                if (resultCode != 0) {
                    if (videoNameJson == null) {
                        Integer contentId = resultCode ;
                        fetchLessonsFromNetworkAndUpdate(contentId);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(videoNameJson);
                            Integer contentId = resultCode ;
                            updateProgress(jsonObject, contentId);
                        } catch (JSONException ignored) {
                            // Cached content that does not parse falls back to a network fetch for
                            // the same content id.
                            Integer contentId = resultCode ;
                            fetchLessonsFromNetworkAndUpdate(contentId);
                        }
                    }
                }
                // Runs at once, so the list may reload before a network fetch and progress update
                // have finished.
                refreshAdapter();
                break;
            case 31:
                refreshAdapter();
                break;
            case 32:
                refreshAdapter();
                break;
            case 33:
                refreshAdapter();
                break;
            case 34:
                refreshAdapter();
                break;
            // Always reloads. On RESULT_OK it either reopens the returned intent or shows the
            // section-complete message.
            case 48:
                refreshAdapter();
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Result code Ok");
                    if (data.getBooleanExtra("relaunch_sections_activity", false)) {
                        data.getExtras();
                        // The flag is removed before relaunching so the reopened screen does not
                        // ask to relaunch again because of it.
                        data.removeExtra("relaunch_sections_activity");
                        // Started through the host activity, so this result goes to the activity's
                        // onActivityResult rather than straight to this fragment.
                        getActivity().startActivityForResult(data, 48);
                    } else {
                        showSectionCompletedMessage(data);
                    }
                } else {
                    Log.d(TAG, "Result code cancel" + data);
                    if (data == null) {
                        Log.d(TAG, "on activity recieving data is null");
                    }
                }
                break;
            case 50:
                // Codes 50 and 53 reload only on RESULT_OK; a cancel leaves the list as it is.
                if (resultCode == Activity.RESULT_OK) {
                    refreshAdapter();
                }
                break;
            case 53:
                if (resultCode == Activity.RESULT_OK) {
                    refreshAdapter();
                }
                break;
        }
    }


    /**
     * Shows a dialog only when the intent carries a non-empty "result_text". The coach image comes
     * from the "coachImage" preference, with "anim_coach.png" as the default.
     */
    private void showSectionCompletedMessage(Intent data) {
        if (data != null) {
            String message = data.getStringExtra("result_text");
            if (message != null && !message.isEmpty()) {
                LayoutInflater inflater = LayoutInflater.from(getCxt());
                View dialogView = inflater.inflate(R.layout.content_dialog_layout,
                        null);

                final Dialog dialog = new Dialog(getCxt(), R.style.InfoDialog);
                dialog.setContentView(dialogView);
                dialog.setCancelable(true);
                // The dialog is shown before its widgets are wired. The view is already inflated,
                // so the lookups below still find them.
                dialog.show();

                //Widgets initialized
                View mOkButton = dialogView.findViewById(R.id.btnOkay);
                TextView tvContentMessageText = (TextView) dialogView.findViewById(R.id.tvContentData);
                ImageView ivCoachImage = (ImageView) dialogView.findViewById(R.id.ivCoachImage);

                ivCoachImage.setImageDrawable(Utils.getImageFromName(mContext,
                    mPreferences.getString("coachImage", "anim_coach.png")));

                // The text is parsed as HTML, so the result text may carry markup.
                tvContentMessageText.setText(Html.fromHtml(message));

                mOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * GETs the lessons content and passes it, with the same content id, to updateProgress. A
     * failed request is only logged, so no completion is recorded for it.
     */
    private void fetchLessonsFromNetworkAndUpdate(final Integer contentId) {
        String url = Utils.getLessonsContentURI(getCxt());
        JsonObjectRequest jsonObjectRequest = new LessonsJSONRequest(mContext, Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        updateProgress(jsonObject, contentId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.toString());
                    }
                });
        // Lets Volley's cache answer repeat requests for the lessons content.
        jsonObjectRequest.setShouldCache(true);
        Habits.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Records the completed lesson whenever the content parses. The learning state advances only
     * when contentId has reached the user's current content id and that id is not UserLearningState.END; the
     * same value is excluded in updateLearningProgress, so both checks must change together. Any
     * JSONException drops the whole update without notice.
     */
    private void updateProgress(JSONObject jsonObject, Integer contentId) {
        try {
            // Rebuilds the learning state from the content JSON. A null result ends the update
            // without saving anything.
            UserLearningState userState = LessonsFragment.parseHabitsContentRequest(jsonObject, getCxt());
            if (userState == null)
                return;
            // Saved before the advance check, so finishing an earlier lesson again still stores a
            // completion record.
            CompletedLesson lesson = new CompletedLesson(contentId, userState.getSessionId(contentId), new Date());
            lesson.save(getCxt());
            if (userState.getUserContentId() != UserLearningState.END && contentId >= userState.getUserContentId()) {
                try {
                    // Moves the state to the session that owns contentId before pushing.
                    // updateLearningProgress then reads the session and content ids from that
                    // updated state.
                    userState.transition(userState.getSessionId(contentId), contentId);
                    updateLearningProgress(getUsername(), getPassword(),
                            mPreferences.getString("user_server_identifier", null),
                            userState);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException ignored) {

        }
    }



    /**
     * Posts the state's week, content id and user id to the progress endpoint. state.next() runs
     * only after the server answers with status true, or right away when videos are stored locally
     * and there is no network. Building the params can throw JSONException to the caller.
     */
    public void updateLearningProgress(String email, String password, String parseId, final UserLearningState state) throws JSONException {
        //if parseId is null we will fail the network request authentication
        if (parseId == null) {
            return;
        }
        // A state already at END has nothing left to report.
        if (state.getUserContentId() == UserLearningState.END) {
            return;
        }
        JSONObject param = new JSONObject();
        param.put("week", state.getUserSessionId());
        param.put("content_id", state.getUserContentId());
        param.put("user_id", parseId);
        // With local videos and no network, the state advances locally and nothing is posted.
        if (Utils.areVideosStoredLocally() && !Utils.isNetworkAvailable(Habits.getAppContext())) {
            state.next();
        } else {
            SignUpFlowAuthJSONRequest req = new SignUpFlowAuthJSONRequest(mContext,
                    email, password,
                    Request.Method.POST,
                    "https://www.habits.example/learning/progress/", param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject res) {
                            try {
                                Boolean pushStatus = res.getBoolean("status");
                                // A false status, a missing "status" key or a network error leaves
                                // the state unchanged.
                                if (pushStatus) {
                                    state.next();
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            Habits.getRequestQueue().add(req);
        }
    }

    /**
     * Looks up the connected account on every call, but takes its name only the first time and
     * caches it.
     */
    private String getUsername() {
        Account mConnectedAccount = Utils.getConnectedAccount(getCxt());
        if (userName == null) {
            userName = mConnectedAccount.name;
        }
        return userName;
    }

    /**
     * Reads the password stored in AccountManager for the connected account and caches it in the
     * field after the first call.
     */
    private String getPassword() {
        Account mConnectedAccount = Utils.getConnectedAccount(getCxt());
        if (password == null) {
            password = AccountManager.get(getCxt()).getPassword(mConnectedAccount);
        }
        return password;
    }

    /**
     * Retitles menu items by position, 0 to 4, in white text. The menu resource must hold at least
     * five items in the order English, Arabic, Hindi, Spanish, Portuguese, or the titles will not
     * match the ids handled in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Inflate menu to add items to action bar if it is present.
        menuInflater.inflate(R.menu.menu_virtual_coach_fragment, menu);

        MenuItem t1 = menu.getItem(0);
        SpannableString s1 = new SpannableString("English");
        s1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s1.length(), 0);
        t1.setTitle(s1);

        MenuItem t2 = menu.getItem(1);
        SpannableString s2 = new SpannableString("Arabic");
        s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
        t2.setTitle(s2);

        MenuItem t3 = menu.getItem(2);
        SpannableString s3 = new SpannableString("Hindi");
        s3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s3.length(), 0);
        t3.setTitle(s3);

        MenuItem t4 = menu.getItem(3);
        SpannableString s4 = new SpannableString("Spanish");
        s4.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s4.length(), 0);
        t4.setTitle(s4);

        MenuItem t5 = menu.getItem(4);
        SpannableString s5 = new SpannableString("Portuguese");
        s5.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s5.length(), 0);
        t5.setTitle(s5);
    }

    /**
     * Each language item stores its Language constant under "language_id" and reloads the cards.
     * Returning true marks every item as handled, including ids not listed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.vcLanguageEnglish:
                // change to english & refresh the view
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("language_id", VirtualCoachController.Language.ENGLISH.toString());
                editor.apply();

                refreshAdapter();

                break;
            case R.id.vcLanguageArabic:
                // change to arabic view & refresh the view
                editor = mPreferences.edit();
                editor.putString("language_id", VirtualCoachController.Language.ARABIC.toString());
                editor.apply();

                refreshAdapter();

                break;
            case R.id.vcLanguageHindi:
                editor = mPreferences.edit();
                editor.putString("language_id", VirtualCoachController.Language.HINDI.toString());
                editor.apply();

                refreshAdapter();
                // change to hindi
                break;
            case R.id.vcLanguageSpanish:
                editor = mPreferences.edit();
                editor.putString("language_id", VirtualCoachController.Language.SPANISH.toString());
                editor.apply();

                refreshAdapter();
                // chnge to spanish
                break;
            case R.id.vcLanguagePortuguese:
                editor = mPreferences.edit();
                editor.putString("language_id", VirtualCoachController.Language.PORTUGUESE.toString());
                editor.apply();

                refreshAdapter();

                // change to portuguese
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DashboardCard item);
    }

    /**
     * Pushes weekId to the adapter and the spinner, then starts a fresh loader. Calls that overlap
     * start separate tasks, and whichever finishes last sets the list.
     */
    public void refreshAdapter() {
        Log.d(TAG, "refreshAdapter weekid" + weekId);
        mRecyclerViewAdapter.setWeekId(weekId);
        spinnerArrayAdapter.setmCurrentWeek(weekId);
        GetMessageListTask messageListTask = new GetMessageListTask();
        Utils.executeAsyncTask(messageListTask, null);
    }
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).refreshDrawerList(1);
    }

    /**
     * Both branches set weekId and reload the list. The only difference is whether the upgrade
     * dialog or the analytics event comes first.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        // This holds the newly selected week, 1-based.
        int selectedWeek = i + 1;
        boolean isUserUpgraded = mPreferences.getBoolean("is_user_upgraded", false);
        String regionId = mPreferences.getString("region_id", Region.US.getRegionId());
        Log.d(TAG, "onItemSelected: " + i);
        // For example, i = 4, the fifth week, in region IND_ENG without an upgrade opens the
        // dialog while that week's cards still load behind it.
        if( regionId.equals("IND_ENG") && !isUserUpgraded && i > 3 ) {
            //show dialog that you need to upgrade to see more content
            showOnly4WeeksFreeContentDialog();
            weekId = i;
            setupListEmptyView();
            refreshAdapter();
        }else{
            int currentWeek_ = currentWeek + 1;
            // Both labels are 1-based; i = 2 with currentWeek 0 sends "selected_week_3" and
            // "current_week_1".
            Utils.trackGoogleAnalyticsEvent("week_selection", "selected_week_"+selectedWeek, "current_week_"+currentWeek_, 1); //selected current user week
            weekId = i;
            setupListEmptyView();
            refreshAdapter();
        }
    }

    /**
     * The dialog cannot be dismissed without a button. Upgrade shows the progress dialog and
     * starts upgradeUser; Cancel reapplies the empty view. On API 21 and later the builder uses
     * the DialogThemeBugFix style.
     */
    private void showOnly4WeeksFreeContentDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, R.style.DialogThemeBugFix);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle("Need to upgrade for further content")
                .setMessage("You need to upgrade to premium membership to access further content.")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showProgressDialog();
                        dialog.dismiss();
                        upgradeUser();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        setupListEmptyView();
                    }
                })
                .setIcon(getResources().getDrawable(R.drawable.habits_logo)).show();
    }

    /**
     * GETs the collection. When the parsed response has no error, its "data" string goes to
     * CoachUpgradeActivity under request code 99, whose return onActivityResult handles by going
     * back. Network errors only hide the progress dialog.
     */
    private void upgradeUser() {
        SignUpFlowAuthJSONRequest request = new SignUpFlowAuthJSONRequest(FacebookSdk.getApplicationContext(),
                Request.Method.GET,
                "https://www.habits.example/dmanager/v1/collection?id=collection1",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CollectionResponse collectionResponse = Utils.gson.fromJson(response.toString(), CollectionResponse.class);
                        if (collectionResponse.getError() != null) {
                            return;
                        }
                        try {
                            Intent intent = new Intent(getCxt(), CoachUpgradeActivity.class);
                            intent.putExtra("COLLECTION", response.getString("data").toString());
                            startActivityForResult(intent, 99);
                            hideProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();
                    }
                });
        Habits.getRequestQueue().add(request);
    }

    /**
     * Indeterminate and not closed by touching outside, so it stays up until hideProgressDialog is
     * called.
     */
    private void showProgressDialog() {
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Loads the cards for the current weekId, currentDayId and language on a background thread,
     * then replaces the shared list on the UI thread. The fields are read when the task runs, not
     * when it is created.
     */
    private class GetMessageListTask extends AsyncTask<Void, Void, List<VirtualCoachCard> > {
        @Override
        protected List<VirtualCoachCard> doInBackground(Void... params) {
            String languageId = mPreferences.getString("language_id", "");
            // A blank language returns null here.
            if( languageId.trim().equals("") ){
                return null;
            }
            // The stored string must exactly match a Language constant name, or valueOf throws
            // IllegalArgumentException.
            VirtualCoachController.Language lang = VirtualCoachController.Language.valueOf(languageId);
            // Day number across the whole program, 1-based; weekId 2 and currentDayId 3 give 2 * 7
            // + 3 + 1 = 18, and the week passed along is 3.
            int dayId = ( weekId ) * 7 + currentDayId  + 1;
            return new VirtualCoachController(getActivity()).getVirtualCoachCardsForWeekWithoutTip(getCxt(), weekId + 1, dayId, lang);
        }

        @Override
        protected void onPostExecute(List<VirtualCoachCard> virtualCoachCards) {
            super.onPostExecute(virtualCoachCards);
            mVirtualCoachCards.size();
            mVirtualCoachCards.clear();
            // The adapter is told about the emptied list before new items are added, so it never
            // holds stale positions.
            mRecyclerViewAdapter.notifyDataSetChanged();

            mVirtualCoachCards.addAll(virtualCoachCards);
            mRecyclerViewAdapter.notifyDataSetChanged();
            // Only a non-empty result changes visibility. An empty load leaves the views as they
            // were.
            if( virtualCoachCards.size() > 0 ){
                llVirtualCoachMsgsListEmptyView.setVisibility(View.GONE);
                rvVirtualCoachRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
