/*
 * Plots up to seven days of insulin readings as marker images on a fixed 30 to 300 scale, over a
 * shaded band between the hypo and hyper thresholds and four labelled reference lines.
 * setInsulinValues turns each reading's date into a day slot, onSizeChanged derives the label
 * gutter and per-day spacing, and onDraw paints the band, the lines and one centred marker per
 * entry. onFinishInflate must have run first, since the later steps use the paints and bitmaps it
 * creates.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.github.browep.customfonts.util.UiUtil;
import com.alveren.habits.R;
import com.alveren.habits.models.Insulin;
import com.alveren.habits.persistence.HabitsContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InsulinGraph extends View {
    public static final String TAG = InsulinGraph.class.getSimpleName();

    private static final int NUM_PLOT_DAYS = 7;

    Paint mLinePaint;
    Paint mTextPaint;
    Paint mFillPaint;
    private Rect mTextBounds = new Rect();
    private float mSpacingBetweenDays;
    private float mWidth;
    private float mHeight;
    /**
     * Single-entry sparse arrays, one per accepted reading, keyed by day slot 0 (six days ago) to
     * 6 (today).
     */
    private List<SparseArray<Insulin>> mPlotValues;
    Drawable mCircle;
    Drawable mRectangle;
    Bitmap beforeMealBitmap;
    Bitmap afterMealBitmap;
    Bitmap scaledAfterMealBitmap;
    Bitmap scaledBeforeMealBitmap;
    Bitmap sample;

    public InsulinGraph(Context context) {
        super(context);
    }

    public InsulinGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsulinGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Convert drawable to bitmap
    public Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned; any other drawable is drawn into a new bitmap
        // of its intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    // Method to resize bitmap to be drawn on canvas
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        // Independent x and y scale factors, height argument first; onDraw resizes both markers to
        // a square.
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    // Function to set/update values to graph
    public void setInsulinValues(List<Insulin> values) {
        // Replaced on each call; the day spacing is not recomputed here and comes from
        // onSizeChanged.
        mPlotValues = new ArrayList<>();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Calendar c = Calendar.getInstance();

        for (Insulin im : values) {
            c.setTime(im.getDateRecorded());
            int days = c.get(Calendar.DAY_OF_YEAR);
            // Any day-of-year after today counts as last year, using the reading's own year
            // length: today day 3 and a reading on day 364 of a 365-day year gives 365 − 364 + 3 =
            // 4 days, slot 2. Years are not compared, so day 200 this year with today at 100 gives
            // 265 days and is dropped.
            if (days <= today) {
                days = today - days;
            } else {
                days = c.getActualMaximum(Calendar.DAY_OF_YEAR) - days + today;
            }

            // Slot 6 is today; more than six days ago gives a negative slot, which is logged and
            // dropped.
            int plotIndex = (NUM_PLOT_DAYS - 1) - days;
            SparseArray<Insulin> valueMap = new SparseArray<>();
            valueMap.put(plotIndex, im);
            if(plotIndex >= 0) {
                mPlotValues.add(valueMap);
            } else {
                Log.e(TAG, "Invalid plotIndex");
            }
        }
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
        mLinePaint.setColor(Color.BLACK);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);

        mFillPaint = new Paint();
        mFillPaint.setColor(getResources().getColor(R.color.glucose_graph_fill));
        mFillPaint.setStyle(Paint.Style.FILL);

        mCircle = getResources().getDrawable(R.drawable.shape_circle);
        mRectangle = getResources().getDrawable(R.drawable.shape_rectangle);
        // Circle marks after-meal readings and rectangle marks before-meal ones.
        afterMealBitmap = drawableToBitmap(mCircle);
        beforeMealBitmap = drawableToBitmap(mRectangle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w / h: " + w + " / " + h);

        mWidth = w;
        mHeight = h;

        mTextPaint.getTextBounds("00000", 0, 5, mTextBounds);
        // Width after a gutter as wide as five zero digits is split into seven equal day slots.
        mSpacingBetweenDays = (mWidth - mTextBounds.width()) / (float) NUM_PLOT_DAYS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // Get the target since it changes as the user changes it anytime
        int hypo = sharedPreferences.getInt("random_hypo", 80);
        int hyper = sharedPreferences.getInt("random_hyper", 150);

        // Vertical mapping is height × (max − value) / (max − min), so 300 is the top edge and 30
        // the bottom.
        int max = 300;
        int min = 30;

        // Draw lines at 200, 260 and the hypo/hyper targets
        int[] bloodLevel = {200, 260, hypo, hyper};

        // Band runs from the hyper line (higher up, smaller y) down to the hypo line.
        canvas.drawRect( 0, mHeight * ((max - hyper) / (float) (max - min)), mWidth, mHeight * ((max - hypo) / (float) (max - min)), mFillPaint);

        float hPosition;

        for (int i : bloodLevel) {
            hPosition = mHeight * ((max - i) / (float) (max - min));
            // Each line starts at the gutter edge, e.g. with height 540 the 200 line sits at 540 ×
            // 100 / 270 = 200; its label is right-aligned at 80% of the gutter and lowered by half
            // the text height to centre on the line.
            canvas.drawLine(mTextBounds.width(), hPosition , mWidth , hPosition , mLinePaint);
            canvas.drawText(String.valueOf(i), mTextBounds.width() * 0.8f, hPosition + mTextBounds.height()/2, mTextPaint);
        }

        if (mPlotValues != null) {
            //Assumes only one insulin will be set per day
            Insulin insulin;
            Bitmap bitmapToDraw = null;
            for (SparseArray<Insulin> plotValue : mPlotValues) {
                insulin = null;
                Integer plotIndex = null;
                for (int i = 0; i < plotValue.size(); i++) {
                    plotIndex = plotValue.keyAt(i);
                    insulin = plotValue.get(plotIndex);
                }
                // Markers are resized to a square of the label text height, for each entry on
                // every draw.
                scaledAfterMealBitmap = getResizedBitmap(afterMealBitmap, mTextBounds.height(), mTextBounds.height());
                scaledBeforeMealBitmap = getResizedBitmap(beforeMealBitmap, mTextBounds.height(), mTextBounds.height());
                if (HabitsContract.Insulin.Type.isBeforeMeal(insulin.getType())) {
                    bitmapToDraw = scaledBeforeMealBitmap;
                } else {
                    bitmapToDraw = scaledAfterMealBitmap;
                }

                if (bitmapToDraw != null) {
                    // Centres the marker on its slot (gutter + half a slot + slot × index) and,
                    // below, on the value, with the half-size offsets in integer division.
                    float wPosition = mTextBounds.width() + (mSpacingBetweenDays / 2) + (mSpacingBetweenDays) * plotIndex - bitmapToDraw.getWidth()/2;
                    // Insulin values share the 30 to 300 scale used for the thresholds.
                    hPosition = mHeight * ((float) (max - insulin.getValue().doubleValue()) / (float) (max - min));
                    canvas.drawBitmap(bitmapToDraw, wPosition, hPosition-bitmapToDraw.getHeight()/2, mLinePaint);
                } else {
                    Log.e(TAG, "Invalid glucose type");
                }
            }
        }
    }


}
