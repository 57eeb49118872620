/*
 * Pages through introduction sections loaded from program_intro_content.json, shown in a ViewPager
 * with footer Back and Next buttons. Back on the first page and Next on the last page finish the
 * activity; on any other page they move one page. The Next label follows the selected page through
 * updateActionButtonTextAndBackground.
 */
package com.alveren.habits;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alveren.habits.adapters.SectionsAdapter;
import com.alveren.habits.virtualcoach.Section;
import com.alveren.habits.virtualcoach.VirtualCoachController;

import java.util.List;

public class IntroductionActivity extends HabitsParentActivity implements View.OnClickListener {

    private static final String TAG = IntroductionActivity.class.getSimpleName();
    private List<Section> sectionsList = null;
    private String header = "";
    private TextView tvSectionsFooterNextButton;
    private ViewPager vpSectionsBodyContainer;
    /**
     * One label per page position: page 0 shows "Continue" and page 2 shows "Tell me some more".
     * Four labels are defined.
     */
    private String[] actionButtonText = {"Continue", "Tell me more", "Tell me some more", "Yes, lets get started !"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_virtual_coach_diabetes_lesson);

        TextView tvSectionsFooterBackButton = (TextView) findViewById(R.id.tvSectionsFooterBackButton);
        tvSectionsFooterNextButton = (TextView) findViewById(R.id.tvSectionsFooterNextButton);
        vpSectionsBodyContainer = (ViewPager) findViewById(R.id.vpSectionsBodyContainer);

        tvSectionsFooterBackButton.setOnClickListener(this);
        tvSectionsFooterNextButton.setOnClickListener(this);

        sectionsList = new VirtualCoachController(this).getIntroductionSections(this, "program_intro_content.json");

        vpSectionsBodyContainer.setAdapter(new SectionsAdapter(getSupportFragmentManager(), sectionsList, null, Boolean.FALSE));

        vpSectionsBodyContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateActionButtonTextAndBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The page listener fires only on later page changes, so the first page's label is set
        // here directly.
        updateActionButtonTextAndBackground(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //Back
            case R.id.tvSectionsFooterBackButton:
                // Back on page 0 leaves the activity; on any later page it steps back one page.
                if (vpSectionsBodyContainer.getCurrentItem() == 0) {
                    finish();
                } else {
                    vpSectionsBodyContainer.setCurrentItem(vpSectionsBodyContainer.getCurrentItem() - 1);
                }
                break;

            //Next or Skip
            case R.id.tvSectionsFooterNextButton:
                //Finish the activity
                if (vpSectionsBodyContainer.getCurrentItem() == (sectionsList.size()-1)) {
                    // Compares against the last index. With four sections, Next on page 3
                    // finishes, while on pages 0 to 2 it advances one page.
                    finish();

                } else {
                    vpSectionsBodyContainer.setCurrentItem(vpSectionsBodyContainer.getCurrentItem() + 1);
                }
                break;
            default:
                break;
        }
    }

    private void updateActionButtonTextAndBackground(int pos) {
        // The page position is used directly as an index into actionButtonText.
        tvSectionsFooterNextButton.setText(actionButtonText[pos]);
    }
}
