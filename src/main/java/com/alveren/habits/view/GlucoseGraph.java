/*
 * Plots glucose readings over recent days against a shaded target band and labelled reference
 * lines. Each reading appears as an icon: one shape for before-meal readings and another for
 * after-meal readings. setGlucoseValues sets the number of day columns and the column index of
 * each reading, stores the conversion factor used for axis labels, and requests a redraw.
 * onSizeChanged measures the label margin and column spacing. onDraw reads the target range from
 * shared preferences and maps every value onto a fixed 30–300 vertical scale. onFinishInflate must
 * run first, because it creates the paint that onSizeChanged measures and the bitmaps that onDraw
 * scales.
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
import com.alveren.habits.DateUtils;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.persistence.HabitsContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GlucoseGraph extends View {

	public static final String TAG = GlucoseGraph.class.getSimpleName();
	/**
	 * Number of day columns. It is static, so every instance shares it and each setGlucoseValues
	 * call overwrites it for all of them; it is 7 until values are set.
	 */
	private static int NUM_PLOT_DAYS = 7;

	Drawable mCircle;
	Bitmap afterMealBitmap;
	Bitmap beforeMealBitmap;
	Bitmap scaledAfterMealBitmap;
	Bitmap scaledBeforeMealBitmap;
	float glucoseConversionFactor;

	Paint mFillPaint;
	Paint mLinePaint;
	Paint mTextPaint;
	Bitmap sample;

	Drawable mRectangle;
	private float mWidth;
	private float mHeight;
	private Rect mTextBounds = new Rect();
	private float mSpacingBetweenDays;
	/**
	 * One single-entry SparseArray per reading, mapping that reading's column index to the
	 * reading.
	 */
	private List<SparseArray<Glucose>> mPlotValues;

	public GlucoseGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GlucoseGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GlucoseGraph(Context context) {
		super(context);
	}

	/**
	 * Returns a BitmapDrawable's own bitmap; any other drawable is drawn at its intrinsic size
	 * into a new ARGB_8888 bitmap.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Takes height before width and scales each axis by the ratio of new to old size; for example,
	 * a 20×20 bitmap resized to 25×25 scales by 1.25.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ( (float) newWidth) / width;
		float scaleHeight = ( (float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(
				bm, 0, 0, width, height, matrix, false);
	}

	public void setGlucoseValues(List<Glucose> glucoseValuesList, float glucoseConversionFactor) {
		this.glucoseConversionFactor = glucoseConversionFactor;
		
		Calendar glucoseCal = Calendar.getInstance();
		int currentCalendarDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		
		int glucoseDaysAgo = 0;
		int i = 0;
		// Finds the largest day gap between any reading and now. The oldest reading being 10 days
		// ago gives 11 columns, and readings all within a week give 8.
		for (Glucose glucose: glucoseValuesList) {
			glucoseCal.setTime(glucose.getDateRecorded());
			glucoseDaysAgo = DateUtils.getDifferenceInDays(glucose.getDateRecorded(), new Date());
			Log.d(TAG, "glucoseDaysAgo 2 " + glucoseDaysAgo);
			if (i < glucoseDaysAgo) {
				i = glucoseDaysAgo;
			}
		}
		
		// Plot at least a week, plus today
		NUM_PLOT_DAYS = Math.max(i, 7)  + 1;
		
		Log.d(TAG, "NUM_PLOT_DAYS " + NUM_PLOT_DAYS + " ");

		int adjustedDayOfYear;
		mPlotValues = new ArrayList<SparseArray<Glucose>>();
		for (Glucose value: glucoseValuesList) {
			
			glucoseCal.setTime(value.getDateRecorded());
			adjustedDayOfYear = glucoseCal.get(Calendar.DAY_OF_YEAR);
			// Counts days back from today by day of year, wrapping across the year start. Example:
			// today is day 3 and a reading is day 364 of a 365-day year, so 365 − 364 + 3 = 4 days
			// ago.
			if (adjustedDayOfYear <= currentCalendarDayOfYear) {
				adjustedDayOfYear = currentCalendarDayOfYear - adjustedDayOfYear;
			} else {
				adjustedDayOfYear = glucoseCal.getActualMaximum(Calendar.DAY_OF_YEAR) - adjustedDayOfYear + currentCalendarDayOfYear;
			}

			// Today maps to the last column and older days move left; a negative index is logged
			// and the reading is dropped.
			i = NUM_PLOT_DAYS - 1 - adjustedDayOfYear;
			SparseArray<Glucose> corespondingGlucose = new SparseArray<Glucose>();
			corespondingGlucose.put(i, value);
			if (i >= 0) {
				mPlotValues.add(corespondingGlucose);
			} else {
				Log.e(TAG, "Invalid plotIndex");
			}
		}
		
		// Spacing is recomputed because the column count may have changed; onSizeChanged does the
		// same when the size changes.
		mSpacingBetweenDays = (mWidth - mTextBounds.width()) / NUM_PLOT_DAYS;

		invalidate();

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		mTextPaint.setTextSize(getResources().getInteger(R.integer.graph_text_size));
		mTextPaint.setTypeface(UiUtil.getFont(getContext(), "FiraSans-Light.ttf"));

		mLinePaint = new Paint();
		mLinePaint.setColor(Color.BLACK);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2);

		mFillPaint = new Paint();
		mFillPaint.setColor(getResources().getColor(R.color.gray_foreground));
		mFillPaint.setStyle(Paint.Style.FILL);

		mCircle = getResources().getDrawable(R.drawable.glucose_report_circle);
		mRectangle = getResources().getDrawable(R.drawable.glucose_report_rectangle);

		// The circle marks after-meal readings and the rectangle marks before-meal readings, as
		// chosen in onDraw.
		afterMealBitmap = drawableToBitmap(mCircle);
		beforeMealBitmap = drawableToBitmap(mRectangle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(TAG, "w / h: " + w + " / " + h);

		mWidth = w;
		mHeight = h;
		
		// The width of "00000" in the label font reserves the left margin for axis labels; the
		// rest is split evenly across the columns.
		mTextPaint.getTextBounds("00000", 0, 5, mTextBounds);
		mSpacingBetweenDays = (mWidth - mTextBounds.width()) / NUM_PLOT_DAYS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		SharedPreferences prefs = getContext().getSharedPreferences("Habits", 0);
		// The shaded band runs between the low and high targets stored under these keys, which
		// default to 80 and 150.
		int lowestAcceptable = prefs.getInt("random_hypo", 80);
		int highestAcceptable = prefs.getInt("random_hyper", 150);
		int[] yCoordinateValues = {200, 260, lowestAcceptable, highestAcceptable};
		
		float yCoord;
		
		int MAX_Y_VALUE = 300;
		int MIN_Y_VALUE = 30;
		int MAX_DIFF_FACTOR = MAX_Y_VALUE - MIN_Y_VALUE;
		
		// Maps a value onto the 30–300 scale with 300 at the top. Example: in a 540 px view, 150
		// gives (300 − 150) / 270 × 540 = 300 px from the top.
		yCoord = ((float) (MAX_Y_VALUE - highestAcceptable) / MAX_DIFF_FACTOR) * mHeight;
		float yCoord2 = ((float) (MAX_Y_VALUE - lowestAcceptable) / MAX_DIFF_FACTOR) * mHeight;
        
        // Draw the entire filled rectangle first; then color in the lines on top of it.
        canvas.drawRect(0, yCoord, mWidth, yCoord2, mFillPaint);
        
		for (int i = 0; i < yCoordinateValues.length; i++) {
			yCoord = ((float) (MAX_Y_VALUE - yCoordinateValues[i]) / MAX_DIFF_FACTOR) * mHeight;
			canvas.drawLine(mTextBounds.width(), yCoord,
					mWidth, yCoord, mLinePaint);
			// Labels are converted with the stored factor, right-aligned at 80% of the margin
			// width and shifted down half a text height to centre them on their line.
			canvas.drawText( ( (int) Utils.getGlucoseConvertedValue(yCoordinateValues[i],
													glucoseConversionFactor)) + "",
					(float) mTextBounds.width() * 0.8f,
					yCoord + mTextBounds.height() / 2,
					mTextPaint);
		}

		if (mPlotValues != null) {
			SparseArray<Glucose> sparseArray;
			Glucose glucose = null;
			Integer key = null;
			for (int i = 0; i < mPlotValues.size(); i ++) {
				
				sparseArray = mPlotValues.get(i);
				// Each array holds one entry, so this loop just reads out its column key and
				// reading.
				for (int j = 0; j < sparseArray.size(); j++) {
					key = sparseArray.keyAt(j);
					glucose = sparseArray.get(key);
				}

				final int iconDimensionFactor = 5;
				// Icons are resized to a square five pixels larger than the label text height.
				scaledAfterMealBitmap = getResizedBitmap(afterMealBitmap,
						mTextBounds.height() + iconDimensionFactor, mTextBounds.height() + iconDimensionFactor);
				scaledBeforeMealBitmap = getResizedBitmap(beforeMealBitmap,
						mTextBounds.height() + iconDimensionFactor, mTextBounds.height() + iconDimensionFactor);

				Bitmap bitmape;
				if (HabitsContract.Glucose.GlucoseType.isBeforeMeal(glucose.getType())) {
					bitmape = scaledBeforeMealBitmap;
				} else {
					bitmape = scaledAfterMealBitmap;
				}
				if (bitmape == null) {
					Log.e(TAG, "Invalid glucose type");
					continue;
				}
				
				int bitMapWidthAdjustment = 3;
				// The column centre is the margin plus half a spacing plus key spacings, and the
				// icon sits left of it. Example: margin 50, spacing 100, key 2 and a 25 px icon
				// give 50 + 50 + 200 − 28 = 272.
				float xCoordinate = (mTextBounds.width() + mSpacingBetweenDays / 2) + (key * mSpacingBetweenDays)
						- (bitmape.getWidth() + bitMapWidthAdjustment);
		        
		        // The value's y position is raised by the icon height. If there is room, it is
		        // raised by a second icon height; otherwise a result at or above the top is
		        // clamped to 0.
		        yCoord = ((float) (MAX_Y_VALUE - glucose.getValue()) / MAX_DIFF_FACTOR) * mHeight -
						bitmape.getHeight();

				if (yCoord >= bitmape.getHeight()) {
					yCoord = yCoord - bitmape.getHeight();
				} else if (yCoord <= 0){
					yCoord = 0;
				}

				canvas.drawBitmap(bitmape, xCoordinate, yCoord, mLinePaint);

			}

		}
	}
}
