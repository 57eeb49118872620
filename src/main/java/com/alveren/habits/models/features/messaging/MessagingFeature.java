/*
 * Groups an id with an array of feature configurations and finds one of them by the id of its data
 * object.
 */
package com.alveren.habits.models.features.messaging;

import com.alveren.habits.models.features.BaseFeatureConfiguration;

public class MessagingFeature {

    private String id;
    private BaseFeatureConfiguration[] configurations;

    public MessagingFeature(String id, BaseFeatureConfiguration[] configurations) {
        this.id = id;
        this.configurations = configurations;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BaseFeatureConfiguration[] getConfigurations() {
        return configurations;
    }

    public void setConfigurations(BaseFeatureConfiguration[] configurations) {
        this.configurations = configurations;
    }

    /**
     * Scans in array order and returns the first configuration whose data id equals the argument,
     * or null if none does; a null argument, a null array or a configuration without data throws
     * NullPointerException.
     */
    public BaseFeatureConfiguration getConfigurationById(String configurationId) {
        for(BaseFeatureConfiguration config : getConfigurations()) {
            if(configurationId.equals(config.getData().getId())) {
                return config;
            }
        }
        return null;
    }

}
