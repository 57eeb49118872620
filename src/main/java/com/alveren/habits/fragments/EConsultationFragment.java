/*
 * Shows a screen with a connect button that opens the mail activity, and a collapsible panel
 * listing past consultations fetched from the server. Each onResume calls prepareHistoryListData.
 * That method sends an authenticated GET through the shared request queue and returns a list that
 * the response listener fills later. The field historyObjectList holds that same list object. The
 * toggle button and the history header both drive the panel: checking the toggle slides the holder
 * up, shows it, and binds the list to the RecyclerView through populateHistoryList.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveren.habits.BaseActivity;
import com.alveren.habits.EConsultationMail;
import com.alveren.habits.Habits;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.adapters.EConsultationHistoryAdapter;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.models.EConsultancyHistoryObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EConsultationFragment extends CustomFragment {
	/**
	 * Set in onAttach by casting the host activity, so the host must be a BaseActivity or the cast
	 * throws; it supplies the support action bar and the navigation drawer.
	 */
	private BaseActivity baseActivity;
	private Toolbar toolbar;
	private ToggleButton historyToggleButton;
	private Context mContext ;
	private LinearLayout llConsultationHistory, llConsultationHistoryHolder;

	private RecyclerView rvConsultancyHistory;

	/**
	 * Replaced on every onResume by the list that prepareHistoryListData returns. That list starts
	 * empty and grows when the response arrives, so populateHistoryList binds whatever it holds at
	 * the moment of the call.
	 */
	List<EConsultancyHistoryObject> historyObjectList = new ArrayList<>();

	String[] values = { "" };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
		baseActivity = (BaseActivity) activity;
	}

	/**
	 * Returns the context stored in onAttach, taking it from getActivity when none was stored yet.
	 */
	public Context getCxt() {
		if (this.mContext == null) {
			this.mContext = this.getActivity();
		}
		return this.mContext;
	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.trackGoogleAnalyticsScreenView("e-consultation_list");
	}

	/**
	 * Needs toolbar to be bound already, which is why onCreateView calls it right after the view
	 * lookup.
	 */
	private void setupToolbar() {
		toolbar.setTitle(getResources().getString(R.string.econsultation_title));
		toolbar.setTitleTextColor(getResources().getColor(R.color.habits_green_meadows));
		baseActivity.setSupportActionBar(toolbar);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the toolbar passed to the drawer is already bound.
		baseActivity.setupNavigationDrawer(toolbar);
	}


	/**
	 * Returns at once with an empty list. The response listener later adds entries to that same
	 * list object, so a caller that keeps the reference sees the items appear afterwards.
	 */
	public List<EConsultancyHistoryObject> prepareHistoryListData() {
		List<EConsultancyHistoryObject> eConsultancyHistoryObjectList = new ArrayList<>();

		rvConsultancyHistory.setLayoutManager(new LinearLayoutManager(getCxt()));

		// Both credentials are read through mContext, which onAttach set before onResume can call
		// this method.
		String userName = Utils.getUserName(mContext);
		String password = Utils.getPassword(mContext);
		// The returned list is filled asynchronously once the request completes
		SignUpFlowAuthJSONRequest signUpFlowAuthJSONRequest = new SignUpFlowAuthJSONRequest(mContext, userName,
				password, Request.Method.GET, "https://www.service.example/api/v5/econsultation-log/",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Each element of objects is one log entry. A missing required key
							// throws JSONException, which leaves the loop; entries added before
							// that point are kept.
							JSONArray eConsultationLog = response.getJSONArray("objects");
							for (int i = 0; i < eConsultationLog.length(); i++) {
								JSONObject jsonConsultanencyData = eConsultationLog.getJSONObject(i);
								// Keeps the text before the first T of the timestamp; for example,
								// aaaTbbb gives aaa. A value with no T is kept whole.
								String date = jsonConsultanencyData.getString("requested_at").split("T")[0];
								String metaData = jsonConsultanencyData.getString("metadata");
								// metadata arrives as a string. Every backslash is removed so that
								// escaped quotes become plain quotes before the string is parsed
								// as a JSON object.
								metaData = metaData.replaceAll("\\\\","");
								JSONObject metaJsonObject = new JSONObject(metaData);

								// An entry is kept only if its metadata has one of the two id
								// keys. The first key wins when both are present, and entries with
								// neither key are dropped.
								if(metaJsonObject.has("docpulse_id")) {
									EConsultancyHistoryObject consultancyHistoryObject = new EConsultancyHistoryObject(date,
											jsonConsultanencyData.getString("body"),
											jsonConsultanencyData.getString("subject"), jsonConsultanencyData.getString(
											"status"), metaJsonObject.getString("docpulse_id"));

									eConsultancyHistoryObjectList.add(consultancyHistoryObject);
								}else if (metaJsonObject.has("docpulse_reference_id")) {
									EConsultancyHistoryObject consultancyHistoryObject = new EConsultancyHistoryObject(date,
											jsonConsultanencyData.getString("body"),
											jsonConsultanencyData.getString("subject"), jsonConsultanencyData.getString(
											"status"), metaJsonObject.getString("docpulse_reference_id"));

									eConsultancyHistoryObjectList.add(consultancyHistoryObject);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The list is rebound here only while the panel is open; otherwise it is
						// bound later, when the user checks the toggle.
						if (historyToggleButton.isChecked()) {
							populateHistoryList();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only a toast is shown, and the returned list stays empty.
						Toast.makeText(mContext, mContext.getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
					}
				});
		Habits.getRequestQueue().add(signUpFlowAuthJSONRequest);
		return eConsultancyHistoryObjectList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_e_consultation, container, false);
		llConsultationHistory = view.findViewById(R.id.llConsultationHistory);
		toolbar = view.findViewById(R.id.tbServicesFragment);
		rvConsultancyHistory = view.findViewById(R.id.rvConsultancyHistory);
		setupToolbar();
		LinearLayout historyHeader = view.findViewById(R.id.llConsultationHistoryHeader);
		llConsultationHistoryHolder = view.findViewById(R.id.llConsultationHistoryHolder);
		// Animation up and down
		final Animation bottomUp = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
		final Animation bottomDown = AnimationUtils.loadAnimation(mContext, R.anim.bottom_down);

		historyToggleButton = view.findViewById(R.id.toggleButton);
		Button btnConnect = view.findViewById(R.id.btnConnect);

		btnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCxt(), EConsultationMail.class);
				getActivity().startActivity(intent);
			}
		});

		historyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Plays the slide-up, makes the panel visible and binds the current list at
					// once.
					llConsultationHistoryHolder.startAnimation(bottomUp);
					llConsultationHistory.setVisibility(View.VISIBLE);
					populateHistoryList();
				} else {
					llConsultationHistoryHolder.startAnimation(bottomDown);
					// Each uncheck registers a fresh listener, replacing the previous one. The
					// panel is hidden only when the slide-down ends, so it stays visible while it
					// animates.
					bottomDown.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							llConsultationHistory.setVisibility(View.GONE);
						}
					});

				}
			}
		});
		historyHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the checked state fires the change listener above, so tapping the
				// header behaves like tapping the toggle.
				historyToggleButton.setChecked(!historyToggleButton.isChecked());
			}
		});
		return view;
	}
	@Override
	public void onResume() {
		// The assignment happens before the data arrives, so the field points to a list that the
		// network response fills in later.
		historyObjectList = prepareHistoryListData();
		super.onResume();
	}

	/**
	 * Builds a new adapter over historyObjectList and attaches it with a fresh layout manager on
	 * every call, so the RecyclerView lays out all current items from scratch.
	 */
	public void populateHistoryList() {
		rvConsultancyHistory.setLayoutManager(new LinearLayoutManager(getCxt()));
		EConsultationHistoryAdapter eConsultationHistoryAdapter = new EConsultationHistoryAdapter(historyObjectList);
		eConsultationHistoryAdapter.notifyDataSetChanged();
		rvConsultancyHistory.setAdapter(eConsultationHistoryAdapter);
	}
}
