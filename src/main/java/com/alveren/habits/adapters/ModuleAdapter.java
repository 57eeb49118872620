/*
 * Pages through diabetes sections, creating a ModuleItemFragment for each position from that
 * section's content and image URL. The page count follows the list's size.
 */
package com.alveren.habits.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alveren.habits.fragments.ModuleItemFragment;
import com.alveren.habits.models.DiabetesSection;

import java.util.List;

public class ModuleAdapter extends FragmentPagerAdapter {

    private List<DiabetesSection> diabetesSectionList;

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem is called
     * only for a page whose fragment does not exist yet.
     */
    public ModuleAdapter(FragmentManager fragmentManager, List<DiabetesSection> diabetesSectionList) {
        super(fragmentManager);
        this.diabetesSectionList = diabetesSectionList;
    }

    @Override
    public Fragment getItem(int position) {
        DiabetesSection section = diabetesSectionList.get(position);
        return ModuleItemFragment.newInstance(section.getContent(), section.getImageURL());
    }

    @Override
    public int getCount() {
        return diabetesSectionList.size();
    }
}
