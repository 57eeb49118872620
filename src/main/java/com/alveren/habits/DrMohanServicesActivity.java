package com.alveren.habits;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The clinic's services: the doctor, address and e-mail saved from the doctor config, and the
 * list of services the clinic offers.
 */
public class DrMohanServicesActivity extends HabitsParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_mohan_services);
        setupToolbar((Toolbar) findViewById(R.id.tbServices), 0);
        getSupportActionBar().setTitle(R.string.services);
        Utils.trackGoogleAnalyticsScreenView(AnalyticsConstants.GA_SCREEN_SERVICES);

        SharedPreferences preferences = getSharedPreferences("Habits", MODE_PRIVATE);
        ((TextView) findViewById(R.id.tvServicesDoctorName)).setText(preferences.getString("dr_name", ""));
        ((TextView) findViewById(R.id.tvServicesClinicAddress)).setText(preferences.getString("clinic_address", ""));
        ((TextView) findViewById(R.id.tvServicesClinicEmail)).setText(preferences.getString("clinic_email", ""));
        ((ListView) findViewById(R.id.lvServicesList)).setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.scr_services)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
