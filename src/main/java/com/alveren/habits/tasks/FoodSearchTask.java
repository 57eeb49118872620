/*
 * Searches local food data for a typed query off the main thread and fills a dropdown adapter with
 * the results. A one-word query goes through ContentDBHelper.getFoodSearch. A query of several
 * words builds an OR of LIKE clauses against the static content provider. Each result then goes
 * into the bucket of the first regex it matches (whole phrase first, then each word in order), and
 * each bucket is sorted with the adapter's similarity comparator. onPostExecute replaces the
 * adapter contents: on a null result it shows frequently tracked foods, otherwise the results
 * followed shortly by a "Not in list?" entry. searchQry is written in the background and read
 * later on the UI thread.
 */
package com.alveren.habits.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.adapters.FoodItemArrayAdapter;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.FoodItem;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.MealType;
import com.alveren.habits.persistence.ContentDBHelper;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.StaticContentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FoodSearchTask extends AsyncTask<String, Integer, Map<String, List<FoodInfo>>> {

    private static final String TAG = FoodSearchTask.class.getCanonicalName();
    /**
     * Either the caller's adapter or one built in the constructor.
     */
    private FoodItemArrayAdapter mAdapter;
    /**
     * Null while the constructor runs, so an adapter built there gets a null search string. It is
     * set in doInBackground and passed to setSearch afterwards.
     */
    String searchQry;
    private Context mContext;
    private ContentResolver mContentResolver;
    private List<FoodInfo> mCurrentTrackedItems = new ArrayList<FoodInfo>();
    private ContentDBHelper mDBHelper;
    private MealType mealType;
    /**
     * One LIKE clause with one placeholder, repeated once for each word of a query.
     */
    private static final String FOOD_SEARCH_SELECTION = "food_name" + " LIKE ?";

    public FoodSearchTask(Context context, FoodItemArrayAdapter adapter, List<FoodInfo> mCurrentTrackedItems, MealType mealType) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mDBHelper = ContentDBHelper.getInstance(mContext);
        if (adapter == null) {
            List<FoodInfo> mFoodArrayList = new ArrayList<FoodInfo>();
            mAdapter = new FoodItemArrayAdapter(mContext, R.layout.food_dropdown_item,
                    mFoodArrayList, searchQry, mCurrentTrackedItems);
            mAdapter.setNotifyOnChange(true);
        } else {
            mAdapter = adapter;
        }
        // Replaces the list created by the field initializer with the caller's list.
        this.mCurrentTrackedItems = mCurrentTrackedItems;
        this.mealType = mealType;
    }

    @Override
    protected Map<String, List<FoodInfo>> doInBackground(String... params) {
        Map<String, List<FoodInfo>> queryMap = new LinkedHashMap<String, List<FoodInfo>>();
        Cursor cursor;
        StringBuilder selection = new StringBuilder(FOOD_SEARCH_SELECTION);
        List<FoodInfo> orderedTerms = new ArrayList<FoodInfo>();

        // With no params an empty map is returned, and onPostExecute then clears the adapter and
        // adds only the placeholder entry.
        if (params.length > 0) {
            if (isCancelled()) {
                return null;
            }

            String query = params[0];
            // Each run of whitespace becomes %, so "brown  rice" turns into "brown%rice".
            searchQry = query.replaceAll("\\s+", "%");

            // A one-character query such as "a" returns null, and the adapter then shows
            // frequently tracked foods.
            if ((searchQry == null) || searchQry.length() < 2) {
                return null;
            }
            // A trailing space gives "rice%", which splits to ["rice"] and takes the single-word
            // path. A leading space gives "%rice", which splits to ["", "rice"], so len is 2.
            String singleQueryArgs[] = searchQry.split("%");
            // Slot 0 holds the whole phrase and slots 1..len hold the words; matchers use the same
            // indices.
            String[] selectionArgs = new String[singleQueryArgs.length + 1];
            int len = singleQueryArgs.length;
            Pattern[] matchers = new Pattern[len + 1];
            Log.d(TAG, "size of singleQueryArgs = " + len);
            if (len == 1) {
                ContentDBHelper dbHelper = ContentDBHelper.getInstance(mContext);
                cursor = dbHelper.getFoodSearch(User.getDefaultUser(mContext), searchQry);
            } else {
                // "brown%rice" becomes "%brown%rice%", which matches names that contain "brown"
                // and later "rice".
                selectionArgs[0] = "%" + searchQry + "%";
                // Replacing % ends the \Q quoting, inserts a class of letters, digits, spaces, '|'
                // and parentheses followed by one or more spaces, then reopens quoting. "Brown
                // rice" therefore matches case-insensitively.
                matchers[0] = Pattern.compile("(?i)" +
                        Pattern.quote(searchQry).replace("%", "\\E[a-z|0-9| () ]* +\\Q"));
                int indx = 1;
                for (String arg : singleQueryArgs) {
                    // Each word adds another "or" clause, so the selection always has len+1
                    // placeholders to match selectionArgs.
                    selection.append(" or " + FOOD_SEARCH_SELECTION);
                    // A LIKE over the whole column with a trailing %, so the name must begin with
                    // the word.
                    selectionArgs[indx] = arg + "%";
                    // The word's pattern is anchored at the start and ignores case, matching the
                    // prefix LIKE above.
                    matchers[indx] = Pattern.compile("^((?i)" + Pattern.quote(arg) + ")");
                    indx = indx + 1;
                }
                cursor = mContentResolver.query(StaticContentProvider.FOODITEM_CONTENT_URI, null, selection.toString(),
                        selectionArgs, null);
            }
            List<FoodInfo> foodResults;
            try {
                // The cursor is closed on both paths. A read failure returns null, which leads to
                // the frequent-foods fallback.
                foodResults = this.mDBHelper.getFoodInfoLists(cursor, false);
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Parsing error while reading food items");
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            if (len == 1) {
                orderedTerms.addAll(foodResults);
                // Map keys are never read later; onPostExecute uses only the values, in insertion
                // order.
                queryMap.put(searchQry, foodResults);
            } else {
                // bucket each result by the first pattern it matches
                List<FoodInfo>[] buckets = new ArrayList[len + 1];
                for (int i = 0; i <= len; i++) {
                    buckets[i] = new ArrayList<FoodInfo>();
                }
                for (FoodInfo foodItem : foodResults) {
                    int k = 0;
                    for (Pattern regex : matchers) {
                        if (regex.matcher(foodItem.getFoodItem().getName()).find()) {
                            buckets[k].add(foodItem);
                            break;
                        }
                        k++;
                    }
                }


                //sort bucket based on prefix similarity
                FoodItemArrayAdapter.FoodSimilarityComparator comp = new FoodItemArrayAdapter.FoodSimilarityComparator();
                // Buckets are joined in index order, so whole-phrase matches come first and then
                // matches on each word in query order.
                for (List<FoodInfo> food : buckets) {
                    Collections.sort(food, comp);
                    orderedTerms.addAll(food);
                }


                queryMap.put(selection.toString(), orderedTerms);
            }
            // The analytics event gets the raw query and the number of ordered results.
            Utils.trackGoogleAnalyticsEvent("food_tracker", "search_food", query, orderedTerms.size());

            // A cancelled AsyncTask delivers its result to onCancelled instead of onPostExecute,
            // so the adapter keeps its old contents.
            if (isCancelled()) {
                return null;
            }
        }
        return queryMap;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Map<String, List<FoodInfo>> foodlist) {
        super.onPostExecute(foodlist);

        // Runs on the UI thread, and every path here starts from an empty adapter.
        mAdapter.clear();
        mAdapter.setSearch(searchQry);
        if (foodlist == null) {
            // The fallback shows the eight most frequently tracked foods for this task's meal
            // type.
            List<FoodInfo> foodInfo = DBHelper.getInstance(mContext).getMostFrequentlyTrackedFood(
                    User.getDefaultUser(mContext), 8, mealType);
            mAdapter.setmCurrentFoodItems(mCurrentTrackedItems);
            for (FoodInfo info : foodInfo) {
                mAdapter.add(info);
            }
            mAdapter.notifyDataSetChanged();
            return;
        }
        for (Map.Entry<String, List<FoodInfo>> entry : foodlist.entrySet()) {
            List<FoodInfo> p = entry.getValue();
            for (FoodInfo info : p) {
                mAdapter.add(info);
            }
        }
        mAdapter.notifyDataSetChanged();

        // The Handler is created on the UI thread, so the placeholder is added on the main looper
        // about 5 ms later, after the results.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The placeholder uses item id -5 and amount 0.0, and always MealType.DINNER
                // whatever the task's mealType.
                FoodItem foodItem = new FoodItem(-5, "Not in list? Click to add item", null);
                FoodInfo foodInfo = new FoodInfo(User.getDefaultUser(mContext).getId(),
                        foodItem, 0.0, new Date(), MealType.DINNER);
                mAdapter.add(foodInfo);
                mAdapter.notifyDataSetChanged();
            }
        }, 5);

    }
}
