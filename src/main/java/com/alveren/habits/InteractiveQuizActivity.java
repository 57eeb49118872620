/*
 * Runs a four-option quiz. Taps on the first two option rows count as correct and turn those rows
 * green; taps on the last two count as wrong and turn them red. onClick raises one of two static
 * counters. When either counter reaches 2, showCoachChatHead puts a coach message straight onto
 * the window manager and raises both counters to 999, so later option taps register nothing.
 * resetViews is reached from the menu's reset item or from the message's close icon; it restores
 * the option styling, zeroes the counters and detaches the message, and onDestroy also detaches
 * it.
 */
package com.alveren.habits;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.browep.customfonts.util.UiUtil;

public class InteractiveQuizActivity extends HabitsParentActivity implements View.OnClickListener{

    private Context mContext;
    /**
     * Stays null until the first showCoachChatHead call, so a removeView call made before then
     * throws, and the surrounding catch absorbs it.
     */
    private WindowManager windowManager;
    /**
     * Holds the message view currently added to the window manager, or null after
     * removeCoachChatHead has run.
     */
    private View customNotification;
    private TextView tvOption1, tvOption2, tvOption3, tvOption4;
    /**
     * Static, so every instance of this activity shares both counters. Each accepted tap on option
     * 1 or 2 adds one, and repeat taps on the same option count too. For example, tapping option 1
     * twice gives 1 and then 2, and the second tap shows the message.
     */
    private static int correctCount = 0;
    private static int wrongCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactive_quiz);
        ActionBar mActionBar = getSupportActionBar();
        mContext = this;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.activity_interactive_lessons_custom_action_bar, null);
        TextView mCustomTitleBack = (TextView) mCustomView.findViewById(R.id.tvInteractiveLessonsBack);
        TextView mCustomTitleDone = (TextView) mCustomView.findViewById(R.id.tvInteractiveLessonsDone);

        mCustomTitleBack.setOnClickListener(this);
        mCustomTitleDone.setOnClickListener(this);

        // The custom view replaces the standard title. Both its back and done labels simply finish
        // the activity through onClick.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(mCustomView);

        LinearLayout llOption1 = (LinearLayout)findViewById(R.id.llOption1);
        LinearLayout llOption2 = (LinearLayout)findViewById(R.id.llOption2);
        LinearLayout llOption3 = (LinearLayout)findViewById(R.id.llOption3);
        LinearLayout llOption4 = (LinearLayout)findViewById(R.id.llOption4);
        LinearLayout llWatchNextVideo = (LinearLayout)findViewById(R.id.llInteractiveQuizWatchNextVideo);
        tvOption1 = (TextView) findViewById(R.id.tvOption1);
        tvOption2 = (TextView) findViewById(R.id.tvOption2);
        tvOption3 = (TextView) findViewById(R.id.tvOption3);
        tvOption4 = (TextView) findViewById(R.id.tvOption4);

        llOption1.setOnClickListener(this);
        llOption2.setOnClickListener(this);
        llOption3.setOnClickListener(this);
        llOption4.setOnClickListener(this);
        llWatchNextVideo.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.interactive_quiz_menu, menu);
        // Returning true lets the inflated menu, with its reset item, be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Only the reset item does anything, yet the method returns true for every item, so no
            // item reaches the superclass handler.
            case R.id.quizReset:
                resetViews();
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen, even briefly, zeroes the counts and unlocks the options. Colours
        // already applied to the options stay as they were.
        correctCount = 0;
        wrongCount = 0;
    }

    @Override
    protected void onDestroy() {
        // Detaching happens before super.onDestroy, so the window-level message does not stay on
        // screen after the activity is gone.
        removeCoachChatHead();
        super.onDestroy();
    }

    private void resetViews() {
        // Each option goes back to black text in the regular font, so none of them shows as
        // chosen.
        tvOption1.setTextColor(getResources().getColor(android.R.color.black));
        tvOption1.setTypeface(UiUtil.getFont(mContext, "FiraSans-Regular.ttf"));

        tvOption2.setTextColor(getResources().getColor(android.R.color.black));
        tvOption2.setTypeface(UiUtil.getFont(mContext, "FiraSans-Regular.ttf"));

        tvOption3.setTextColor(getResources().getColor(android.R.color.black));
        tvOption3.setTypeface(UiUtil.getFont(mContext, "FiraSans-Regular.ttf"));

        tvOption4.setTextColor(getResources().getColor(android.R.color.black));
        tvOption4.setTypeface(UiUtil.getFont(mContext, "FiraSans-Regular.ttf"));

        // Zeroing lifts the 999 lock set by showCoachChatHead, so a new round of taps can be
        // counted.
        correctCount = 0;
        wrongCount = 0;

        // removeView throws when the view is not attached or windowManager is still null; the
        // catch treats both cases as nothing to remove. Unlike removeCoachChatHead, this keeps the
        // customNotification reference.
        try {
            windowManager.removeView(customNotification);
        } catch (Exception ex) {
            // Do nothing..
        }
    }

    private void removeCoachChatHead() {
        try {
            windowManager.removeView(customNotification);
        } catch (Exception ex) {
            // Nothing attached.
        }
        customNotification = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvInteractiveLessonsBack:
                finish();
                break;

            case R.id.tvInteractiveLessonsDone:
                finish();
                break;

            case R.id.llOption1:
                // On correct
                if (correctCount < 2) {
                    correctCount++;
                    tvOption1.setTextColor(getResources().getColor(R.color.green));
                    tvOption1.setTypeface(UiUtil.getFont(mContext, "FiraSans-Bold.ttf"));

                    // The equality holds only on the tap that moves the count from 1 to 2, so the
                    // message appears once per round.
                    if (correctCount == 2) {
                        showCoachChatHead("Correct, Remember to keep your fat detective head turned on, particularly when you eat baked products!");
                    }
                }
                break;

            case R.id.llOption2:
                if (correctCount < 2) {
                    correctCount++;
                    tvOption2.setTextColor(getResources().getColor(R.color.green));
                    tvOption2.setTypeface(UiUtil.getFont(mContext, "FiraSans-Bold.ttf"));

                    if (correctCount == 2) {
                        showCoachChatHead("Correct, Remember to keep your fat detective head turned on, particularly when you eat baked products!");
                    }
                }
                break;

            case R.id.llOption3:
                // Wrong taps use their own counter. One correct tap plus one wrong tap leave both
                // counters at 1, and no message is shown.
                if (wrongCount < 2) {
                    wrongCount++;
                    tvOption3.setTextColor(getResources().getColor(R.color.red));
                    tvOption3.setTypeface(UiUtil.getFont(mContext, "FiraSans-Bold.ttf"));
                    if (wrongCount == 2) {
                        showCoachChatHead("Sorry, that is incorrect. The correct answers are Patty and Dal Makhani.");
                    }
                }
                break;

            case R.id.llOption4:
                if (wrongCount < 2) {
                    wrongCount++;
                    tvOption4.setTextColor(getResources().getColor(R.color.red));
                    tvOption4.setTypeface(UiUtil.getFont(mContext, "FiraSans-Bold.ttf"));
                    if (wrongCount == 2) {
                        showCoachChatHead("Sorry, that is incorrect. The correct answers are Patty and Dal Makhani.");
                    }
                }
                break;

            case R.id.llInteractiveQuizWatchNextVideo:
                finish();
                break;

            default:
                break;
        }
    }

    // Method to show chat head
    private void showCoachChatHead(String coachMessage) {
        // Setting 999 keeps both "< 2" guards false, so option taps do nothing until resetViews
        // zeroes the counters.
        correctCount = 999;
        wrongCount = 999;

        // Any earlier message is removed before a new one is inflated, so at most one is attached
        // at a time.
        removeCoachChatHead();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        customNotification = inflater.inflate(R.layout.interactive_lessons_chat_head_layout, null);
        TextView message = (TextView) customNotification.findViewById(R.id.tvInteractiveLessonsCoachMessage);
        ImageView ivClose = (ImageView) customNotification.findViewById(R.id.ivChatHeadClose);
        // Closing the message runs the full reset, so dismissing it also starts a new round.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetViews();
            }
        });

        message.setText(coachMessage);

        // The view is added to the window manager, not to the activity layout, so it stays on
        // screen until resetViews or onDestroy removes it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // TYPE_PHONE places the view in its own window above the app. FLAG_NOT_FOCUSABLE leaves
        // key input with the activity underneath.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Anchors the message to the bottom-left corner, with zero offset from that corner.
        param.gravity = Gravity.BOTTOM|Gravity.LEFT;
        param.x = 0;
        param.y = 0;

        // Each call removes any earlier view, inflates a new one and keeps it in customNotification.
        windowManager.addView(customNotification, param);

    }

}
