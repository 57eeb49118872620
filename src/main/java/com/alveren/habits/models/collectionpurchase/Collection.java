/*
 * Holds one purchasable collection: an id, slides of feature view details, the bundles offered in
 * it, and a raw JSON metadata object. The constructor and setters store the given references
 * directly, so the array and list returned by the getters are the same objects callers passed in.
 */
package com.alveren.habits.models.collectionpurchase;

import com.alveren.habits.models.features.BaseFeatureViewDetail;

import java.util.List;

import org.json.JSONObject;

public class Collection {


    private String id;
    private BaseFeatureViewDetail[] slides;
    private List<PurchaseBundle> bundles;
    /**
     * Kept as an untyped org.json object, so readers must look up its keys themselves.
     */
    private JSONObject metadata;

    public Collection(String id, BaseFeatureViewDetail[] slides, List<PurchaseBundle> bundles, JSONObject metadata) {
        this.id = id;
        this.slides = slides;
        this.bundles = bundles;
        this.metadata = metadata;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BaseFeatureViewDetail[] getSlides() {
        return slides;
    }

    public void setSlides(BaseFeatureViewDetail[] slides) {
        this.slides = slides;
    }

    public List<PurchaseBundle> getBundles() {
        return bundles;
    }

    public void setBundles(List<PurchaseBundle> bundles) {
        this.bundles = bundles;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }
}
