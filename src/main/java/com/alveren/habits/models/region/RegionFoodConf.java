/*
 * Holds a region's food settings: meta and database strings, a database version string and a carbs
 * counting flag, each with a getter and setter and no checks.
 */
package com.alveren.habits.models.region;

public class RegionFoodConf {

    private String foodMeta;
    private String foodDatabase;
    /**
     * The version is a String, so equals or compareTo compare text, not numbers: "10" sorts before
     * "9".
     */
    private String foodDatabaseVersion;
    /**
     * The only boolean here, read through isCarbsCountingEnabled.
     */
    private boolean carbsCountingEnabled;

    public RegionFoodConf(String foodMeta,
                          String foodDatabase,
                          String foodDatabaseVersion,
                          boolean carbsCountingEnabled) {
        this.foodMeta = foodMeta;
        this.foodDatabase = foodDatabase;
        this.foodDatabaseVersion = foodDatabaseVersion;
        this.carbsCountingEnabled = carbsCountingEnabled;
    }

    public String getFoodMeta() {
        return foodMeta;
    }

    public void setFoodMeta(String foodMeta) {
        this.foodMeta = foodMeta;
    }

    public String getFoodDatabase() {
        return foodDatabase;
    }

    public void setFoodDatabase(String foodDatabase) {
        this.foodDatabase = foodDatabase;
    }

    public String getFoodDatabaseVersion() {
        return foodDatabaseVersion;
    }

    public void setFoodDatabaseVersion(String foodDatabaseVersion) {
        this.foodDatabaseVersion = foodDatabaseVersion;
    }

    public boolean isCarbsCountingEnabled() {
        return carbsCountingEnabled;
    }

    public void setCarbsCountingEnabled(boolean carbsCountingEnabled) {
        this.carbsCountingEnabled = carbsCountingEnabled;
    }

}
