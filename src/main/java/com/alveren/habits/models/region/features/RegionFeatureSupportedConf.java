package com.alveren.habits.models.region.features;

import lombok.Getter;

/**
 * A feature configuration a region supports, named by id (Gson target).
 */
@Getter
public class RegionFeatureSupportedConf {

    private String id;
}
