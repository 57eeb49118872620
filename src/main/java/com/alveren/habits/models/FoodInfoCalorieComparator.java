/*
 * Orders FoodInfo entries by calories times portion multiple, largest first.
 */
package com.alveren.habits.models;

import java.util.Comparator;

class FoodInfoCalorieComparator implements Comparator<FoodInfo> {

    @Override
    public int compare(FoodInfo o1, FoodInfo o2) {
        // For example, 100 calories at 2 portions gives 200 and sorts before 150 at 1 portion.
        // This calls the no-context lookup, so each food item must already hold its nutrition
        // items.
        double item1_cal = o1.getFoodItem().getDefaultNutritionItem().getCalories() * o1.getPortionMultipleOfFoodItem();
        double item2_cal = o2.getFoodItem().getDefaultNutritionItem().getCalories() * o2.getPortionMultipleOfFoodItem();
        if (item2_cal > item1_cal) {
            return 1;
        } else if (item2_cal < item1_cal) {
            return -1;
        } else {
            return 0;
        }
    }

}
