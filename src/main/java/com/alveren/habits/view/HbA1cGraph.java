/*
 * Draws a line graph of HbA1c readings across the full width, with a dashed goal line at 6.5.
 * setmHbA1cValues stores the list and raises the shared vertical maximum before asking for a
 * redraw, and onDraw scales each value against that maximum with 0 at the bottom. onFinishInflate
 * must have run first, since onSizeChanged and onDraw use the paints it creates.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.browep.customfonts.util.UiUtil;
import com.alveren.habits.R;
import com.alveren.habits.models.HbA1c;

import java.util.List;

public class HbA1cGraph extends View {

    public static final String TAG = HbA1cGraph.class.getSimpleName();

    // Default value for max weight to show on the graph.
    // Only if value exceeds this we change the max value.
    private static int mMax = 10;

    Paint mLinePaint;
    private int mWidth;
    private int mHeight;
    Paint mTextPaint;
    private Rect mTextBounds = new Rect();
    List<HbA1c> mHbA1cValues;
    Paint mCircleFillPaint;
    Paint mWeightFillPaint;
    Paint mWeightLinePaint;
    Paint mWeightLinePaintVoilet;
    Paint mDashedLinedPaint;
    /**
     * Goal value on the readings' scale; it stays 0 until setmHbA1cValues sets 6.5, which puts the
     * goal line at the bottom edge.
     */
    float mTargetWeight;
    private Path goalPath = new Path();
    private Path weightPath = new Path();

    public HbA1cGraph(Context context) {
        super(context);
    }

    public HbA1cGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HbA1cGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    public void setmHbA1cValues(List<HbA1c> values) {
        //Dummy goal value
        mTargetWeight = 6.5f;
        // We need to first set the max value, so set this before we call invalidate()
        mHbA1cValues = values;
        // mMax is static, so the raised maximum is shared by every instance and kept between
        // calls.
        HbA1cGraph.setMax(mHbA1cValues);
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        int textSize = getResources().getInteger(R.integer.graph_text_size);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTypeface(UiUtil.getFont(getContext(),"FiraSans-Light.ttf"));

        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.gray_foreground));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);

        // Dash and gap lengths both come from the margin5 dimension.
        float dashWidth = getResources().getDimension(R.dimen.margin5);

        mDashedLinedPaint = new Paint();
        mDashedLinedPaint.setColor(Color.LTGRAY);
        mDashedLinedPaint.setStyle(Paint.Style.STROKE);
        mDashedLinedPaint.setStrokeWidth(2);
        mDashedLinedPaint.setPathEffect(new DashPathEffect(new float[] {dashWidth, dashWidth}, 0));

        mWeightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWeightLinePaint.setColor(getResources().getColor(R.color.weight_tracking));
        mWeightLinePaint.setStyle(Paint.Style.STROKE);
        mWeightLinePaint.setStrokeWidth(4);

        mWeightLinePaintVoilet = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWeightLinePaintVoilet.setColor(getResources().getColor(R.color.diet));
        mWeightLinePaintVoilet.setStyle(Paint.Style.STROKE);
        mWeightLinePaintVoilet.setStrokeWidth(3);

        mCircleFillPaint = new Paint();
        mCircleFillPaint.setColor(Color.WHITE);
        mCircleFillPaint.setStyle(Paint.Style.FILL);

        mWeightFillPaint = new Paint();
        mWeightFillPaint.setColor(getResources().getColor(R.color.weight_graph_fill));
        mWeightFillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w / h: " + w + " / " + h);

        mWidth = w;
        mHeight = h;

        mTextPaint.getTextBounds("00000", 0, 5, mTextBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw goal line
        float goalHeight = mHeight * (((float)HbA1cGraph.mMax - mTargetWeight) / ((float)HbA1cGraph.mMax - 0));
        // Goal y is height × (mMax − goal) / mMax; with height 300 and mMax 10 the 6.5 goal sits
        // at 105.
        goalPath.reset();
        goalPath.moveTo(0, goalHeight);
        goalPath.lineTo(mWidth-2, goalHeight);
        canvas.drawPath(goalPath, mDashedLinedPaint);

        if (mHbA1cValues != null && mHbA1cValues.size() > 0) {

            float circlePositionX;
            float circlePositionY;


            // Since the list is in desc order we reverse pick the values with a decreasing index
            // and then drawing a line between each of them along the X-axis.
            // there are n records but n-1 regions/intervals, so we divide width as num records - 1
            float intervalWidth = mHbA1cValues.size() > 1 ? (float)mWidth/(mHbA1cValues.size()-1) : 0f;

            // This step yields the starting point of the graph
            weightPath.reset();
            // The list is newest first, so the path starts at the last (oldest) reading at x = 0,
            // and the first lineTo repeats that point. Width 600 with 4 readings gives steps of
            // 200 (points at 0, 200, 400, 600); one reading gives 0, leaving its point at x = 0.
            weightPath.moveTo(0, (float) (mHeight * ((double)HbA1cGraph.mMax - mHbA1cValues.get(mHbA1cValues.size()-1).getValue()) / ((double)HbA1cGraph.mMax - 0)));

            int xPos = 0;
            for(int i = mHbA1cValues.size()-1; i>=0; i--, xPos++) {
                Log.d(TAG, "Graph value: " + mHbA1cValues.get(i).getValue().toString());
                weightPath.lineTo(0 + xPos*intervalWidth, (float) (mHeight * ((double)HbA1cGraph.mMax - mHbA1cValues.get(i).getValue()) / ((double)HbA1cGraph.mMax - 0)));
                circlePositionX = 0f + xPos*intervalWidth;
                // Points use the goal line's scale, height × (mMax − value) / mMax.
                circlePositionY = (float) (mHeight * ((double)HbA1cGraph.mMax - mHbA1cValues.get(i).getValue()) / ((double)HbA1cGraph.mMax - 0));
                // Each circle is a white fill then a violet outline with radius 0.3 of the text
                // height; the path is stroked after the loop, so the line is painted over the
                // circles.
                canvas.drawCircle( circlePositionX, circlePositionY, mTextBounds.height()*(0.3f),  mCircleFillPaint);
                canvas.drawCircle( circlePositionX, circlePositionY, mTextBounds.height()*(0.3f),  mWeightLinePaintVoilet);
            }
            canvas.drawPath(weightPath, mWeightLinePaint);
        }
    }

    private static void setMax(List<HbA1c> values) {
        // Rounds the largest reading and adds 2 but never lowers mMax: a peak of 8.6 gives 9 + 2 =
        // 11, while 7.4 gives 9 and leaves mMax at 10. An empty list leaves it unchanged, and a
        // null value fails when unboxed in the comparison.
        Double max = (double)0;
        for(HbA1c im : values) {
            Double weight = im.getValue();
            if (weight > max) {
                max = weight;
            }
        }
        max = (double)Math.round(max);
        mMax = Math.max((int)(max+2), mMax);
    }
}
