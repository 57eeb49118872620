/*
 * Represents one logged food entry (a food item, a portion, a recording time and a meal type) plus
 * the bookkeeping needed to store and sync it. An entry is stored by running preSave, building a
 * ContentValues row and inserting it through the content provider; getJSONObject turns it into a
 * JSON payload. The static helpers read entries through DBHelper for a single day or the last
 * seven days. They scale nutrients by portion, classify foods using the static food metadata
 * provider, and write summary strings into the "Habits" shared preferences. Several helpers sort
 * the list they are given in place. isFoodTrackedGreaterThan40PercentOfTotalCal runs the same
 * seven-day filter that isFoodAlternativePresent runs again.
 */
package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.models.enums.FoodGroup;
import com.alveren.habits.models.enums.MealType;
import com.alveren.habits.models.enums.PeriodOfDay;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.provider.StaticContentProvider;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.getopt.util.hash.FNV1a32;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so every field type it holds, including FoodItem, must be serializable as well.
 * Equality and hashing come only from the food name, the portion and the recording time (see
 * hashCode).
 */
public class FoodInfo  implements Serializable {
	private static final long serialVersionUID = 3040072333745441664L;
	private static final String TAG = FoodInfo.class.getSimpleName();
	/**
	 * Database row id; null until save parses it from the inserted row's URI, and delete needs it
	 * set.
	 */
	private Integer id;
	private Integer userId;
	private FoodItem foodItem;
	/**
	 * Measured in the same unit as the default nutrition item's portion unit;
	 * getPortionMultipleOfFoodItem divides by that unit.
	 */
	private double portionSize;
	private Date dateRecorded;
	private String uuid;
	private Date dateUpdated;
	private Date dateCreated;
	private SyncStatus syncStatus;
	/**
	 * Stored verbatim in the "metadata" column; getJSONObject builds its own metadata object and
	 * does not read this field.
	 */
	private String metadata;
	private MealType mealType;
	
	
    
	/**
	 * Builds a not-yet-saved entry: id, created and updated dates, uuid, sync status and metadata
	 * start null and are filled by preSave. userId is unboxed into the int parameter of the full
	 * constructor, so it must not be null here.
	 */
	public FoodInfo (Integer userId,FoodItem foodItem,double portionSize,Date dateRecorded,
			MealType mealType){
		this (null,userId,foodItem,portionSize,dateRecorded,null,null,null,null,null, mealType);
		
	}
	/**
	 * Full constructor, used when every column is already known, for example for a row read back
	 * from storage.
	 */
	public FoodInfo (Integer id,int userId,FoodItem foodItem,double portionSize,Date dateRecorded,
			Date dateCreated,Date dateUpdated,String uuid,SyncStatus syncStatus, String metadata, MealType mealType){
	    this.id=id;
		this.userId = userId;
		this.foodItem = foodItem;
		this.portionSize =portionSize;
		this.dateRecorded = dateRecorded;
		this.dateCreated = dateCreated;
		this.dateUpdated =dateUpdated;
		this.uuid =uuid;
		this.syncStatus = syncStatus;
		this.metadata = metadata;
		this.mealType = mealType;
	}

    /**
     * Walks one calendar day at a time from startDate up to endDate inclusive, issuing one query
     * per day. The time of day is kept from startDate, so the last step must not pass endDate's
     * exact time. Example: start Mon 09:00, end Wed 08:00 tries Mon and Tue only, because Wed
     * 09:00 is after the end.
     */
    public static List<Date> getDatesFoodTracked(Context context, Date startDate, Date endDate) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(startDate);// Starting date
        List<Date> dateList = new ArrayList<Date>();
        //get logged in user
        User.getDefaultUser(context);
        List<FoodInfo> foodInfos;

        while (true) {
            if (currentDate.getTime().compareTo(endDate) > 0) {
                break;
            }

            // getFoodInfoForDay may return null when the query throws ParseException, which is why
            // the null check below is needed.
            foodInfos = FoodInfo.getFoodInfoForDay(context, currentDate.getTime());
            // Keep only the days that have food logged
            if (foodInfos != null && foodInfos.size() > 0) {
                dateList.add(currentDate.getTime());
            }
            currentDate.add(Calendar.DAY_OF_YEAR, 1);
        }
        return dateList;
    }

	/**
	 * Passes the same calendar as both the start and end of the range, so the result covers only
	 * the day containing the given date. Returns null, not an empty list, if DBHelper throws
	 * ParseException.
	 */
	public static List<FoodInfo> getFoodInfoForDay(Context context, Date day) {
	    List<FoodInfo> foodInfoList=null;
	    
	    DBHelper dbHelper= DBHelper.getInstance(context);
	    Calendar todayCal = Calendar.getInstance();
	    todayCal.setTime(day);
        try {
            foodInfoList=dbHelper.getFoodInfoInRange(todayCal, todayCal);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.v(TAG,"Food Infos retrieved for day " + foodInfoList);

		return foodInfoList;
	}

	/**
	 * Fetches today's entries and keeps those whose meal type code equals the requested type's
	 * code. Hours, minutes and seconds are zeroed but milliseconds are not; only the day matters
	 * to getFoodInfoForDay.
	 */
	public static List<FoodInfo> getFoodInfoForDayByMealType(Context context, MealType type) {
		List<FoodInfo> foodInfoList=new ArrayList<FoodInfo>();
		Calendar todayCal = Calendar.getInstance();
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		todayCal.set(Calendar.SECOND, 0);
		Date today=todayCal.getTime();
		List<FoodInfo> tempFoodInfoList=FoodInfo.getFoodInfoForDay(context, today);
		for(FoodInfo foodInfo: tempFoodInfoList){
			Log.d(TAG, "getFoodInfoForDayByMealType: " + foodInfo.getMealType());
			if(foodInfo.mealType.getCode()==(type.getCode())){
				foodInfoList.add(foodInfo);

			}
		}
		return foodInfoList;
	}
	

	 /**
	  * Sums calories, fats, carbohydrates and proteins over the list, each scaled by the entry's
	  * portion multiple, and returns them in that order. Example: 200 cal per 100 g and a 150 g
	  * portion gives a multiple of 1.5 and adds 300. An empty list yields four zeros.
	  */
	 public static Double[] getFoodSummaryMetrics(List<FoodInfo> result){
			int len=result.size();
			double totalCals=0,totalFats=0,totalCarbs=0,totalProtein=0;
			
			if(len>0){
				
				for(int i=0; i<result.size(); i++){
					
					totalCals+=result.get(i).getFoodItem().getDefaultNutritionItem().getCalories() * result.get(i).getPortionMultipleOfFoodItem();
					totalFats+=result.get(i).getFoodItem().getDefaultNutritionItem().getFats() * result.get(i).getPortionMultipleOfFoodItem();
					totalCarbs+=result.get(i).getFoodItem().getDefaultNutritionItem().getCarbohydrates() * result.get(i).getPortionMultipleOfFoodItem();
					totalProtein+=result.get(i).getFoodItem().getDefaultNutritionItem().getProteins() * result.get(i).getPortionMultipleOfFoodItem();															
				}
			}
			return new Double[]{totalCals,totalFats,totalCarbs,totalProtein};
		}

     /** Calories per day for x days, starting six days before dateTo. */
	
	public static List<FoodCalories> getCaloriesForLastXDays(
			Context context, int x, Calendar dateTo){
		// For x = 7 and dateTo = the 10th, the loop's offset -6 + i covers the 4th through the
		// 10th. A day with no entries is added with 0 calories. A day that has entries but sums to
		// 0 calories after truncation is left out, so the list can hold fewer than x items.
		List<FoodCalories> foodCaloriesList= new ArrayList<FoodCalories>();
		for(int i=0; i<x; i++){
			Calendar toThisDay=(Calendar) dateTo.clone();
			toThisDay.add(Calendar.DATE, -6 + i);
			List<FoodInfo> foodInfos=FoodInfo.getFoodInfoForDay(context, toThisDay.getTime());
			// This size check assumes getFoodInfoForDay returned a list; it returns null when its
			// query throws ParseException.
			if (foodInfos.size()==0){
				foodCaloriesList.add(new FoodCalories(0, DateUtils.removeTime(toThisDay.getTime())));
			}
			else{
				Double[] foodCaloriesForDay=FoodInfo.getFoodSummaryMetrics(foodInfos);
				FoodCalories eachDayCalories=new FoodCalories(foodCaloriesForDay[0].intValue(),DateUtils.removeTime(toThisDay.getTime()));
				
				if(eachDayCalories.getCalorie() != 0){
					foodCaloriesList.add(eachDayCalories);
				}
			}
						
		}
		return foodCaloriesList;
	}
	
	/**
	 * Returns total calories for the day, truncated toward zero by intValue (512.8 becomes 512),
	 * or 0 when nothing is logged.
	 */
	public static int getCaloriesForDay(Context context, Date day) {
		 List<FoodInfo> result = getFoodInfoForDay(context, day);
		 if (result.size() >= 1) {
			 return getFoodSummaryMetrics(result)[0].intValue();
		 } else {
			 return 0;
		 }
	}
	
	/**
	 * Maps an hour of the day (0 to 23) to a period name: 4 to 11 is morning, 12 to 17 is
	 * afternoon, and the rest is night. Hour 3 matches no case and reaches the default, which also
	 * gives night; so does any out-of-range value.
	 */
	public static String getPeriodOfDay(int hour) {
        PeriodOfDay periodOfDay = PeriodOfDay.NIGHT;

        switch (hour) {
            case 0:
            case 1:
            case 2:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                periodOfDay = PeriodOfDay.NIGHT;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                periodOfDay = PeriodOfDay.MORNING;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                periodOfDay = PeriodOfDay.AFTERNOON;
                break;
            default:
                periodOfDay = PeriodOfDay.NIGHT;
                break;
        }

		return periodOfDay.getName();
	}
	
	
	/**
	 * Sorts the caller's list in place with FoodInfoCalorieComparator and returns whatever the
	 * comparator places first. Returns null for a null or empty list and skips sorting for a
	 * single item.
	 */
	public static FoodInfo findHighestCalorieItem(List<FoodInfo> foodInfoList){
		
		if (foodInfoList==null || foodInfoList.size() < 1){
			return null;
		}
		else if (foodInfoList.size()==1){
			return foodInfoList.get(0);
		}
				
		Collections.sort(foodInfoList, new FoodInfoCalorieComparator());
		
		return foodInfoList.get(0);
	}
		
	/**
	 * Same shape as findHighestCalorieItem but orders by FoodInfoComparator; the caller's list is
	 * reordered as a side effect.
	 */
	public static FoodInfo findHighestFatItem(List<FoodInfo> foodInfoList){
		
		if (foodInfoList==null || foodInfoList.size() < 1){
			return null;
		}
		else if (foodInfoList.size()==1){
			return foodInfoList.get(0);
		}
				
		Collections.sort(foodInfoList, new FoodInfoComparator());
		
		return foodInfoList.get(0);
	}
	
	
	/**
	 * Sorts the input in place with FoodInfoComparator, then looks up each food name in the food
	 * metadata provider. It maps the first entry per name to that food's non-empty
	 * "food_alternative" value. The LinkedHashMap keeps the sorted order, so callers that take
	 * "the first alternative" get the one for the earliest-sorted food.
	 */
	public static LinkedHashMap<FoodInfo, String> findFoodAlternativeIfAny(List<FoodInfo> foodInfoList,Context context){
		LinkedHashMap<FoodInfo, String> fatFoodItems= new LinkedHashMap<FoodInfo, String>();
		String foodAlternativeItem;
		
		Collections.sort(foodInfoList, new FoodInfoComparator());
		
		Uri FOODMETA_CONTENT_URI = StaticContentProvider.FOODMETA_CONTENT_URI;
		Cursor c = null;
		
		Set<String> uniqueFoodNameCache = new HashSet<String>();
		for(FoodInfo foodInfo: foodInfoList){
			// One provider query per entry; the cursor is closed at the end of each pass before
			// the next query reopens it.
			c = context.getContentResolver().query(FOODMETA_CONTENT_URI, null, "food_name=?", new String[]{foodInfo.getFoodItem().getName()}, "");
			if (c.moveToFirst() && (!c.isNull(c.getColumnIndex("food_alternative")))) {

                String foodName = foodInfo.getFoodItem().getName();

                if (!uniqueFoodNameCache.contains(foodName)) {
                    foodAlternativeItem = c.getString(c.getColumnIndex("food_alternative"));
                    if (!("".equals(foodAlternativeItem))) {
                        fatFoodItems.put(foodInfo, foodAlternativeItem);
                        Log.v(TAG, "Adding fat item: " + foodName);
                    }

                    // The name is cached even when the alternative is an empty string, so later
                    // entries with the same name are skipped rather than checked again.
                    uniqueFoodNameCache.add(foodName);
                }
			}
			c.close();
		}
		
		return fatFoodItems;
	}	
	
	/**
	 * Returns the first entry, in list order, that is a fruit, a vegetable, or a protein with fats
	 * below 12, as the pair {FoodGroup, FoodInfo}; returns null if none qualify. Fats here are the
	 * default nutrition item's base value and are not scaled by portion.
	 */
	public static Object[] findHealthyFood(List<FoodInfo> foodInfoList, Context context) {
		
		for(FoodInfo foodInfo : foodInfoList){
			FoodGroup foodGroup=findFoodGroup(foodInfo, context);
			switch (foodGroup){
				case PROTEINS:
					if (foodInfo.getFoodItem().getDefaultNutritionItem().getFats() < 12){
						return new Object[]{FoodGroup.PROTEINS, foodInfo};	
					}
					// A protein with 12 or more fats falls through to the next list entry instead
					// of returning.
					break;
				case FRUITS:
					return new Object[]{FoodGroup.FRUITS, foodInfo};
				case VEGETABLES:
					return new Object[]{FoodGroup.VEGETABLES, foodInfo};
				default:
					break;
				
			}
		}
		
		return null;
	}
	/**
	 * Reads entries from the past seven days up to now and keeps the healthy ones, using the same
	 * rule as findHealthyFood. Returns null unless at least three qualify. In that case it stores
	 * the first three names in "healthy_foods" and returns the whole filtered list, not just those
	 * three. A ParseException leaves the filtered list empty, so the result is null.
	 */
	public static List<FoodInfo> healthyFoodInRange() {
		List<FoodInfo> foodInfoInRange;
		Context context = Habits.getAppContext();
		SharedPreferences preferences = Habits.getAppContext()
				.getSharedPreferences("Habits", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		Calendar endCalendar, startCalendar;
		endCalendar=Calendar.getInstance();
		startCalendar=Calendar.getInstance();
		startCalendar.add(Calendar.DAY_OF_YEAR, -7);
		List<FoodInfo> foodInfoInRangeFilteredList = new ArrayList<>();
		List<FoodInfo> filteredList = new ArrayList<>();

		DBHelper dbHelper = DBHelper.getInstance(context);
		try {
			foodInfoInRange=dbHelper.getFoodInfoInRange(startCalendar, endCalendar);

			if(foodInfoInRange !=null){
				for(FoodInfo foodInfo : foodInfoInRange) {
					FoodGroup foodGroup = findFoodGroup(foodInfo, context);
					if (foodGroup.equals(FoodGroup.PROTEINS)) {
						if (foodInfo.getFoodItem().getDefaultNutritionItem().getFats() < 12) {
							foodInfoInRangeFilteredList.add(foodInfo);
						}
					} else if (foodGroup.equals(FoodGroup.FRUITS) || foodGroup.equals(FoodGroup.VEGETABLES)) {
						foodInfoInRangeFilteredList.add(foodInfo);
					}

				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Any fewer than three healthy entries returns null before the preference is written, so
		// get(0), get(1) and get(2) below always exist.
		for (int i = 0; i < 3; i++) {
			if (i >= foodInfoInRangeFilteredList.size()) {
				return null;
			} else {
				filteredList.add(foodInfoInRangeFilteredList.get(i));
			}
		}
		// This concatenates the food names, e.g. "a, b and c".
		preferenceEditor.putString("healthy_foods", filteredList.get(0).getFoodItem().getName()+", "+
				filteredList.get(1).getFoodItem().getName()+" and "+
				filteredList.get(2).getFoodItem().getName());
		preferenceEditor.apply();

		return foodInfoInRangeFilteredList;
	}

	/**
	 * Looks up the food name in the metadata provider and turns its "food_group_tags" value into a
	 * FoodGroup through FoodGroup.getGroup. A missing row, a null column or an empty tag gives
	 * UNCLASSIFIED. A non-numeric tag makes Integer.parseInt throw NumberFormatException, which is
	 * not caught here, and the cursor stays open in that case.
	 */
	public static FoodGroup findFoodGroup(FoodInfo foodInfo, Context context){
		FoodGroup foodGroup;
		Uri FOODMETA_CONTENT_URI = StaticContentProvider.FOODMETA_CONTENT_URI;
		Cursor c = context.getContentResolver().query(FOODMETA_CONTENT_URI, null, "food_name=?", new String[]{foodInfo.getFoodItem().getName()}, "");
		Log.v(TAG, "Number of food metadata matches " + c.getCount());
		Log.v(TAG, "Name of fooditem" + foodInfo.getFoodItem().getName());

		if (c.moveToFirst() && (!c.isNull(c.getColumnIndex("food_group_tags")))) {
            String foodGroupTagItem = c.getString(c.getColumnIndex("food_group_tags"));
            if ((foodGroupTagItem!=null)&&!("".equals(foodGroupTagItem))){
            	foodGroup = FoodGroup.getGroup(Integer.parseInt(foodGroupTagItem));
            }
            else{
            	foodGroup=FoodGroup.UNCLASSIFIED;
            }
            Log.v(TAG, "Food group  " + foodGroupTagItem);
            c.close();
            return foodGroup;
        }
		
		c.close();

        return FoodGroup.UNCLASSIFIED;
	}	
	
	
	/**
	 * Returns today's entries, or null when there are none or the query throws ParseException, so
	 * callers can treat null as "nothing tracked today".
	 */
	public static List<FoodInfo> isFoodTrackedForToday(){
		List<FoodInfo> foodInfoToday=null;;
		DBHelper dbHelper = DBHelper.getInstance(Habits.getAppContext());
		Calendar today= Calendar.getInstance();
		
		try {
			foodInfoToday = dbHelper.getFoodInfoInRange(today, today);
			 if (foodInfoToday==null || foodInfoToday.size()<1){
				 return null;
			 }
			 else {
				 for(FoodInfo foodInfo:foodInfoToday)
					 Log.d(TAG, "isFoodTrackedForToday: " + foodInfo.getFoodItem().getName());
				 return foodInfoToday;
			 }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Returns today's entries recorded strictly after givenTime. An empty list means food was
     * tracked today but none after that time; null means nothing was tracked today or the query
     * failed.
     */
    public static List<FoodInfo> isFoodTrackedAfterTime(Date givenTime) {
        List<FoodInfo> foodInfoToday = null;
        DBHelper dbHelper = DBHelper.getInstance(Habits.getAppContext());
        Calendar today = Calendar.getInstance();
        List<FoodInfo> foodAfterTime = new ArrayList<FoodInfo>();

        try {
            foodInfoToday = dbHelper.getFoodInfoInRange(today, today);
            if (foodInfoToday == null || foodInfoToday.size() < 1) {
                return null;
            } else {
                for (FoodInfo foodInfo : foodInfoToday)

                    if (foodInfo.getDateRecorded().after(givenTime)) {
                        foodAfterTime.add(foodInfo);
                        Log.d(TAG, "isFoodTrackedForToday: " + foodInfo.getFoodItem().getName());
                    }
                return foodAfterTime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirror of isFoodTrackedAfterTime using a strict before comparison, with the same meanings
     * for null and for an empty list.
     */
    public static List<FoodInfo> isFoodTrackedBeforeTime(Date givenTime) {
        List<FoodInfo> foodInfoToday = null;
        DBHelper dbHelper = DBHelper.getInstance(Habits.getAppContext());
        Calendar today = Calendar.getInstance();
        List<FoodInfo> foodBeforeTime = new ArrayList<FoodInfo>();

        try {
            foodInfoToday = dbHelper.getFoodInfoInRange(today, today);
            if (foodInfoToday == null || foodInfoToday.size() < 1) {
                return null;
            } else {
                for (FoodInfo foodInfo : foodInfoToday)

                    if (foodInfo.getDateRecorded().before(givenTime)) {
                        foodBeforeTime.add(foodInfo);
                        Log.d(TAG, "isFoodTrackedForToday: " + foodInfo.getFoodItem().getName());
                    }
                return foodBeforeTime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * With the default goal of 1800 the threshold is (int)(1800 * 0.40) = 720. The method returns
	 * true when today's scaled calorie total reaches at least that.
	 */
	public static boolean isFoodTrackedGreaterThanMinCalorie() {

		Context context = Habits.getAppContext();
		SharedPreferences preferences = Habits.getAppContext()
				.getSharedPreferences("Habits", Context.MODE_PRIVATE);

		int caloriesGoal = preferences.getInt("calories_goal", 1800);

		int minCalorieThreshold = (int) (caloriesGoal * 0.40);

		Log.d(TAG, "isFoodTrackedGreaterThanMinCalorie:" + minCalorieThreshold);

		int calories = getCaloriesForDay(context, new Date());

		Log.d(TAG, "isFoodTrackedGreaterThanMinCalorie: calories " + calories);

		if (calories >= minCalorieThreshold) {
			return true;
		}

		return false;
	}

	/**
	 * Over the past seven days it keeps running per-meal calorie totals, using unscaled base
	 * calories, and collects every entry seen once any meal's total reaches 40% of the goal. It
	 * then writes summary strings only if at least three entries were collected and
	 * isFoodAlternativePresent finds at least two alternatives.
	 */
	public static boolean isFoodTrackedGreaterThan40PercentOfTotalCal() {

		Context context = Habits.getAppContext();
		SharedPreferences preferences = Habits.getAppContext()
				.getSharedPreferences("Habits", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferenceEditor = preferences.edit();

		boolean isGoodFoodEaten = false;

		Calendar endCalendar, startCalendar;
		endCalendar=Calendar.getInstance();
		startCalendar=Calendar.getInstance();
		startCalendar.add(Calendar.DAY_OF_YEAR, -7);

		DBHelper dbHelper = DBHelper.getInstance(context);

		double caloriesGoal = preferences.getInt("calories_goal", 1800);
		int cal40Percent = (int) (caloriesGoal * 0.40);

		double breakfast_cal = 0, dinner_cal = 0, lunch_cal = 0, snacks_cal = 0;

		List<FoodInfo> filterList = new ArrayList<>();
		try {
			List<FoodInfo> foodInfoInRangeList= dbHelper.getFoodInfoInRange(startCalendar, endCalendar);
			Log.d(TAG, "isFoodAlternativePresent: foodInfoList = "+foodInfoInRangeList.size());
			if(foodInfoInRangeList !=null){
				double total=0;
				for(FoodInfo foodInfo : foodInfoInRangeList){

					Double cal=foodInfo.getFoodItem().getDefaultNutritionItem().getCalories();

					Log.d(TAG, "isFoodAlternativePresent: cal "+cal);

					switch (foodInfo.getMealType()) {
						case BREAKFAST:
							breakfast_cal = breakfast_cal + foodInfo.getFoodItem().getDefaultNutritionItem().getCalories();
							break;
						case LUNCH:
							lunch_cal = lunch_cal + foodInfo.getFoodItem().getDefaultNutritionItem().getCalories();
							break;
						case DINNER:
							dinner_cal = dinner_cal + foodInfo.getFoodItem().getDefaultNutritionItem().getCalories();
							break;
						case SNACKS:
							snacks_cal = snacks_cal + foodInfo.getFoodItem().getDefaultNutritionItem().getCalories();
							break;
						default:
							break;
					}

					Log.d(TAG, "isFoodAlternativePresent: total "+total);
					// The totals only grow and are not reset per day, so once one meal crosses the
					// threshold every later entry is collected. Example: goal 1800 gives 720;
					// breakfasts of 400 then 350 reach 750 on the second entry, which is added
					// along with everything after it.
					if (breakfast_cal >= cal40Percent
							|| lunch_cal >= cal40Percent
							|| dinner_cal >= cal40Percent
							|| snacks_cal >= cal40Percent) {
						Log.d(TAG, "isFoodAlternativePresent: here");
						filterList.add(foodInfo);
						isGoodFoodEaten = true;
					}

				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int totalCalories=0;
		// Sums the seven daily totals ending at today (today minus six through today) for
		// "number_of_calories".
		List<FoodCalories> calories=getCaloriesForLastXDays(context,7,endCalendar);
		for (FoodCalories foodCalories: calories){
			totalCalories+=foodCalories.getCalorie();

		}

		// Runs the same seven-day query and filter again and maps the collected entries to
		// alternative names.
		List<String> unhealthyReplcamentFoodList= isFoodAlternativePresent();
		if((unhealthyReplcamentFoodList==null)||
				(unhealthyReplcamentFoodList.size()<2) || filterList.size() < 3)
			return false;
		else {

			// Reaching this branch means filterList holds at least three entries, each of which
			// set isGoodFoodEaten, so the method returns true after writing these preferences.
			preferenceEditor.putString("unhealthy_foods", filterList.get(0).getFoodItem().getName()+", "+
					filterList.get(1).getFoodItem().getName()+
					" and "+filterList.get(2).getFoodItem().getName());
			preferenceEditor.putString("number_of_calories", Integer.toString(totalCalories));
			preferenceEditor.putString("two_unhealthy_foods",
					filterList.get(0).getFoodItem().getName() + " and "
							+ filterList.get(1).getFoodItem().getName());
			preferenceEditor.putString("unhealthy_foods_date_created",
					HabitsConstants.dateMonthFormatter
							.format(filterList.get(0).dateRecorded) +
							" and " +
							HabitsConstants.dateMonthFormatter
									.format(filterList.get(1).dateRecorded));
			preferenceEditor.putString("replacement_for_tracked_food",
					unhealthyReplcamentFoodList.get(0) + " and " +
					unhealthyReplcamentFoodList.get(1));
			preferenceEditor.apply();
		}

		return isGoodFoodEaten;
	}


	/**
	 * Applies the same seven-day, 40%-of-goal filter as
	 * isFoodTrackedGreaterThan40PercentOfTotalCal. It returns the alternative food names for the
	 * collected entries in findFoodAlternativeIfAny's order, one per distinct food name. The
	 * result can be empty but is not null.
	 */
	public static List<String> isFoodAlternativePresent () {

		Context context = Habits.getAppContext();
		SharedPreferences preferences = Habits.getAppContext()
				.getSharedPreferences("Habits", Context.MODE_PRIVATE);
		preferences.edit();



		Calendar endCalendar, startCalendar;
		endCalendar = Calendar.getInstance();
		startCalendar = Calendar.getInstance();

		startCalendar.add(Calendar.DAY_OF_YEAR, -7);

		int calorieGoal = preferences.getInt("calories_goal", 1800);

		Log.d(TAG, "isFoodAlternativePresent: calorie goal = " + calorieGoal);

		double caloriesGoal = calorieGoal;
		int cal40Percent = (int) (caloriesGoal * 0.40);

		Log.d(TAG, "isFoodAlternativePresent: cal40Percent = " + cal40Percent);

		DBHelper dbHelper = DBHelper.getInstance(context);

		double breakfast_cal = 0, dinner_cal = 0, lunch_cal = 0, snacks_cal = 0;

		List<FoodInfo> filterList = new ArrayList<>();
		try {
			List<FoodInfo> foodInfoInRangeList = dbHelper.getFoodInfoInRange(startCalendar, endCalendar);
			Log.d(TAG, "isFoodAlternativePresent: foodInfoList = " + foodInfoInRangeList.size());
			if (foodInfoInRangeList != null) {
				double total = 0;
				for (FoodInfo foodInfo : foodInfoInRangeList) {

					Double cal = foodInfo.getFoodItem().getDefaultNutritionItem().getCalories();

					Log.d(TAG, "isFoodAlternativePresent: cal " + cal);

					switch (foodInfo.getMealType()) {
						case BREAKFAST:
							breakfast_cal = breakfast_cal + foodInfo.getFoodItem().getDefaultNutritionItem().getCalories();
							break;
						case LUNCH:
							lunch_cal = lunch_cal + foodInfo.getFoodItem().getDefaultNutritionItem().getCalories();
							break;
						case DINNER:
							dinner_cal = dinner_cal + foodInfo.getFoodItem().getDefaultNutritionItem().getCalories();
							break;
						case SNACKS:
							snacks_cal = snacks_cal + foodInfo.getFoodItem().getDefaultNutritionItem().getCalories();
							break;
						default:
							break;
					}

					Log.d(TAG, "isFoodAlternativePresent: total " + total);
					if (breakfast_cal >= cal40Percent
							|| lunch_cal >= cal40Percent
							|| dinner_cal >= cal40Percent
							|| snacks_cal >= cal40Percent) {
						Log.d(TAG, "isFoodAlternativePresent: here");
						filterList.add(foodInfo);
					}

				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		List<String> alternativeFoodNames = new ArrayList<>();
		// findFoodAlternativeIfAny also reorders filterList in place.
		LinkedHashMap<FoodInfo, String> listOfAlternateFoods =
				findFoodAlternativeIfAny(filterList, context);
		Log.d(TAG, "isFoodAlternativePresent: " + listOfAlternateFoods.size());
		for (Map.Entry<FoodInfo, String> entry:
				listOfAlternateFoods.entrySet()) {
			alternativeFoodNames.add(entry.getValue());
		}
		return alternativeFoodNames;
	}
	/**
	 * Returns today's entries whose meal type equals the given one, or an empty list if the query
	 * throws ParseException.
	 */
	public static List<FoodInfo> getItemsByMealType(MealType mealType, Context context){
		DBHelper dbHelper = DBHelper.getInstance(context);
		Calendar today= Calendar.getInstance();
		List<FoodInfo> filteredItems=new ArrayList<>();
		try {
			List<FoodInfo> foodInfoToday=dbHelper.getFoodInfoInRange(today, today);
			for(FoodInfo foodInfo: foodInfoToday){
				if(foodInfo.getMealType().equals(mealType)){
					filteredItems.add(foodInfo);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return filteredItems;
	}
	/**
	 * Collects the alternative names for today's entries in findFoodAlternativeIfAny's order. Only
	 * for the first alternative it also stores that food's name and calories in
	 * "replacement_food_name" and "replacement_food_calorie". Returns the names as an array, or
	 * null when there are none or the query fails.
	 */
	public static Object[] isFoodTrackedUnhealthy(){
		Context context = Habits.getAppContext();
		DBHelper dbHelper = DBHelper.getInstance(context);
		Calendar today= Calendar.getInstance();
		List<String> goodFoodName = new ArrayList<>();
		try {
			List<FoodInfo> foodInfoToday=dbHelper.getFoodInfoInRange(today, today);
			if (foodInfoToday==null){
				return null;
			}
			LinkedHashMap<FoodInfo, String> listOfAlternateFoods =findFoodAlternativeIfAny(foodInfoToday, context);
			Iterator it = listOfAlternateFoods.entrySet().iterator();
			int count = 0;
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry)it.next();
				goodFoodName.add((String) pair.getValue());
				if (count == 0) {
					String healthyFoodCalories = getCaloriesByFoodName((String) pair.getValue(), context).toString();
					SharedPreferences sharedPref = Habits.getAppContext().getSharedPreferences(
							"Habits",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("replacement_food_calorie", healthyFoodCalories);
					editor.putString("replacement_food_name", (String) pair.getValue());
					editor.apply();
				}
				String badFoodName = ((FoodInfo)pair.getKey()).getFoodItem().getName();
				Log.d(TAG, "isFoodTrackedGreaterThanMinCalorieOrUnhealthy: goodFoodName " + goodFoodName + " bad " + badFoodName);
				count++;
			}
			if (goodFoodName.size() > 0) {
				return goodFoodName.toArray();

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Like isFoodTrackedUnhealthy but keeps only the alternatives whose tracked food name equals
	 * the stored "last_exceeded_food_name". If that key is missing, the fallback string is used
	 * for the comparison.
	 */
	public static Object[] isLastTrackedFoodUnhealthy(){
		Context context = Habits.getAppContext();
		DBHelper dbHelper = DBHelper.getInstance(context);
		Calendar today= Calendar.getInstance();
		SharedPreferences sharedPref = Habits.getAppContext().getSharedPreferences(
				"Habits",Context.MODE_PRIVATE);
		String lastExceededFoodName = sharedPref.getString("last_exceeded_food_name", "Food data not available");
		List<String> goodFoodName = new ArrayList<>();
		try {
			List<FoodInfo> foodInfoToday=dbHelper.getFoodInfoInRange(today, today);
			if (foodInfoToday==null){
				return null;
			}
			LinkedHashMap<FoodInfo, String> listOfAlternateFoods =findFoodAlternativeIfAny(foodInfoToday, context);
			Iterator it = listOfAlternateFoods.entrySet().iterator();
			int count = 0;
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry)it.next();
				String badFoodName = ((FoodInfo)pair.getKey()).getFoodItem().getName();
				if (badFoodName.equals(lastExceededFoodName)) {
					goodFoodName.add((String) pair.getValue());
					// count only increases on a match, so the replacement preferences are written
					// for the first matching alternative, not the first map entry.
					if (count == 0) {
						String healthyFoodCalories = getCaloriesByFoodName((String) pair.getValue(), context).toString();
						SharedPreferences.Editor editor = Habits.getAppContext().getSharedPreferences(
								"Habits",Context.MODE_PRIVATE).edit();
						editor.putString("replacement_food_calorie", healthyFoodCalories);
						editor.putString("replacement_food_name", (String) pair.getValue());
						editor.apply();
					}
					Log.d(TAG, "isFoodTrackedGreaterThanMinCalorieOrUnhealthy: goodFoodName " + goodFoodName + " bad " + badFoodName);
					count++;
				}
			}
			if (goodFoodName.size() > 0) {
				return goodFoodName.toArray();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves the name to a food item id through a similar stored entry for the default user,
	 * then returns the calories of that food's first nutrition item. Returns 0.0 when no id is
	 * found or the nutrition list is null.
	 */
	public static Double getCaloriesByFoodName(String foodName, Context context){
		Integer id = getFoodId(foodName, context);
		if(id != null){
			List<NutritionItem> healthyFoods = NutritionItem.getNutritionItemsForFood(id, context);
			if(healthyFoods != null){
				return healthyFoods.get(0).getCalories();
			}
		}
		return 0.0;
	}

	/**
	 * Returns the food item id of the entry DBHelper finds for this name, or null when there is no
	 * such entry.
	 */
	public static Integer getFoodId(String foodName, Context context){
		FoodInfo foodInfo= DBHelper.getInstance(context).getSimilarFoodInfoFromFoodItem(User.getDefaultUser(context), foodName);

		return foodInfo!=null? foodInfo.getFoodItem().getId():null;
	}
	/**
	 * Joins at most the first three food names with ", ". Example: five entries A to E give "A, B,
	 * C". An empty list returns null.
	 */
	public static  String getFoodNamesFromList(List<FoodInfo> foodList){
		List<String> foodName = new ArrayList<>();
		int count = 0;
		for (FoodInfo foodInfo:foodList) {
			if(count>2) break;
			foodName.add(foodInfo.getFoodItem().getName());
			count++;
		}
		if (count > 0) {
			Log.d(TAG, "getFoodNamesFromList: "+foodName.toString());
			return TextUtils.join(", ", foodName.toArray());
		}
		return null;
	}
	/**
	 * Fills in defaults before the first insert. dateCreated is set before dateUpdated so a new
	 * entry gets the same Date object for both. userId comes from the default user only when it is
	 * null.
	 */
	private void preSave(Context context) {
		if (dateCreated == null) {
			dateCreated = new Date();
		}

		if (dateUpdated == null) {
			dateUpdated = dateCreated;
		}

		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
		}

		if (syncStatus == null) {
			syncStatus = SyncStatus.NEVER_SYNCED;
		}

		if (userId == null) {
			User user = User.getDefaultUser(context);
			userId = user.getId();
		}
	}
	
	/**
	 * preSave must run first, because getContentValues formats both dates and reads the sync
	 * status code, all of which may be null on a new entry. The new row's id is taken from the
	 * last path segment of the returned URI.
	 */
	public Uri save(Context context) throws Exception{
		preSave(context);
		Uri uri = context.getContentResolver().insert(
				HabitsContentProvider.FOODINFO_CONTENT_URI,
				getContentValues(context, true));
		Log.v(TAG, "Saving food " + foodItem.getName());
		id = Integer.parseInt(uri.getLastPathSegment());
		return uri;
	}
	
	/**
	 * Requires id to be set, either by the constructor or by a prior save; deletes the single row
	 * at the item URI and returns the provider's deleted-row count.
	 */
	public int delete(Context context) {
		Uri uri = Uri.withAppendedPath(
				HabitsContentProvider.FOODINFO_CONTENT_URI, id.toString());
		return context.getContentResolver().delete(uri, null, null);
	}
	
	public Date getDateCreated() {
		return dateCreated;
	}
	
	public String getUniqueId() {
		return uuid;
	}
	
	public Date getDateRecorded() {
		return dateRecorded;
	}
	
	public String getMetadata(){
		return metadata;
	}

	public MealType getMealType(){
		return mealType;
	}
	
	public Date getDateUpdated() {
		return dateUpdated;
	}
	
	public SyncStatus getSyncStatus() {
		return syncStatus;
	}
	
	/**
	 * Unboxes userId, so it is usable only once userId is set, which preSave does.
	 */
	public int getUser() {
		return userId;
	}

	public FoodItem getFoodItem() {
		return foodItem;
	}

	public double getPortionSize() {
		return portionSize;
	}	

	/**
	 * Example: a 250 g portion with a base portion unit of 100 gives a multiple of 2.5, which
	 * getFoodSummaryMetrics uses to scale the base nutrients.
	 */
	public double getPortionMultipleOfFoodItem() {
		return getPortionSize() / getFoodItem().getDefaultNutritionItem().getPortionUnit();
	}
	
	/**
	 * Builds the payload with UTC timestamps. SimpleDateFormat pads milliseconds to six digits
	 * with "SSSSSS", so 123 ms prints as "000123". The "+00:00" suffix is literal text and is
	 * correct only because the zone is set to UTC. Nutrient values are per base unit; portionSize
	 * and baseUnit are included so the receiver can scale them.
	 */
	public JSONObject getJSONObject(Context context, String userURI)
			throws JSONException {
		JSONObject object = new JSONObject();
		object.put("foodname", foodItem.getName());
		object.put("user", userURI);
				
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS+00:00", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		object.put("date_recorded", dateFormat.format(dateRecorded));
		object.put("date_created", dateFormat.format(dateCreated));
		object.put("uuid", uuid);
		
		NutritionItem defaultNutritionItem=null;
		
		// Any failure loading the nutrition item is rethrown as JSONException, so callers handle
		// only one checked exception type.
		try {
			defaultNutritionItem=foodItem.getDefaultNutritionItem(context);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
			
		}
		JSONObject metadata = new JSONObject();
		metadata.put("fats_in_base", defaultNutritionItem.getFats());
		metadata.put("calories_in_base", defaultNutritionItem.getCalories());
		metadata.put("carbs_in_base", defaultNutritionItem.getCarbohydrates());
		metadata.put("proteins_in_base", defaultNutritionItem.getProteins());
		
		metadata.put("portionLabel", defaultNutritionItem.getPortionLabel());
		metadata.put("portionSize", portionSize);
		metadata.put("baseUnit", defaultNutritionItem.getPortionUnit());

        metadata.put("v", 2);
        metadata.put("group_id", uuid);
        // The period is derived from dateRecorded's hour in the device's default time zone, even
        // though the dates above are formatted in UTC.
        metadata.put("periodOfTime", getPeriodOfTime(dateRecorded));
        metadata.put("meal_type",mealType.getType());
		
		object.put("metadata", metadata);

        Log.v(TAG, "metadata"+metadata);
		
		Log.v(TAG, "FoodInfo.getJSONObject " + object);
		return object;
	}

    /**
     * Same hour-to-period mapping as getPeriodOfDay, applied to the recording time. Hour 3 reaches
     * the default and becomes night.
     */
    private String getPeriodOfTime(Date dateRecorded) {
        Calendar cal= Calendar.getInstance();
        cal.setTime(dateRecorded);

        int hour=cal.get(Calendar.HOUR_OF_DAY);
        PeriodOfDay periodOfDay=PeriodOfDay.NIGHT;

        switch (hour) {
            case 0:
            case 1:
            case 2:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                periodOfDay = PeriodOfDay.NIGHT;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                periodOfDay = PeriodOfDay.MORNING;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                periodOfDay = PeriodOfDay.AFTERNOON;
                break;
            default:
                periodOfDay = PeriodOfDay.NIGHT;
                break;
        }

        return periodOfDay.getName();

    }

    /**
     * Builds the insert row. When ServerTimeZoneUTC is true, dates are written in UTC; otherwise
     * they use the device zone. Base nutrients, base_unit and portion_size are stored separately
     * rather than pre-multiplied. The dates, sync status and meal type must be non-null, which
     * preSave ensures for all but the meal type.
     */
    public ContentValues getContentValues(Context context, boolean ServerTimeZoneUTC)
            throws Exception {
        ContentValues values = new ContentValues();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);

        if (ServerTimeZoneUTC) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        values.put("user_id", userId);
        values.put("date_recorded", dateFormat.format(dateRecorded));

        NutritionItem defaultNutritionItem = foodItem
                .getDefaultNutritionItem(context);
        values.put("food_name", foodItem.getName());
        values.put("base_unit", defaultNutritionItem.getPortionUnit());
        values.put("portion_size", portionSize);
        values.put("portion_label", defaultNutritionItem.getPortionLabel());
        values.put("calories", defaultNutritionItem.getCalories());
        values.put("fats", defaultNutritionItem.getFats());
        values.put("carbohydrates", defaultNutritionItem.getCarbohydrates());
        values.put("proteins", defaultNutritionItem.getProteins());
        values.put("unique_id", uuid);

        values.put("date_created", dateFormat.format(getDateCreated()));
        values.put("date_updated", dateFormat.format(getDateUpdated()));

        values.put("sync_status", getSyncStatus().getCode());
        values.put("metadata", getMetadata());
        values.put("meal_type", getMealType().getCode());
        return values;

    }

    /**
     * The hash input is the food name, the portion and Date.toString concatenated, for example
     * "Rice150.0" followed by the date text. Date.toString has only second precision, so entries
     * that differ only in milliseconds hash the same.
     */
    @Override
	public int hashCode() {
		String str = foodItem.getName() +
                portionSize + dateRecorded;
		FNV1a32 hashFunction = new FNV1a32();
		hashFunction.init(str);
		long lhash = hashFunction.getHash();
		// fold the 64-bit hash into an int
		return (int) (lhash ^ (lhash >> 32));
	}
	
	/**
	 * Consistent with hashCode, so as keys in findFoodAlternativeIfAny's LinkedHashMap, entries
	 * with the same name, portion and recording second count as one key.
	 */
	@Override
	public boolean equals(Object foodInfo) {
		// equality is decided by the content hash only
		return this.hashCode() == foodInfo.hashCode();
	}
	
}
