/*
 * Draws a SeekBar whose track is made of coloured bands: initData stores the items and clears the
 * default track drawable, and onDraw lays the bands left to right inside the padding before the
 * normal drawing.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.alveren.habits.ProgressItem;

import java.util.ArrayList;

/**
 * SeekBar whose track is a row of coloured bands, one per ProgressItem, each as wide as its
 * percentage of the bar. The thumb is drawn over the bands.
 */
public class CustomSeekBar extends SeekBar {

    private ArrayList<ProgressItem> mProgressItemsList = new ArrayList<>();
    private final Paint mProgressPaint = new Paint();

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initData(ArrayList<ProgressItem> progressItemsList) {
        // The list is held by reference; later changes to it show only on the next redraw.
        mProgressItemsList = progressItemsList;
        // The bands replace the default track.
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        for (ProgressItem progressItem : mProgressItemsList) {
            // With a padded width of 300 px and items of 20, 50 and 30, the bands end at 60, 210
            // and 300 px past the left padding; totals above 100 run past the right padding.
            float right = left + barWidth * progressItem.progressItemPercentage / 100f;
            // progressItem.color is a colour resource id, resolved again on every draw.
            mProgressPaint.setColor(getResources().getColor(progressItem.color));
            canvas.drawRect(left, top, right, bottom, mProgressPaint);
            left = right;
        }
        // Called after the bands so the parent's drawing covers them, not the reverse.
        super.onDraw(canvas);
    }
}
