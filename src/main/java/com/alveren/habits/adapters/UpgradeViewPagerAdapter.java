/*
 * Supplies ViewPager pages of upgrade content, each an UpgradeFragment built from an image, a body
 * text and a header taken from parallel arrays at the same index. The image comes either from
 * local resource ids or from remote image strings, chosen by which constructor was used.
 */
package com.alveren.habits.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alveren.habits.fragments.UpgradeFragment;

public class UpgradeViewPagerAdapter extends FragmentStatePagerAdapter {

    private int[] mResources;
    private String[] mRemoteImageResources;
    private String[] mTitleResources;
    private String[] mTextResources;
    /**
     * Fragments made so far, one slot per page, filled lazily by getItem.
     */
    private Fragment[] fragments;

    public UpgradeViewPagerAdapter(FragmentManager fm, int[] resources, String[] textResources, String[] headerResources) {
        super(fm);
        this.mResources = resources;
        this.mTextResources = textResources;
        this.mTitleResources = headerResources;
        fragments = new Fragment[resources.length];
    }

    /**
     * Leaves mResources null; getItem picks the remote-image factory whenever
     * mRemoteImageResources is non-null.
     */
    public UpgradeViewPagerAdapter(FragmentManager fm, String[] remoteImageResources, String[] textResources, String[] headerResources) {
        super(fm);
        this.mRemoteImageResources = remoteImageResources;
        this.mTextResources = textResources;
        this.mTitleResources = headerResources;
        fragments = new Fragment[remoteImageResources.length];
    }

    /**
     * The count follows mTextResources, but fragments is sized from the image resources; all
     * arrays must be the same length or getItem goes out of bounds.
     */
    @Override
    public int getCount() {
        return mTextResources.length;
    }

    @Override
    public Fragment getItem(int i) {
        String textResource = mTextResources[i];
        String headerResource = mTitleResources[i];

        // Reuse the fragment already created for this page
        if (fragments[i] != null) {
            return fragments[i];
        }
        fragments[i] = mRemoteImageResources == null ? UpgradeFragment.newInstance(mResources[i], textResource, headerResource)
                : UpgradeFragment.newInstance(mRemoteImageResources[i], textResource, headerResource);

        return fragments[i];


    }

    /**
     * POSITION_NONE makes the pager treat every shown page as changed when notifyDataSetChanged is
     * called, so it removes those pages and asks the adapter for them again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
