/*
 * Shows a two-page medication screen, a logger page and a reminder-list page, supplied by
 * MedicationLoggerPagerAdapter and linked to tabs. Header views swap as the pager scrolls: page 0
 * shows the date-picker row, and the other page shows the title and medication heading. Each
 * switch asks the matching fragment, reached through the adapter's getters, to reload its data.
 * When certain activity results arrive, the adapter refreshes whichever pages it holds.
 */
package com.alveren.habits;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alveren.habits.models.enums.PushNotificationType;

import java.util.Calendar;
import java.util.Date;

public class MedicationLoggerActivity extends BaseTrackingActivity {
    /**
     * Holds the activity itself so the anonymous listeners below, where this means the listener,
     * can pass it to DatePickerDialog.
     */
    private Context mContext;
    private MedicationLoggerPagerAdapter mPagerAdapter;
    /**
     * Last page index seen by onPageScrolled; it starts at 0, so scrolling on the first page does
     * not trigger a logger refresh until the pager has left that page.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // A launch without the extra reads as -1; only launches whose notificationType equals the
        // medication push code are recorded through Utils.
        int notificationType = getIntent().getIntExtra("notificationType", -1);
        if (notificationType == PushNotificationType.MEDICATION.getCode()) {
            Utils.trackGoogleAnalyticsEvent("PushNotificationLocal",
                    "read_notification", "Medication", 1);
        }
        setContentView(R.layout.activity_medication_logger);

        Toolbar toolbar = findViewById(R.id.tbTrackingActionBar);
        int colorId = getResources().getColor(R.color.medication); //Medication
        setupToolbar(toolbar, colorId);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ViewPager pagerTab = findViewById(R.id.vpMedicationLoggerPager);
        mPagerAdapter = new MedicationLoggerPagerAdapter(this, getSupportFragmentManager());
        pagerTab.setAdapter(mPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pagerTab);

        // The work is done in onPageScrolled, which fires repeatedly during a drag; ViewPager
        // passes the index of the leftmost visible page, so position stays 0 while swiping between
        // the two pages until page 1 fills the screen.
        pagerTab.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    findViewById(R.id.tvTitle).setVisibility(View.GONE);
                    findViewById(R.id.llCalendar).setVisibility(View.VISIBLE);
                    findViewById(R.id.llMedicationHeading).setVisibility(View.GONE);
                    // This guard makes the logger refresh once per return to page 0 instead of on
                    // every scroll frame.
                    if (currentPosition != 0) {
                        currentPosition = 0;
                        // The getter returns null until the adapter's getItem has built the logger
                        // page, so the refresh is skipped then.
                        if (mPagerAdapter.getMedicationLoggerFragment() != null) {
                            mPagerAdapter.getMedicationLoggerFragment().refreshLogger();
                        }
                    }
                } else {
                    // Unlike the guarded refresh above, the reminder list reloads on every
                    // callback while position is non-zero.
                    currentPosition = position;
                    if (mPagerAdapter.getMedicationListFragment() != null) {
                        mPagerAdapter.getMedicationListFragment().setupMedicationReminderListData();
                    }
                    findViewById(R.id.llMedicationHeading).setVisibility(View.VISIBLE);
                    findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
                    findViewById(R.id.llCalendar).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        final TextView tvTrackingDatePicker = findViewById(R.id.tvTrackingDatePicker);
        // The label starts at today's date, formatted with Utils.dateFormat.
        tvTrackingDatePicker.setText(Utils.dateFormat.format(Calendar.getInstance().getTime()));
        tvTrackingDatePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // The dialog opens on the current date, and setMaxDate below keeps any later day
                // from being chosen.
                DatePickerDialog dpd = new DatePickerDialog(mContext, R.style.DialogThemeBugFix, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newdate = Calendar.getInstance();
                        newdate.set(year, monthOfYear, dayOfMonth);
                    }
                }, year, month, day);
                dpd.getDatePicker().setMaxDate(new Date().getTime());
                dpd.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // true is returned for every item, so no menu event passes on to the superclass; only home
        // acts, by going back.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only these two request codes refresh the pages.
        if (requestCode == 54 || requestCode == 58) {
            mPagerAdapter.updateFragments();
        }
    }
}
