/*
 * Shows video lessons grouped by week and records progress when a video finishes. onCreate sets up
 * the custom action bar, the progress dialog and a connectivity receiver, may start VideoActivity
 * directly with request code 36, and calls fetchLessons, whose cached Volley GET is parsed by
 * parseHabitsContentRequest into a UserLearningState that backs the week list. A ViewFlipper shows
 * the week list as child 0 and one week's videos as child 1, and the back control steps from 1 to
 * 0 or finishes. When VideoActivity returns, onActivityResult reads the result code as a finished
 * content id, advances the shared state and calls updateLearningProgress. Connectivity broadcasts
 * and the refresh menu item both go through refreshViews.
 */
package com.alveren.habits;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alveren.habits.adapters.LessonsWeekListAdapter;
import com.alveren.habits.adapters.VideosListAdapter;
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

public class LessonsActivity extends HabitsParentActivity implements View.OnClickListener{

	private static final String TAG = LessonsActivity.class.getSimpleName();
	private ViewFlipper lessonsViewFlipper;
	private Context mContext;
	private ListView lvLessonsList;
	private ListView lvLessonsVideosList;
	private TextView tvLessonsError;
	private ProgressDialog mProgressDialog;
	/**
	 * Video list of the week last opened from the week list.
	 */
	private List<VideoContent> mVideoContent;
	private TextView tvLessonsCancel;
	private TextView tvLessonsTitle;
	private SharedPreferences prefs;
	private String userName;
	private String password;
	/**
	 * Null until the first lessons response parses; onActivityResult checks for that before using
	 * it.
	 */
	private UserLearningState userLearningState;
	/**
	 * Offline banner, shown by refreshViews and cancelled there or in onPause.
	 */
	private AppMsg mAppMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

		setContentView(R.layout.activity_lessons);
		mContext=this;

		boolean playVideoDirectly = getIntent().getBooleanExtra("playVideoDirectly", false);

		if(playVideoDirectly){

			Integer contentNumber = getIntent().getIntExtra("contentId", -1);

			// Only content ids strictly between 0 and END are played; the -1 default for a missing
			// extra skips playback.
			if (contentNumber > 0 && contentNumber < UserLearningState.END) {
				String mFileName = getIntent().getStringExtra("path");
				Intent videoPlayIntent = new Intent(LessonsActivity.this, VideoActivity.class);
				videoPlayIntent.putExtra("contentId", contentNumber);
				videoPlayIntent.putExtra("path", mFileName);
				// The lessons list is still loaded below, so returning from this video lands on
				// the week list.
				startActivityForResult(videoPlayIntent, 36);
			}

		}

		IntentFilter filter_vids = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		mContext.registerReceiver(mConnectionChangeReceiverVideos,
				filter_vids);

		prefs=getSharedPreferences("Habits", MODE_PRIVATE);
		// The connected account is used without a null check, so a connected account is required
		// before opening this screen.
		Account connected_account = Utils.getConnectedAccount(mContext);


		userName = connected_account.name;
		AccountManager accountManager = AccountManager.get(mContext);
		// The password may be null here; onActivityResult then tries the preferences, which login
		// no longer fills (the account holds the password).
		password = accountManager.getPassword(connected_account);


		final ActionBar ab = getSupportActionBar();
		ab.setIcon(null);
		ab.setTitle("");

		lessonsViewFlipper = (ViewFlipper) findViewById(R.id.lessonsViewFlipper);
		lvLessonsList = (ListView) findViewById(R.id.lvLessonsList);
		tvLessonsError = (TextView) findViewById(R.id.tvLessonsError);
		lvLessonsVideosList = (ListView) findViewById(R.id.lvLessonsVideosList);
		TextView tvVideosDisabledText = (TextView) findViewById(R.id.tvVideosDisabledText);

		lvLessonsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Opening a week flips to the video page and titles it by 1-based position, so
				// position 0 shows "WEEK 1".
				mProgressDialog.show();
				lessonsViewFlipper.showNext();
				int week_num = position + 1;

				Utils.trackGoogleAnalyticsEvent("Videos",
						"week_selected",
						"week " + String.valueOf(week_num), 1);

				tvLessonsCancel.setText(getResources().getString(R.string.text_food_tracking_menu_back));
				tvLessonsTitle.setText("WEEK "+String.valueOf(week_num));

				// The adapter is set in fetchLessons, so rows exist to click only after a
				// successful load.
				LessonsWeekListAdapter lessonsWeekListAdapter = ((LessonsWeekListAdapter) lvLessonsList.getAdapter());

				LearningSession learningSession = lessonsWeekListAdapter.getCurrentItem(position);

				mVideoContent = learningSession.getContent();
				// The video adapter gets the same UserLearningState object that onActivityResult
				// later advances.
				lvLessonsVideosList.setAdapter(new VideosListAdapter(mContext, R.layout.lessons_item, mVideoContent, userLearningState));

				try
				{
					int size = mVideoContent.size();
				}
				catch(Exception e){
				}

				mProgressDialog.dismiss();

			}
		});

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View actionbar_view = inflater.inflate(
				R.layout.lessons_activity_custom_action_bar, null);
		tvLessonsCancel=(TextView)actionbar_view.findViewById(R.id.tvLessonsCancel);
		tvLessonsCancel.setOnClickListener(this);
		tvLessonsCancel.setText(getResources().getString(R.string.text_food_tracking_menu_back));
		tvLessonsTitle = (TextView)actionbar_view.findViewById(R.id.tvLessonsTitle);
		tvLessonsTitle.setText(getResources().getString(R.string.lessons));
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);

		ab.setCustomView(actionbar_view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Fetching data...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Outside taps are ignored, so this fires on Back while loading and closes the whole
		// activity.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();

			}
		});

		mAppMsg = AppMsg.makeText(this, "Please connect to the internet to watch videos", new AppMsg.Style(-1, R.color.alert));
		mAppMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		// Shown before the request; both the success and error listeners dismiss it.
		mProgressDialog.show();

		fetchLessons();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		mContext.unregisterReceiver(mConnectionChangeReceiverVideos);
	}

	private void fetchLessons() {

		// refreshViews removes the cached response under this same URL to force a fresh download.
		String url = Utils.getLessonsContentURI(mContext);

		JsonObjectRequest lessonsJRequest = new LessonsJSONRequest(mContext, Request.Method.GET, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {

							// Any missing key in the response throws JSONException and lands in
							// the error branch below instead of showing a partial list.
							userLearningState = parseHabitsContentRequest(response, mContext);
							lvLessonsList.setAdapter(new LessonsWeekListAdapter(mContext, R.layout.lessons_list_item,
									userLearningState.getVideoContentList(), userLearningState, null));

							tvLessonsError.setVisibility(View.GONE);
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}

						} catch (JSONException jsonParseException) {

							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}

							tvLessonsError.setVisibility(View.VISIBLE);

							// The message depends on connectivity at the time of failure, not at
							// the time of the request.
							if (!Utils.isNetworkAvailable(mContext)) {
								tvLessonsError.setText(R.string.error_no_connection);
							} else {
								tvLessonsError.setText(getResources().getString(R.string.some_error_occurred));
							}

							Log.e(TAG, "Error while parsing JSON");
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				tvLessonsError.setVisibility(View.VISIBLE);

				if (!Utils.isNetworkAvailable(mContext)) {
					tvLessonsError.setText(R.string.error_no_connection);
				} else {
					tvLessonsError.setText(getResources().getString(R.string.some_error_occurred));
				}

				Log.d(TAG, "Error " + error);

			}
		});

		lessonsJRequest.setShouldCache(Boolean.TRUE);

		Habits.getRequestQueue().add(lessonsJRequest);
	}

	/**
	 * Expects "meta.thumbnail_root_url" and an "objects" array whose items hold a "session" with
	 * id, title, caption and a "content" array. Every content id, of any type, is mapped to its
	 * session id, but only "video" items become VideoContent. A single malformed item throws and
	 * aborts the whole parse.
	 */
	public static UserLearningState parseHabitsContentRequest(final JSONObject response, Context context)
			throws JSONException {

		// Maps content id to session id in ascending id order; a repeated content id keeps the
		// last session seen.
		TreeMap<Integer, Integer> contentSessionMap = new TreeMap<Integer, Integer>();

		JSONObject meta = response.getJSONObject("meta");

		String thumbnailRootUrl = meta.getString("thumbnail_root_url");

		JSONArray sessionArray = response.getJSONArray("objects");

		Log.d(TAG, "sessionArray " + sessionArray);

		List<LearningSession> learningSessions = new ArrayList<LearningSession>();

		for (int i = 0; i < sessionArray.length(); i++) {

			JSONObject session = (JSONObject) sessionArray.get(i);
			JSONObject session_object = session.getJSONObject("session");
			Integer session_id = session_object.getInt("session_id");
			String session_title = session_object.getString("title");
			String session_caption = session_object.getString("caption");

			Log.d(TAG, "sessionId " + session_id);

			JSONArray contentArray = session_object.getJSONArray("content");

			Log.d(TAG, "contentArray " + contentArray);
			List<VideoContent> videoContents = new ArrayList<VideoContent>();

			for (int j = 0; j < contentArray.length(); j++) {

				JSONObject content = (JSONObject) contentArray.get(j);
				Integer contentId = content.getInt("content_id");
				String contentType = content.getString("type");
				JSONObject metadata = content.getJSONObject("metadata");

				contentSessionMap.put(contentId, session_id);

				if ("video".equalsIgnoreCase(contentType)) {

					String contentCaption = metadata.getString("caption");
					String videoId = metadata.getString("video_id");
					String description = metadata.getString("description");
					// Plain concatenation, so the root must end with any separator the path lacks.
					String thumbnail = thumbnailRootUrl
							+ metadata.getString("thumbnail_path");

					// The 1-based position counts every item in the session's content array, so a
					// video that follows one non-video item gets 2.
					VideoContent videoContent = new VideoContent(j + 1,
							contentId, contentCaption, videoId, description,
							thumbnail);

					videoContents.add(videoContent);

				}
			}

			learningSessions.add(new LearningSession(session_id, videoContents, session_title,session_caption, null));


		}

		Log.d(TAG, "Number of learning sessions " + learningSessions.size());
		return UserLearningState.getInstance("Habits", context,
				contentSessionMap, learningSessions);
	}

	/**
	 * Returns without posting when there is no user id or the state is already at END. The body
	 * carries week, content_id and user_id. When videos are stored locally and there is no
	 * network, the state advances locally and the title is updated instead of posting; otherwise
	 * the progress is POSTed with the given credentials.
	 */
	protected void updateLearningProgress(String user_name, String password, String user_id, final UserLearningState userLearningState)
			throws JSONException {

		// With no server identifier, nothing is posted.
		if(user_id==null)
			return;

		if(userLearningState.getUserContentId()==UserLearningState.END)
			return;


		JSONObject progress = new JSONObject();

		progress.put("week", userLearningState.getUserSessionId());
		progress.put("content_id", userLearningState.getUserContentId());
		progress.put("user_id", user_id);

		if(Utils.areVideosStoredLocally() && !Utils.isNetworkAvailable(mContext))
		{
			userLearningState.next();


			if(userLearningState.getUserContentId()!=UserLearningState.END){

				// Subtracting one and adding one back leaves the session id of the new content, so
				// content in session 3 titles the page "WEEK 3".
				Integer user_session_id = userLearningState.getSessionId(userLearningState.getUserContentId()) - 1;

				tvLessonsTitle.setText("WEEK "+String.valueOf(user_session_id+1));

			}


		}

		else {

			SignUpFlowAuthJSONRequest learningsync = new SignUpFlowAuthJSONRequest(
					mContext, user_name, password,
					Request.Method.POST, "https://api.lessons.example/learning/progress/", progress,

					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							try {

								// Converting the boolean to text and back yields the same value
								// that getBoolean returned.
								String status = response.getBoolean("status") + "";

								if (Boolean.valueOf(status)) {

									userLearningState.next();

									// Closes the screen with RESULT_CANCELED only while content
									// remains; at END the activity stays open.
									if (userLearningState.getUserContentId() != UserLearningState.END) {
										setResult(RESULT_CANCELED);
										finish();
									}
								}


							} catch (JSONException e) {

							}

						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed post leaves the local state as transition set it; progress is not
					// advanced further.
					Log.e(TAG, "onErrorResponse updateLearningProgress");

				}
			});

			Habits.getRequestQueue().add(learningsync);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);

		// Cancels the banner so it does not stay over the next screen.
		if (mAppMsg.isShowing()) {
			AppMsg.cancelAll(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Back from a week's videos returns to the week list; from the week list it leaves.
		if (v.getId() == R.id.tvLessonsCancel && lessonsViewFlipper.getDisplayedChild() == 1) {
			lessonsViewFlipper.showPrevious();
			tvLessonsTitle.setText(getResources().getString(R.string.lessons));
		} else if (v.getId() == R.id.tvLessonsCancel) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like tapping the custom back control.
		tvLessonsCancel.performClick();
	}

	// Refreshes the views whenever the connectivity changes.
	BroadcastReceiver mConnectionChangeReceiverVideos = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshViews();

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Relaunches the app's own launch intent with CLEAR_TOP and closes this screen.
		if (requestCode == 2) {
			Intent startMain = getBaseContext()
					.getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startMain);
			finish();

		} else if (requestCode == 36) {

			// A video result that arrives before the lessons have loaded just closes the activity.
			if(userLearningState==null){

				finish();

			}
			else if(userLearningState.getUserContentId()==UserLearningState.END)
			{

				setResult(RESULT_CANCELED);

			}
			else if (resultCode >= userLearningState.getUserContentId()) {

				// The result code is read as the finished content id; with the user at content 5,
				// a result of 5 or 6 reaches here, while 4 takes the RESULT_CANCELED branch.
				try {

					// Credentials fall back to the stored preferences only when the account gave
					// none.
					if (userName == null) {
						userName = prefs.getString("username", null);
					}
					if (password == null) {
						password = prefs.getString("password", null);
					}

					Integer session_id = userLearningState.getSessionId(resultCode);

					// The transition happens before the user id is checked, so progress advances
					// locally even when nothing is posted.
					userLearningState.transition(session_id, resultCode);

					String userId = prefs.getString("user_server_identifier", null);

					updateLearningProgress(userName, password, userId, userLearningState);

				} catch (JSONException jSONException) {
					jSONException.printStackTrace();
				}

			} else {
				setResult(RESULT_CANCELED);
			}




		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lessons_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Returns true for every item, so no selection reaches the parent.
		if (id == R.id.refreshLessons) {
			refreshViews();
		}

		return true;
	}

	private void refreshViews()
	{
		// While offline, the banner is shown once and nothing is refetched.
		if(!Utils.isNetworkAvailable(mContext)){

			if (!mAppMsg.isShowing()) {
				mAppMsg.show();
			}
			return;
		}
		else{

			if (mAppMsg.isShowing()) {
				AppMsg.cancelAll(this);
			}

			// On the week list, the cached response is dropped and the list cleared so that
			// fetchLessons rebuilds it from the network.
			if(lessonsViewFlipper.getDisplayedChild()==0){

				// Drop the cached lessons so they are fetched again
				Habits.getRequestQueue().getCache().remove(Utils.getLessonsContentURI(mContext));

				lvLessonsList.setAdapter(null);

				mProgressDialog.show();
				fetchLessons();


			}

			else{

				// On the video page, rows are only redrawn from existing data, with no network
				// request.
				VideosListAdapter vla = ((VideosListAdapter) lvLessonsVideosList.getAdapter());
				vla.notifyDataSetChanged();

			}

		}
	}

}
