/*
 * Describes one bundle a user can buy within a collection: its id, image URL, pricing, configs and
 * view detail, plus two flags for whether it is the preferred choice and whether it has already
 * been purchased. It is a plain mutable holder; every field is set in the constructor and has a
 * getter and setter that read or replace the stored reference without copying.
 */
package com.alveren.habits.models.collectionpurchase;

import com.alveren.habits.models.features.BaseFeatureViewDetail;

import java.util.List;

public class PurchaseBundle {

    private String id;
    /**
     * Read through isPreferred() and written through setPreferred(), following the usual boolean
     * bean naming rather than the field name.
     */
    private boolean isPreferred;
    private boolean purchased;
    private String imgUrl;
    private BundlePricing pricing;
    private List<BundleConfig> configs;
    private BaseFeatureViewDetail view;

    public PurchaseBundle(String id, boolean isPreferred, boolean purchased, String imgUrl, BundlePricing pricing, List<BundleConfig> configs, BaseFeatureViewDetail view) {
        this.id = id;
        this.isPreferred = isPreferred;
        this.purchased = purchased;
        this.imgUrl = imgUrl;
        this.pricing = pricing;
        this.configs = configs;
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPreferred() {
        return isPreferred;
    }

    public void setPreferred(boolean preferred) {
        isPreferred = preferred;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public BundlePricing getPricing() {
        return pricing;
    }

    public void setPricing(BundlePricing pricing) {
        this.pricing = pricing;
    }

    public List<BundleConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<BundleConfig> configs) {
        this.configs = configs;
    }

    public BaseFeatureViewDetail getView() {
        return view;
    }

    public void setView(BaseFeatureViewDetail view) {
        this.view = view;
    }
}
