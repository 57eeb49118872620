/*
 * Shows an intro pager of four slides that advances on its own every three seconds, with a row of
 * dots marking the selected slide, and offers sign-up and login buttons. pageSwitcher starts a
 * Timer whose RemindTask selects the next page on the UI thread. onPageSelected keeps the shared
 * page counter, the dots and currentPage in step with swipes. The buttons start the two screens
 * for a result; onActivityResult either opens the other screen when a "goto" extra asks for it, or
 * passes the result on and finishes.
 */
package com.alveren.habits;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alveren.habits.adapters.SplashViewPagerAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends HabitsParentActivity {

    private ViewPager mSplashPager;
    private PagerAdapter mSplashPagerAdapter;
    private Button btnSignup;
    private Button btnLogin;
    private static final String TAG = SplashActivity.class.getSimpleName();
    private LinearLayout mPagerIndicator;
    private ImageView[] dots;
    private int dotsCount;
    private Timer timer;
    /**
     * Last selected position, reported with each analytics event.
     */
    private int currentPage;
    /**
     * Index the timer selects next; RemindTask advances it and onPageSelected sets it to position
     * + 1.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        int[] mImages = {R.drawable.new_splash_slide1, R.drawable.new_splash_slide5,

                R.drawable.new_splash_slide6, R.drawable.new_splash_slide4};

        String[] mTitles = {getResources().getString(R.string.first),
                getResources().getString(R.string.second),
                getResources().getString(R.string.third),
                getResources().getString(R.string.fourth)};

        mSplashPagerAdapter = new SplashViewPagerAdapter(
                getSupportFragmentManager(),
                mImages,
                mTitles);

        mPagerIndicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);


        mSplashPager = (ViewPager) findViewById(R.id.splash_pager);
        mSplashPager.setAdapter(mSplashPagerAdapter);
        mSplashPager.setCurrentItem(0);

        // Runs after setAdapter because it sizes the dots from the adapter's count.
        setPageViewIndicator();

        int period = 3;
        // 3 seconds becomes a 3000 ms period in pageSwitcher.
        pageSwitcher(period);

        mSplashPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                currentPage = position;
                // Keeps the auto-advance in step with manual swipes, so the next timer tick
                // continues from the page after the pager's current position.
                page = position + 1;
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_selected_slab));
                }

                // Assumes the position is below dotsCount, which holds when the dots were built
                // from the same adapter.
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selected_slab));

                Utils.trackGoogleAnalyticsEvent("sign_up", "view_image", String.valueOf(position), 1);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        btnSignup = (Button) findViewById(R.id.signUpButton);
        btnLogin = (Button) findViewById(R.id.loginButton);


        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.trackGoogleAnalyticsEvent("intro_screen", "click_signup", String.valueOf(currentPage), 1);

                Intent intent = new Intent(SplashActivity.this, SignUpActivity.class);
                // Request code 76 is matched as the sign-up case in onActivityResult.
                startActivityForResult(intent, 76);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.trackGoogleAnalyticsEvent("intro_screen", "click_login", String.valueOf(currentPage), 1);

                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivityForResult(intent, 75);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A successful login moves to sign-up when "goto" is "sign_up" and ignores any other
            // goto value; with no goto it passes its data on and finishes. data is read without a
            // null check, so RESULT_OK must come with an Intent.
            case 75:// Login_REQUEST_CODE
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("goto")) {
                        if (data.getStringExtra("goto").equals("sign_up"))
                            btnSignup.performClick();
                    } else {
                        setResult(RESULT_OK, data);
                        finish();
                    }

                }
                break;
            case 76:// Sign_up_REQUEST_CODE
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("goto")) {
                        if (data.getStringExtra("goto").equals("login"))
                            btnLogin.performClick();
                    } else {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else if (resultCode == 10) {
                    setResult(10);
                    finish();
                }
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("intro_screen");
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so RemindTask no longer posts page changes after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    class RemindTask extends TimerTask {

        @Override
        public void run() {
            // A TimerTask runs on the timer's own thread, so the page change is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // If the adapter holds the four slides given in onCreate, ticks select pages 0
                    // to 3. The next tick asks for index 4, which ViewPager clamps to the last
                    // page, and the tick after that cancels the timer.
                    if (page > 4) {
                        timer.cancel();
                    } else {
                        mSplashPager.setCurrentItem(page++);
                    }
                }
            });
        }
    }

    public void pageSwitcher(int seconds) {
        timer = new Timer();
        // Fixed-rate scheduling with no initial delay: the first tick runs at once and re-selects
        // page 0, then one tick follows every seconds * 1000 ms.
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    private void setPageViewIndicator() {

        dotsCount = mSplashPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);

            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_selected_slab));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are plain pixels, 6 on each side.
            params.setMargins(6, 0, 6, 0);
            final int presentPosition = i;
            dots[presentPosition].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mSplashPager.setCurrentItem(presentPosition);
                    // Returning true consumes the touch, so each touch on a dot jumps straight to
                    // its page.
                    return true;
                }
            });


            mPagerIndicator.addView(dots[i], params);
        }

        // Marks the first dot to match setCurrentItem(0); this needs the adapter to hold at least
        // one page.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selected_slab));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


        // Logged after super.onBackPressed(), which may already have started finishing the
        // activity; currentPage is still readable then.
        Utils.trackGoogleAnalyticsEvent("intro_screen", "exit_app", String.valueOf(currentPage), 1);
    }
}
