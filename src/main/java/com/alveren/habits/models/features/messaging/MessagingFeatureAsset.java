package com.alveren.habits.models.features.messaging;

import com.google.gson.JsonObject;

import lombok.Getter;

/**
 * The messaging feature asset as read by Gson; each configuration is typed later by its
 * data.type.
 */
@Getter
public class MessagingFeatureAsset {

    private String id;
    private JsonObject[] configurations;
}
