package com.alveren.habits.models.features;

import lombok.Getter;

/**
 * Display texts and image of a feature, plan, slide or bundle (Gson target; keys = field names).
 */
@Getter
public class BaseFeatureViewDetail {

    private String title, summary, description, imgUrl;
}
