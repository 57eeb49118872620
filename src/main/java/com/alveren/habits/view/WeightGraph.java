package com.alveren.habits.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alveren.habits.R;
import com.alveren.habits.models.Weight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Line graph of the stored weights, oldest at the left, with a dashed goal line and a grey line
 * for the initial weight. Values are stored unconverted; only the labels use the conversion
 * factor. The y axis spans the smallest to the largest of weights, initial and goal, 2 either side.
 */
public class WeightGraph extends View {

    Paint mTextPaint;
    Paint mLinePaint;
    Paint mDashedLinedPaint;
    Paint mWeightLinePaint;
    Paint mWeightLinePaintVoilet;
    Paint mCircleFillPaint;
    Rect mTextBounds = new Rect();
    int mWidth;
    int mHeight;
    float mInitialWeight;
    float mTargetWeight;
    float mConversionFactor = 1f;
    float mMin;
    float mMax;
    /** Oldest first. */
    List<Weight> mWeightValues = new ArrayList<>();

    public WeightGraph(Context context) {
        super(context);
    }

    public WeightGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeightGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list comes newest first (Weight.getAllWeigths) and is reversed for drawing. A goal or
     * initial weight of 0 means none and is not drawn.
     */
    public void setWeightValues(float initialWeight, float goal, List<Weight> weights, float conversionFactor) {
        mInitialWeight = initialWeight;
        mTargetWeight = goal;
        mConversionFactor = conversionFactor;
        mWeightValues = new ArrayList<>(weights);
        Collections.reverse(mWeightValues);

        float min = Float.MAX_VALUE, max = 0;
        List<Float> values = new ArrayList<>();
        for (Weight weight : mWeightValues) values.add(weight.getValue());
        values.add(initialWeight);
        values.add(goal);
        for (float value : values) {
            if (value <= 0) continue;
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        if (max == 0) min = 0;
        mMin = Math.max(0, min - 2);
        mMax = max + 2;
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTextSize(getResources().getInteger(R.integer.graph_text_size));

        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.gray_foreground));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);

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
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        mTextPaint.getTextBounds("00000", 0, 5, mTextBounds);
    }

    /** Width kept free on the left for the value labels. */
    float getLabelWidth() {
        return mTextBounds.width();
    }

    /** x of the i-th weight (oldest is 0), spread evenly over the plot width. */
    float getX(int index, Weight weight) {
        int n = mWeightValues.size();
        float plotWidth = mWidth - getLabelWidth() - mTextBounds.height();
        return getLabelWidth() + (n > 1 ? index * plotWidth / (n - 1) : plotWidth / 2);
    }

    /** y of a value, keeping half a label height clear at top and bottom. */
    float getY(float value) {
        float margin = mTextBounds.height();
        return margin + (mHeight - 2 * margin) * (mMax - value) / (mMax - mMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMax <= mMin) {
            return;
        }
        if (mInitialWeight > 0) {
            drawLevel(canvas, mInitialWeight, mLinePaint);
        }
        if (mTargetWeight > 0) {
            drawLevel(canvas, mTargetWeight, mDashedLinedPaint);
        }

        Path weightPath = new Path();
        float radius = mTextBounds.height() * 0.3f;
        for (int i = 0; i < mWeightValues.size(); i++) {
            Weight weight = mWeightValues.get(i);
            float x = getX(i, weight);
            float y = getY(weight.getValue());
            if (i == 0) {
                weightPath.moveTo(x, y);
            } else {
                weightPath.lineTo(x, y);
            }
        }
        canvas.drawPath(weightPath, mWeightLinePaint);
        // Circles go on top of the line: a white fill, then the outline.
        for (int i = 0; i < mWeightValues.size(); i++) {
            Weight weight = mWeightValues.get(i);
            canvas.drawCircle(getX(i, weight), getY(weight.getValue()), radius, mCircleFillPaint);
            canvas.drawCircle(getX(i, weight), getY(weight.getValue()), radius, mWeightLinePaintVoilet);
        }
    }

    /** A horizontal line at the value, labelled with the converted value when labels are shown. */
    private void drawLevel(Canvas canvas, float value, Paint paint) {
        float y = getY(value);
        Path path = new Path();
        path.moveTo(getLabelWidth(), y);
        path.lineTo(mWidth, y);
        canvas.drawPath(path, paint);
        if (getLabelWidth() > 0) {
            canvas.drawText(String.valueOf(Math.round(value * mConversionFactor)),
                    getLabelWidth() * 0.8f, y + mTextBounds.height() / 2, mTextPaint);
        }
    }
}
