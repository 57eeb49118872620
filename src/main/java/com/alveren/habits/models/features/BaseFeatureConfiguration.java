/*
 * Abstract base that pairs a data configuration with an array of view details; both are set in the
 * constructor and can be replaced through setters.
 */
package com.alveren.habits.models.features;

public abstract class BaseFeatureConfiguration {

    private BaseFeatureDataConfiguration data;
    private BaseFeatureViewDetail[] view;

    public BaseFeatureConfiguration(BaseFeatureDataConfiguration data,
                                    BaseFeatureViewDetail[] view) {
        this.data = data;
        this.view = view;
    }

    public BaseFeatureDataConfiguration getData() {
        return data;
    }

    public void setData(BaseFeatureDataConfiguration data) {
        this.data = data;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public BaseFeatureViewDetail[] getView() {
        return view;
    }

    public void setView(BaseFeatureViewDetail[] view) {
        this.view = view;
    }

}
