package com.alveren.habits.models.features;

import com.alveren.habits.models.features.messaging.MessagingPlanType;

import lombok.Getter;
import lombok.Setter;

/**
 * The "data" part of a feature plan (Gson target): its id and plan type.
 */
@Getter
@Setter
public class BaseFeatureDataConfiguration {

    private String id;
    private MessagingPlanType type;
}
