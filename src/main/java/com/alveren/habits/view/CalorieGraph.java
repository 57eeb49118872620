/*
 * Draws a calorie bar chart of up to seven days, with a dashed line at the calorie goal, rounded
 * bars and a one-letter day label on each bar. setmCaloriesValues sorts the entries by date, reads
 * the goal from SharedPreferences, sets the vertical scale and invalidates. onSizeChanged fixes
 * the bar width and a widened spacing, and onDraw turns each entry's date into a slot position.
 * onFinishInflate must run first, because onSizeChanged measures text with its paint.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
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
import com.alveren.habits.models.FoodCalories;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CalorieGraph extends View {

  public static final String TAG = com.alveren.habits.view.CalorieGraph.class.getSimpleName();

  private static final int NUM_BARS = 7;

  private int mMax = 3000;

  private Context mContext;
  private int mWidth;
  private int mHeight;
  private int mGoal;

  private float mBarWidth;
  private float mBarSpacing;

  Paint mTextPaint;
  Paint mLinePaint;
  Paint mDashedLinedPaint;
  Paint mBarPaint;

  List<FoodCalories> mFoodValues;

  private Rect mTextBounds = new Rect();

  public CalorieGraph(Context context) {
    super(context);
    mContext = context;
  }

  public CalorieGraph(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  public CalorieGraph(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
  }

  /**
   * Sorts the caller's list in place. onDraw relies on the ascending order, both for the day
   * differences between neighbours and for taking the first seven entries, which are the oldest.
   */
  public void setmCaloriesValues(List<FoodCalories> foodValues) {

    // sort by date recorded, oldest first
    Collections.sort(foodValues, new Comparator<FoodCalories>(){
      public int compare(FoodCalories obj1, FoodCalories obj2) {
        return obj1.getDateRecorded().compareTo(obj2.getDateRecorded());
      }
    });
    mFoodValues = foodValues;
    // The goal is read from the "Habits" preferences under "calories_goal", and is 1800 when that
    // key is absent.
    mGoal = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE)
            .getInt("calories_goal",1800);

    int max = 0;
    for (FoodCalories value : mFoodValues) {
      if (value.getCalorie() > max) {
        max = value.getCalorie();
      }
    }
    max = (max < mGoal) ? mGoal : max;

    // A max of 2200 gives mMax 2500, so the default goal of 1800 sits at 700 / 2500 of the height
    // from the top.
    mMax = max+300;


    invalidate();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    mTextPaint = new Paint();
    mTextPaint.setColor(getResources().getColor(R.color.habits_green_meadows));
    mTextPaint.setTextAlign(Paint.Align.CENTER);
    mTextPaint.setTextSize(getResources().getInteger(R.integer.graph_text_size));

    mLinePaint = new Paint();
    mLinePaint.setColor(getResources().getColor(R.color.gray_foreground));
    mLinePaint.setStyle(Paint.Style.STROKE);
    mLinePaint.setStrokeWidth(2f);

    float dashLength = getResources().getDimension(R.dimen.margin5);
    mDashedLinedPaint = new Paint();
    mDashedLinedPaint.setColor(getResources().getColor(R.color.activity_tracking_bar_chart));
    mDashedLinedPaint.setStyle(Paint.Style.STROKE);
    mDashedLinedPaint.setStrokeWidth(2f);
    mDashedLinedPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));

    mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mBarPaint.setColor(getResources().getColor(R.color.activity_tracking_bar_chart));
    mBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    Log.d(TAG, "w / h: " + w + " / " + h);
    mWidth = w;
    mHeight = h;
    mTextPaint.getTextBounds("0000000", 0, 7, mTextBounds);
    int wivWidth = mWidth - mTextBounds.width();
    float barWidth = getResources().getDimension(R.dimen.margin12);
    float barMargin = getResources().getDimension(R.dimen.margin15);
    float barAndGaps = NUM_BARS * barWidth + (NUM_BARS + 1) * barMargin;
    mBarWidth = barWidth / barAndGaps * wivWidth;
    mBarSpacing = barMargin / barAndGaps * wivWidth;
    // After the fit, the gap is widened by 1.6: a spacing of 30 becomes 48. onDraw then divides
    // positions by 1.3.
    mBarSpacing *= 1.6;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Log.d("DashboardFragment", "onDraw: food");
    float y = mHeight * ((float) (mMax - mGoal) / (mMax - 0));

    goalPath.reset();
    goalPath.moveTo(0,y);
    goalPath.lineTo(mWidth-2, y);
    canvas.drawPath(goalPath, mDashedLinedPaint);

    if (mFoodValues != null) {
      Date previousDate = null;
      int pos = 0;
      // At most seven entries are drawn; entries after the seventh are ignored.
      for (int i = 0; i < Math.min(NUM_BARS, mFoodValues.size()); i++) {
        FoodCalories value = mFoodValues.get(i);
        if (previousDate != null) {
          int difInDays = DateUtils.getDifferenceInDays(value.getDateRecorded(), previousDate);
          pos += (difInDays);
        }
        float mBarCenter = mBarWidth/2;

        float barHeight =mHeight * ((float) (mMax - value.getCalorie()) / (mMax - 0));
        // The slot offset is scaled down by 1.3: spacing 48, width 24 and pos 1 give (96 + 24) /
        // 1.3 ≈ 92.3.
        float barLeft =  (float) ((mBarSpacing * (pos+1) + (mBarWidth * (pos) )) / 1.3);
        float barRight = barLeft + mBarWidth;
        // The bar top uses the same mapping as the goal line.
        RectF rect = new RectF(barLeft , barHeight,barRight , mHeight);
        // Zero-calorie entries get no bar or label but still advance later positions through
        // previousDate.
        if (value.getCalorie() != 0) {
          canvas.drawRoundRect(rect, 25, 25, mBarPaint);
          String txt = HabitsConstants.dayFormatter.format(value.getDateRecorded());
          canvas.drawText(txt.substring(0, 1), barLeft + mBarCenter, mHeight-mBarCenter, mTextPaint);

        }

        previousDate = value.getDateRecorded();
      }
    }
  }

  private Path goalPath = new Path();
}
