/*
 * Maps the four meal slots to a code from 1 to 4 and a lowercase name, with lookups by either one.
 */
package com.alveren.habits.models.enums;

public enum MealType {

    BREAKFAST(1, "breakfast"),
    LUNCH(2, "lunch"),
    SNACKS(3, "snacks"),
    DINNER(4,"dinner");

    private int code;
    private String type;

    MealType(int code, String type) {
        this.code = code;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    /**
     * An unmatched code, such as 0, falls back to LUNCH.
     */
    public static MealType getMealTypeByCode(int code) {
        for (MealType mealType : MealType.values()) {
            if (mealType.getCode() == code) {
                return mealType;
            }
        }

        return LUNCH;
    }

    /**
     * Compares ignoring case, so "Dinner" gives DINNER; null or an unknown name falls back to
     * LUNCH.
     */
    public static MealType getMealTypeByType(String type) {
        for (MealType mealType : MealType.values()) {
            if (mealType.getType().equalsIgnoreCase(type)) {
                return mealType;
            }
        }

        return LUNCH;
    }
}
