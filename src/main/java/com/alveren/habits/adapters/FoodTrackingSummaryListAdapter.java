/*
 * Lists tracked food entries, one row each, showing the name, the portion with its label, and the
 * time recorded. Each row also shows calories, fat, carbs and protein scaled by the entry's
 * portion multiple. The adapter reads and changes the same list object it hands to ArrayAdapter,
 * so updateFoodSummaryList refills that list in place. List clicks are disabled, and the delete
 * icon is hidden when a row is inflated. When the icon's listener fires, it deletes the entry and
 * has the hosting FoodTrackingActivity rebuild the summary for the entry's date.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.FoodTrackingActivity;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.NutritionItem;
import com.alveren.habits.persistence.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FoodTrackingSummaryListAdapter extends ArrayAdapter<FoodInfo> {

	public static final String TAG = FoodTrackingSummaryListAdapter.class
			.getSimpleName();
	/**
	 * Replaced by the constructor's list, so this initial empty ArrayList is not the one
	 * displayed.
	 */
	List<FoodInfo> mFoodList = new ArrayList<FoodInfo>();
	List<FoodInfo> mCurrentlyTrackedFoodItems;
	Context mContext;
	int mLayoutResourceId;
	DBHelper helper;

	public FoodTrackingSummaryListAdapter(Context context, int textViewResId,
			List<FoodInfo> list, List<FoodInfo> mCurrentlyTrackedFoodItems) {
		super(context, textViewResId, list);
		this.mContext = context;
		this.mFoodList = list;
		this.mLayoutResourceId = textViewResId;
		this.mCurrentlyTrackedFoodItems = mCurrentlyTrackedFoodItems;
		helper = DBHelper.getInstance(mContext);

	}

	@Override
	public int getCount() {
		return mFoodList.size();
	}

	public void updateFoodSummaryList(List<FoodInfo> updatedFoodList) {
		// Cleared and refilled in place so ArrayAdapter's reference to the same list stays valid.
		// Passing mFoodList itself would leave the list empty, because clear runs before addAll.
		mFoodList.clear();
		mFoodList.addAll(updatedFoodList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		FoodSummaryItemHolder holder = null;

		if (row == null) {
			// The context must be an Activity, and the delete handler further needs a
			// FoodTrackingActivity. Any other context throws ClassCastException.
			LayoutInflater inflater = ((Activity) mContext)
					.getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);

			holder = new FoodSummaryItemHolder();
			holder.tvTrackedFoodName = (TextView) row
					.findViewById(R.id.tvTrackedFoodName);
			holder.tvTrackedDetails = (TextView) row
					.findViewById(R.id.tvTrackedDetails);
			holder.ivDeleteFoodItem = (ImageView) row
					.findViewById(R.id.ivDeleteFoodItem);
			holder.tvFoodPortion = (TextView) row
					.findViewById(R.id.tvFoodPortion);
			holder.ivDeleteFoodItem.setVisibility(View.GONE);
			row.setTag(holder);
		} else {
			holder = (FoodSummaryItemHolder) row.getTag();
		}
		holder.tvTrackedFoodName.setText(mFoodList.get(position).getFoodItem()
				.getName());
		final FoodInfo fInfo = mFoodList.get(position);
		NutritionItem defaultNutritionItem = fInfo.getFoodItem()
				.getDefaultNutritionItem();
		holder.tvFoodPortion.setText(String.valueOf(fInfo.getPortionSize())
				+ " " + defaultNutritionItem.getPortionLabel());
		// Each value is the default nutrition item's amount times the portion multiple, truncated
		// by the int cast. For example, a multiple of 1.5 with 7 fat grams gives 10.5, shown as
		// "10 fat g".
		holder.tvTrackedDetails.setText(String.format(
				"%d",
				(int) (fInfo.getPortionMultipleOfFoodItem() * defaultNutritionItem
				.getCalories().doubleValue()))
				+ " cal, "
				+ String.format(
						"%d",
						(int) (fInfo.getPortionMultipleOfFoodItem() * defaultNutritionItem
								.getFats()))
				+ " fat g, "
				+ String.format(
						"%d",
						(int) (fInfo.getPortionMultipleOfFoodItem() * defaultNutritionItem
								.getCarbohydrates().doubleValue()))
				+ " carb g, "
				+ String.format(
						"%d",
						(int) (fInfo.getPortionMultipleOfFoodItem() * defaultNutritionItem
								.getProteins().doubleValue())) + " prot g" + " (" + HabitsConstants.timeFormatter.format(fInfo.getDateRecorded()) + ")");
		holder.tvTrackedDetails.setTextColor((mContext.getResources().getColor(R.color.black)));

		holder.ivDeleteFoodItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG,"FoodInfo being deleted " + fInfo + " name " + fInfo.getFoodItem().getName());
				// The date is copied before the entry is deleted so the activity can be told which
				// day's summary to rebuild.
				Calendar dateRecorded = Calendar.getInstance();
				dateRecorded.setTime(fInfo.getDateRecorded());
				Utils.trackGoogleAnalyticsEvent("food_tracker", "delete_food_item", fInfo.getFoodItem().getName(), 1);
				fInfo.delete(mContext);
				mCurrentlyTrackedFoodItems.remove(fInfo);
				// Removes the row by the position captured at bind time. notifyDataSetChanged then
				// rebinds the remaining rows, so their listeners pick up their new positions.
				mFoodList.remove(position);
				FoodTrackingSummaryListAdapter.this.notifyDataSetChanged();
				((FoodTrackingActivity)mContext).setUpSummaryView(dateRecorded);

			}
		});
		return row;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	static class FoodSummaryItemHolder {
		TextView tvFoodPortion;
		TextView tvTrackedFoodName;
		TextView tvTrackedDetails;
		ImageView ivDeleteFoodItem;
	}

}
