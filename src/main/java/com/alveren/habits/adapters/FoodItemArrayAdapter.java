/*
 * Shows one list that mixes two kinds of food rows. Entries already tracked, meaning those found
 * in mCurrentFoodItems, get a layout with portion, nutrition summary and a delete icon. Other
 * entries get a search-result row whose name is reworked against the search text. getItemViewType
 * decides the kind for each position, and getView inflates and binds that kind through a holder.
 * Deleting removes the entry from storage and from both lists, redraws, and asks the hosting
 * FoodTrackingActivity to recompute its daily values.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.FoodTrackingActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.FoodInfo;
import com.samskivert.mustache.Mustache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FoodItemArrayAdapter extends ArrayAdapter<FoodInfo> {
	private List<FoodInfo> mFoodItems;
	private List<FoodInfo> mCurrentFoodItems;
	private int mTextViewResourceId;
	private Context mContext;
	private Filter filter;
	/**
	 * Passed to Mustache as the template data. It is created empty before each render and nothing
	 * is put in it.
	 */
	Map<String, String> data;
	/**
	 * Search text, with several terms joined by '%' because getView splits on that sign. An empty
	 * string turns off the name rewriting. It must not be null, since getView calls length() on
	 * it.
	 */
	String search;

	private final static int FOOD_ITEM_ADDED_TYPE = 0;
	private final static int FOOD_ITEM_TYPE = 1;

	public void setSearch(String search) {
		this.search = search;
	}

	public FoodItemArrayAdapter(Context context, int textViewResourceId,
			List<FoodInfo> mFoodItems, String text,
			List<FoodInfo> mCurrentFoodItems) {
		super(context, textViewResourceId, mFoodItems);
		mContext = context;
		this.mFoodItems = mFoodItems;
		mTextViewResourceId = textViewResourceId;
		this.mCurrentFoodItems = mCurrentFoodItems;
		filter = getFilter();
		this.search = text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		parent.setScrollbarFadingEnabled(false);
		View view = convertView;
		switch (getItemViewType(position)) {
		case FOOD_ITEM_ADDED_TYPE:
			FoodAddedItemHolder holder = null;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.food_added_item, parent, false);
				holder = new FoodAddedItemHolder();
				holder.tvFoodName = (TextView) view.findViewById(R.id.tvFoodName);
				holder.tvPortionSize = (TextView) view.findViewById(R.id.tvPortionSize);
				holder.tvFatCalSummary= (TextView) view.findViewById(R.id.tvFatCalSummary);
				holder.ivDeleteFoodItem= (ImageView) view.findViewById(R.id.ivDeleteFoodItem);
				view.setTag(holder);	
			} else {
				holder = (FoodAddedItemHolder) view.getTag();
			}
			final FoodInfo foodInfo = getItem(position);
			holder.tvPortionSize.setText(String.valueOf(foodInfo.getPortionSize()));
			holder.tvFoodName.setText(foodInfo.getFoodItem().getName());
			Log.d("FoodAdapter", "food name " + foodInfo.getFoodItem().getName());
			// Values come from the default nutrition item and are not scaled by portion. intValue()
			// truncates, so 12.9 calories shows as "12 cal".
			holder.tvFatCalSummary.setText(String.format("%d", foodInfo.getFoodItem().getDefaultNutritionItem().getCalories().intValue()) + " cal, " + String.format("%d", foodInfo.getFoodItem().getDefaultNutritionItem().getFats()) + " fat g, " +
					 String.format("%d", foodInfo.getFoodItem().getDefaultNutritionItem().getCarbohydrates().intValue()) + " carb g, " +
					 String.format("%d", foodInfo.getFoodItem().getDefaultNutritionItem().getProteins().intValue()) + " prot g");
			
			// The listener captures this row's foodInfo and position at bind time. It deletes the
			// stored entry first. It then removes the entry from mCurrentFoodItems so
			// getItemViewType no longer treats it as added. Next it drops the row from mFoodItems
			// and redraws. Only after that does it ask the activity to refresh its values.
			holder.ivDeleteFoodItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					foodInfo.delete(mContext);
					mCurrentFoodItems.remove(foodInfo);
					mFoodItems.remove(position);
					FoodItemArrayAdapter.this.notifyDataSetChanged();
					((FoodTrackingActivity)mContext).setupDailyCalFatValues();
					Utils.trackGoogleAnalyticsEvent("food_tracker", "delete_food_item", foodInfo.getFoodItem().getName(), 1);
				}
			});
			break;
		case FOOD_ITEM_TYPE:
			FoodSearchItemHolder searchHolder = null;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater
						.inflate(mTextViewResourceId, parent, false);
				searchHolder = new FoodSearchItemHolder();
				searchHolder.tvItemName = (TextView) view.findViewById(R.id.tvFoodData);
				view.setTag(searchHolder);
			} else {
				searchHolder = (FoodSearchItemHolder) view.getTag();
			}
			final FoodInfo currentFoodInfo = getItem(position);
			String name = currentFoodInfo.getFoodItem().getName();
			// Example with search "app" and name "Apple Pie": the case-insensitive replace writes
			// the search text's own casing, giving "apple Pie". The Mustache render with empty
			// data and Html.fromHtml leave that plain text as it is, and the final lowercasing
			// shows "apple pie". Terms split on '%' are applied one after another.
			if(search.length() > 0) {
				data = new HashMap<String, String>();
				String split[] = search.split("%");
				for(String text : split) {
					searchHolder.tvItemName.setText(currentFoodInfo.getFoodItem().getName());
					// Pattern.quote and Matcher.quoteReplacement make characters such as '.' or
					// '$' in a term literal on both sides of the replace.
					name = name.replaceAll("(?i)"+Pattern.quote(text), Matcher.quoteReplacement(text));
				}
				Spanned html = Html.fromHtml(Mustache.compiler()
						.escapeHTML(true).compile(name).execute(data));
				searchHolder.tvItemName.setText(Html.fromHtml(html.toString().toLowerCase()));
			} else {
				searchHolder.tvItemName.setText(Html.fromHtml(name));
			}
			break;
		default:
			return null;
		}
		return view;
	}

	static class FoodSearchItemHolder {
		TextView tvItemName;
	}
	
	static class FoodAddedItemHolder {
		TextView tvPortionSize;
		TextView tvFoodName;
		TextView tvFatCalSummary;
		ImageView ivDeleteFoodItem;
	
	}
	
	@Override
	public Filter getFilter() {
		filter = new FoodFilter(this);
		return filter;
	}

	/**
	 * Looks the item up with contains, which relies on FoodInfo equality, so whether an entry
	 * counts as already added depends on equals. The two results are the 0 and 1 that
	 * getViewTypeCount allows.
	 */
	public int getItemViewType(int position) {
		if(mCurrentFoodItems.contains(mFoodItems.get(position))) {
			return FOOD_ITEM_ADDED_TYPE;
		} else {
			return FOOD_ITEM_TYPE;
		}
	}

	/**
	 * Swapping the list does not redraw. Call notifyDataSetChanged afterwards so the rows are
	 * reclassified.
	 */
	public void setmCurrentFoodItems(List<FoodInfo> mCurrentFoodItems) {
		this.mCurrentFoodItems = mCurrentFoodItems;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of kinds getItemViewType returns, because ListView keeps one
		// recycle pool per kind.
		return 2;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		if(mFoodItems == null) {
			return 0;
		}
		return mFoodItems.size();
	}

	private class FoodFilter extends Filter {


		FoodItemArrayAdapter mAdapter;

		public FoodFilter(FoodItemArrayAdapter adapter) {
			mAdapter = adapter;
		}

		/**
		 * Does no matching: whatever the constraint, the result is the current mFoodItems.
		 * Publishing it therefore leaves the contents the same and only triggers a redraw.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			FilterResults filterResults = new FilterResults();
			filterResults.values = mFoodItems;
			return filterResults; 
		}

		@Override
		protected void publishResults(CharSequence prefix,FilterResults filterResults) {
			// The cast requires the list to be an ArrayList at runtime.
			mFoodItems = (ArrayList<FoodInfo>) filterResults.values;
			notifyDataSetChanged();
		}
	}

	/**
	 * Orders entries by food name with String.compareTo. That comparison is case-sensitive, so
	 * "apple" sorts after "Zucchini".
	 */
	public static class FoodSimilarityComparator implements Comparator<FoodInfo> {

		@Override
		public int compare(FoodInfo lhs, FoodInfo rhs) {
			return lhs.getFoodItem().getName().compareTo(rhs.getFoodItem().getName());
		}
	}
}
