/*
 * Builds one SplashFragment per page from two parallel arrays, an int resource and a text at the
 * same index. The count comes from mResources, so mTextResources must be at least as long or
 * getItem throws ArrayIndexOutOfBoundsException. POSITION_NONE makes each notifyDataSetChanged
 * rebuild every page.
 */
package com.alveren.habits.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alveren.habits.fragments.SplashFragment;

public class SplashViewPagerAdapter extends FragmentStatePagerAdapter {

    private int[] mResources;
    private String[] mTextResources;

    public SplashViewPagerAdapter(FragmentManager fm, int[] resources, String[] textResources) {
        super(fm);
        this.mResources = resources;
        this.mTextResources = textResources;
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public Fragment getItem(int position) {
        return SplashFragment.newInstance(mResources[position], mTextResources[position]);
    }

    @Override
    public int getItemPosition(Object object){
        // Treats every page as changed, so the pages are recreated on each notify.
        return POSITION_NONE;
    }
}
