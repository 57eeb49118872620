/*
 * Image view that spins around its centre without end while asked to. A flag records the rotation
 * state, so start and stop calls work even before the view has a size. onSizeChanged builds the
 * animation and starts it if the flag is set.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotatingImage extends ImageView {
    public static final String TAG = RotatingImage.class.getSimpleName();

    /**
     * True between startRotating and stopRotating; a repeated call to either one does nothing.
     */
    private boolean mRotating = false;
    private Animation mAnimation;

    public RotatingImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotating() {
        Log.d(TAG, "startRotating()");
        // A call made before the first size change only sets mRotating, so
        // onSizeChanged starts the animation later.
        if (!mRotating) {
            mRotating = true;
            if (mAnimation != null) {
                startAnimation(mAnimation);
            }
        }
    }

    public void stopRotating() {
        // mAnimation may still be null if no size change has happened yet.
        if (mRotating) {
            clearAnimation();
            if (mAnimation != null) {
                mAnimation.cancel();
                mAnimation.reset();
            }
            mRotating = false;
        }
    }

    public boolean isRotating() {
        return mRotating;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d(TAG, "w / h: " + w + " / " + h);

        // Built again on every size change so the pivot stays at the centre of the new size. It
        // turns from 0 to 359 degrees over one second, repeats forever, and eases in and out on
        // each turn.
        mAnimation = new RotateAnimation(0, 359, w / 2f, h / 2f);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimation.setStartOffset(0);

        if (mRotating) {
            startAnimation(mAnimation);
        }
    }
}
