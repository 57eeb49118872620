/*
 * Holds the nutrition figures for one portion of a food item, and loads every such row for a food
 * from the static content provider, turning the cursor into objects through ContentDBHelper.
 */
package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.alveren.habits.persistence.ContentDBHelper;
import com.alveren.habits.provider.StaticContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to store a food item nutrition info.
 */
public class NutritionItem {

    private Integer foodItemId;

    private Double portionUnit;

    private String portionLabel;

    private Double carbohydrates;

    private Double proteins;

    private Double fats;

    private Double calories;

    public Integer getFoodItemId() {
        return foodItemId;
    }

    /**
     * Takes carbohydrates, proteins, fats and calories in that order; all values are boxed and
     * stored as given, including null.
     */
    public NutritionItem( Integer foodItemId, Double portionUnit, String portionLabel, Double carbohydrates, Double proteins, Double fats, Double calories ){
        this.foodItemId = foodItemId;
        this.portionUnit = portionUnit;
        this.portionLabel = portionLabel;
        this.fats = fats;
        this.calories = calories;
        this.carbohydrates = carbohydrates;
        this.proteins = proteins;
    }

    public Double getPortionUnit() {
        return portionUnit;
    }

    public String getPortionLabel() {
        return portionLabel;
    }

    public Double getCarbohydrates() {
        return carbohydrates;
    }

    public Double getProteins() {
        return proteins;
    }

    /**
     * Unlike the other getters this returns an int, dropping the fraction through intValue, so 2.9
     * fats gives 2.
     */
    public int getFats() {
        return fats.intValue();
    }

    public Double getCalories() {
        return calories;
    }

    /**
     * Fetches nutrition items of a food item by it's ID
     * @param foodId ID of the food item
     * @param context Application context
     * @return List of nutrition items
     */
    public static List<NutritionItem> getNutritionItemsForFood( int foodId, Context context ){
        // Selects rows whose food_id equals foodId; foodId 42, for example, becomes the argument
        // "42". Projection and sort order are left to the provider's defaults.
        ContentResolver contentResolver = context.getContentResolver();
        String uriString = "food_id = ?";
        String[] uriArgument = new String[]{ String.valueOf( foodId ) };
        Cursor cursor = contentResolver.query( StaticContentProvider.NUTRITIONITEM_CONTENT_URI, null, uriString, uriArgument, null );
        ContentDBHelper helper = ContentDBHelper.getInstance( context );
        List<NutritionItem> nutritionItems = new ArrayList<NutritionItem>();
        // Any exception while reading is printed and swallowed, leaving the empty list created
        // above, so callers cannot tell a failure from a food with no items.
        try{
            nutritionItems = helper.getNutritionItems( cursor );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        // query may return null, so the cursor is closed only when present, and only after the
        // helper has read it.
        if( cursor != null ){
            cursor.close();
        }
        return nutritionItems;
    }
}
