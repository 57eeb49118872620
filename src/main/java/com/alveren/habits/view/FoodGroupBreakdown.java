/*
 * Draws a two-sided bar chart around a vertical centre line: each food group's ideal percentage
 * extends left and its consumed percentage extends right, with a text label underneath.
 * onFinishInflate builds the paints. onSizeChanged divides the view height among spacing, bar
 * boxes and text in proportion to dimension resources. onDraw then steps down the groups in fixed
 * order using those heights. Consumed values come from setFoodGroupPercentageDistribution and
 * appear on the next draw.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.browep.customfonts.util.UiUtil;
import com.alveren.habits.R;
import com.alveren.habits.models.enums.FoodGroup;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FoodGroupBreakdown extends View {

	public static final String TAG = FoodGroupBreakdown.class.getSimpleName();
	
	/**
	 * Percentage consumed per food group; when null, every consumed bar is drawn empty and
	 * labelled 0%.
	 */
	private Map<FoodGroup, Double> mFoodGroupDistribution;
	
	Paint mBoxPaint;
	Paint mDairyConsumedPaint;
	Paint mFullLinePaint;
	Paint mTextPaint;
	
	
	private float mWidth;
	private float mHeight;

	float mFoodGroupHeight;
	float mSmallSpacingHeight;
	float mLargeSpacingHeight;
	float mTextHeight;
	
	float mBoxHeight;
	float mMaxBarWidth;

	public FoodGroupBreakdown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FoodGroupBreakdown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodGroupBreakdown(Context context) {
		super(context);
	}

	public void setFoodGroupPercentageDistribution(Map<FoodGroup, Double> distribution) {
	    mFoodGroupDistribution = distribution;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The paints are built here, so the view must be inflated from a layout before
		// onSizeChanged sets the text size on mTextPaint.
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(UiUtil.getFont(getContext(), "FiraSans-Light.ttf"));

		mFullLinePaint = new Paint();
		mFullLinePaint.setColor(getResources().getColor(R.color.gray_foreground));
		mFullLinePaint.setStyle(Paint.Style.STROKE);
		mFullLinePaint.setStrokeWidth(2);

		mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(TAG, "w / h: " + w + " / " + h);

		mWidth = w;
		mHeight = h;
        
        float mSmallSpacing = getResources().getDimension(R.dimen.margin10);
        float mLargeSpacing = getResources().getDimension(R.dimen.margin20);
        float mBoxSpacing = getResources().getDimension(R.dimen.margin30);
        float mTextWidth = getResources().getDimension(R.dimen.margin15);
        
        float totalWeight;
        
        // The weight is two large spacings plus, per group, two small spacings, a box and a text
        // line; each part gets its share of the height. Example: with dimensions 20, 10, 30 and 15
        // px the total is 40 + 5 × 65 = 365, so a 730 px view gets 60 px boxes, 30 px text and 130
        // px per group.
        totalWeight = 2 * mLargeSpacing;
        totalWeight += FOOD_GROUP_ATTRIBUTES_MAP.size() * (2* mSmallSpacing
                + mBoxSpacing + mTextWidth);
                
        mLargeSpacingHeight = (mLargeSpacing / totalWeight) * mHeight;
        mSmallSpacingHeight = (mSmallSpacing / totalWeight) * mHeight;
        mBoxHeight = (mBoxSpacing / totalWeight) * mHeight;
        mTextHeight = (mTextWidth / totalWeight) * mHeight;
        mFoodGroupHeight = 2 * mSmallSpacingHeight + mBoxHeight + mTextHeight;
        mTextPaint.setTextSize(mTextHeight);
        
        // Half the width is the longest bar on either side of the centre line.
        mMaxBarWidth = mWidth / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int i = 0;
		float currentHeight;
		float idealBarWidth;
		float textY;
        // Vertical centre line that separates the ideal bars on the left from the consumed bars on
        // the right.
        canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight, mFullLinePaint);

        Double distributionValue;
        // LinkedHashMap keeps insertion order, so the groups are drawn top to bottom as dairy,
        // proteins, grains, fruits, vegetables.
        for (FoodGroup key: FOOD_GROUP_ATTRIBUTES_MAP.keySet()) {
            FoodGroupAttributes attributes = FOOD_GROUP_ATTRIBUTES_MAP.get(key);


            currentHeight = mLargeSpacingHeight + i * mFoodGroupHeight;
            // 80 percent fills the half-width. Example: a width of 800 gives a 400 px maximum, so
            // an ideal of 20 draws a 100 px bar.
            idealBarWidth = (key.getIdealPercentage() / 80.0f) * mMaxBarWidth;

            if (mFoodGroupDistribution != null) {
                distributionValue = mFoodGroupDistribution.get(key);
            } else {
                distributionValue = 0d;
            }


            mBoxPaint.setColor(getResources().getColor(attributes.getIdealColor()));
            // The ideal bar grows leftward from the centre line.
            canvas.drawRect(mWidth / 2 - idealBarWidth, currentHeight, mWidth / 2, currentHeight + mBoxHeight, mBoxPaint);

            mBoxPaint.setColor(getResources().getColor(attributes.getConsumedColor()));
            // The consumed bar grows rightward on the same 80-percent scale, so 40 consumed is
            // half the maximum bar.
            canvas.drawRect(mWidth / 2, currentHeight, mWidth / 2 + (float) ((distributionValue / (float) 80) * mMaxBarWidth), currentHeight + mBoxHeight,
                    mBoxPaint);


            // The label baseline sits a small spacing below the box plus half the text height,
            // centred on the middle line.
            textY = currentHeight + mBoxHeight
                    + mSmallSpacingHeight + mTextHeight / 2;
            canvas.drawText(key.getIdealPercentage() + "% " + getResources().getString(attributes.getDisplayString()) + " " + Math.round(distributionValue) + "%",
                    mWidth / 2, textY, mTextPaint);
            i++;
        }

	}
    
    /**
     * String and colour resource ids for one group's label, ideal bar and consumed bar.
     */
    static class FoodGroupAttributes {

        private int mDisplayString;
        private int mIdealColor, mConsumedColor;

        public FoodGroupAttributes(int displayString, int idealColor, int consumedColor) {
            mDisplayString = displayString;
            mIdealColor = idealColor;
            mConsumedColor = consumedColor;
        }

        public int getDisplayString() {
            return mDisplayString;
        }

        public int getIdealColor() {
            return mIdealColor;
        }

        public int getConsumedColor() {
            return mConsumedColor;
        }

    }


    private static final Map<FoodGroup, FoodGroupAttributes> FOOD_GROUP_ATTRIBUTES_MAP;
    static {
        // Each of the five groups uses the same ideal and consumed colours; only the label string
        // differs.
        Map<FoodGroup, FoodGroupAttributes> map = new LinkedHashMap<FoodGroup, FoodGroupAttributes>();
        map.put(FoodGroup.DAIRY, new FoodGroupAttributes(R.string.dairy,
                R.color.habits_green_meadows, R.color.disabled_button_color));
        map.put(FoodGroup.PROTEINS, new FoodGroupAttributes(R.string.proteins,
                R.color.habits_green_meadows, R.color.disabled_button_color));
        map.put(FoodGroup.GRAINS, new FoodGroupAttributes(R.string.grains,
                R.color.habits_green_meadows, R.color.disabled_button_color));
        map.put(FoodGroup.FRUITS, new FoodGroupAttributes(R.string.fruits,
                R.color.habits_green_meadows, R.color.disabled_button_color));
        map.put(FoodGroup.VEGETABLES, new FoodGroupAttributes(R.string.vegetables,
                R.color.habits_green_meadows, R.color.disabled_button_color));
        FOOD_GROUP_ATTRIBUTES_MAP = Collections.unmodifiableMap(map);
    }

}
