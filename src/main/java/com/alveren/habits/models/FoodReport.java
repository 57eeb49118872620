/*
 * Summarises food eaten either over a report's date range, loaded through DBHelper, or from a
 * supplied list of FoodInfo. compute sorts the items and looks each one up by name in the food
 * metadata content provider. It adds up portion multiples per food group, keeps up to three
 * distinct foods that have an alternative, and takes calorie and fat averages from DataUtil. Only
 * makeReport goes on to turn the group sums into percentages. With the list constructor, the
 * percentage map therefore stays null, and the Boolean helpers that read it return false.
 */
package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.DataUtil;
import com.alveren.habits.models.enums.FoodGroup;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.StaticContentProvider;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FoodReport extends Report {

    public static final String TAG = FoodReport.class.getSimpleName();

    private int calorieAverage;
    private float fatAverage;
    /**
     * Insertion-ordered once created, so it keeps the first qualifying foods in sorted order; it
     * stays null if no metadata row had an alternative column value.
     */
    private Map<FoodInfo, String> fatItemAlternatives;
    /**
     * Sums of portion multiples per group, not item counts; it stays null when no item matched a
     * metadata row with a group tag.
     */
    private Map<FoodGroup, Double> foodGroupDistribution;
    private Map<FoodGroup, Double> foodGroupPercentageDistribution = null;
    private List<FoodInfo> foodInfoItems = null;

    public FoodReport(Date from, Date to) {
        super(from, to);
    }

    public FoodReport(Context context, List<FoodInfo> foodInfoItems){
        this.foodInfoItems = foodInfoItems;
        compute(context);
    }

    @Override
    public void makeReport(Context context, User user) throws Exception {
        makeFoodReport(context);
        computeFoodGroupPercentageDistribution();
    }

    /*Report Computation Methods*/
    private void makeFoodReport(Context context) throws Exception{
        DBHelper dbHelper = DBHelper.getInstance(context);
        Log.d(TAG, "Entering make report ");
        try {
            foodInfoItems = dbHelper.getFoodInfoInRange(fromCal, toCal);
        }catch (ParseException e){
            e.printStackTrace();
            Log.e(TAG, "Error parsing food consumed by user");
            // Wraps the ParseException so the caller of makeReport sees a failure and no report is
            // computed from a null item list.
            throw new Exception(e);
        }
        Log.d(TAG, "Number of food items for report " + foodInfoItems.size());
        compute(context);
    }

    private void compute(Context context){
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = StaticContentProvider.FOODMETA_CONTENT_URI;
        Cursor cursor = null;
        Set<String> foodnames = new HashSet<>();
        // Sorts the caller's list in place, so the list passed to the constructor and the one
        // getFoodInfoItems returns are both reordered. This order decides which three foods fill
        // fatItemAlternatives.
        Collections.sort(foodInfoItems, new FoodInfoComparator());
        for(FoodInfo info : foodInfoItems){
            // Release the cursor of the previous item before querying the next one
            if(cursor != null) {
                cursor.close();
            }
            cursor = contentResolver.query(uri, null, "food_name" +
                    "=?", new String[]{info.getFoodItem().getName()}, "");
            Log.d(TAG, "Number of food metadata matches " + cursor.getCount());
            Log.d(TAG, "Name of fooditem" + info.getFoodItem().getName());
            if (cursor.moveToFirst()) {
                if(!cursor.isNull(cursor.getColumnIndex("food_group_tags"))){
                    String foodGroup = cursor.getString(cursor.getColumnIndex("food_group_tags"));
                    double part = info.getPortionMultipleOfFoodItem();
                    // An empty tag maps to UNCLASSIFIED. Any other text must be an integer group
                    // code, because a non-numeric tag makes parseInt throw NumberFormatException,
                    // which compute does not catch.
                    FoodGroup group = (foodGroup == null || "".equals(foodGroup)) ? FoodGroup.UNCLASSIFIED:
                            FoodGroup.getGroup(Integer.parseInt(foodGroup));
                    if(foodGroupDistribution == null){
                        foodGroupDistribution = new HashMap<>();
                    }
                    insertOrIncrement(foodGroupDistribution, group, part);
                    Log.d(TAG, "Food group  " + foodGroup);
                }

                // The size check runs before insertion, so the map never grows past three entries;
                // the fourth qualifying food is ignored.
                if((fatItemAlternatives == null || fatItemAlternatives.size() < 3) &&
                        !cursor.isNull(cursor.getColumnIndex("food_alternative"))){
                    //Make sure we don't put items of same food just because they have different portions
                    String foodName = info.getFoodItem().getName();
                    if(!foodnames.contains(foodName)) {
                        String fatAlternative = cursor.getString(cursor.getColumnIndex("food_alternative"));
                        if(fatItemAlternatives == null){
                            fatItemAlternatives = new LinkedHashMap<>();
                        }
                        // An empty alternative adds no entry, but the name is still recorded
                        // below, so later portions of the same food are skipped as well.
                        if(!"".equals(fatAlternative)) {
                            fatItemAlternatives.put(info, fatAlternative);
                            Log.d(TAG, "Adding fat item: " + foodName);
                        }
                        foodnames.add(foodName);
                    }
                }
            }
        }
        if(cursor != null) {
            cursor.close();
        }

        float avgs[] = DataUtil.getAverages(foodInfoItems);
        // The cast truncates toward zero, e.g. an average of 1834.7 becomes 1834.
        calorieAverage = (int)avgs[0];
        fatAverage = avgs[1];
    }

    /*Report Computations*/
    private void computeFoodGroupPercentageDistribution(){
        Map<FoodGroup, Double> distribution = getFoodGroupDistribution();
        if(distribution != null) {
            Log.d(TAG, "foodGroupCount: " + distribution.size());
            // sum is a double, so fractional portions are kept: portions of 1.5 and 1.5 give 3.
            double sum = 0;
            for (Map.Entry<FoodGroup, Double> entry : distribution.entrySet()) {
                // Unclassified, beverage and condiment portions stay out of the denominator but
                // still get a percentage below, so the values can add up to more than 100.
                // Example: grains 2, fruits 1, beverage 1 gives sum 3, grains 66.7, fruits 33.3,
                // beverage 33.3.
                if (!(entry.getKey() == FoodGroup.UNCLASSIFIED || entry.getKey() == FoodGroup.BEVERAGE || entry.getKey() == FoodGroup.CONDIMENTS)) {
                    sum += entry.getValue();
                }
            }

            foodGroupPercentageDistribution = new HashMap<>();
            // Every enum value gets a key, so absent groups read as 0.0 rather than null, and a
            // zero sum makes every group 0.0.
            for (FoodGroup group : FoodGroup.values()) {
                Double val = distribution.get(group);
                if (val == null) {
                    foodGroupPercentageDistribution.put(group, 0.0d);
                } else {
                    foodGroupPercentageDistribution.put(group, sum == 0 ? 0.0d : (val * 100) / sum);
                }
            }
        }
    }

    /*Print Utils*/
    private void printGroupMap(Map<FoodGroup, Double> map){
        if(map != null) {
            for (Map.Entry<FoodGroup, Double> entry : map.entrySet()) {
                Log.d(TAG, "Group " + entry.getKey().getName());
                Log.d(TAG, "Frequency " + entry.getValue());
            }
        }
    }

    private void printFoodMap(Map<FoodInfo, String> map){
        if(map != null) {
            for (Map.Entry<FoodInfo, String> entry : map.entrySet()) {
                Log.d(TAG, "Food " + entry.getKey().getFoodItem().getName());
                Log.d(TAG, "Alternative " + entry.getValue());
            }
        }
    }

    /*Map Utils*/
    private void insertOrIncrement(Map<FoodGroup, Double> map, FoodGroup group, double val){
        // Adds val to the existing sum, or starts from 0 for a new group: inserting 1.5 into a
        // group holding 2.0 stores 3.5.
        double valCur = 0;
        if(map.containsKey(group)){
            valCur = map.get(group);
        }
        valCur = valCur + val;
        map.put(group, valCur);
    }

    /*Getters*/
    protected Map<FoodGroup, Double> getFoodGroupDistribution() {
        return foodGroupDistribution;
    }

    public int getCalorieAverage() {
        return calorieAverage;
    }

    public float getFatAverage() {
        return fatAverage;
    }

    public Map<FoodInfo, String> getFatItemAlternatives() {
        return fatItemAlternatives;
    }

    public Map<FoodGroup, Double> getFoodGroupPercentageDistribution() {
        return foodGroupPercentageDistribution;
    }

     public void printFoodGroupDistribution(){
        if(foodGroupPercentageDistribution == null){
            return;
        }
        for (Map.Entry<FoodGroup, Double> entry : foodGroupPercentageDistribution.entrySet()) {
            Log.d(TAG, "Group " + entry.getKey() + " Value " + entry.getValue());
        }
    }


    /**
     * Balanced means more than two of the five core groups are at or below their ideal percentage.
     * Groups never eaten hold 0.0 and so count. Returns false when no percentages were computed.
     */
    public Boolean isBalancedMeal(){
        if (foodGroupPercentageDistribution == null)
            return false;
        int fgCount = 0;
        // The map holds every enum value as a key, so each of the five cases is checked exactly
        // once. Other groups fall past the switch without counting.
        for (FoodGroup group : foodGroupPercentageDistribution.keySet()){
            switch (group){
                case DAIRY:
                case VEGETABLES:
                case FRUITS:
                case PROTEINS:
                case GRAINS:
                    if (foodGroupPercentageDistribution.get(group) <= group.getIdealPercentage()){
                        fgCount += 1;
                    }
            }
        }
        if (fgCount > 2){
            return true;
        }
        return false;
    }

    /**
     * True when any stored alternative text contains the name of any item in the report, or any
     * item name contains an alternative. The match is a case-sensitive substring test in either
     * direction, over all items including the one the alternative was stored for.
     */
    public Boolean hasReplacedAnHighFatItem(){
        if (fatItemAlternatives == null)
            return false;
        for (Map.Entry<FoodInfo, String> entry : fatItemAlternatives.entrySet()) {
            for (FoodInfo item : foodInfoItems){
                if (entry.getValue().contains(item.getFoodItem().getName())){
                    return true;
                } else if (item.getFoodItem().getName().contains(entry.getValue())){
                    return true;
                }
            }
        }
        return false;
    }

    public Boolean hasEatenFibre(){
        // Both checks run before the OR, so neither is short-circuited.
        boolean fruits = hasEatenFruits(),
                vegetables = hasEatenVegetables();
        return fruits || vegetables;
    }

    public Boolean hasEatenVegetables(){
        Map<FoodGroup, Double> distribution = foodGroupPercentageDistribution;
        if (distribution == null)
            return false;
        int fgCount = 0;
        for (FoodGroup group : distribution.keySet()){
            switch (group){
                case VEGETABLES:
                    // A vegetable entry whose portions summed to zero reads as 0.0 and counts as
                    // not eaten.
                    if (foodGroupPercentageDistribution.get(group) > 0.0){
                        fgCount += 1;
                    }
            }
        }
        if (fgCount > 0){
            return true;
        }
        return false;
    }

    public Boolean hasEatenFruits(){
        Map<FoodGroup, Double> distribution = foodGroupPercentageDistribution;
        if (distribution == null)
            return false;
        int fgCount = 0;
        for (FoodGroup group : distribution.keySet()){
            switch (group){
                case FRUITS:
                    if (foodGroupPercentageDistribution.get(group) > 0.0){
                        fgCount += 1;
                    }
            }
        }
        if (fgCount > 0){
            return true;
        }
        return false;
    }

    public Boolean hasEatenProtein(){
        Map<FoodGroup, Double> distribution = foodGroupPercentageDistribution;
        if (distribution == null)
            return false;
        int fgCount = 0;
        for (FoodGroup group : distribution.keySet()){

            switch (group){
                case PROTEINS:{
                    // The cast unboxes the Double. A PROTEINS key is always present once
                    // percentages exist, so the unboxed value is never null here.
                    if ( (double) foodGroupPercentageDistribution.get(group) > 0.0){
                        fgCount += 1;
                    }
                }
            }
        }
        if (fgCount > 0){
            return true;
        }
        return false;
    }

    /**
     * Returns the same list that compute sorted, not a copy.
     */
    public List<FoodInfo> getFoodInfoItems() {
        return foodInfoItems;
    }
}
