/*
 * Lists the supported regions, each with a short id and a display name, and resolves a region from
 * either one. Both lookups use exact string matching and fall back to INDIA_ENGLISH when nothing
 * matches, including for null input, since equals on a non-null string returns false for null.
 */
package com.alveren.habits.models.enums;

public enum Region {

    INDIA_ENGLISH("IND_ENG", "India (English)"), US("US", "US"), MIDDLE_EAST("MIDDLE_EAST", "Middle East (Arabic)"), UK("UK", "UK"), INDIA_HINDI("IND_HINDI", "India (Hindi)"),
    INDIA_BENGALI("IND_BENGALI", "India (Bengali)"), INDIA_KANNADA("IND_KANNADA", "India (Kannada)"), INDIA_MALAYALAM("IND_MALAYALAM", "India (Malayalam)"),
    FRANCE("FRANCE", "France (French)"), INDIA_TAMIL("IND_TAMIL", "India (Tamil)"), INDIA_TELUGU("IND_TELUGU", "India (Telugu)"), SINGAPORE("SINGAPORE", "Singapore (English)"),
    GDM("GDM", "GDM"), HABITS_HEART("HABITS_HEART", "Habits Heart");

    private String regionId;
    private String regionName;

    Region(String regionId, String regionName) {
        this.regionId = regionId;
        this.regionName = regionName;
    }

    /**
     * Case-sensitive: "US" gives US but "us" falls back to INDIA_ENGLISH.
     */
    public static Region getRegionFromId(String regionId) {
        for (Region region : Region.values()) {
            if (region.getRegionId().equals(regionId)) {
                return region;
            }
        }

        return INDIA_ENGLISH;
    }

    public static Region getRegionFromName(String regionName) {
        for (Region region : Region.values()) {
            if (region.getRegionName().equals(regionName)) {
                return region;
            }
        }

        return INDIA_ENGLISH;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }


    /**
     * Gives a debug-style string such as "regionId US region name US", not the display name, so
     * use getRegionName for labels.
     */
    public String toString() {
        return "regionId " + regionId + " region name " + regionName;
    }

}
