/*
 * Shows the sections of one virtual coach task in a ViewPager with back and next footer controls,
 * and reports the outcome to the calling activity through setResult. onCreate reads the week
 * number, task id, title and completion flag from the intent extras, loads the task's sections and
 * hands them to a SectionsAdapter; the page listener and the footer clicks keep the next label in
 * step with the current page. Every next click first saves the current fragment's key and value as
 * a SectionInputStore. A branching question on the last page replaces the whole section list with
 * the branch the fragment picked, and leaving the last page of a non-branching flow marks the task
 * complete unless it already was.
 */
package com.alveren.habits;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alveren.habits.adapters.SectionsAdapter;
import com.alveren.habits.fragments.SectionItemFragment;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.virtualcoach.ConversationSection;
import com.alveren.habits.virtualcoach.Message;
import com.alveren.habits.virtualcoach.Section;
import com.alveren.habits.virtualcoach.SectionInputStore;
import com.alveren.habits.virtualcoach.VirtualCoachTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskActivity extends HabitsParentActivity implements View.OnClickListener {
    private static final String TAG = TaskActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        mContext = this;

        final TextView tvSectionsFooterBackButton = (TextView) findViewById(R.id.tvSectionsFooterBackButton);
        // The next label and the pager are kept in fields because later label updates and click
        // handling reuse them.
        tvSectionsFooterNextButton = (TextView) findViewById(R.id.tvSectionsFooterNextButton);
        vpSectionsBodyContainer = (ViewPager) findViewById(R.id.vpSectionsBodyContainer);
        LinearLayout llSectionsFooterBackButtonLayout = (LinearLayout) findViewById(R.id.llSectionsFooterBackButtonLayout);
        LinearLayout llSectionsFooterNextButtonLayout = (LinearLayout) findViewById(R.id.llSectionsFooterNextButtonLayout);

        // Listeners for the footer buttons
        llSectionsFooterNextButtonLayout.setOnClickListener(this);
        llSectionsFooterBackButtonLayout.setOnClickListener(this);
        tvSectionsFooterBackButton.setOnClickListener(this);
        tvSectionsFooterNextButton.setOnClickListener(this);

        // Without extras the field defaults stay in force: week 1, empty id and title, not
        // completed.
        Bundle taskBundle = this.getIntent().getExtras();
        if (taskBundle != null) {
            weekNum                 = taskBundle.getInt("virtual_coach_task_week_num");
            taskId                  = taskBundle.getString("virtual_coach_task_id");
            title                   = taskBundle.getString("virtual_coach_task_title");
            isTaskCompleted         = taskBundle.getBoolean("virtual_coach_is_task_completed");
        }

        virtualCoachTask = VirtualCoachTask.getVirtualCoachTask(mContext, weekNum, taskId);
        // If no task is found, sectionsList stays the empty list, so the adapter gets no pages and
        // the label update returns early.
        if (virtualCoachTask != null) {
            sectionsList = virtualCoachTask.getSections();
        }

        adapter = new SectionsAdapter(getSupportFragmentManager(), sectionsList, title, isTaskCompleted);
        vpSectionsBodyContainer.setAdapter(adapter);

        vpSectionsBodyContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateActionButtonTextAndBackground(position);
                // Only arriving on the last page counts, and a branching question there does not
                // complete the task, because answering it starts a new section list instead.
                if (position == (sectionsList.size() - 1)) {
                    if(sectionsList.get(position).getSectionType() != Section.SectionType.BRANCHING_QUESTION) {
                        updateVirtualCoachControllerStatus();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Creating action button text depending on number of sections / whether or not
        // there's more content available
        updateActionButtonTextAndBackground(0);
    }

    /**
     * Replaces the pager's content with the branch sections and goes back to page 0, so the back
     * button on the first branch page now leaves the activity instead of returning to the
     * question.
     */
    public void startNewBranchingQuestionFlow(List<Section> branchSectionList) {
        sectionsList = branchSectionList;

        adapter.setNewTasksList(sectionsList);
        adapter.notifyDataSetChanged();
        vpSectionsBodyContainer.setCurrentItem(0);

        updateActionButtonTextAndBackground(0);
    }

    ////// Instance Variables
    private Context mContext;
    private TextView tvSectionsFooterNextButton;
    private ViewPager vpSectionsBodyContainer;
    private VirtualCoachTask virtualCoachTask;
    private int weekNum = 1;
    private String taskId = "";
    private String title = "";
    private List<Section> sectionsList = new ArrayList<>();
    /**
     * Boxed flag that is unboxed when updateVirtualCoachControllerStatus tests it.
     */
    private Boolean isTaskCompleted = false;
    private SectionsAdapter adapter = null;
    /**
     * Stays null until a branch is taken, and is passed back as the "branching_feedback" extra
     * when the task is marked complete.
     */
    private String branchingSectionFeedback = null;

    ////// Standard Methods Start Here

    private void updateActionButtonTextAndBackground(int sectionPosIndex) {
        // Every page but the last gets the plain next label; the last page (or a single page) gets
        // "next section" if it has a launcher message, otherwise "section complete". For example,
        // with 3 sections, index 1 shows next and index 2 depends on the launcher check.
        int sectionsCount = sectionsList.size();

        // The early return keeps isNextSectionAvailable from indexing into an empty list.
        if (sectionsCount == 0) return;

        // single section
        if (sectionsCount == 1) {
            if (isNextSectionAvailable(sectionPosIndex)) {
                tvSectionsFooterNextButton.setText(getResources().getString(R.string.next_section));
            } else {
                tvSectionsFooterNextButton.setText(getResources().getString(R.string.section_complete));
            }
        }
        // multiple sections
        else if (sectionsCount > 1) {
            if (sectionPosIndex == sectionsList.size() - 1) {
                // last section
                if (isNextSectionAvailable(sectionPosIndex)) {
                    tvSectionsFooterNextButton.setText(getResources().getString(R.string.next_section));
                } else {
                    tvSectionsFooterNextButton.setText(getResources().getString(R.string.section_complete));
                }
            } else {
                    tvSectionsFooterNextButton.setText(getResources().getString(R.string.glucose_tracking_footer_button_next));
            }
        }
    }

    /**
     * True only when the section at that index is a conversation with at least one LAUNCHER
     * message; any other section type gives false.
     */
    private boolean isNextSectionAvailable(int currentSection) {
        boolean hasLauncherMessage = false;
        Section section = sectionsList.get(currentSection);
        if (section.getSectionType() == Section.SectionType.CONVERSATION) {
            ConversationSection convSection = (ConversationSection) section;
            for (Message message : convSection.getMessages()) {
                if (message.getType() == Message.Type.LAUNCHER) {
                    hasLauncherMessage = true;
                }
            }
        }
        return hasLauncherMessage;
    }


    @Override
    public void onClick(View view) {
        // The label and its surrounding layout share one case each, so tapping either one acts the
        // same.
        switch (view.getId()) {
            case R.id.tvSectionsFooterBackButton:
            case R.id.llSectionsFooterBackButtonLayout: {
                // Back on page 0 leaves the task cancelled; on any other page it moves one page
                // back.
                if (vpSectionsBodyContainer.getCurrentItem() == 0) {
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                } else {
                    vpSectionsBodyContainer.setCurrentItem(vpSectionsBodyContainer.getCurrentItem() - 1);
                }
                break;
            }
            case R.id.tvSectionsFooterNextButton:
            case R.id.llSectionsFooterNextButtonLayout: {
                // Saving comes before any navigation so the current page's answer is stored even
                // when the activity finishes below.
                saveSectionInputStore();
                if (vpSectionsBodyContainer.getCurrentItem() == sectionsList.size() - 1) {
                    // The result is OK with the task id only if the last page has a launcher
                    // message; updateVirtualCoachControllerStatus below can still overwrite it
                    // with RESULT_OK for a task not yet completed.
                    if (isNextSectionAvailable(sectionsList.size() - 1)) {
                        Intent intent = getIntent();
                        intent.putExtra("virtual_coach_task_id", taskId);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_CANCELED, getIntent());
                    }
                    // A non-branching last page ends the activity, while a branching one stays
                    // open and swaps in the chosen branch.
                    if (sectionsList.get(vpSectionsBodyContainer.getCurrentItem()).getSectionType() != Section.SectionType.BRANCHING_QUESTION) {
                        updateVirtualCoachControllerStatus();
                        finish();
                    } else {
                        //ViewPager containing all the sections
                        PagerAdapter pagerAdapter = vpSectionsBodyContainer.getAdapter();
                        //Get the current section for the adapter
                        Object object = pagerAdapter.instantiateItem(vpSectionsBodyContainer, vpSectionsBodyContainer.getCurrentItem());
                        //Cast Object to SectionItemFragment as the Object in the adapter is of SectionItemFragment
                        SectionItemFragment sectionItemFragment = (SectionItemFragment) object;
                        // If the fragment gives no branch list, the page stays as it is and a
                        // short toast is shown.
                        if (sectionItemFragment.getBranchSectionsList() != null) {
                            //Retrieve the branched questions list for the selected section
                            List<Section> branchSectionList = sectionItemFragment.getBranchSectionsList();
                            // The feedback is read from the same fragment reference taken before
                            // the list swap.
                            startNewBranchingQuestionFlow(branchSectionList);
                            //Retrieve the feedback string from the selected section
                            branchingSectionFeedback = sectionItemFragment.getBranchingSectionFeedback();
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.radio_button_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Any page before the last simply advances one page.
                    vpSectionsBodyContainer.setCurrentItem(vpSectionsBodyContainer.getCurrentItem() + 1);
                }
                break;
            }
        }
    }

    public void changeNextButtonTextForBranchingQuestion() {
        // Sets the same label used for pages that are not the last.
        tvSectionsFooterNextButton.setText(getResources().getString(R.string.glucose_tracking_footer_button_next));
    }

    public void saveSectionInputStore() {
        PagerAdapter pagerAdapter = vpSectionsBodyContainer.getAdapter();
        // Gets the fragment the adapter holds for the current page; the cast assumes every page is
        // a SectionItemFragment.
        Object object = pagerAdapter.instantiateItem(vpSectionsBodyContainer, vpSectionsBodyContainer.getCurrentItem());
        SectionItemFragment sectionItemFragment = (SectionItemFragment) object;

        Log.d(TAG, "virtualCoachTask.getId(): " + virtualCoachTask.getId());
        Log.d(TAG, "fragment.getSectionType(): " + sectionItemFragment.getSectionType().toString());
        String key = sectionItemFragment.getKey();
        String value = sectionItemFragment.getValue();
        Log.d(TAG, "fragment.getKey(): " + key);
        Log.d(TAG, "fragment.getValue(): " + value);


        // A null or empty key or value means there is nothing to store, so no record is written.
        if ((null == key) || (null == value) || "".equals(key) || "".equals(value))
            return;

        // Each saved answer is a new record stamped with the current time and marked as never
        // synced.
        SectionInputStore store = new SectionInputStore(virtualCoachTask.getId(),
                sectionItemFragment.getSectionType(),
                key, value,
                new Date(),
                SyncStatus.NEVER_SYNCED);
        store.save(mContext);
    }

    public void updateVirtualCoachControllerStatus() {
        // A task that is already completed is not marked again, and the result set earlier is left
        // unchanged.
        if (!isTaskCompleted) {
            virtualCoachTask.markComplete(mContext);
            Intent intent = getIntent();
            // The feedback extra is null when no branch was taken in this flow.
            intent.putExtra("branching_feedback", branchingSectionFeedback);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
