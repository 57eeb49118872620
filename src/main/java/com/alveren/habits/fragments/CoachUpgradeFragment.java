/*
 * Shows the slides of the collection chosen in the host activity in a ViewPager. A button swaps in
 * the upgrade-plans fragment, and a close icon closes the activity. The host must implement
 * IBundleUpgrade: onCreateView casts getActivity to it to read the selected collection and to wire
 * both clicks. setPageViewIndicator splits the collection's slides into parallel arrays for the
 * pager adapter.
 */
package com.alveren.habits.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.browep.customfonts.view.FontableButton;
import com.alveren.habits.CoachUpgradeActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.adapters.UpgradeViewPagerAdapter;
import com.alveren.habits.models.collectionpurchase.Collection;
import com.alveren.habits.models.features.BaseFeatureViewDetail;

public class CoachUpgradeFragment extends CustomFragment implements CoachUpgradeActivity.OnBackPressedListener {

    private View mView;
    private ViewPager mUpgradePager;
    private PagerAdapter mUpgradePagerAdapter;
    private LinearLayout mPagerIndicator;
    private Context mContext;
    private Collection selectedCollection;
    private FontableButton fbFontableButton;

    /**
     * Both parameters are ignored, and a plain instance is returned.
     */
    public static CoachUpgradeFragment newInstance(String param1, String param2) {
        return new CoachUpgradeFragment();
    }

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public CoachUpgradeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_coach_upgrade, container, false);
        // Stored for later use; it is the host activity at view-creation time.
        mContext = getActivity();

        mPagerIndicator = (LinearLayout) mView.findViewById(R.id.viewPagerCountDots);
        mUpgradePager = (ViewPager) mView.findViewById(R.id.mUpgradePager);

        ImageView mImageView = (ImageView) mView.findViewById(R.id.ivUpgradeClose);
        fbFontableButton = (FontableButton) mView.findViewById(R.id.fontableButton);

        fbFontableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoachUpgradePlansDialogFragment dialogFragment = new CoachUpgradePlansDialogFragment();
                // Throws ClassCastException if the host does not implement IBundleUpgrade.
                IBundleUpgrade iBundleUpgrade = (IBundleUpgrade) getActivity();
                Utils.trackGoogleAnalyticsEvent("CoachMsg", "upgrade_button_click", "", 1);
                // The host swaps the plans fragment in as a regular fragment instead of showing it
                // as a dialog.
                iBundleUpgrade.replaceFragment(dialogFragment);
            }
        });

        selectedCollection = ((IBundleUpgrade) getActivity()).getSelectedCollection();

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IBundleUpgrade iBundleUpgrade = (IBundleUpgrade) getActivity();
                iBundleUpgrade.closeActivity();
            }
        });

        setPageViewIndicator(selectedCollection.getSlides());
        return mView;
    }

    @Override
    public boolean isBackPressHandled() {
        return false;
    }

    /**
     * Index i is aligned across the three arrays; for example, three slides give three URLs, three
     * descriptions and three titles for the adapter.
     */
    private void setPageViewIndicator(BaseFeatureViewDetail[] baseFeatureViewDetails) {
        String[] image_urls = new String[baseFeatureViewDetails.length];
        String[] descriptions = new String[baseFeatureViewDetails.length];
        String[] titles = new String[baseFeatureViewDetails.length];
        ImageView[] imageViews = new ImageView[baseFeatureViewDetails.length];

        for (int i = 0; i < image_urls.length; i++) {
            image_urls[i] = baseFeatureViewDetails[i].getImgUrl();
            descriptions[i] = baseFeatureViewDetails[i].getDescription();
            titles[i] = baseFeatureViewDetails[i].getTitle();
        }
        mUpgradePagerAdapter = new UpgradeViewPagerAdapter(getChildFragmentManager(), image_urls, descriptions, titles);
        mUpgradePager.setAdapter(mUpgradePagerAdapter);
        // Opens on the first slide.
        mUpgradePager.setCurrentItem(0);
        mUpgradePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

}
