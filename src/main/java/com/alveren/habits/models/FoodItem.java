/*
 * Represents a food by an optional id and a name, plus its nutrition items, where the first item
 * is the default. The context overload of getDefaultNutritionItem loads the items by id through
 * NutritionItem when none are held and caches them in the field. The no-context overload only
 * returns what is already held. A static helper picks a random encouragement message after a meal
 * is tracked.
 */
package com.alveren.habits.models;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class FoodItem {

    /**
     * Null when the food was built with the two-argument constructor.
     */
    Integer id;
    String name;
    List<NutritionItem> nutritionItems;

    public FoodItem(Integer id, String name, List<NutritionItem> nutritionItems) {
        this.id = id;
        this.name = name;
        this.nutritionItems = nutritionItems;
    }

    public FoodItem(String name, List<NutritionItem> nutritionItems) {
        this(null, name, nutritionItems);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Queries again on every call and overwrites the cached list with the result.
     */
    private List<NutritionItem> getNutritionItems(Context context) {
        nutritionItems = NutritionItem.getNutritionItemsForFood(id, context);
        return nutritionItems;
    }

    /**
     * If items are already held, it returns the first one without a lookup. Otherwise it loads
     * them by id; when the loaded list is empty, it returns null.
     */
    public NutritionItem getDefaultNutritionItem(Context context) {
        if (nutritionItems != null && nutritionItems.size() > 0)
            return nutritionItems.get(0);

        nutritionItems = getNutritionItems(context);
        return nutritionItems.size() > 0 ? nutritionItems.get(0) : null;
    }

    /**
     * Never loads anything: it returns null when no items are held, and the comparators depend on
     * this overload.
     */
    public NutritionItem getDefaultNutritionItem() {
        if (nutritionItems != null && nutritionItems.size() > 0)
            return nutritionItems.get(0);

        return null;
    }

    /**
     * Expects getRandomRange(7) to return 0 to 6. Any other value falls to default, which gives
     * the same text as case 6. The {{first_name}} placeholder is returned unreplaced for the
     * caller to fill.
     */
    public static String getFoodTrackedPositiveMessage() {
        String message = "";

        int randomNum = Utils.getRandomRange(7);
        switch (randomNum) {
            case 0:
                message = "Great job with tracking your meal today, {{first_name}}! It's always good to focus on eating homemade meals instead of eating out.";
                break;
            case 1:
                message = "Nice to see you tracking your meal, {{first_name}}. Eat healthy, live better.";
                break;
            case 2:
                message = "The more you track your meals, the better you understand your body. Keep going.";
                break;
            case 3:
                message = "Good job with tracking your food. Exercising portion control will help you a lot when trying to lose weight.";
                break;
            case 4:
                message = "Great work with tracking your meal today, {{first_name}}. Make sure that you follow a low fat, low carb diet.";
                break;
            case 5:
                message = "Good job with tracking your meal, {{first_name}}! Doing this before or after every meal will make it a healthy habit.";
                break;
            case 6:
            default:
                message = "Excellent work tracking your meal, {{first_name}}. Keep it up.";
        }

        return message;
    }

    /**
     * Returns the name, so the food displays as its name wherever it is converted to text.
     */
    @Override
    public String toString() {
        return getName();
    }
}
