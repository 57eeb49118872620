/*
 * Plots up to seven days of glucose readings as marker images on a fixed 30 to 300 scale, with
 * lines at the user's hypo and hyper thresholds. onFinishInflate builds the paints and the circle
 * and rectangle bitmaps. onSizeChanged records the size and derives the label gutter and per-day
 * spacing. setGlucoseValues turns readings into day-slot entries, and onDraw places one marker per
 * entry. The view expects to be inflated from XML, because onSizeChanged reads the text paint that
 * onFinishInflate creates.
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

import com.alveren.habits.DateUtils;
import com.alveren.habits.R;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.persistence.HabitsContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GlucoseGraphDashboard extends View {

    public static final String TAG = GlucoseGraphDashboard.class.getSimpleName();

    /**
     * Number of day slots on the x axis: slot 6 is today and slot 0 is six days ago.
     */
    private static final int NUM_PLOT_DAYS = 7;

    Paint mLinePaint;
    Paint mTextPaint;
    Paint mFillPaint;
    private Rect mTextBounds = new Rect();
    private float mSpacingBetweenDays;
    private float mWidth;
    private float mHeight;
    /**
     * One single-entry SparseArray per accepted reading, keyed by its day slot; several entries
     * can share a slot, and onDraw draws each one.
     */
    private List<SparseArray<Glucose>> mPlotValues;
    Drawable mCircle;
    Drawable mRectangle;
    Bitmap beforeMealBitmap;
    Bitmap afterMealBitmap;
    Bitmap scaledAfterMealBitmap;
    Bitmap scaledBeforeMealBitmap;
    Bitmap sample;

    public GlucoseGraphDashboard(Context context) {
        super(context);
    }

    public GlucoseGraphDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlucoseGraphDashboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Convert drawable to bitmap
    public Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn into a new
        // bitmap at its intrinsic size, so that size must be positive for Bitmap.createBitmap to
        // succeed.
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
        // Scales each axis on its own, with the height argument first: a 20 by 20 bitmap resized
        // to 25 by 25 gets a factor of 1.25 on both axes, and filtering is off.
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    // Function to set/update values to graph
    public void setGlucoseValues(List<Glucose> values) {
        Log.d("DashboardFragment", "setGlucoseValues: ");
        int max = 0;
        int glucoseDaysAgo;
        int companionGlucoseDaysAgo;

        Calendar c = Calendar.getInstance();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        for (Glucose im : values) {
            c.setTime(im.getDateRecorded());
            glucoseDaysAgo = DateUtils.getDifferenceInDays(im.getDateRecorded(), new Date());
            Log.d(TAG, "glucoseDaysAgo 2 " + glucoseDaysAgo);
            if (max < glucoseDaysAgo) {
                max = glucoseDaysAgo;
            }
        }
        // Rebuilt on every call, so earlier readings are replaced, not merged.
        mPlotValues = new ArrayList<>();

        for (Glucose im : values) {
            c.setTime(im.getDateRecorded());
            glucoseDaysAgo = c.get(Calendar.DAY_OF_YEAR);
            int glucoseYear = c.get(Calendar.YEAR);
            // Days ago comes from day-of-year: same-year readings up to today subtract directly,
            // and a previous-year reading later in the calendar wraps using that year's length,
            // e.g. today day 2 and a reading on day 364 of a 365-day year gives 365 - 364 + 2 = 3.
            if (glucoseYear == thisYear && glucoseDaysAgo <= today) {
                companionGlucoseDaysAgo = today - glucoseDaysAgo;
            } else if (glucoseYear == thisYear - 1 && glucoseDaysAgo > today) {
                companionGlucoseDaysAgo = c.getActualMaximum(Calendar.DAY_OF_YEAR) - glucoseDaysAgo + today;
            } else {
                // Any other date, such as later this year or two years back, is set to seven days
                // ago, so its slot becomes -1 and it is rejected below.
                companionGlucoseDaysAgo = NUM_PLOT_DAYS;
            }

            // 0 days ago lands in slot 6, 2 days ago in slot 4, and anything older than 6 days
            // goes negative.
            int plotIndex = (NUM_PLOT_DAYS - 1) - companionGlucoseDaysAgo;
            SparseArray<Glucose> valueMap = new SparseArray<>();
            valueMap.put(plotIndex, im);
            if (plotIndex >= 0) {
                mPlotValues.add(valueMap);
            } else {
                Log.e(TAG, "Invalid plotIndex");
            }
        }
        // Before the first onSizeChanged the width and label bounds are zero, so the spacing stays
        // zero until sizing happens.
        mSpacingBetweenDays = (mWidth-mTextBounds.width()) /(float)NUM_PLOT_DAYS;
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

        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.activity_tracking_bar_chart));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3);

        mFillPaint = new Paint();
        mFillPaint.setColor(getResources().getColor(R.color.red));
        mFillPaint.setStyle(Paint.Style.FILL);

        mCircle = getResources().getDrawable(R.drawable.shape_circle);
        mRectangle = getResources().getDrawable(R.drawable.shape_rectangle);
        afterMealBitmap = drawableToBitmap(mCircle);
        beforeMealBitmap = drawableToBitmap(mRectangle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w / h: " + w + " / " + h);

        mWidth = w;
        mHeight = h;

        //To avoid circles getting cut off on first day, set spacing based on day length
        mTextPaint.getTextBounds("00000", 0, 5, mTextBounds);
        // The gutter is as wide as five zero digits and the rest is split into seven slots: a 700
        // pixel width with a 100 pixel gutter gives about 85.7 pixels per day.
        mSpacingBetweenDays = (mWidth-mTextBounds.width()) /(float)NUM_PLOT_DAYS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("DashboardFragment", "onDraw: glucose");

        // Thresholds are read on every draw and default to 80 and 150 when absent.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // Get the target since it changes as the user changes it anytime
        int hypo = sharedPreferences.getInt("random_hypo", 80);
        int hyper = sharedPreferences.getInt("random_hyper", 150);

        // Vertical mapping is height × (300 − value) / 270, so with a 540 pixel height a reading
        // of 165 sits at 270.
        int max = 300;
        int min = 30;

        if (mPlotValues != null) {
            //Assumes only one glucose will be set per day
            Glucose glucose;
            Bitmap bitmapToDraw = null;
            for (SparseArray<Glucose> plotValue : mPlotValues) {
                glucose = null;
                Integer plotIndex = null;
                // Each entry holds one key, so this loop just pulls out that slot and its reading.
                for (int i = 0; i < plotValue.size(); i++) {
                    plotIndex = plotValue.keyAt(i);
                    glucose = plotValue.get(plotIndex);
                }
                // Markers are resized to the label text height plus 5 pixels, for each entry on
                // every draw.
                scaledAfterMealBitmap = getResizedBitmap(afterMealBitmap, mTextBounds.height()+5, mTextBounds.height()+5);
                scaledBeforeMealBitmap = getResizedBitmap(beforeMealBitmap, mTextBounds.height()+5, mTextBounds.height()+5);
                if (HabitsContract.Glucose.GlucoseType.isBeforeMeal(glucose.getType())) {
                    bitmapToDraw = scaledBeforeMealBitmap;
                } else {
                    bitmapToDraw = scaledAfterMealBitmap;
                }

                if (bitmapToDraw != null) {
                    // Slot centre minus the bitmap width plus 3 pixels, so the marker sits left of
                    // the centre.
                    float wPosition = mTextBounds.width() + (mSpacingBetweenDays / 2) + (mSpacingBetweenDays) * plotIndex - (float)(bitmapToDraw.getWidth()+3);
                    float hPosition = mHeight * ((max - glucose.getValue().floatValue()) / (max - min));
                    float widthBit = bitmapToDraw.getHeight()*2.7f;
                    float height = bitmapToDraw.getHeight();
                    // Moves the marker up by 2.7 bitmap heights when there is room, clamps
                    // readings above 300 to the top edge, and otherwise moves up by one height; a
                    // position under one height stays put.
                    if(hPosition >= widthBit)
                    {
                        hPosition = hPosition - widthBit;
                    } else if(hPosition < 0){
                        hPosition = 0f;
                    } else if(hPosition >= height){
                        hPosition = hPosition - height;
                    }
                    canvas.drawBitmap(bitmapToDraw, wPosition, hPosition, mLinePaint);
                } else {
                    Log.e(TAG, "Invalid glucose type");
                }
            }
            if (bitmapToDraw != null) {
                // Drawn only once a marker has been drawn, raised by 2.5 heights of the last
                // marker; the float divisor keeps the fraction from being cut to 0 by integer
                // division.
                float hypoPosition = mHeight * ((max - hypo) / (float) (max - min)) - (bitmapToDraw.getHeight()*2.5f);
                float hyperPosition = mHeight * ((max - hyper) / (float) (max - min)) - (bitmapToDraw.getHeight()*2.5f);
                canvas.drawLine(0, hyperPosition, mWidth, hyperPosition, mLinePaint);
                canvas.drawLine(0, hypoPosition, mWidth, hypoPosition, mLinePaint);
            }
        }
    }
}
