/*
 * Shows an appointments screen with two buttons and a list. One button starts
 * NewAppointmentActivity and the other starts DrMohanServicesActivity. The list is filled from a
 * fixed one-item array of empty strings, so it shows one blank row. The toolbar title comes from
 * the services string resource, and the toolbar is handed to the host BaseActivity, first as its
 * action bar and then for the navigation drawer.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.alveren.habits.BaseActivity;
import com.alveren.habits.DrMohanServicesActivity;
import com.alveren.habits.NewAppointmentActivity;
import com.alveren.habits.R;

/**
 * Shows the appointments list and lets the user book a new appointment or browse the services.
 */
public class AppointmentsFragment extends CustomFragment {

    private BaseActivity baseActivity;
    private Context mContext;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    /**
     * Holds one empty string, so the adapter below draws exactly one empty row.
     */
    String[] values = new String[]{""};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields point at the same host; the click listeners use mContext, and the toolbar
        // and drawer calls use baseActivity.
        mContext = activity;
        baseActivity = (BaseActivity) activity;
    }

    /**
     * Returns the context from onAttach, or from getActivity() if onAttach has not run; that can
     * still be null while the fragment is detached.
     */
    public Context getCxt() {
        if (mContext == null) {
            mContext = getActivity();
        }
        return mContext;
    }

    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.services));
        toolbar.setTitleTextColor(getResources().getColor(R.color.habits_green_meadows));
        baseActivity.setSupportActionBar(toolbar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Has no null check, so it relies on onAttach having set baseActivity to a BaseActivity
        // host before this runs.
        baseActivity.setupNavigationDrawer(toolbar);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tells the host that this fragment takes part in building the options menu.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_appointments_list, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.tbServicesFragment);

        // Must follow the toolbar lookup above, since setupToolbar uses that field at once.
        setupToolbar();

        Button btnAddAppointment = (Button) view.findViewById(R.id.btnAddAppointment);
        // Opens DrMohanServicesActivity.
        Button btnShowServices = (Button) view.findViewById(R.id.btnShowServices);
        ListView appointments = (ListView) view.findViewById(R.id.lvOldAppointmentsList);

        btnAddAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new activity; nothing is returned to this fragment.
                Intent createAppt = new Intent(mContext, NewAppointmentActivity.class);
                startActivity(createAppt);
            }
        });

        btnShowServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showServices = new Intent(mContext, DrMohanServicesActivity.class);
                startActivity(showServices);

            }
        });


        // ArrayAdapter with the built-in one-line layout shows each string in its own text row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_1, values
        );

        appointments.setAdapter(adapter);

        return view;
    }
}
