package com.alveren.habits.models.collectionpurchase;

/**
 * A feature plan included in a bundle (Gson target).
 */
public class BundleConfig {

    private String feature_id, feature_plan_id;
}
