/*
 * Shows the lesson videos of one week in a list and moves the user's learning progress forward as
 * videos are finished. onCreate reads the chosen week from the launching Intent, wires the Back
 * and Resume labels, and requests lesson content with fetchLessons2. That response is parsed into
 * a UserLearningState kept in a field, and the chosen week's videos are bound to the ListView.
 * When a launched screen returns with request code 36, that shared state is advanced and either
 * posted to the server or advanced locally when offline with local videos, and the list is rebound
 * to the week of the next content item.
 */
package com.alveren.habits;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alveren.habits.adapters.VideosListAdapter;
import com.alveren.habits.client.LearningSession;
import com.alveren.habits.client.LessonsJSONRequest;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.client.UserLearningState;
import com.alveren.habits.client.VideoContent;
import com.alveren.habits.fragments.LessonsFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonsWeekListActivity extends HabitsParentActivity implements View.OnClickListener {
	private ListView lvLessonsVideosList;
	private TextView tvLessonsWeekListActivityTitle;
	private Context mContext;
	private SharedPreferences prefs;
	/**
	 * Stays null until a lesson response has been parsed, so onActivityResult ignores results that
	 * arrive before then.
	 */
	private UserLearningState userLearningState;	
	/**
	 * Taken from the Intent with -1 when the extra is missing; Resume subtracts one, so a missing
	 * extra gives -2, which fetchLessons2's range check rejects.
	 */
	private int current_week_id;
	/**
	 * Cached credentials, filled on the first call to getUsername or getPassword.
	 */
	private String userName;
	private String password;
	private static final String TAG = LessonsWeekListActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lessons_week_list);
		mContext = this;
		Intent i = getIntent();
		// Used as a zero-based index into the session list; the -1 default fails the id>=0 check
		// in fetchLessons2, so no adapter is set.
		final int week_id=i.getIntExtra("SELECTED_WEEK_ID", -1);
		current_week_id=i.getIntExtra("CURRENT_WEEK_ID", -1);
		// These preferences supply user_server_identifier when progress is posted in
		// onActivityResult.
		prefs = getSharedPreferences("Habits", Context.MODE_PRIVATE);
		setSupportActionBar((Toolbar) findViewById(R.id.tbLessonsActionBar));
		TextView tvLessonsWeekListActivityBack=(TextView)findViewById(R.id.tvLessonsWeekListActivityBack);
		tvLessonsWeekListActivityTitle=(TextView)findViewById(R.id.tvLessonsWeekListActivityTitle);
		final TextView tvLessonsWeekListActivityResume=(TextView)findViewById(R.id.tvLessonsWeekListActivityResume);
		tvLessonsWeekListActivityBack.setOnClickListener(this);
		tvLessonsWeekListActivityResume.setOnClickListener(this);
		lvLessonsVideosList=(ListView)findViewById(R.id.lvLessonsVideosList);
		fetchLessons2(week_id);
	}

	/**
	 * The connected account is looked up on every call, but its name is read only once and then
	 * reused from the field.
	 */
	private String getUsername() {
        Account account = Utils.getConnectedAccount(mContext);
        if (userName == null) userName = account.name;
        return userName;
    }

    /**
     * Reads the password from AccountManager once and returns the cached value on later calls.
     */
    private String getPassword() {
        Account account = Utils.getConnectedAccount(mContext);
        if (password == null) password = AccountManager.get(mContext).getPassword(account);
        return password;
    }
	
	/**
	 * Sets the title to the one-based week number (index 0 shows "WEEK 1"), then loads content
	 * through LessonsJSONRequest rather than the credentialed request; failures only call
	 * Utils.isNetworkAvailable.
	 */
	private void fetchLessons(final int id){
		tvLessonsWeekListActivityTitle.setText("WEEK "+String.valueOf(id+1));
		final String lessons_content_uri = Utils.getLessonsContentURI(mContext);
        JsonObjectRequest jsonOblr = new LessonsJSONRequest(mContext,Request.Method.GET, lessons_content_uri, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				try {
					userLearningState = LessonsFragment.parseHabitsContentRequest(response, mContext);
					List<LearningSession> weekModulesList = userLearningState.getVideoContentList();
					// The week index must be below the number of sessions before the week's
					// content is read.
					if(weekModulesList!=null && id<weekModulesList.size()){
						List<VideoContent> vcList = userLearningState.getVideoContentList().get(id).getContent();
						try{
							// An empty week sets no adapter, so the list keeps whatever it showed
							// before.
							if (vcList.size() > 0) {
								lvLessonsVideosList.setAdapter(new VideosListAdapter(mContext, R.layout.lessons_item, vcList,userLearningState));
							} 
						} catch (Exception e) { }
					}
				} catch (JSONException e) {
				    Utils.isNetworkAvailable(mContext);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.isNetworkAvailable(mContext);
			}
		});
		jsonOblr.setShouldCache(true);
		Habits.getRequestQueue().add(jsonOblr);
	}
	
	/**
	 * Takes credentials from Utils, not from the cached getters, and leaves the title unchanged;
	 * it also serves as the reload for the Resume button.
	 */
	private void fetchLessons2(final int id) {
        final String lessonsURI = Utils.getLessonsContentURI(mContext);
        final String username = Utils.getUserName(mContext);
        final String password= Utils.getPassword(mContext);
        SignUpFlowAuthJSONRequest jsonOblr = new SignUpFlowAuthJSONRequest(mContext,username,password, Request.Method.GET, lessonsURI, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try
                {
                    //Parse JSON Object
                    userLearningState = LessonsFragment.parseHabitsContentRequest(response, mContext);
                    //Extract list of all content
                    List<LearningSession> weekModulesList = userLearningState.getVideoContentList();

                    // With three sessions, only ids 0, 1 and 2 get past this check; any other id
                    // leaves the list unchanged.
                    if(weekModulesList!=null && id>=0 && id<weekModulesList.size()){
                        List<VideoContent> vcList = userLearningState.getVideoContentList().get(id).getContent();
                        try{
                            if (vcList.size() > 0) {
                                VideosListAdapter vla=new VideosListAdapter(mContext, R.layout.lessons_item, vcList,userLearningState);
                                lvLessonsVideosList.setAdapter(vla);
                            }
                        } catch (Exception e) { }
                    }
                }
                catch (JSONException e)
                {
                    // Parse failures are only logged and the list is not changed.
                    Log.v(TAG, "JSON Exception");
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.v(TAG, "downloadConversation onErrorResponse "+error);
            }
        });

        // Allow caching
        jsonOblr.setShouldCache(true);

        // Add request to queue
        Habits.getRequestQueue().add(jsonOblr);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);		
		// Continues only when state is loaded, the user has not reached END, and the returned
		// resultCode, treated here as a content id, is at or past the user's current content id.
		if(requestCode==36 &&  userLearningState!=null && userLearningState.getUserContentId()!=UserLearningState.END && resultCode>=userLearningState.getUserContentId()){
			try {
				// Maps the content id to its session so that transition receives both the week and
				// the content id.
				Integer week_id = userLearningState.getSessionId(resultCode);
				userLearningState.transition(week_id,resultCode);
				updateLearningProgress(getUsername(),getPassword(), prefs.getString("user_server_identifier", null),userLearningState);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
     * Updates learning progress on the server, or only locally when videos are stored locally and there is no network
     */
    public void updateLearningProgress(String username, String password, String userServerIdentifier, final UserLearningState state) throws JSONException {
    	// Without a server identifier nothing is advanced, either locally or remotely.
    	if(userServerIdentifier==null){
    		return;
    	}
    	if (state.getUserContentId() == UserLearningState.END){
    	    return;
        }
    	// Init JSON Object
        JSONObject existingUser = new JSONObject();
        // The request body carries the current position before it is advanced: the session, the
        // content id and the server-side user id.
        existingUser.put("week", state.getUserSessionId());
        existingUser.put("content_id", state.getUserContentId()); 
        existingUser.put("user_id", userServerIdentifier);

        // With local videos and no network, progress advances on the device alone and no request
        // is sent.
        if (Utils.areVideosStoredLocally() && !Utils.isNetworkAvailable(Habits.getAppContext())) {
            state.next();
            if (state.getUserContentId() != UserLearningState.END) {
                // Session ids are one-based here: session 2 gives list index 1 and the title "WEEK
                // 2".
                final int week_id = state.getSessionId(state.getUserContentId()) - 1;
                tvLessonsWeekListActivityTitle.setText("WEEK "+String.valueOf(week_id+1));
                // The content comes from state while the adapter gets the userLearningState field;
                // when called from onActivityResult both are the same object.
                VideosListAdapter vla=new VideosListAdapter(mContext, R.layout.lessons_item, state.getVideoContentList().get(week_id).getContent(),userLearningState);
                lvLessonsVideosList.setAdapter(vla);
            }
        } else {
            // Send progress update request
            SignUpFlowAuthJSONRequest jsonObjRequest = new SignUpFlowAuthJSONRequest(mContext, username, password, Request.Method.POST, "https://www.lessons-app.example/learning/progress/", existingUser, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    //Parse Response to check if the update succeeded
                    try {
                        // A false status leaves state and list as they are; a missing key throws
                        // JSONException, which is swallowed below.
                        if (Boolean.valueOf(response.getBoolean("status"))) {
                            state.next();
                            if (state.getUserContentId() != UserLearningState.END) {
                                final int week_id = state.getSessionId(state.getUserContentId()) - 1;
                                tvLessonsWeekListActivityTitle.setText("WEEK " + String.valueOf(week_id + 1));
                                VideosListAdapter vla = new VideosListAdapter(mContext, R.layout.lessons_item, state.getVideoContentList().get(week_id).getContent(), userLearningState);
                                lvLessonsVideosList.setAdapter(vla);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG,"onErrorResponse updateLearningProgress");
                }
            });
            Habits.getRequestQueue().add(jsonObjRequest);
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tvLessonsWeekListActivityBack:{
				// Returns the launching Intent unchanged as the result data with RESULT_OK.
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			}
			case R.id.tvLessonsWeekListActivityResume:{
				// Converts the one-based current week to a list index: CURRENT_WEEK_ID 3 reloads
				// index 2.
				int week_id=current_week_id-1;
				fetchLessons2(week_id);
				break;
			}
			default:
				break;
		}
	}
}
