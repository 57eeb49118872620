/*
 * Draws a step-count bar chart: labelled horizontal lines at fixed step values, a dashed line at
 * the daily step goal, and one filled bar per PhysicalActivity entry. onFinishInflate builds the
 * paints, onSizeChanged fixes the left label gutter and the bar geometry from the view width,
 * setActivityValues stores the entries, recomputes the bar count and vertical scale and requests a
 * redraw, and onDraw renders them. onSizeChanged and onDraw use the paints, so the view has to be
 * inflated before it is sized. Every value v maps to y = height * (mMax - v) / mMax, which puts 0
 * at the bottom edge and mMax at the top.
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
import android.util.SparseArray;
import android.view.View;

import com.github.browep.customfonts.util.UiUtil;
import com.alveren.habits.DateUtils;
import com.alveren.habits.R;
import com.alveren.habits.models.PhysicalActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityGraph extends View {

  private static final String TAG = ActivityGraph.class.getSimpleName();

  /**
   * Static, so every ActivityGraph shares one bar count; setActivityValues overwrites it, and
   * onSizeChanged and onDraw read whatever value it last held.
   */
  private static int NUM_BARS = 7;

  /**
   * Top of the vertical scale, in steps; also static and shared by all instances.
   * setActivityValues resets it to the larger of the data maximum and the goal, plus 2000.
   */
  private static int mMax = 16000;
  /**
   * Ticks above mMax map to a negative y and land above the view's top edge, so only the ticks
   * within the current scale are visible.
   */
  private int[] mTicks = new int[] {
      2000, 5000, 8000, 11000, 14000, 17000, 20000, 23000, 26000, 29000, 32000, 35000, 38000, 41000
  };

  private Context mContext;
  private int mWidth;
  private int mHeight;
  private int mGoal;

  private float mBarWidth;
  private float mBarSpacing;

  private Paint mTextPaint;
  private Paint mLinePaint;
  private Paint mDashedLinedPaint;
  private Paint mBarPaint;

  private List<PhysicalActivity> mActivityValues;

  /**
   * Bounds of the sample label measured in onSizeChanged; its width is the left gutter that holds
   * the tick labels.
   */
  private Rect mTextBounds = new Rect();

  public ActivityGraph(Context context) {
    super(context);
    mContext = context;
  }

  public ActivityGraph(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  public ActivityGraph(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
  }

  /**
   * Needs a non-null list. The bar count becomes one per day back to the entry that DateUtils
   * reports as farthest from now, with at least 8 bars.
   */
  public void setActivityValues(List<PhysicalActivity> activityValues) {
    NUM_BARS = activityValues.size();
    Calendar plotDate = Calendar.getInstance();
    int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    int maxDiff=0;
    for (PhysicalActivity value : activityValues) {
      plotDate.setTime(value.getDateRecorded());
      int diff = DateUtils.getDifferenceInDays(value.getDateRecorded(), new Date());
      if(maxDiff<diff) {
        maxDiff = diff;
      }
    }

    // one bar per day back to the oldest entry, at least a week
    NUM_BARS = Math.max(maxDiff, 7) + 1;
    mActivityValues = activityValues;
    List<Object> plotList = new ArrayList<>();
    for (PhysicalActivity value : mActivityValues) {
      plotDate.setTime(value.getDateRecorded());
      int dayOfYear = plotDate.get(Calendar.DAY_OF_YEAR);
      // Counts days back from today by day of year and wraps across the year end: today day 3 and
      // an entry on day 364 of a 365-day year give 365 - 364 + 3 = 4.
      int diff = (dayOfYear <= today) ? (today - dayOfYear)
          : (plotDate.getActualMaximum(Calendar.DAY_OF_YEAR) - dayOfYear + today);

      // Today lands in the last slot: with 8 bars, diff 0 gives index 7 and diff 8 gives -1. A
      // negative index is logged and the entry is left out of plotList.
      int plotIndex = NUM_BARS-1-diff;
      SparseArray sp = new SparseArray();
      sp.put(plotIndex, value);
      if (plotIndex >= 0) {
        plotList.add(sp);
      } else {
        Log.e(TAG, "Invalid plotIndex");
      }
    }
    mGoal = PhysicalActivity.getDailyStepsGoal(getContext());;

    int max = 0;
    for (PhysicalActivity value : mActivityValues) {
      if (value.getValue() > max) {
        max = value.getValue();
      }
    }
    // Keeps the goal line inside the view, and the extra 2000 adds headroom: a max of 12000 and a
    // goal of 10000 give mMax 14000.
    max = (max < mGoal) ? mGoal : max;

    mMax = max+2000;
    // This is integer division before widening to float: 600 px over 7 bars (8 slots) gives 75.
    mBarSpacing = (mWidth - mTextBounds.width()) / (NUM_BARS + 1);
    // Overrides the widths set in onSizeChanged, so after new values arrive each bar is half a
    // slot wide.
    mBarWidth = mBarSpacing / 2f;

    // Schedules onDraw, which reads the fields set above.
    invalidate();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mTextPaint.setColor(Color.BLACK);
    mTextPaint.setTextAlign(Paint.Align.RIGHT);
    // The integer resource is passed straight to setTextSize, which treats it as pixels.
    mTextPaint.setTextSize(getResources().getInteger(R.integer.graph_text_size));
    mTextPaint.setTypeface(UiUtil.getFont(getContext(), "FiraSans-Light.ttf"));

    mLinePaint = new Paint();
    mLinePaint.setColor(getResources().getColor(R.color.gray_foreground));
    mLinePaint.setStyle(Paint.Style.STROKE);
    mLinePaint.setStrokeWidth(2f);

    // The same dimension is used for both the dash and the gap.
    float dashed = getResources().getDimension(R.dimen.margin5);
    mDashedLinedPaint = new Paint();
    mDashedLinedPaint.setColor(Color.LTGRAY);
    mDashedLinedPaint.setStyle(Paint.Style.STROKE);
    mDashedLinedPaint.setStrokeWidth(2f);
    mDashedLinedPaint.setPathEffect(new DashPathEffect(new float[] { dashed, dashed }, 0));

    mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mBarPaint.setColor(getResources().getColor(R.color.habits_green_meadows));
    mBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    mWidth = w;
    mHeight = h;
    // Seven zeros size the gutter for tick labels up to seven digits.
    mTextPaint.getTextBounds("0000000", 0, 7, mTextBounds);
    int wivWidth = mWidth - mTextBounds.width();
    float barWidth = getResources().getDimension(R.dimen.margin12);
    float barMargin = getResources().getDimension(R.dimen.margin15);
    // Sizes NUM_BARS bars and NUM_BARS + 1 gaps in dimension units and scales them to the free
    // width: bars of 12 and gaps of 15 over 7 bars total 204, so a free width of 408 gives a bar
    // width of 24 and spacing of 30.
    float barAndGaps = NUM_BARS * barWidth + (NUM_BARS + 1) * barMargin;
    mBarWidth = barWidth / barAndGaps * wivWidth;
    mBarSpacing = barMargin / barAndGaps * wivWidth;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    for (int tick : mTicks) {
      // With mMax 16000 and a height of 400, tick 2000 maps to 400 * 14000 / 16000 = 350.
      float y = mHeight * ((float) (mMax - tick) / (mMax - 0));
      // Labels are right-aligned at 80% of the gutter and moved down by half the text height so
      // they sit centred on their line.
      canvas.drawText(String.valueOf(tick), mTextBounds.width() * 0.8f,
          y + (mTextBounds.height() * 0.5f), mTextPaint);
      canvas.drawLine(mTextBounds.width(), y, mWidth, y, mLinePaint);
    }
    float y = mHeight * ((float) (mMax - mGoal) / (mMax - 0));
    goalPath.reset();
    goalPath.moveTo(mTextBounds.width(), y);
    goalPath.lineTo(mWidth - 2, y);
    canvas.drawPath(goalPath, mDashedLinedPaint);

    if (mActivityValues != null) {
      Date previousDate = null;
      int pos = 0;
      // Walks the entries in list order, at most NUM_BARS of them. pos advances by the DateUtils
      // day difference between neighbours, so days without an entry leave an empty slot.
      for (int i = 0; i < Math.min(NUM_BARS, mActivityValues.size()); i++) {
        PhysicalActivity value = mActivityValues.get(i);
        if (previousDate != null) {
          int difInDays =
                  DateUtils.getDifferenceInDays(value.getDateRecorded(), previousDate);
          pos += (difInDays);
        }
        float barHeight =mHeight * ((float) (mMax - value.getValue()) / (mMax - 0));
        float barLeft =  mTextBounds.width() + mBarSpacing * (pos+1);
        float barRight = barLeft + mBarWidth;

        // The rectangle starts one bar width to the right of barLeft and runs from the value's y
        // down to the bottom edge.
        canvas.drawRect(barLeft + mBarWidth, barHeight,barRight + mBarWidth,mHeight, mBarPaint);
        previousDate = value.getDateRecorded();
      }
    }
  }

  /**
   * Reset and reused on every draw so that onDraw does not allocate.
   */
  private Path goalPath = new Path();
}
