/*
 * Draws a compact seven-slot bar chart of daily steps, with a dashed goal line, rounded bars and a
 * one-letter day label near the bottom of each bar. setActivityValues sets the goal and the
 * vertical scale from a list of PhysicalActivity and calls invalidate, while the bars themselves
 * come from the date-to-steps map given to setActivityMap. setActivityMap does not invalidate, so
 * it has to be called before setActivityValues, or before some other redraw, for the new map to
 * appear. onFinishInflate must run before onSizeChanged, which uses the text paint.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alveren.habits.DateUtils;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;
import com.alveren.habits.models.PhysicalActivity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityGraphDashboard extends View {

   public static final String TAG = ActivityGraph.class.getSimpleName();

   private static final int NUM_BARS = 7;

   private int mMax = 16000;


   private Context mContext;
   private int mWidth;
   private int mHeight;
   private int mGoal;
   private float mBarWidth;
   private float mBarSpacing;
   private Paint mTextPaint;
   private Paint mDashedLinedPaint;
   private Paint mBarPaint;
   private List<PhysicalActivity> mActivityValues;
   /**
    * Bars follow the map's iteration order, which for a LinkedHashMap is the order of insertion.
    */
   LinkedHashMap<Date, Integer> mDateStepsHashMap;

   private Rect mTextBounds = new Rect();

   public ActivityGraphDashboard(Context context) {
      super(context);
      mContext = context;
   }

   public ActivityGraphDashboard(Context context, AttributeSet attrs) {
      super(context, attrs);
      mContext = context;
   }

   public ActivityGraphDashboard(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      mContext = context;
   }

   /**
    * The scale comes from this list and not from the map, so a map value above mMax draws a bar
    * that reaches past the top edge.
    */
   public void setActivityValues(List<PhysicalActivity> activityValues) {
      Log.d("DashboardFragment", "setActivityValues: ");

      mActivityValues = activityValues;
      mGoal = PhysicalActivity.getDailyStepsGoal(getContext());

      int max = 0;
      for (PhysicalActivity value : mActivityValues) {
         if (value.getValue() > max) {
            max = value.getValue();
         }
      }
      max = (max < mGoal) ? mGoal : max;

      // A max of 9000 with a goal of 10000 gives mMax 12000, which puts the goal line at one sixth
      // of the height from the top.
      mMax = max + 2000;

      invalidate();
   }


   public void setActivityMap(LinkedHashMap<Date, Integer> map) {
      mDateStepsHashMap = map;
   }

   private Paint.FontMetrics fm;

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      // Filled with the text paint's metrics once the size is set.
      fm = new Paint.FontMetrics();
      mTextPaint = new Paint();
      mTextPaint.setColor(getResources().getColor(R.color.habits_green_meadows));
      mTextPaint.setTextAlign(Paint.Align.CENTER);
      mTextPaint.setStyle(Paint.Style.FILL);
      mTextPaint.setTextSize(getResources().getInteger(R.integer.graph_text_size));

      mTextPaint.getFontMetrics(fm);
      Paint  mLinePaint = new Paint();
      mLinePaint.setColor(getResources().getColor(R.color.gray_foreground));
      mLinePaint.setStyle(Paint.Style.STROKE);
      mLinePaint.setStrokeWidth(2f);

      getResources().getDimension(R.dimen.margin0);
      mDashedLinedPaint = new Paint();
      mDashedLinedPaint.setColor(getResources().getColor(R.color.activity_tracking_bar_chart));
      mDashedLinedPaint.setStyle(Paint.Style.STROKE);
      mDashedLinedPaint.setStrokeWidth(2f);

      mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      mBarPaint.setColor(getResources().getColor(R.color.activity_tracking_bar_chart));
      mBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      mWidth = w;
      mHeight = h;
      // The gutter is measured from two digits; the bars are fitted to the width that remains, but
      // onDraw starts them from x = 0.
      mTextPaint.getTextBounds("00", 0, 2, mTextBounds);
      int wivWidth = mWidth - mTextBounds.width();
      float barWidth = getResources().getDimension(R.dimen.margin10);
      float barMargin = getResources().getDimension(R.dimen.margin15);
      // NUM_BARS is fixed at 7, so with a bar dimension of 10 and a gap of 15 the total is 70 +
      // 120 = 190 units, scaled to the free width.
      float barAndGaps = NUM_BARS * barWidth + (NUM_BARS + 1) * barMargin;
      mBarWidth = barWidth / barAndGaps * wivWidth;
      mBarSpacing = barMargin / barAndGaps * wivWidth;
   }

   @Override
   protected void onDraw(Canvas canvas) {

      super.onDraw(canvas);
      Log.d("DashboardFragment", "onDraw: activity");
      float y = mHeight * ((float) (mMax - mGoal) / (mMax - 0));
      goalPath.reset();
      // The goal line spans the full width, from x = 0.
      goalPath.moveTo(0,y);
      goalPath.lineTo(mWidth-2, y);
      canvas.drawPath(goalPath, mDashedLinedPaint);

      if (mDateStepsHashMap != null) {
         Date previousDate = null;
         int pos = 0;
         for (Map.Entry<Date, Integer> entry : mDateStepsHashMap.entrySet())
         {
            Date key = entry.getKey();
            Integer value = entry.getValue();
            if (previousDate != null) {
               int difInDays = DateUtils.getDifferenceInDays(key, previousDate);
               pos += (difInDays);
            }
            float mBarCenter = mBarWidth/2;

            float barHeight =mHeight * ((float) (mMax - value) / (mMax - 0));
            // Slot pos sits after pos + 1 gaps and pos bars: spacing 30, width 20 and pos 2 give
            // 90 + 40 = 130.
            float barLeft =  mBarSpacing * (pos+1) + 0 + (mBarWidth * (pos) );
            float barRight = barLeft + mBarWidth;
            RectF rect = new RectF(barLeft , barHeight,barRight , mHeight);
            // A day with zero steps draws nothing, but its slot still counts because pos already
            // includes it.
            if (value != 0) {
               canvas.drawRoundRect(rect, 25, 25, mBarPaint);
               String txt = HabitsConstants.dayFormatter.format(key);
               // Shows the first character of the day name from HabitsConstants.dayFormatter,
               // centred on the bar, with its baseline half a bar width above the bottom edge.
               canvas.drawText(txt.substring(0, 1), barLeft + mBarCenter, mHeight-mBarCenter, mTextPaint);
            }

            previousDate = key;
         }
      }
   }

   private Path goalPath = new Path();
}
