/*
 * An AutoCompleteTextView that also holds the food item, portion size and day being edited, so
 * callers can keep a selection with the field. A click opens the suggestion list once the text is
 * longer than one character, and callDropDown opens the unit list on demand.
 */
package com.alveren.habits.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.alveren.habits.DateUtils;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.models.FoodItem;

import java.util.Date;

public class FoodDataAutoCompleteTextView extends AutoCompleteTextView {
	private FoodItem mFooditem;
	private Double portionSize;
	private Date mDateRecorded;
	
	public FoodDataAutoCompleteTextView(Context context) {
		super(context);
		setupOnClickListener();
	}
	public FoodDataAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupOnClickListener();
	}
	public FoodDataAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		setupOnClickListener();
	}

	private void setupOnClickListener() {
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text of one character or none does not open the list on click.
				if (getText().toString().length() > 1) {
					showDropDown();
				}

			}
		});
	}

	public void callDropDown(int listType) {
		if (listType == HabitsConstants.UNIT_LIST) {
			// Filtering with an empty constraint runs asynchronously, so the dropdown is posted to
			// show 50 ms later instead of at once; other list types do nothing.
			performFiltering("", 0);
			this.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			        showDropDown();
			    }
			}, 50);
		}
				
	}
	
	public FoodItem getFooditem() {
		return mFooditem;
	}
	
	public void setFooditem(FoodItem mFooditem) {
		this.mFooditem = mFooditem;
	}
	
	public Double getPortionSize() {
		return portionSize;
	}
	
	public void setPortionSize(Double portionSize) {
		this.portionSize = portionSize;
	}
	
	public Date getDateRecorded() {
		return mDateRecorded;
	}
	
	public void setDateRecorded(Date mDateRecorded) {
		// Stores the value returned by DateUtils.getStartOfDate instead of the date passed in.
		this.mDateRecorded = DateUtils.getStartOfDate(mDateRecorded);
	}
	
	/**
	 * Clears all three saved values, so every getter returns null afterwards.
	 */
	public void nullifySavedData() {
		mFooditem = null;
		portionSize = null;
		mDateRecorded = null;
	}
}
