/*
 * Runs one virtual-coach lesson as a swipeable pager of sections that VirtualCoachController loads
 * for the launch key, language and day number carried by the launching intent. onCreate builds the
 * section list, a parallel list of interaction flags and the pager. The pager's page-change
 * listener calls onSwipeLeft or onSwipeRight on each scroll-state change. onSwipeLeft validates
 * and saves the current section, swaps in a new list when a branching question is answered, and
 * moves the progress bar. Progress is recorded through updateVirtualCoachControllerStatus near the
 * end of the lesson, and the activity result switches between RESULT_OK and RESULT_CANCELED as the
 * user moves. A local "Session" broadcast, received only while the activity is resumed, opens a
 * completion dialog that finishes the activity.
 */
package com.alveren.habits;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.alveren.habits.adapters.SectionsAdapter;
import com.alveren.habits.adapters.VirtualCoachConversationListAdapter;
import com.alveren.habits.adapters.VirtualCoachRecyclerViewAdapter;
import com.alveren.habits.fragments.SectionItemFragment;
import com.alveren.habits.view.CustomSwipeableViewPager;
import com.alveren.habits.virtualcoach.AnswerOption;
import com.alveren.habits.virtualcoach.ConversationSection;
import com.alveren.habits.virtualcoach.Message;
import com.alveren.habits.virtualcoach.QuestionWithAnswerSection;
import com.alveren.habits.virtualcoach.Section;
import com.alveren.habits.virtualcoach.VirtualCoachController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener for the home icon. Its loading-done callback from the
 * conversation adapter does nothing.
 */
public class VirtualCoachDiabetesLessonActivity extends HabitsParentActivity implements View.OnClickListener, VirtualCoachConversationListAdapter.VirtualCoachLoadingDoneInterface {

    private static final String TAG = VirtualCoachDiabetesLessonActivity.class.getSimpleName();

    private GoogleApiClient client;
    private ImageView ivVirtualCoachSummaryHome;
    private TextView tvSectionsFooterNextButton;
    public CustomSwipeableViewPager vpSectionsBodyContainer;
    /**
     * Stays null when the intent has no extras or the controller returns no sections. It is
     * replaced wholesale by startNewBranchingQuestionFlow, and its indexes always line up with
     * interActionScreens.
     */
    private List<Section> sectionsList = null;
    /**
     * When true, updateVirtualCoachControllerStatus records nothing and leaves the result
     * untouched.
     */
    private boolean isTaskCompleted = false;
    private int dayNumber = 0;
    private String launchKey;
    /**
     * Set to true whenever the intent carries extras, so the analytics branches that test it
     * depend in practice only on messageFlowAnalytics.
     */
    private boolean fromMessageFragment = false;
    private boolean messageFlowAnalytics = false;

    private String header = "";
    private Bundle mExtras;
    public Intent resultIntent;
    private SectionsAdapter adapter = null;
    private boolean flagSwipeEnable = false;
    /**
     * Static, so its value is shared by every instance of this activity. It is rewritten on each
     * page selection.
     */
    public static boolean vpLastPage = false;
    private int vpSavedLessonPage;
    /**
     * Holds the last ViewPager scroll state (0 idle, 1 dragging, 2 settling), so the listener can
     * tell a rising state from a falling one.
     */
    private float previousScrollState = 0;
    private ProgressBar pbLessonProgress;
    /**
     * FALSE marks a section that needs an answer before moving on, TRUE a section that can simply
     * be swiped past.
     */
    public List<Boolean> interActionScreens;
    private boolean vpPageEnd = false;
    private Dialog sessionEndingDialog;
    private int vpSelectedPage;
    private Date timeTracker;
    private String msgId = null;
    private Context mContext;
    private boolean vpTaskBranchingQuestionSection = false;
    private int functionRecallSum = 0;
    /**
     * Vertical scale for pages outside the 0..1 transform range in scalePageTransformer.
     */
    private float pageScale = 0.9f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first-screen dialog left open by the recycler adapter would otherwise stay over the
        // lesson.
        if (VirtualCoachRecyclerViewAdapter.firstScreenDialog != null)
            VirtualCoachRecyclerViewAdapter.firstScreenDialog.dismiss();

        // Start time for the "time_on_sections" timing event sent when the last section is
        // selected.
        timeTracker = new Date();
        setContentView(R.layout.activity_virtual_coach_diabetes_lesson);
        mContext = this;

        SharedPreferences prefs = getSharedPreferences("Habits", Context.MODE_PRIVATE);
        VirtualCoachController.Language lang;
        String preferredLanguage = prefs.getString("language_id", "");
        // An empty or blank stored language falls back to English. Any other value must exactly
        // match a Language constant name, or valueOf throws IllegalArgumentException.
        if (preferredLanguage.trim().equals("")) {
            lang = VirtualCoachController.Language.ENGLISH;
        } else {
            lang = VirtualCoachController.Language.valueOf(preferredLanguage);
        }

        vpSectionsBodyContainer = (CustomSwipeableViewPager) findViewById(R.id.vpSectionsBodyContainer);
        ivVirtualCoachSummaryHome = (ImageView) findViewById(R.id.ivVirtualCoachSummaryHome);
        pbLessonProgress = (ProgressBar) findViewById(R.id.LessonProgress);
        LinearLayout llClosingButton = (LinearLayout) findViewById(R.id.llClosingButtonLayout);
        pbLessonProgress.setProgress(0);



        ivVirtualCoachSummaryHome.setOnClickListener(this);
        interActionScreens = new ArrayList<>();
        // The launching intent is reused as the result data, so the caller gets its own extras
        // back with RESULT_OK or RESULT_CANCELED.
        resultIntent = getIntent();
        mExtras = resultIntent.getExtras();
        if (mExtras != null) {
            launchKey = mExtras.getString("virtual_coach_launch_key");
            dayNumber = mExtras.getInt("virtual_coach_day_number");
            isTaskCompleted = mExtras.getBoolean("virtual_coach_is_task_completed");
            header = mExtras.getString("virtual_coach_activity_header");
            msgId = mExtras.getString("virtual_coach_launcher_msg_id");

            // Without this extra, messageFlowAnalytics stays false and events go to the
            // "virtual_coach_detail" category.
            if ((mExtras.containsKey("from_message_fragment"))) {
                messageFlowAnalytics = mExtras.getBoolean("from_message_fragment");
            }
            
            fromMessageFragment = true;

            VirtualCoachController controller = new VirtualCoachController(this);
            // May return null, which is handled just after the extras block.
            sectionsList = controller.getSections(mContext, launchKey, lang, dayNumber);


            

            if(fromMessageFragment && messageFlowAnalytics) {
                Utils.trackGoogleAnalyticsEvent("message_flow", "mf_lesson_started", launchKey, 1);
            }
            else {
                Utils.trackGoogleAnalyticsEvent("virtual_coach_detail", "launch_content", launchKey, 1);
            }
        }

        // Covers both a missing extras bundle and a lesson the controller could not supply. The
        // return keeps the rest of setup from touching the null list.
        if (sectionsList == null) {
            Toast.makeText(mContext, "Lesson not ready yet", Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
            return;
        }

        // The flags must exist before the page-change listener below reads them by position.
        setInterActionScreensList();


        // The maximum is size minus one, so the progress value equals the page index. For example,
        // with 5 sections the maximum is 4, and index 4 fills the bar. A single section gives a
        // maximum of 0.
        pbLessonProgress.setMax(sectionsList.size() - 1);
        pbLessonProgress.getProgressDrawable().setColorFilter(Color.WHITE,
                android.graphics.PorterDuff.Mode.SRC_IN);

        // Turning off clipping and adding a 15-pixel margin lets neighbouring pages show beside
        // the current one, where the transformer scales and fades them.
        vpSectionsBodyContainer.setClipToPadding(false);
        vpSectionsBodyContainer.setPageMargin(15);

        adapter = new SectionsAdapter(getSupportFragmentManager(), sectionsList, header, isTaskCompleted);
        vpSectionsBodyContainer.setActivityContext(this);
        ViewPager.PageTransformer customPageTransformer = new scalePageTransformer();
        vpSectionsBodyContainer.setPageTransformer(false, customPageTransformer);
        vpSectionsBodyContainer.setAdapter(adapter);
        vpSectionsBodyContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Evaluated once, when the listener is created, from the page current at that moment.
            // Every later swipe call passes this same identifier, whatever page is showing.
            String identifier = sectionsList. get(vpSectionsBodyContainer.getCurrentItem()).getSectionType().getIdentifier();
            boolean vpCallLastpage;
            float sumPositionAndOffset;
            boolean vpIsLastPageSwipe;
            int counterPageScroll = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Section.SectionType sectType = sectionsList.get(position).getSectionType();
                // Fires on each scroll callback that reports the pager at rest on page 0 while
                // that section is still unanswered. It limits swiping to the left direction and
                // shows a toast. For a branching question it also sets a flag that onPageSelected
                // uses to suppress its own toast and snap back to page 0.
                if (position == 0 && positionOffset == 0 && positionOffsetPixels == 0 && !interActionScreens.get(position)) {
                    if (sectType == Section.SectionType.TASK_BRANCHING_QUESTION) {
                        vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.left);
                        vpTaskBranchingQuestionSection = true;
                        Toast.makeText(VirtualCoachDiabetesLessonActivity.this, "Please Choose an Option", Toast.LENGTH_SHORT).show();
                    } else {
                        vpLastPage = false;
                        vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.left);
                        Toast.makeText(VirtualCoachDiabetesLessonActivity.this, "Please Choose an Option", Toast.LENGTH_SHORT).show();
                    }
                }

                // vpPageEnd is raised by onPageScrollStateChanged once the last page is selected.
                // Here it is honoured only while scrolling between the second-to-last and last
                // pages. vpCallLastpage becomes true when the combined position falls. For
                // example, with 5 sections, a previous sum of 3.8 followed by position 3 and
                // offset 0.5 gives 3.5, so it is true. Every other call clears vpPageEnd.
                if (vpPageEnd && (position + 1) == sectionsList.size() - 1 && !vpCallLastpage) {
                    vpPageEnd = false;
                    if (sumPositionAndOffset > (position + positionOffset)) {
                        vpCallLastpage = true;
                    } else {
                        vpCallLastpage = false;
                    }
                } else {
                    vpPageEnd = false;
                }
                // Kept for comparison with the next onPageScrolled call.
                sumPositionAndOffset = position + positionOffset;

            }

            @Override
            public void onPageSelected(int position) {

                // Read by onPageScrollStateChanged to detect that the last page is selected.
                vpSelectedPage = position;
                // the last section
                if (position == sectionsList.size() - 1) {
                    vpLastPage = true;
                } else {
                    vpLastPage = false;
                }
                Log.d(TAG, "vp Position" + " " + position + " " + vpLastPage);
                vpSectionsBodyContainer.setIdentifierFromActivity(identifier);
                // Records progress one page before the end. With 5 sections this happens on index
                // 3. The last-page branch below can record it again.
                if (fromMessageFragment && position == sectionsList.size() - 2) {
                    updateVirtualCoachControllerStatus();
                }
                // On a last page that is not a branching question, this records progress and sends
                // the milliseconds elapsed since onCreate as a timing event.
                if (position == sectionsList.size() - 1 && sectionsList.get(position).getSectionType() != Section.SectionType.TASK_BRANCHING_QUESTION) {
                    boolean isConvEnabled = VirtualCoachConversationListAdapter.allItemsLoaded;
                    updateVirtualCoachControllerStatus();
                    long diff = (new Date()).getTime() - timeTracker.getTime();
                    Utils.trackGoogleAnalyticsTiming(mContext, "VirtualCoachContent", diff, launchKey, "time_on_sections");
                }
                // Page 0 is excluded because onPageScrolled already warns there. The branching
                // flag also suppresses this toast.
                if (position != 0 && !interActionScreens.get(position) && vpTaskBranchingQuestionSection == false) {
                    Toast.makeText(VirtualCoachDiabetesLessonActivity.this, "Please Choose an Option", Toast.LENGTH_SHORT).show();
                }
                // If the pager reaches page 1 while page 0 was a branching question still awaiting
                // a choice, the flag is cleared and a switch back to page 0 is queued through
                // runOnUiThread.
                if (position == 1 && vpTaskBranchingQuestionSection) {
                    vpTaskBranchingQuestionSection = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vpSectionsBodyContainer.setCurrentItem(0);
                        }
                    });
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A rising scroll state is treated as a swipe to the next page
                if (previousScrollState < state) {
                    onSwipeLeft(identifier);
                    // flagSwipeEnable was just set by onSwipeLeft, so paging follows that
                    // validation result.
                    if (flagSwipeEnable) {
                        vpSectionsBodyContainer.enablePaging(true);
                    } else {
                        vpSectionsBodyContainer.enablePaging(false);
                    }
                } else
                    onSwipeRight(identifier);

                if (vpSelectedPage == sectionsList.size() - 1) {
                    vpPageEnd = true;
                }
                int lastpos = sectionsList.size() - 1;
                // State 1 is dragging. It marks a drag that starts while the last page is current.
                if (vpSectionsBodyContainer.getCurrentItem() == lastpos && state == 1) {
                    vpIsLastPageSwipe = true;
                } else {
                    vpIsLastPageSwipe = false;
                }
                previousScrollState = state;
            }
        });

        // With only one section no page change ever selects a second-to-last or last page, so
        // progress is recorded right away.
        if (sectionsList.size() == 1) {
            updateVirtualCoachControllerStatus();
        }

        // Asks for confirmation before leaving. Confirming logs an exit event and finishes,
        // leaving the activity result as last set. Declining only closes the dialog.
        llClosingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(VirtualCoachDiabetesLessonActivity.this, R.style.DialogThemeBugFix)
                        .setTitle(R.string.lesson_exit_title)
                        .setMessage(R.string.lesson_exit_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(fromMessageFragment && messageFlowAnalytics) {
                                    Utils.trackGoogleAnalyticsEvent("message_flow", "mf_lesson_exit", "", 1);
                                }
                                else {
                                    Utils.trackGoogleAnalyticsEvent("virtual_coach_detail", "exit_content", "", 1);
                                }
                                VirtualCoachDiabetesLessonActivity.this.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Appends one flag per section in list order. add(i, ...) expects the list to hold exactly i
     * items, which is why callers start from a fresh list. The eleven question types listed need
     * an answer and get FALSE. Every other type gets TRUE.
     */
    private void setInterActionScreensList() {
        for (int i = 0; i < sectionsList.size(); i++) {
            Section.SectionType sectType = sectionsList.get(i).getSectionType();

            if (sectType == Section.SectionType.QUESTION_WITH_ANSWER
                    || sectType == Section.SectionType.GLUCOSE_TRACKING_FREQUENCY_QUESTION
                    || sectType == Section.SectionType.MULTI_CHOICE_SURVEY_QUESTION
                    || sectType == Section.SectionType.TASK_MULTI_CHOICE_SURVEY_QUESTION
                    || sectType == Section.SectionType.WEIGHT_TRACKING_SCHEDULE_MULTI_CHOICE_SURVEY_QUESTION
                    || sectType == Section.SectionType.SINGLE_CHOICE_SURVEY_QUESTION
                    || sectType == Section.SectionType.FOOD_TRACKING_FREQUENCY_SINGLE_CHOICE_SURVEY_QUESTION
                    || sectType == Section.SectionType.TASK_SINGLE_CHOICE_SURVEY_QUESTION
                    || sectType == Section.SectionType.TASK_BRANCHING_QUESTION
                    || sectType == Section.SectionType.PHYSICAL_ACTIVITY_BASELINE_SINGLE_CHOICE_SURVEY_QUESTION
                    || sectType == Section.SectionType.SINGLE_CHOICE_WITH_EXPLANATION) {
                interActionScreens.add(i, Boolean.FALSE);
            } else {
                interActionScreens.add(i, Boolean.TRUE);
            }
        }
    }

    /**
     * True only for a conversation section that holds at least one LAUNCHER message. Every other
     * section type yields false. The loop does not stop at the first match, but the result is the
     * same.
     */
    private boolean isNextSectionAvailable(int pos) {
        boolean isNextSectionAvailable = Boolean.FALSE;
        Section section = sectionsList.get(pos);
        Section.SectionType type = section.getSectionType();
        if (type == Section.SectionType.CONVERSATION) {
            for (Message message : ((ConversationSection) section).getMessages()) {
                if (message.getType() == Message.Type.LAUNCHER) {
                    isNextSectionAvailable = Boolean.TRUE;
                }
            }
        }
        return isNextSectionAvailable;
    }

    @Override
    public void onClick(View view) {

        // The current section's identifier and page index become the label and value of the
        // navigate-home event.
        String identifier = sectionsList. get(vpSectionsBodyContainer.getCurrentItem()).getSectionType().getIdentifier();

        switch (view.getId()) {
            case R.id.ivVirtualCoachSummaryHome:
                // The home icon ends the lesson as cancelled. setProgress shows the icon only on
                // the last page.
                setResult(RESULT_CANCELED, getIntent());
                finish();
                Utils.trackGoogleAnalyticsEvent("virtual_coach_detail", "navigate_home", identifier, vpSectionsBodyContainer.getCurrentItem());
                break;
        }
    }

    /**
     * Runs on every rising scroll state, with whatever page is current at that moment. Each early
     * return leaves flagSwipeEnable, and so paging, as this method set it.
     */
    public void onSwipeLeft(String identifier) {

        Section.SectionType sectType = sectionsList.get(vpSectionsBodyContainer.getCurrentItem()).getSectionType();
        if (sectType == Section.SectionType.QUESTION_WITH_ANSWER
                || sectType == Section.SectionType.GLUCOSE_TRACKING_FREQUENCY_QUESTION
                || sectType == Section.SectionType.MULTI_CHOICE_SURVEY_QUESTION
                || sectType == Section.SectionType.TASK_MULTI_CHOICE_SURVEY_QUESTION
                || sectType == Section.SectionType.WEIGHT_TRACKING_SCHEDULE_MULTI_CHOICE_SURVEY_QUESTION
                || sectType == Section.SectionType.SINGLE_CHOICE_SURVEY_QUESTION
                || sectType == Section.SectionType.FOOD_TRACKING_FREQUENCY_SINGLE_CHOICE_SURVEY_QUESTION
                || sectType == Section.SectionType.TASK_SINGLE_CHOICE_SURVEY_QUESTION
                || sectType == Section.SectionType.TASK_BRANCHING_QUESTION
                || sectType == Section.SectionType.PHYSICAL_ACTIVITY_BASELINE_SINGLE_CHOICE_SURVEY_QUESTION
                || sectType == Section.SectionType.SINGLE_CHOICE_WITH_EXPLANATION) {
            // For an unanswered question section, this limits swiping to the left direction. On
            // page 0 it also turns paging off entirely.
            if (!interActionScreens.get(vpSectionsBodyContainer.getCurrentItem())) {
                if (vpSectionsBodyContainer.getCurrentItem() == 0)
                    vpSectionsBodyContainer.enablePaging(false);
                vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.left);
            }
        }

        // For a branching question, the adapter's fragment for the current page supplies the
        // sections belonging to the chosen branch. With no choice made, a toast is shown and
        // paging stays off. Otherwise the lesson's list is swapped, and validation and saving
        // below are skipped.
        if (sectionsList.get(vpSectionsBodyContainer.getCurrentItem()).getSectionType() == Section.SectionType.TASK_BRANCHING_QUESTION) {


            PagerAdapter adapter = vpSectionsBodyContainer.getAdapter();

            SectionItemFragment f = (SectionItemFragment) adapter.instantiateItem(vpSectionsBodyContainer, vpSectionsBodyContainer.getCurrentItem());
            List<Section> tasks = f.getBranchSectionsList();
            if (tasks==null) {
                Toast.makeText(mContext, getResources().getString(R.string.radio_button_error), Toast.LENGTH_SHORT).show();
                flagSwipeEnable = false;
                return;
            }

            startNewBranchingQuestionFlow(tasks);

            return;

        }
        else if(sectionsList.get(vpSectionsBodyContainer.getCurrentItem()).getSectionType() == Section.SectionType.DIET_BRANCHING){
            // A diet-branching section opens food tracking, then continues through validation and
            // saving like any other section.
            Intent foodTrackingActivityIntent = new Intent(mContext,FoodTrackingActivity.class);
            foodTrackingActivityIntent.putExtra("fromActivity","virtual_coach_dashboard");
            foodTrackingActivityIntent.putExtra("from","virtual_coach_dashboard");
            startActivity(foodTrackingActivityIntent);
        }

        // A section that fails validation blocks paging. One that passes re-enables it before it
        // is saved.
        if (sectionsList.get(vpSectionsBodyContainer.getCurrentItem()).validate() == Boolean.FALSE) {
            vpSectionsBodyContainer.enablePaging(false);
            flagSwipeEnable = false;
            return;
        } else {
            flagSwipeEnable = true;
            vpSectionsBodyContainer.enablePaging(true);
        }


        sectionsList.get(vpSectionsBodyContainer.getCurrentItem()).save(mContext);
        if (sectionsList.get(vpSectionsBodyContainer.getCurrentItem()).getSectionType() == Section.SectionType.QUESTION_WITH_ANSWER) {
            QuestionWithAnswerSection s = (QuestionWithAnswerSection) sectionsList.get(vpSectionsBodyContainer.getCurrentItem());
            // An index of -1 means no answer is selected, which blocks paging. Otherwise the index
            // picks the chosen option out of getAnswerOptions.
            int selectedAnswer = s.getSelectedAnswer();

            if (selectedAnswer == -1 && sectionsList.get(vpSectionsBodyContainer.getCurrentItem()).getSectionType() == Section.SectionType.QUESTION_WITH_ANSWER) {
                vpSectionsBodyContainer.enablePaging(false);
                flagSwipeEnable = false;
                return;
            }
            AnswerOption selectedAnswerObject = s.getAnswerOptions().get(selectedAnswer);
            // A wrong answer returns before the progress update, with paging still enabled from
            // validation. A matching key sets flagSwipeEnable again.
            if (!s.getCorrectAnswer().getKey().equals(selectedAnswerObject.getKey()))
                return;
            flagSwipeEnable = true;
        }


        // Reaching the last section reports RESULT_OK only when that section is a conversation
        // containing a launcher message.
        if (vpSectionsBodyContainer.getCurrentItem() == sectionsList.size() - 1 && isNextSectionAvailable(sectionsList.size() - 1))
            setResult(RESULT_OK, resultIntent);


        setProgress(vpSectionsBodyContainer.getCurrentItem(), sectionsList.size());
    }

    private void sessionCompletePopUpDialog() {


        // Builds a full-screen completion dialog each time the "Session" broadcast arrives, and
        // stretches the activity window to match.
        sessionEndingDialog = new Dialog(this, R.style.full_screen_lesson_complete_dialog);
        sessionEndingDialog.setContentView(R.layout.quiz_ending_alert_dialog);
        VirtualCoachDiabetesLessonActivity.this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button Got_It_Button = (Button) sessionEndingDialog.findViewById(R.id.Got_It_Button);
        Got_It_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Got It" logs completion, reports RESULT_OK, finishes and unregisters the
                // receiver. onPause and onStop unregister it again afterwards.
                if(fromMessageFragment && messageFlowAnalytics) {
                    Utils.trackGoogleAnalyticsEvent("message_flow", "mf_lesson_completed", launchKey, 1);
                }
                else {
                    Utils.trackGoogleAnalyticsEvent("virtual_coach_detail", "complete_content", "", 1);
                }

                sessionEndingDialog.dismiss();
                setResult(RESULT_OK, resultIntent);
                VirtualCoachDiabetesLessonActivity.this.finish();
                LocalBroadcastManager.getInstance(VirtualCoachDiabetesLessonActivity.this).unregisterReceiver(sessionEndingMessageReceiver);
            }
        });
        sessionEndingDialog.show();
        // Cancelling the dialog finishes the activity with the RESULT_CANCELED result set at the
        // end of this method.
        sessionEndingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                VirtualCoachDiabetesLessonActivity.this.finish();
            }
        });
        // Runs right after the dialog is shown, so the result stays cancelled unless "Got It"
        // replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, resultIntent);
    }

    /**
     * Any local broadcast with the "Session" action opens the completion dialog. The receiver is
     * registered only between onResume and onPause.
     */
    private BroadcastReceiver sessionEndingMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context conc, Intent intent) {
            sessionCompletePopUpDialog();
            Log.d(TAG, "Message Recevied Show Ending Dialog ");
        }
    };

    public void onSwipeRight(String identifier) {

        // Moving back to the first page marks the result cancelled again, undoing an earlier
        // RESULT_OK.
        if (vpSectionsBodyContainer.getCurrentItem() == 0) {
            setResult(RESULT_CANCELED, resultIntent);
        }
        setProgress(vpSectionsBodyContainer.getCurrentItem(), sectionsList.size());
    }

    /**
     * Records the day's progress for the launcher message and sets RESULT_OK. It can run more than
     * once per lesson: on a one-section lesson, on the second-to-last page, and on the last page.
     * Extras and the message id are re-read only when their fields are null.
     */
    public void updateVirtualCoachControllerStatus() {
        //Update status
        if (!isTaskCompleted) {
            VirtualCoachController controller = new VirtualCoachController(this);
            if (mExtras == null) {
                mExtras = resultIntent.getExtras();
            }
            dayNumber = mExtras.getInt("virtual_coach_day_number");

            if (msgId == null) {
                if (mExtras == null) {
                    mExtras = resultIntent.getExtras();
                }
                msgId = mExtras.getString("virtual_coach_launcher_msg_id");
            }
            controller.updateProgress(mContext, dayNumber, msgId, launchKey);
            setResult(RESULT_OK, resultIntent);
        }
    }

    @Override
    public void onLoadingDoneCallback(boolean allItemsLoaded) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the pager index. onRestoreInstanceState reads it back into vpSavedLessonPage.
        outState.putInt("CurrentLessonsPage", vpSectionsBodyContainer.getCurrentItem());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        vpSavedLessonPage = savedInstanceState.getInt("CurrentLessonsPage");

    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionEndingMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in both onPause and onStop, so the ending dialog can
        // only be triggered between these points.
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionEndingMessageReceiver,
                new IntentFilter("Session"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionEndingMessageReceiver);
    }

    @Override
    public void onBackPressed() {
        // The result is set to cancelled before the dialog appears, so it stays cancelled even if
        // the user declines and keeps going, until a later step sets RESULT_OK.
        setResult(RESULT_CANCELED, resultIntent);
        if (VirtualCoachRecyclerViewAdapter.firstScreenDialog != null)
            VirtualCoachRecyclerViewAdapter.firstScreenDialog.dismiss();
        new AlertDialog.Builder(VirtualCoachDiabetesLessonActivity.this, R.style.DialogThemeBugFix)
                .setTitle(getString(R.string.lesson_exit_title))
                .setMessage(getString(R.string.lesson_exit_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(fromMessageFragment && messageFlowAnalytics) {
                            Utils.trackGoogleAnalyticsEvent("message_flow", "mf_lesson_exit", "", 1);
                        }
                        else {
                            Utils.trackGoogleAnalyticsEvent("virtual_coach_detail", "exit_content", "", 1);
                        }
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Position is a page's offset from the centre: 0 for the current page, -1 and 1 for its
     * neighbours. Alpha is 1 - 0.4 * |position|, so a neighbour at 1 gets 0.6. Rotation is -1.5
     * degrees per unit of position.
     */
    private class scalePageTransformer implements ViewPager.PageTransformer {
        private float ALPHA_RATIO = 0.4f;

        @Override
        public void transformPage(View page, float position) {
            float pageWidth = page.getWidth();
            if (position >= 0 && position <= 1) {
                ViewCompat.setScaleY(page, 1.0f);
            } else
                ViewCompat.setScaleY(page, pageScale);

            page.setAlpha(1 - Math.abs(ALPHA_RATIO * position));
            page.setRotationY((position / 2) * -3);
            // shrink pages as they move away from the centre
            page.setScaleY(0.52f + Math.abs(Math.abs(position) - 1.0f) / 2);
        }
    }

    /**
     * Replaces the lesson with the chosen branch's sections. The flags list is recreated before
     * setInterActionScreensList because that method appends by index. The pager position is not
     * changed here.
     */
    public void startNewBranchingQuestionFlow(List<Section> tasks) {


        sectionsList = tasks;
        interActionScreens = new ArrayList<>();


        // Keeps the progress value equal to the page index for the new list.
        pbLessonProgress.setMax(sectionsList.size() - 1);
        setInterActionScreensList();

        adapter.setNewTasksList(tasks);
        adapter.notifyDataSetChanged();

        Log.d(TAG, "Start New Branch Question FLow is called");


    }

    public void changeNextButtonTextForBranchingQuestion() {
    }

    public void changeNextButtonTextForDietTracking() {
        tvSectionsFooterNextButton.setText(R.string.section_track_diet);
    }

    private void setProgress(int currentItem, int length) {
        // The home icon appears only on the last index. For example, with length 5 it shows at
        // index 4 and is hidden at 0 through 3.
        if(currentItem == length-1)
            ivVirtualCoachSummaryHome.setVisibility(View.VISIBLE);
        else
            ivVirtualCoachSummaryHome.setVisibility(View.GONE);
        pbLessonProgress.setProgress(currentItem);
    }

}
