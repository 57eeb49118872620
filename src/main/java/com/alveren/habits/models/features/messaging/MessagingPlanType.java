/*
 * Two messaging plan kinds, each carrying a lowercase code, e.g. LIMIT_BY_PERIOD gives
 * "limit_by_period" from getMessagingPlanType.
 */
package com.alveren.habits.models.features.messaging;

public enum MessagingPlanType {

    LIMIT_BY_NUMBER("limit_by_number"),
    LIMIT_BY_PERIOD("limit_by_period"),;

    String messagingPlanType;

    MessagingPlanType(String messagingPlanType) {
        this.messagingPlanType = messagingPlanType;
    }

    public String getMessagingPlanType() {
        return messagingPlanType;
    }

}
