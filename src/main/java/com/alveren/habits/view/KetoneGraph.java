/*
 * Plots a list of ketone readings as a polyline with a circle marker at each point, over a dashed
 * horizontal target line at 6.5. The caller passes readings to setmKetoneValues, which raises the
 * shared vertical maximum and asks for a redraw. onFinishInflate must run first to build the
 * paints, and onSizeChanged records the view size and the text height that sets the marker radius.
 * onDraw maps each value v to y = height * (max - v) / max, so 0 sits at the bottom and max at the
 * top.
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
import com.alveren.habits.models.Ketone;

import java.util.List;

public class KetoneGraph extends View {
    public static final String TAG = KetoneGraph.class.getSimpleName();

    List<Ketone> mKetoneValues;
    /**
     * Static, so every KetoneGraph instance shares one vertical maximum; it starts at 10 and
     * setMax only ever raises it.
     */
    private static int mMax = 10;
    /**
     * Stays 0 until setmKetoneValues runs, so the target line is first drawn at the bottom edge,
     * because (10 - 0) / 10 = 1.
     */
    float mTargetWeight;
    private int mWidth;
    private int mHeight;
    private Rect mTextBounds = new Rect();
    private Path goalPath = new Path();
    private Path weightPath = new Path();
    Paint mLinePaint;
    Paint mTextPaint;
    Paint mDashedLinedPaint;
    Paint mWeightLinePaint;
    Paint mWeightLinePaintVoilet;
    Paint mCircleFillPaint;
    Paint mWeightFillPaint;

    public KetoneGraph(Context context) {
        super(context);
    }

    public KetoneGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KetoneGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The list must be non-null, because setMax iterates over it before anything is drawn.
     */
    public void setmKetoneValues(List<Ketone> mKetoneValues) {
        mTargetWeight=6.5f;;
        this.mKetoneValues = mKetoneValues;
        setMax(mKetoneValues);
        invalidate();
    }

    /**
     * Builds every paint that onSizeChanged and onDraw use, so the view has to be inflated from a
     * layout before it is measured or drawn.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTextSize(getResources().getInteger(R.integer.graph_text_size));
        mTextPaint.setTypeface(UiUtil.getFont(getContext(), "FiraSans-Light.ttf"));

        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.gray_foreground));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2f);


        float dashPathEffects = getResources().getDimension(R.dimen.margin5);

        mDashedLinedPaint = new Paint();
        mDashedLinedPaint.setColor(Color.LTGRAY);
        mDashedLinedPaint.setStyle(Paint.Style.STROKE);
        mDashedLinedPaint.setStrokeWidth(2f);
        mDashedLinedPaint.setPathEffect(new DashPathEffect(new float[]{dashPathEffects, dashPathEffects}, 0));

        mWeightLinePaint= new Paint(Paint.ANTI_ALIAS_FLAG);
        mWeightLinePaint.setColor(getResources().getColor(R.color.weight_tracking));
        mWeightLinePaint.setStyle(Paint.Style.STROKE);
        mWeightLinePaint.setStrokeWidth(4f);


        mWeightLinePaintVoilet= new Paint(Paint.ANTI_ALIAS_FLAG);
        mWeightLinePaintVoilet.setColor(getResources().getColor(R.color.diet));
        mWeightLinePaintVoilet.setStyle(Paint.Style.STROKE);
        mWeightLinePaintVoilet.setStrokeWidth(3f);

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
        // The height of five zero digits sets the marker radius in onDraw, at 0.3 of that height.
        mTextPaint.getTextBounds("00000", 0, 5, mTextBounds);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        float max = mMax;
        float min = 0;
        // draw target first
        float fraction = (max - mTargetWeight) / (max - min);
        // Example: max 10 and height 200 give fraction (10 - 6.5) / 10 = 0.35, so y = 70.
        float y = mHeight * fraction;
        goalPath.reset();
        goalPath.moveTo(0, y);
        goalPath.lineTo(mWidth - 2, y);
        canvas.drawPath(goalPath, mDashedLinedPaint);


        // Spacing example: width 600 with 4 readings gives 600 / 3 = 200 px between points, so the
        // last point lands at x = 600.
        if(mKetoneValues!=null && mKetoneValues.size()>0){

            // a single value has no spacing and is drawn at x = 0
            float width = mKetoneValues.size() > 1 ? (float) mWidth / (mKetoneValues.size() - 1) : 0;

            // draw weight line
            weightPath.reset();
            // Starts at the same point the first loop step goes to, so the path has no stray
            // segment from the origin.
            weightPath.moveTo(0, (float) (mHeight * ((mMax - mKetoneValues.get(mKetoneValues.size() - 1).getValue()) / (mMax - min))));
            // iterate in reverse order
            for (int i = mKetoneValues.size() - 1, x = 0; i >= 0; i--, x++) {
                Double ketone = mKetoneValues.get(i).getValue();
                Log.d(TAG, "Graph value: " + ketone.toString());
                weightPath.lineTo(0 + x * width, (float) (mHeight * ((mMax - mKetoneValues.get(i).getValue()) / (mMax - min))));
                // Each marker is drawn twice at the same spot, first as a white filled disc and
                // then as an outline in the diet colour; the polyline is stroked after the loop,
                // so it lies on top of both.
                canvas.drawCircle(0 + x * width, (float) (mHeight * ((mMax - mKetoneValues.get(i).getValue()) / (mMax - min))), mTextBounds.height() * .3f, mCircleFillPaint);
                canvas.drawCircle(0 + x * width, (float) (mHeight * ((mMax - mKetoneValues.get(i).getValue()) / (mMax - min))), mTextBounds.height() * .3f, mWeightLinePaintVoilet);
            }
            // line
            canvas.drawPath(weightPath, mWeightLinePaint);
        }
    }


    /**
     * Sets the shared maximum to the largest value rounded to an integer plus 2, but never lowers
     * it. Example: 12.3 gives 12 + 2 = 14, while 7.6 gives 10 and keeps the default of 10. An
     * empty list leaves it unchanged.
     */
    private static void setMax(List<Ketone> ketones) {
        Double max = (double) 0;
        for (Ketone ketone : ketones) {
            Double value = ketone.getValue();
            if (value > max) {
                max = value;
            }
        }
        mMax = Math.max((int) Math.round(max) + 2, mMax);
    }
}
