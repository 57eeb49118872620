/*
 * Supplies a fixed pair of pages to a FragmentStatePagerAdapter: a MedicationLoggerFragment at
 * position 0 and a MedicationListFragment elsewhere. Each is created on first request and kept, so
 * the hosting activity can reach it through the getters. Tab titles come from two string resources
 * read once in the constructor.
 */
package com.alveren.habits;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alveren.habits.fragments.MedicationListFragment;
import com.alveren.habits.fragments.MedicationLoggerFragment;

import java.util.ArrayList;

public class MedicationLoggerPagerAdapter extends FragmentStatePagerAdapter {
    private static final int NUM_PAGES = 2;
    /**
     * Order must match getItem: index 0 titles the logger page and index 1 the reminder page.
     */
    private ArrayList<String> mMedicationTabNames = new ArrayList<String>();
    /**
     * This stays null until getItem first asks for that page, so callers check for null before
     * use.
     */
    private MedicationLoggerFragment medicationLoggerFragment;
    private MedicationListFragment medicationListFragment;

    public MedicationLoggerPagerAdapter(Activity context, FragmentManager fm) {
        super(fm);

        mMedicationTabNames.add(context.getString(R.string.medication_tab_name_logger));
        mMedicationTabNames.add(context.getString(R.string.medication_tab_name_reminder));
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the list fragment; getCount limits positions to 0 and
        // 1.
        if (position == 0) {
            if (medicationLoggerFragment == null) {
                medicationLoggerFragment = new MedicationLoggerFragment();
            }
            return medicationLoggerFragment;
        }
        if (medicationListFragment == null) {
            medicationListFragment = new MedicationListFragment();
        }
        return medicationListFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps out-of-range positions onto the two titles; for example, position 3
        // gives 3 % 2 = 1, the reminder title.
        return mMedicationTabNames.get(position % mMedicationTabNames.size());
    }

    public MedicationLoggerFragment getMedicationLoggerFragment() {
        return medicationLoggerFragment;
    }

    public MedicationListFragment getMedicationListFragment() {
        return medicationListFragment;
    }

    /**
     * Refreshes the pages that getItem created; after a recreation neither is held.
     */
    public void updateFragments() {
        if (medicationLoggerFragment != null) medicationLoggerFragment.refreshLogger();
        if (medicationListFragment != null) medicationListFragment.setupMedicationReminderListData();
    }
}
