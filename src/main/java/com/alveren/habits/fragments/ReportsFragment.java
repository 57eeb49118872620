/*
 * Shows the user's health reports in two swipeable tabs, medical and lifestyle, and lets the user
 * email a report. On view creation it starts four background report loads for the past week, and
 * the options menu can restart them for the past month or year. Finished reports are routed
 * through setReport into the two child fragments, which are held in fields and created lazily by
 * whichever of setupReportsForSelectedDateRange, setReport or the pager adapter runs first, so all
 * three share the same instances. onAttach must run before the view is built, because setupToolbar
 * and the drawer setup use baseActivity. onCreateView must also run before the menu is built,
 * because the menu reads mPreferences.
 */
package com.alveren.habits.fragments;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.alveren.habits.BaseActivity;
import com.alveren.habits.Habits;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.client.SignUpFlowJSONRequest;
import com.alveren.habits.models.FoodReport;
import com.alveren.habits.models.GlucoseReport;
import com.alveren.habits.models.PhysicalActivityReport;
import com.alveren.habits.models.Report;
import com.alveren.habits.models.User;
import com.alveren.habits.models.WeightReport;
import com.alveren.habits.tasks.ReportTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsFragment extends CustomFragment {
	private static final String TAG = ReportsFragment.class.getSimpleName();
	/**
	 * Tab titles in pager order: index 0 is medical and index 1 is lifestyle, matching the
	 * positions handled in WeeklyReportsPagerAdapter.getItem.
	 */
	ArrayList<String> mReportList;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Shared by setReport and the pager adapter, so report data is pushed into the same fragment
	 * objects the tabs display.
	 */
	private ReportsLifestyleFragment mReportsLifestyleFragment;
	private ReportsMedicalFragment mReportsMedicalFragment;
	/**
	 * Set in onAttach; getCxt falls back to getActivity when this is still null.
	 */
	private Context mContext;
	private SharedPreferences mPreferences;
	private Toolbar toolbar;
	private BaseActivity baseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
		this.baseActivity = (BaseActivity) activity;
	}

	/**
	 * Returns the cached context, or the current activity if none was cached; that activity is
	 * null while the fragment is detached.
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
		Utils.trackGoogleAnalyticsScreenView("reports");
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).refreshDrawerList(2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Private preferences file read later for is_free_user, the user's email, the trial email
		// and the server user id.
		mPreferences = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_weekly_reports, container,
				false);

		//Setup toolbar
		toolbar = (Toolbar) v.findViewById(R.id.tbReportsFragment);
		// Needs baseActivity, which onAttach has already set, to install the toolbar as the action
		// bar.
		setupToolbar();

		// Entry order decides both tab titles and tab count, so it must stay aligned with the
		// position switch in getItem.
		mReportList = new ArrayList<String>();
		mReportList.add(Habits.getAppContext().getResources().getString(R.string.medical));
		mReportList.add(Habits.getAppContext().getResources().getString(R.string.lifestyle));

		// Start of the default range: the current moment minus one week, so a load run on a Friday
		// covers back to the previous Friday.
		Calendar startDate = Calendar.getInstance();
		startDate.add(Calendar.WEEK_OF_YEAR, -1);
		// Loading starts before the adapter exists, so setupReportsForSelectedDateRange creates
		// the child fragments itself, and early results have a target before the pager attaches
		// them.
		setupReportsForSelectedDateRange(startDate);

		mAdapter = new WeeklyReportsPagerAdapter(getChildFragmentManager());

		ViewPager vpPager = (ViewPager) v.findViewById(R.id.vpReportsPager);
		vpPager.setAdapter(mAdapter);

		TabLayout tlReports = (TabLayout) v.findViewById(R.id.tlReportFragment);
		tlReports.setupWithViewPager(vpPager);

		return v;
	}

	private void setupToolbar() {
		toolbar.setTitle(getResources().getString(R.string.reports));
		toolbar.setTitleTextColor(getResources().getColor(R.color.habits_green_meadows));
		baseActivity.setSupportActionBar(toolbar);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the toolbar field is already set when the drawer is tied to
		// it.
		super.onActivityCreated(savedInstanceState);

		//Setup navigation drawer
		baseActivity.setupNavigationDrawer(toolbar);
	}

	/**
	 * Loads four report types over the range from the given start to now. Each report gets its own
	 * ReportTask, because an AsyncTask instance can be executed only once, and every task receives
	 * this fragment and the same default user.
	 */
	public void setupReportsForSelectedDateRange(Calendar from) {
		Calendar to = Calendar.getInstance();

		if (mReportsLifestyleFragment == null) {
			mReportsLifestyleFragment = new ReportsLifestyleFragment();
		}

		if (mReportsMedicalFragment == null) {
			mReportsMedicalFragment = new ReportsMedicalFragment();
		}

		User user = User.getDefaultUser(getCxt());
		ReportTask reportTaskFood = new ReportTask(getCxt(), this, user);
		Report fr = new FoodReport(from.getTime(), to.getTime());
		executeTasks(reportTaskFood, fr);

		ReportTask reportTaskPhysicalActivity = new ReportTask(getCxt(), this,
				user);
		Report par = new PhysicalActivityReport(from.getTime(), to.getTime());
		executeTasks(reportTaskPhysicalActivity, par);

		ReportTask reportTaskWeight = new ReportTask(getCxt(), this,
				user);
		Report wr = new WeightReport(from.getTime(), to.getTime());
		executeTasks(reportTaskWeight, wr);

		ReportTask reportTaskGlucose = new ReportTask(getCxt(), this, user);
		Report glr = new GlucoseReport(from.getTime(), to.getTime());
		executeTasks(reportTaskGlucose, glr);
	}

	/**
	 * From Honeycomb on, plain execute runs tasks one after another, so the thread-pool executor
	 * is used to let the four loads run in parallel; older versions already run execute in
	 * parallel.
	 */
	@SuppressLint("NewApi")
	private void executeTasks(AsyncTask task, Report... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}

	/**
	 * Dispatches a loaded report by its concrete type: food, physical activity and weight go to
	 * the lifestyle tab, glucose goes to the medical tab, and any other Report subtype is ignored.
	 * Creating missing fragments first lets a result arrive before the pager has built its tabs.
	 */
	public void setReport(Report result) {
		if (mReportsLifestyleFragment == null) {
			mReportsLifestyleFragment = new ReportsLifestyleFragment();
		}

		if (mReportsMedicalFragment == null) {
			mReportsMedicalFragment = new ReportsMedicalFragment();
		}

		if (mReportsLifestyleFragment != null) {
			if (result instanceof FoodReport) {
				mReportsLifestyleFragment
						.setupFoodReport((FoodReport) result);
			} else if (result instanceof PhysicalActivityReport) {
				mReportsLifestyleFragment
						.setupPhysicalActivityReport((PhysicalActivityReport) result);
			} else if (result instanceof WeightReport) {
				mReportsLifestyleFragment
						.setupWeightReport((WeightReport) result);
			}
		}

		if (mReportsMedicalFragment != null) {
			if (result instanceof GlucoseReport) {
				mReportsMedicalFragment
						.setupGlucoseReport((GlucoseReport) result);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_reports_fragment, menu);
		// Defaults to false when the key is absent, so only users explicitly flagged as free lose
		// the month and year ranges.
		boolean isFreeUser = mPreferences.getBoolean("is_free_user", false);
		if (isFreeUser) {
			//Hide last month and last year icons
			MenuItem menuItemLastMonth = menu.findItem(R.id.reportsLastMonth);
			MenuItem menuItemLastYear = menu.findItem(R.id.reportsLastYear);

			menuItemLastMonth.setVisible(false);
			menuItemLastYear.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each range case moves this back from now; Calendar.add clamps the day, so one month back
		// from the 31st lands on the last day of the shorter month.
		Calendar startDate = Calendar.getInstance();

		switch (item.getItemId()) {
			case R.id.reportsLastWeek:
				startDate.add(Calendar.WEEK_OF_YEAR, -1);
				Utils.trackGoogleAnalyticsEvent("reports_tracker", "reports_tracker_lastweek", "", 1);
				setupReportsForSelectedDateRange(startDate);
				break;

			case R.id.reportsLastMonth:
				startDate.add(Calendar.MONTH, -1);
				Utils.trackGoogleAnalyticsEvent("reports_tracker", "reports_tracker_lastmonth", "", 1);
				setupReportsForSelectedDateRange(startDate);
				break;

			case R.id.reportsLastYear:
				startDate.add(Calendar.YEAR, -1);
				Utils.trackGoogleAnalyticsEvent("reports_tracker", "reports_tracker_lastyear", "", 1);
				setupReportsForSelectedDateRange(startDate);
				break;

			// Sharing needs a connection; a sync is requested before the dialog opens, and offline
			// users only get a toast.
			case R.id.reportsShare:
				if (Utils.isNetworkAvailable(getCxt())) {
					Utils.requestSync(getCxt(), Boolean.TRUE);
					showGenerateAndShareReportDialog();
				} else {
					Toast.makeText(getCxt(), "Please connect to Internet", Toast.LENGTH_LONG).show();
				}

				break;

		}
		// Returns true for every item, including ids not handled above, so each selection counts
		// as handled here.
		return true;
	}


	private void showGenerateAndShareReportDialog() {
		// Create a custom view for dialog box
		LayoutInflater li = LayoutInflater.from(getCxt());
		View promptsView = li.inflate(R.layout.share_report_confirmation_dialog, null);

		final Dialog dialog = new Dialog(getCxt(), R.style.InfoDialog);
		dialog.setContentView(promptsView);
		dialog.setCancelable(true);
		dialog.show();

		//Change height and width of dialog to match parent
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		// Copying the current attributes keeps the dialog's style settings, and only width and
		// height are overridden; this runs after show so it applies to the live window.
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		// initialize the ui elements in the dialog
		final EditText etReportsDoctorsEmail = (EditText) promptsView.findViewById(R.id.etReportsDoctorsEmail);


		final CheckedTextView ctvShareWithDoctor = (CheckedTextView) promptsView.findViewById(R.id.ctvShareWithDoctor);

		//Show the doctor's email field only while sharing with a doctor is checked
		ctvShareWithDoctor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//Toggle checkbox
				ctvShareWithDoctor.setChecked(!ctvShareWithDoctor.isChecked());

				if (ctvShareWithDoctor.isChecked()) {
					etReportsDoctorsEmail.setVisibility(View.VISIBLE);
				} else {
					etReportsDoctorsEmail.setVisibility(View.GONE);
				}

			}
		});

		// With the doctor option checked, the trimmed email must pass Utils.isValidEmail;
		// otherwise a toast is shown and the dialog stays open. Unchecked, the report goes to the
		// user only, signalled by passing null.
		promptsView.findViewById(R.id.btnReportsShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ctvShareWithDoctor.isChecked()) {
					// Validate email
					if (!Utils.isValidEmail(etReportsDoctorsEmail.getText()
							.toString().trim())) {
						Toast.makeText(getCxt(),
								"Please enter valid email",
								Toast.LENGTH_SHORT).show();
					} else {
						dialog.dismiss();
						emailReport(etReportsDoctorsEmail.getText().toString().trim()
						);
					}
				} else {
					dialog.dismiss();
					emailReport(null);
				}
			}
		});

		promptsView.findViewById(R.id.llClosebuttonContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Always requests the past month, whichever range the tabs show. Both ends use the dd-MM-yyyy
	 * format: the end is today, and the start is the same day one month earlier.
	 */
	private void emailReport(String doctorsEmail) {
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
		Calendar endDate = Calendar.getInstance();
		String endDateString = sdfDate.format(endDate.getTime());
		endDate.add(Calendar.MONTH, -1);
		String startDateString = sdfDate.format(endDate.getTime());
		Account account = Utils.getConnectedAccount(mContext);
		// A new queue is created for each send and stopped in both the success and the error
		// callback.
		final RequestQueue queue = Volley.newRequestQueue(getCxt());

		// creating POST params
		JSONObject postparam = new JSONObject();
		String userEmail = mPreferences.getString("email", null);
		// Falls back to the trial address when the main email is missing or empty.
		if (userEmail == null || "".equals(userEmail)) {
			userEmail = mPreferences.getString("trial_user_email", null);
		}
		try {
			//If doctor's email was provided add it
			// but always add user's email to the cc field also
			if (doctorsEmail != null) {
				JSONArray emailRecipients = new JSONArray();
				JSONArray ccRecipients = new JSONArray();
				emailRecipients.put(doctorsEmail);
				if (userEmail != null) {
					ccRecipients.put(userEmail);
				}
				postparam.put("cc_list", ccRecipients);
				postparam.put("email_list", emailRecipients);
				Utils.trackGoogleAnalyticsEvent("reports_tracker", "reports_tracker_adddoctoremail", "", 1);
			} else {
				JSONArray emailRecipients = new JSONArray();
				// Without a doctor, the only recipient is the user's own email.
				emailRecipients.put(userEmail);
				postparam.put("email_list", emailRecipients);
				Utils.trackGoogleAnalyticsEvent("reports_tracker", "reports_tracker_nodoctoremail", "", 1);
			}

			postparam.put("start_date", startDateString);
			postparam.put("end_date", endDateString);
			// An empty string is sent when no server identifier is stored.
			postparam.put("user_id", mPreferences.getString("user_server_identifier", ""));
			postparam.put("username", account.name);
		} catch (JSONException je) {
			Log.e(TAG, "JSON Exception in POST params");
		}

		//Sending request to email the report
		JsonObjectRequest req = new SignUpFlowJSONRequest(Request.Method.POST, "https://report-service.example:5000/habits-report-service",
				postparam,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						queue.stop();
						Toast.makeText(getCxt(), "Email sent successfully", Toast.LENGTH_LONG).show();

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				queue.stop();
				Log.e(TAG, "Failed to send report email", error);
				Toast.makeText(getCxt(), "Failed to send email, please try again", Toast.LENGTH_LONG).show();
			}
		});

		// Disabling the cache means each tap on share sends a fresh POST.
		req.setShouldCache(false);
		queue.add(req);

	}

	/**
	 * Makes the pager refresh its tabs; mAdapter is only set in onCreateView, so this must be
	 * called after the view exists.
	 */
	public void notifiyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Position 0 maps to the medical fragment and every other position to the lifestyle fragment.
	 * The field instances are reused, so the fragments the pager shows are the ones setReport
	 * updates.
	 */
	class WeeklyReportsPagerAdapter extends FragmentPagerAdapter {

		public WeeklyReportsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
				case 0:
					if (mReportsMedicalFragment == null) {
						mReportsMedicalFragment = new ReportsMedicalFragment();
						fragment = mReportsMedicalFragment;
					} else {
						fragment = mReportsMedicalFragment;
					}
					break;
				default:
					if (mReportsLifestyleFragment == null) {
						mReportsLifestyleFragment = new ReportsLifestyleFragment();
						fragment = mReportsLifestyleFragment;
					} else {
						fragment = mReportsLifestyleFragment;
					}
					break;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the list: with two titles, position 3 maps to
			// index 1.
			return mReportList.get(position % mReportList.size());
		}


		@Override
		public int getCount() {
			return mReportList.size();
		}

	}

}
