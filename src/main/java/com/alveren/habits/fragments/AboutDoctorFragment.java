/*
 * Shows the doctor's name, phone, address, email and photo, all read from the "Habits" shared
 * preferences and not from the network. The view fields are bound in onCreateView and filled at
 * once, and the toolbar is installed as the host BaseActivity's action bar. onAttach must already
 * have stored that activity, and the navigation drawer is wired to the toolbar once the activity
 * is created.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.BaseActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;

public class AboutDoctorFragment extends CustomFragment{

    private SharedPreferences mPreferences;

    private BaseActivity baseActivity;
    private Activity mContext;
    private Toolbar toolbar;

    private TextView tvAddress;
    private TextView tvEmail;
    private TextView tvPhone;
    private TextView tvDoctorName;
    private ImageView ivDoctorImage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about_doctor, container, false);

        // Refreshes mContext, which onAttach already set to the same host activity.
        mContext = getActivity();
        toolbar = (Toolbar) view.findViewById(R.id.tbTrackingFragment);

        mPreferences = mContext.getSharedPreferences("Habits", 0);
        tvEmail = (TextView) view.findViewById(R.id.tvEmail);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvDoctorName = (TextView) view.findViewById(R.id.tvDoctorName);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        ivDoctorImage = (ImageView) view.findViewById(R.id.ivDoctorImage);

        // Runs after every view above is bound, since setupUI writes to all of them.
        setupUI();

        // Depends on baseActivity, which onAttach sets before onCreateView runs.
        setupToolbar();
        return view;
    }


    private void setupUI(){
        // Each missing key falls back to an empty string, so an absent value shows as blank text
        // and the image loader gets an empty URL.
        String doctorImageURL = mPreferences.getString("doc_image_url","");
        tvPhone.setText(mPreferences.getString("clinic_phone",""));
        tvDoctorName.setText(mPreferences.getString("dr_name",""));
        tvAddress.setText(mPreferences.getString("clinic_address", ""));
        tvEmail.setText(mPreferences.getString("clinic_email",""));
        Utils.loadImage(getContext(), 0, ivDoctorImage,doctorImageURL, R.drawable.ic_refresh_green_24dp);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The cast throws ClassCastException if the host is not a BaseActivity.
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar from onCreateView is passed on here, because the drawer setup needs both the
        // view and the activity.
        if (baseActivity != null) {
            baseActivity.setupNavigationDrawer(toolbar);
        }
    }

    private void setupToolbar() {
        toolbar.setTitle("About Doctor");
        toolbar.setTitleTextColor(getResources().getColor(R.color.habits_green_meadows));
        baseActivity.setSupportActionBar(toolbar);
    }
}
