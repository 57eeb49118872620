package com.alveren.habits;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A message bar shown inside the activity's layout: at the top of the content view, or in the
 * parent set with setParent. It hides itself after its duration; a negative duration keeps it
 * until cancelAll.
 */
public class AppMsg {

    private static final List<AppMsg> sShowing = new ArrayList<>();
    private final Activity mActivity;
    private final TextView mView;
    private int mDuration;
    private ViewGroup mParent;
    private ViewGroup.LayoutParams mLayoutParams;
    private Animation mInAnimation, mOutAnimation;
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public static class Style {
        private final int duration;
        private final int background;

        public Style(int duration, int backgroundColorRes) {
            this.duration = duration;
            this.background = backgroundColorRes;
        }
    }

    private AppMsg(Activity activity, CharSequence text, Style style) {
        mActivity = activity;
        mDuration = style.duration;
        mView = new TextView(activity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
        mView.setPadding(padding, padding, padding, padding);
        mView.setGravity(Gravity.CENTER);
        mView.setTextColor(0xFFFFFFFF);
        mView.setBackgroundColor(activity.getResources().getColor(style.background));
        mView.setText(text);
    }

    public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
        return new AppMsg(activity, text, style);
    }

    public static AppMsg makeText(Activity activity, int textRes, Style style) {
        return new AppMsg(activity, activity.getText(textRes), style);
    }

    public AppMsg setAnimation(int inAnimation, int outAnimation) {
        mInAnimation = AnimationUtils.loadAnimation(mActivity, inAnimation);
        mOutAnimation = AnimationUtils.loadAnimation(mActivity, outAnimation);
        return this;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setParent(ViewGroup parent) {
        mParent = parent;
    }

    public void setText(CharSequence text) {
        mView.setText(text);
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
    }

    public boolean isShowing() {
        return mView.getParent() != null;
    }

    public void show() {
        mView.removeCallbacks(mHide);
        if (!isShowing()) {
            ViewGroup parent = mParent != null ? mParent : (ViewGroup) mActivity.findViewById(android.R.id.content);
            parent.addView(mView, mLayoutParams != null ? mLayoutParams
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mInAnimation != null) mView.startAnimation(mInAnimation);
            sShowing.add(this);
        }
        if (mDuration > 0) mView.postDelayed(mHide, mDuration);
    }

    private void cancel() {
        mView.removeCallbacks(mHide);
        sShowing.remove(this);
        if (!isShowing()) return;
        final Runnable remove = new Runnable() {
            @Override
            public void run() {
                if (isShowing()) ((ViewGroup) mView.getParent()).removeView(mView);
            }
        };
        if (mOutAnimation == null) {
            remove.run();
            return;
        }
        // The bar is removed once its out animation has played.
        mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mView.post(remove);
            }
        });
        mView.startAnimation(mOutAnimation);
    }

    /** Hides every message of the activity that is showing. */
    public static void cancelAll(Activity activity) {
        for (AppMsg msg : new ArrayList<>(sShowing)) {
            if (msg.mActivity == activity) msg.cancel();
        }
    }
}
