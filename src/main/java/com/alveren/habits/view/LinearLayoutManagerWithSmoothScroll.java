/*
 * Layout manager whose smooth scroll moves at a fixed physical speed. Each call builds a
 * LinearSmoothScroller that takes its direction from this manager and scrolls to the requested
 * position.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class LinearLayoutManagerWithSmoothScroll extends LinearLayoutManager {

    private Context mContext;
    private static final float MILLISECONDS_PER_INCH = 50f;

    public LinearLayoutManagerWithSmoothScroll(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return LinearLayoutManagerWithSmoothScroll.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: 50 ms per inch divided by screen density. At 320 dpi
                // that is 50 / 320 = 0.15625 ms per pixel, so one inch of scroll takes 50 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
