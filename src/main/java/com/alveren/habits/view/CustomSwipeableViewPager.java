/*
 * A ViewPager that filters its touch events through an on/off flag and an allowed-direction
 * setting before the normal paging behaviour sees them. Both touch overrides run the same gate,
 * then hand the event to touchEvents, which measures the horizontal travel between finger down and
 * finger up. A right-to-left swipe longer than 150 px sends a local "Session" broadcast when two
 * things hold: the lesson activity's static last-page flag is set and no direction restriction is
 * active. The broadcast then clears that flag. The direction comes from setAllowedSwipeDirection,
 * and the broadcast uses the context given to setActivityContext.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alveren.habits.VirtualCoachDiabetesLessonActivity;

public class CustomSwipeableViewPager extends ViewPager{
    private float mInitialXValue;
    private Context mContext;
    View mCurrentView;
    private float x1, x2;
    private float initialXValue2;
    /**
     * Minimum horizontal travel between down and up, in the pixel units of MotionEvent.getX, for
     * touchEvents to count a gesture as a swipe.
     */
    static final int MIN_DISTANCE = 150;
    float downX, upX;
    private Context mCxt;
    boolean mEnableSwipe = true;
    /**
     * Swipe directions that isSwipeAllowed lets through; the two-argument constructor starts it at
     * all, and any rightward move sets it back to all.
     */
    private swipeDirection mDirection;
    public static boolean showDialog;
    String mIdentifier;
    public static final String TAG = CustomSwipeableViewPager.class.getSimpleName();


    public enum swipeDirection {
        left,
        right,
        all,
        none
    }


    public CustomSwipeableViewPager(Context context) {
        super(context);
        mContext = context;
    }


    public CustomSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDirection = swipeDirection.all;
        mEnableSwipe = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is disabled or the direction check fails, this returns false and the event
        // never reaches ViewPager's own paging logic, so the page cannot move.
        if (mEnableSwipe && isSwipeAllowed(event)) {
            touchEvents(event);
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEnableSwipe && isSwipeAllowed(event)) {
            touchEvents(event);
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void enablePaging(boolean enable){
        mEnableSwipe = enable;
    }

    public void setActivityContext(Context context) {
        mCxt = context;
    }

    /**
     * Passes every event under all and refuses every event under none. Otherwise it compares each
     * move with the x position saved on the last down event.
     */
    private boolean isSwipeAllowed(MotionEvent event) {
        if(mDirection == swipeDirection.all) return true;


        if(mDirection == swipeDirection.none )return false; //disable any swipe

        // The down position is saved so that later move events can be measured from it.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mInitialXValue = event.getX();
            return true;
        }

        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float direction = event.getX() - mInitialXValue;

                // Any rightward move widens the setting to all, so a left restriction lasts only
                // until the user drags right once. Example: down at x=300 and a move to 250 gives
                // -50, which is refused under left; a later move to 320 gives +20 and switches to
                // all.
                if (direction > 0) {
                    // swipe from left to right detected
                    mDirection = swipeDirection.all;
                    return true;
                } else if (direction < 0) {
                    // swipe from right to left detected
                    if(mDirection == swipeDirection.left){
                        return false;
                    } else {
                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Up, cancel and moves with no horizontal change are let through.
        return true;
    }

    /**
     * Logs the direction of each move relative to the down position; its only state change is x1.
     */
    public void TouchEvents(MotionEvent touchevent) {
        switch (touchevent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                x1 = touchevent.getX();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                try {
                    float direction = touchevent.getX() - x1;
                    if (direction > 0) {
                        // swipe from left to right detected
                        Log.d(TAG, "Swipe from left to right");
                    } else if (direction < 0) {
                        // swipe from right to left detected
                        Log.d(TAG, "Swipe from right tot left ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Records x on down and, on up, sorts the gesture into forward or backward by the sign of the
     * travel. Travel of 150 px or less does nothing.
     */
    public void touchEvents(MotionEvent event) {
        switch (event.getAction()) {
            // when user first touches the screen we record the x coordinate
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                break;
            }

            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                // Positive when the finger moved left. Example: down at 400 and up at 200 gives
                // 200, which exceeds 150 and counts as a swipe toward the next page.
                float deltaX = downX - upX;

                // swipe horizontal?
                //wants to move to next
                if (deltaX > 0) {
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        Log.d(TAG, "Swipe right to LEFT");
                        // A forward swipe ends the session only while the last-page flag is set
                        // and the direction is all. The flag is cleared, so no further broadcast
                        // is sent until it is set again.
                        if(VirtualCoachDiabetesLessonActivity.vpLastPage && mDirection == swipeDirection.all) {

                            sendSessionBroadcast();
                            VirtualCoachDiabetesLessonActivity.vpLastPage = false;
                        }else{
                            Log.d(TAG, "Do Nothing Keep Swipe Left");
                        }
                        break;
                    }
                }

                //wants to move to previous
                if (deltaX < 0) {
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        Log.d(TAG, "Swipe Left to right");
                        // A backward swipe past the threshold clears the last-page flag.
                        if(VirtualCoachDiabetesLessonActivity.vpLastPage) {
                            VirtualCoachDiabetesLessonActivity.vpLastPage = false;
                        }
                        break;
                    }
                }
            }
        }
    }

    public void setAllowedSwipeDirection(swipeDirection direction) {
        mDirection = direction;
        Log.d(TAG, " the mDirection passed is " + mDirection);
    }

    public void setIdentifierFromActivity(String identifier) {
        mIdentifier = identifier;
    }

    /**
     * Sends a local broadcast with action "Session" through the context from setActivityContext,
     * so that method must be called before a qualifying swipe.
     */
    private void sendSessionBroadcast() {
        Intent intent = new Intent("Session");
        LocalBroadcastManager.getInstance(mCxt).sendBroadcast(intent);
    }

}
