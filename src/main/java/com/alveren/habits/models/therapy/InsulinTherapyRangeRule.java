/*
 * Wraps one range's map from glucose type to recommendation, built by InsulinTherapy from the
 * therapy JSON, and looks up the entry for a given type.
 */
package com.alveren.habits.models.therapy;

import com.alveren.habits.persistence.HabitsContract;

import java.util.Map;

public class InsulinTherapyRangeRule {

    Map<HabitsContract.Glucose.GlucoseType, InsulinTherapyRecommendation> insulinTherapyRecommendationMap;

    public InsulinTherapyRangeRule(Map<HabitsContract.Glucose.GlucoseType, InsulinTherapyRecommendation> insulinTherapyRecommendationMap) {
        this.insulinTherapyRecommendationMap = insulinTherapyRecommendationMap;
    }

    public Map<HabitsContract.Glucose.GlucoseType, InsulinTherapyRecommendation> getInsulinTherapyRecommendationMap() {
        return insulinTherapyRecommendationMap;
    }
    /**
     * Returns null when that range's JSON listed no code for the type, so callers must handle a
     * missing recommendation.
     */
    public InsulinTherapyRecommendation getInsulinTherapyRecommendation(HabitsContract.Glucose.GlucoseType glucoseType) {

        if(insulinTherapyRecommendationMap.containsKey(glucoseType)) {
            return insulinTherapyRecommendationMap.get(glucoseType);
        }

        return null;
    }
}
