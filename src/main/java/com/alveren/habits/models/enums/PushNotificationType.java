/*
 * Tags push notifications by subject with integer codes.
 */
package com.alveren.habits.models.enums;

public enum PushNotificationType {

    FOOD(1),
    PHYSICAL_ACTIVTY(2),
    WEIGHT(3),
    LESSON(4),
    GLUCOSE(6),
    DAILY_GOAL(7),
    GREATER_THAN_YESTERDAY(8),
    ALL_TIME_HIGH(9),
    OTHER(10),
    MEDICATION(11);

    int code;

    PushNotificationType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes skip 5, so 5 and any other unlisted value fall back to OTHER, which itself has code
     * 10.
     */
    public static PushNotificationType getPushNotificationType(int code) {
        for (PushNotificationType type : PushNotificationType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }

        return OTHER;
    }

}
