/*
 * Places one marker bitmap per ketone reading on a seven-day grid, with today in the rightmost
 * column and earlier days to its left. setKetoneValues turns each reading's calendar date into a
 * column index, keeps only readings from the last seven days, and stores each index with its
 * reading in a one-entry SparseArray. onSizeChanged sets the column spacing from the view width,
 * minus a left margin as wide as five zero digits. onDraw scales the circle bitmap to the text
 * height, places it by column and by value on a fixed 0 to 10 scale, then shifts it upward.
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
import com.alveren.habits.models.Ketone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class KetoneGraphDashboard extends View {
    public static final String TAG = KetoneGraphDashboard.class.getSimpleName();

    /**
     * Each element holds exactly one entry: the key is a column index from 0 to 6 and the value is
     * the reading. Several readings on one day become separate elements in the same column.
     */
    private List<SparseArray<Ketone>> mPlotValues;

    private static final int NUM_PLOT_DAYS = 7;
    private float mWidth;
    private float mHeight;
    private float mSpacingBetweenDays;

    private Rect mTextBounds = new Rect();
    Paint mLinePaint;
    Paint mFillPaint;
    Paint mTextPaint;

    Bitmap afterMealBitmap;
    Bitmap beforeMealBitmap;
    Bitmap sample;

    public KetoneGraphDashboard(Context context) {
        super(context);
    }

    public KetoneGraphDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KetoneGraphDashboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    Drawable mCircle;
    Drawable mRectangle;

    /**
     * A BitmapDrawable's own bitmap is returned as it is. Any other drawable is rendered into a
     * new ARGB_8888 bitmap at its intrinsic size, which must be positive or createBitmap throws.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;

    }
    /**
     * Height comes before width in the arguments. Scale factors are target over source, so a 40 x
     * 40 bitmap resized to 20 x 20 uses 0.5 on both axes.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }



    public void setKetoneValues(List<Ketone> ketoneValues) {
        Log.d("DashboardFragment", "setKetoneValues: ");
        Calendar calendar = Calendar.getInstance();
        int currentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int maxKetoneDaysAgo = 0;
        for (Ketone ketone : ketoneValues) {
            calendar.setTime(ketone.getDateRecorded());
            int ketoneDaysAgo = DateUtils.getDifferenceInDays(ketone.getDateRecorded(), new Date());
            Log.d(TAG, "ketoneDaysAgo 2 " + ketoneDaysAgo);
            if (maxKetoneDaysAgo < ketoneDaysAgo) {
                maxKetoneDaysAgo = ketoneDaysAgo;
            }
        }
        mPlotValues = new ArrayList<>();
        for (Ketone ketone : ketoneValues) {
            calendar.setTime(ketone.getDateRecorded());


            // find out how many days ago this ketone was taken
            int ketoneDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            // convert to the plot index
            int plotIndex = NUM_PLOT_DAYS - 1;
            // For a reading in the current year that is not later than today, the index counts
            // back from 6 by whole days. Example: today is day 100 and the reading is day 97,
            // giving 6 - 3 = 3.
            if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                    && ketoneDayOfYear <= currentDayOfYear) {
                plotIndex -= currentDayOfYear - ketoneDayOfYear;
            } else {
                // Any other date is counted as the year before: days left in its year plus today's
                // day of year. Example: day 364 of a 365-day year with today at day 2 gives 6 - (1
                // + 2) = 3. A later day in the current year also lands here and ends up far
                // negative.
                plotIndex -= (calendar.getActualMaximum(Calendar.DAY_OF_YEAR) - ketoneDayOfYear) + currentDayOfYear;
            }
            SparseArray<Ketone> array = new SparseArray<>();
            array.put(plotIndex, ketone);
            // An index below 0 is more than six days back and is dropped, so every stored index
            // lies in 0 to 6.
            if (plotIndex >= 0) {
                mPlotValues.add(array);
            } else {
                Log.e(TAG, "Invalid plotIndex");
            }
        }

        // Also set in onSizeChanged. Before the view has a size, mWidth is 0 and this value stays
        // negative until onSizeChanged replaces it.
        mSpacingBetweenDays = (mWidth - mTextBounds.width()) / NUM_PLOT_DAYS;
        invalidate();
    }

    /**
     * Builds the paints and turns the circle and rectangle shape drawables into bitmaps, which
     * onSizeChanged and onDraw both depend on.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTextSize(getResources().getInteger(R.integer.graph_text_size));


        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.activity_tracking_bar_chart));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3f);


        mFillPaint = new Paint();
        mFillPaint.setColor(getResources().getColor(R.color.red));
        mFillPaint.setStyle(Paint.Style.FILL);

        mCircle= getResources().getDrawable(R.drawable.shape_circle);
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
        mTextPaint.getTextBounds("00000", 0, 5, mTextBounds);
        mSpacingBetweenDays = (mWidth - mTextBounds.width()) / NUM_PLOT_DAYS;
    }

    Bitmap scaledAfterMealBitmap;
    Bitmap scaledBeforeMealBitmap;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("DashboardFragment","onDraw: ketone");

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        sharedPreferences.getInt("random_hypo", 80);
        sharedPreferences.getInt("random_hyper", 150);

        if (mPlotValues != null) {

            for (SparseArray<Ketone> spArray : mPlotValues) {


                Ketone lastKetoneUsed = null;
                Integer plotIndex=null;
                // Each array has exactly one entry, so this loop runs once and always leaves
                // plotIndex and lastKetoneUsed set.
                for (int index = 0; index < spArray.size(); index++) {
                    plotIndex = spArray.keyAt(index);
                    lastKetoneUsed = spArray.get(plotIndex);
                }


                // A square marker text height + 5 pixels on each side, created again for every
                // reading on every draw.
                Bitmap scaledAfterMealBitmap=getResizedBitmap(afterMealBitmap,mTextBounds.height()+5,mTextBounds.height()+5);
                 getResizedBitmap(beforeMealBitmap,mTextBounds.height()+5,mTextBounds.height()+5);
                float x=0f;
                float y=0f;





                // Centres the marker in its column after the left margin, then moves it left by
                // the marker width plus 3. Example: margin 60, spacing 40, index 3 and a 25 px
                // marker give 60 + 20 + 120 - 28 = 172.
                x = mTextBounds.width() + mSpacingBetweenDays / 2 + plotIndex * mSpacingBetweenDays - (scaledAfterMealBitmap.getWidth() +3);

                // On the ketone graph's scale, 10 maps to the top and 0 to the bottom. Values above
                // 10 give a negative y.
                y =  (float) ((mHeight * ((10 - lastKetoneUsed.getValue()) / 10)));


                // The marker is raised by 2.7 marker heights when there is room. Otherwise y is
                // clamped to 0 if negative, raised by one marker height if at least that far down,
                // or left as it is.
                float difference = scaledAfterMealBitmap.getHeight() *2.7f;
                float height = scaledAfterMealBitmap.getHeight();



                    // Example with a 25 px marker (difference 67.5) and height 200: value 5 gives
                    // y = 100, then 32.5. Value 8.5 gives y = 30, which is under 67.5 but at least
                    // 25, so it becomes 5.
                    if (y >= difference) {
                       y -= difference;
                    }
                    else {
                        if(y < 0f ){
                            y=0f;
                            }
                        else if(y >= height){
                             y-=height;
                        }
                    }


                // The bitmap keeps its own colours, and the paint's stroke style and width have no
                // effect on a bitmap draw.
                canvas.drawBitmap(scaledAfterMealBitmap, x, y, mLinePaint);
                Log.e(TAG, "Invalid ketone type");
            }




        }

    }
}
