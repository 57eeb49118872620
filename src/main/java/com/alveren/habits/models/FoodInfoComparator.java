/*
 * Orders FoodInfo entries by fats times portion multiple, largest first.
 */
package com.alveren.habits.models;

import java.util.Comparator;

class FoodInfoComparator implements Comparator<FoodInfo> {

    @Override
    public int compare(FoodInfo o1, FoodInfo o2) {
        // For example, 5 g of fat at 3 portions gives 15 and sorts before 12 at 1 portion. This
        // also relies on nutrition items already held by the food item.
        double item1_fats = o1.getFoodItem().getDefaultNutritionItem().getFats() * o1.getPortionMultipleOfFoodItem();
        double item2_fats = o2.getFoodItem().getDefaultNutritionItem().getFats() * o2.getPortionMultipleOfFoodItem();
        if (item2_fats > item1_fats) {
            return 1;
        } else if (item2_fats < item1_fats) {
            return -1;
        } else {
            return 0;
        }
    }

}
