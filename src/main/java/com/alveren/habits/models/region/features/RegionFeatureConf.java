/*
 * Holds one feature's id together with the configurations it supports, and finds a configuration
 * by id with a linear scan of that array.
 */
package com.alveren.habits.models.region.features;

public class RegionFeatureConf {
    private String id;
    private RegionFeatureSupportedConf[] supported_configurations;

    public RegionFeatureConf(String id, RegionFeatureSupportedConf[] supported_configurations) {
        this.id = id;
        this.supported_configurations = supported_configurations;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RegionFeatureSupportedConf[] getSupported_configurations() {
        return supported_configurations;
    }

    public void setSupported_configurations(RegionFeatureSupportedConf[] supported_configurations) {
        this.supported_configurations = supported_configurations;
    }

    /**
     * Returns the first configuration whose id equals the argument, or null when none does; it
     * throws if the array is null or a configuration's id is null.
     */
    public RegionFeatureSupportedConf findSupportedConfigByID(String id){
        for (RegionFeatureSupportedConf conf:supported_configurations) {
            if(conf.getId().equals(id)){
                return conf;
            }
        }
        return null;
    }
}
