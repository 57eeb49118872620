/*
 * Shows the list of lesson weeks fetched from the server, along with a loading spinner, an offline
 * message, and an upgrade banner for free users. A connectivity broadcast receiver and the refresh
 * menu item both call refreshViews, which shows the offline message or clears the cache and then
 * calls fetchLessons2. The response listener parses the data with parseHabitsContentRequest into a
 * UserLearningState, installs a LessonsWeekListAdapter with a click handler that opens the week
 * list, and scrolls to the user's current week. onActivityResult redraws the adapter after the
 * week list returns.
 */
package com.alveren.habits.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alveren.habits.BaseActivity;
import com.alveren.habits.Habits;
import com.alveren.habits.LessonsWeekListActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.adapters.LessonsWeekListAdapter;
import com.alveren.habits.client.LearningSession;
import com.alveren.habits.client.LessonsJSONRequest;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.client.UserLearningState;
import com.alveren.habits.client.VideoContent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonsFragment extends CustomFragment {
    private static final String TAG = LessonsFragment.class.getSimpleName();
    private String msg = "Loading lessons. Please wait...";
    private Toolbar toolbar;
    private BaseActivity baseActivity;
    private Context mContext;
    /**
     * Filled in onCreate, which runs before onCreateView reads the free-user flag from it.
     */
    private SharedPreferences mPreferences;
    private ListView lvLessonsList;
    private TextView tvLessonsFragmentErrorMessage;
    /**
     * Cached by getUsername and getPassword after their first lookup.
     */
    private String userName;
    private String password;
    private ProgressBar pbLessonsLoading;
    /**
     * The last parsed state; the row click handler reads the current session id from it.
     */
    private UserLearningState userLearningState;

    public static LessonsFragment newInstance() {
        return new LessonsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    	this.mContext = activity;
        baseActivity = (BaseActivity) activity;
    }
    
    private Context getCxt() {
    	if (this.mContext == null) {
    		this.mContext = this.getActivity();
    	}
    	return this.mContext;
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("videos");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here as this fragment will handle the action bar menu
        setHasOptionsMenu(true);
        // Opens the private preferences file named Habits.
        mPreferences = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lessons, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.tbLessonsFragment);
        setupToolbar();
        // Listens for the connectivity change action so the list can be refetched when the network
        // state changes.
        IntentFilter filterConnection = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        lvLessonsList = (ListView) view.findViewById(R.id.lvLessonsList);
        tvLessonsFragmentErrorMessage = (TextView) view.findViewById(R.id.tvLessonsFragmentErrorMessage);
        LinearLayout llLessonsUpgradeLayout = (LinearLayout) view.findViewById(R.id.llLessonsUpgradeLayout);
		TextView tvLessonsUpgradeLayoutButton = (TextView) view.findViewById(R.id.tvLessonsUpgradeLayoutButton);
        // The default of false hides the upgrade banner when the key was never stored.
        boolean isFEEUser = mPreferences.getBoolean("is_free_user", false);
        if (isFEEUser) {
			llLessonsUpgradeLayout.setVisibility(View.VISIBLE);
			tvLessonsUpgradeLayoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.callUpgradeMethod(getActivity(), mContext);
				}
			});
		} else {
			llLessonsUpgradeLayout.setVisibility(View.GONE);
		}
        view.findViewById(R.id.tvLessonsError);
        pbLessonsLoading = (ProgressBar) view.findViewById(R.id.pbLessonsLoading);
        // This registration is paired with the unregisterReceiver call in onDestroyView.
        getCxt().registerReceiver(mConnectionChangeReceiverVideos, filterConnection);
        return view;
    }

    private void setupToolbar() {
        toolbar.setTitle("Lessons");
        toolbar.setTitleTextColor(getResources().getColor(R.color.habits_green_meadows));
        baseActivity.setSupportActionBar(toolbar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	baseActivity.setupNavigationDrawer(toolbar);
    }

	@Override
	public void onPause() {
		super.onPause();
	}
    
    @Override
	public void onDestroyView() {
		// Unregistering here matches the registration in onCreateView, so every view lifetime has
		// one register and one unregister; an unmatched unregister throws
		// IllegalArgumentException.
		getCxt().unregisterReceiver(mConnectionChangeReceiverVideos);
		super.onDestroyView();
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Only updates the offline message; resuming does not start a fetch.
        if (!Utils.isNetworkAvailable(getCxt())) {
            tvLessonsFragmentErrorMessage.setVisibility(View.VISIBLE);
        } else {
            tvLessonsFragmentErrorMessage.setVisibility(View.GONE);
        }
    }
    
    /**
     * Calls refreshViews with false, so the cached response is not removed and the spinner is not
     * shown for connectivity changes.
     */
    BroadcastReceiver mConnectionChangeReceiverVideos = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	refreshViews(false);
        }
    };
    
    /**
     * Looks up the account on every call but reads its name only the first time. The account must
     * exist on that first call.
     */
    private String getUsername() {
		Account appAccount = Utils.getConnectedAccount(mContext);
	    if (userName == null) {
	        userName = appAccount.name;
	    }
	    return userName;
	}
	
	/**
	 * Reads the password from AccountManager once and returns the cached value on later calls.
	 */
	private String getPassword() {
		Account appAccount = Utils.getConnectedAccount(mContext);
        if (password == null) {
            AccountManager accountManager = AccountManager.get(mContext);
            password = accountManager.getPassword(appAccount);
        }
        return password;
	}
	
	/**
	 * Same flow as fetchLessons2, but the request is built with LessonsJSONRequest, which receives
	 * no username or password here.
	 */
	private void fetchLessons() {
        String lessonsURI = Utils.getLessonsContentURI(getCxt());
        JsonObjectRequest jsObjRequest = new LessonsJSONRequest(mContext,
                Request.Method.GET, lessonsURI, new Response.Listener<JSONObject>() {

					@Override
                    public void onResponse(JSONObject response) {
                        try {
                            userLearningState = parseHabitsContentRequest(response, getCxt());

                            // The adapter receives the parsed video list, the state object and the
                            // parent fragment, so row views can reach both.
                            lvLessonsList.setAdapter(new LessonsWeekListAdapter(getCxt(),
                                    R.layout.lessons_list_item, userLearningState
                                    .getVideoContentList(), userLearningState, getParentFragment()));
                            // adding onclick listener
                            lvLessonsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getCxt(), LessonsWeekListActivity.class);
                                    intent.putExtra("SELECTED_WEEK_ID", position);
                                    intent.putExtra("CURRENT_WEEK_ID", userLearningState.getUserSessionId());
                                    // The parent fragment, if any, starts the week list, so results
                                    // go to it under request code 53. The clicked row index is sent as
                                    // the selected week.
                                    (getParentFragment() != null ? getParentFragment() : LessonsFragment.this).startActivityForResult(intent, 53);
                                }
                            });
                            
                            pbLessonsLoading.setVisibility(View.GONE);
                            // Session ids count from 1, while list rows count from 0. For example,
                            // session 3 selects row 2, placed 100 pixels below the top of the
                            // list. Ids of 0 or below leave the scroll position unchanged.
                            if (userLearningState.getUserSessionId() - 1 >= 0) {
                                lvLessonsList.setSelectionFromTop(userLearningState.getUserSessionId() - 1, 100);
                            }
                        } catch (JSONException e) {
                            pbLessonsLoading.setVisibility(View.GONE);
                            Log.e(TAG, "Error while parsing JSON");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pbLessonsLoading.setVisibility(View.GONE);
                Log.d(TAG, "Error " + error);
            }
        });
        // Lets a later request for the same URI be answered from the Volley cache, unless
        // refreshViews(true) has removed that entry first.
        jsObjRequest.setShouldCache(true);
        Habits.getRequestQueue().add(jsObjRequest);
    }

    /**
     * Sends the lessons GET with the stored credentials. On success it parses the response, binds
     * the list and hides the spinner; on a parse or network error it only hides the spinner and
     * logs.
     */
    private void fetchLessons2() {
		String lessonsURI = Utils.getLessonsContentURI(getCxt());
		// These locals shadow the cached fields and come from Utils rather than from getUsername
		// and getPassword.
		String userName = Utils.getUserName(mContext);
		String password = Utils.getPassword(mContext);

		SignUpFlowAuthJSONRequest jsObjRequest = new SignUpFlowAuthJSONRequest(mContext,
				userName, password, Request.Method.GET, lessonsURI, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					userLearningState = parseHabitsContentRequest(response, getCxt());

					lvLessonsList.setAdapter(new LessonsWeekListAdapter(getCxt(),
							R.layout.lessons_list_item, userLearningState
							.getVideoContentList(), userLearningState, getParentFragment()));
					// adding onclick listener
					lvLessonsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(getCxt(), LessonsWeekListActivity.class);
							intent.putExtra("SELECTED_WEEK_ID", position);
							intent.putExtra("CURRENT_WEEK_ID", userLearningState.getUserSessionId());
							(getParentFragment() != null ? getParentFragment() : LessonsFragment.this).startActivityForResult(intent, 53);
						}
					});

					pbLessonsLoading.setVisibility(View.GONE);
					// Same scroll rule as in fetchLessons: the row is the session id minus one.
					if (userLearningState.getUserSessionId() - 1 >= 0) {
						lvLessonsList.setSelectionFromTop(userLearningState.getUserSessionId() - 1, 100);
					}
				} catch (JSONException e) {
					Log.v(TAG, "JSON Exception");
					pbLessonsLoading.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.v(TAG, "downloadConversation onErrorResponse " + error);

				pbLessonsLoading.setVisibility(View.GONE);
			}
		});
		jsObjRequest.setShouldCache(true);
		Habits.getRequestQueue().add(jsObjRequest);
	}
    
	/**
	 * Walks each session in objects and reads its id, title, caption and content. Any missing key
	 * throws JSONException, which aborts the whole parse.
	 */
	public static UserLearningState parseHabitsContentRequest(JSONObject response, Context cxt)
        throws JSONException {
        TreeMap<Integer, Integer> templateCMMap = new TreeMap<Integer, Integer>();

        JSONObject meta = response.getJSONObject("meta");
        String thumbnailRootURL = meta.getString("thumbnail_root_url");
        JSONArray contentList = response.getJSONArray("objects");
        List<LearningSession> learningSessions = new ArrayList<>();

        for (int i = 0; i < contentList.length(); i++) {
            JSONObject contentObject = (JSONObject) contentList.get(i);
            JSONObject sessionObject = contentObject.getJSONObject("session");
            Integer sessionId = sessionObject.getInt("session_id");
            String sessionTitle = sessionObject.getString("title");
            String sessionCaption = sessionObject.getString("caption");
            JSONArray contentArray = sessionObject.getJSONArray("content");
            List<VideoContent> videos = new ArrayList<>();

            for (int j = 0; j < contentArray.length(); j++) {
                JSONObject contentItem = (JSONObject) contentArray
                        .get(j);
                Integer contentId = contentItem.getInt("content_id");
                String type = contentItem.getString("type");

                JSONObject metadata = contentItem.getJSONObject("metadata");

                // Map each content id to its session id
                templateCMMap.put(contentId, sessionId);

                // Only items whose type equals video, ignoring case, become VideoContent; other
                // types are still recorded in the map.
                if ("video".equalsIgnoreCase(type)) {
                    // Counts every item in the content array, not only videos; for example,
                    // content of [quiz, video] gives the video position 2.
                    int position = j + 1;
                    String caption = metadata.getString("caption");
                    String videoId = metadata.getString("video_id");
                    String description = metadata.getString("description");
                    // Plain concatenation with no separator added, so either the root URL or the
                    // path must supply the slash.
                    String thumbnailUrl = thumbnailRootURL
                            + metadata.getString("thumbnail_path");

                    videos.add(new VideoContent(position, contentId, caption, videoId, description, thumbnailUrl));
                }
            }

            learningSessions.add(new LearningSession(sessionId, videos,
                    sessionTitle, sessionCaption, null));
        }
        Log.d(TAG, "Number of learning sessions "+learningSessions.size());
        return UserLearningState.getInstance("Habits", cxt,
                templateCMMap, learningSessions);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The adapter is null until a response has been bound. The request code is not checked, so
		// any returned result redraws the rows.
		final LessonsWeekListAdapter lessonsWeekListAdapter = (LessonsWeekListAdapter) lvLessonsList.getAdapter();
		if (lessonsWeekListAdapter != null) {
			lessonsWeekListAdapter.notifyDataSetChanged()	;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_tracking_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The refresh item forces a server fetch. Every item, refresh or not, is reported as
		// handled.
		if (itemId == R.id.trackingRefresh) {
            refreshViews(true);
			return true;
		}
		return true;
	}
	
	/**
	 * Offline, this only shows the error message. Online with fetchLessonFromServer true, it
	 * removes the cached response for the lessons URI and shows the spinner so the request goes to
	 * the network. In every case fetchLessons2 runs afterwards, including offline, where its error
	 * listener hides the spinner.
	 */
	public void refreshViews(boolean fetchLessonFromServer) {
        if (!Utils.isNetworkAvailable(getCxt())) {
            tvLessonsFragmentErrorMessage.setVisibility(View.VISIBLE);
        } else {
        	if (fetchLessonFromServer) {
        		// Remove previously fetched lessons data from the cache
        		String lessonsURI = Utils.getLessonsContentURI(getCxt());
        		Habits.getRequestQueue().getCache().remove(lessonsURI);
        		pbLessonsLoading.setVisibility(View.VISIBLE);
        	}
            tvLessonsFragmentErrorMessage.setVisibility(View.GONE);
        }
        fetchLessons2();
	}



}
