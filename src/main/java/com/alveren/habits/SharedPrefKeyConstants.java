/*
 * Gathers string constants in one class so that every user of a value refers to one spelling of
 * it. Each field maps a Java name to a literal, and several literals differ from their names; for
 * example, AVERAGE_STEPS holds "steps_average" and NUMBER_OF_STEPS holds "steps".
 */
package com.alveren.habits;

public class SharedPrefKeyConstants {

    public static final String KEY_API_KEY = "API_KEY";
    public static final String NOTIFICATION_COUNT_KEY = "notification_count";
    public static final String MAX_NOTIFICATION_COUNT_KEY = "max_notification_count";
    public static final String REPLACEMENT_FOR_TRACKED_FOOD = "replacement_for_tracked_food";
    public static final String TOTAL_CALORIES_FOR_REPLACEMENT_FOOD = "calories_for_replacement_food";
    /**
     * The stored literal reads "last_notification_updated" while the constant name is spelled
     * differently, so search for uses by the constant rather than by the literal.
     */
    public static final String LAST_NOTIFCATION_COUNT_UPDATED = "last_notification_updated";
    public static final String STEPS_AVERAGE_MORE = "steps_average_more";
    public static final String UNHEALTHY_FOODS = "unhealthy_foods";
    public static final String UNHEALTHY_FOODS_DATE_CREATED = "unhealthy_foods_date_created";
    public static final String WEIGHT_LOST = "weight_lost";
    public static final String AVERAGE_STEPS = "steps_average";
    public static final String NUMBER_OF_STEPS = "steps";
    public static final String TWO_UNHEALTHY_FOODS = "two_unhealthy_foods";
    public static final String HEALTHY_FOODS = "healthy_foods";
    public static final String NUMBER_OF_CALORIES = "number_of_calories";
    public static final String NUMBER_OF_STEPS_TO_GO = "steps_to_go";
    public static final String ACTIVITY_NAME = "activity_name";
    public static final String MEAL_OF_THE_DAY = "meal";
}
