/*
 * Root of a region's configuration: an id and name, the user profile, food, coach and video lesson
 * settings, and an array of feature settings. Callers read the parts through getters, and
 * findFeatureById looks up one feature in the array by its id.
 */
package com.alveren.habits.models.region;

import com.alveren.habits.models.region.features.RegionFeatureConf;

public class RegionConf {

    private String regionID;
    private String regionName;
    private RegionUserProfileConf userProfile;
    private RegionFoodConf food;
    private RegionCoachConf coach;
    private RegionVideoLessonsConf videoLessons;
    /**
     * May hold several features; findFeatureById needs this array to be non-null.
     */
    private RegionFeatureConf[] features;

    public RegionConf(String regionID,
                      String regionName,
                      RegionUserProfileConf userProfile,
                      RegionFoodConf food,
                      RegionCoachConf coach,
                      RegionVideoLessonsConf videoLessons,
                      RegionFeatureConf[] features) {
        this.regionID = regionID;
        this.regionName = regionName;
        this.userProfile = userProfile;
        this.food = food;
        this.coach = coach;
        this.videoLessons = videoLessons;
        this.features = features;
    }

    public String getRegionID() {
        return regionID;
    }

    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public RegionUserProfileConf getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(RegionUserProfileConf userProfile) {
        this.userProfile = userProfile;
    }

    public RegionFoodConf getFood() {
        return food;
    }

    public void setFood(RegionFoodConf food) {
        this.food = food;
    }

    public RegionCoachConf getCoach() {
        return coach;
    }

    public void setCoach(RegionCoachConf coach) {
        this.coach = coach;
    }

    public RegionVideoLessonsConf getVideoLessons() {
        return videoLessons;
    }

    public void setVideoLessons(RegionVideoLessonsConf videoLessons) {
        this.videoLessons = videoLessons;
    }

    public RegionFeatureConf[] getFeatures() {
        return features;
    }

    public void setFeatures(RegionFeatureConf[] features) {
        this.features = features;
    }

    /**
     * Walks the array in order and returns the first feature whose id equals featureID, so with
     * duplicate ids the earliest wins. It returns null when none matches, including when featureID
     * is null. A null array, a null element or a feature with a null id throws
     * NullPointerException, because equals is called on the feature's id rather than on the
     * argument.
     */
    public RegionFeatureConf findFeatureById(String featureID) {
        for (RegionFeatureConf c : features) {
            if (c.getId().equals(featureID)) {
                return c;
            }
        }
        return null;
    }

}
