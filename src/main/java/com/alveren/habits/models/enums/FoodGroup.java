/*
 * Classifies foods into groups, each with a numeric code, a label and an ideal share of intake in
 * percent. The five main groups' percentages add up to 100 (30 + 30 + 10 + 10 + 20), while the
 * other three have 0.
 */
package com.alveren.habits.models.enums;

public enum FoodGroup {

    GRAINS(0, "grains", 30),
    VEGETABLES(1, "vegetables", 30),
    FRUITS(2, "fruits", 10),
    DAIRY(3, "dairy", 10),
    PROTEINS(4 , "proteins", 20),
    UNCLASSIFIED(10, "unclassified", 0),
    BEVERAGE(5, "beverage", 0),
    CONDIMENTS(6, "condiments", 0);

    private int code;

    private String name;

    private int idealPercentage;

    FoodGroup(int code, String name, int idealPercentage) {
        this.code = code;
        this.name = name;
        this.idealPercentage = idealPercentage;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getIdealPercentage() {
        return idealPercentage;
    }

    /**
     * Matches on code, not ordinal, which differ here because UNCLASSIFIED (code 10) sits before
     * BEVERAGE (code 5); an unmatched code such as 7 falls back to UNCLASSIFIED.
     */
    public static FoodGroup getGroup(int code) {
        for (FoodGroup group : values()) {
            if (group.getCode() == code) {
                return group;
            }
        }

        return UNCLASSIFIED;
    }

}
