/*
 * Collects server endpoint paths and query-string prefixes as string constants; the class has no
 * behavior. Entries starting with a slash are relative paths, not full URLs. Entries ending in =
 * are prefixes the caller completes by appending a value, such as a modification-date bound or a
 * user id.
 */
package com.alveren.habits;

public class NetworkConstants {
    public static final String BLOOD_PRESSURE_PATH_V2 = "/api/v2/bloodpressure/";
    public static final String MEDICATION_LOGGER_PATH_V2 = "/api/v2/medication-logger/";
    public static final String MEDICATION_REMINDER_PATH_V2 = "/api/v2/medication-reminder/";
    public static final String ONESIGNAL_NOTIFICATION_CONFIGURATION_V1 = "/api/v2/notification-configuration/";
    public static final String VIRTUAL_COACH_PROGRESS_V2 = "/api/v2/virtualcoachprogress/";

    public static final String AINALOG_PATH_V4          = "/api/v4/ainalog/";

    public static final String LESSON_CONTENT           = "/learning/content/";

    public static final String INSULIN_PRESCRIPTION_V5  = "/api/v5/insulin-prescription/";
    public static final String OBS_PATH_V5              = "/api/v5/obs/";

    public static final String INSULIN_TYPE_V5          = "/api/v5/insulin-type/";
    public static final String OBS_PATH_V1              = "/api/v1/obs/";
    public static final String FOOD_INFO_V1             = "/api/v1/foodinfo/";
    /**
     * This one filters on last_modified rather than on date_modified like the observation prefixes
     * below.
     */
    public static final String API_V1_FOOD_INFO                 = FOOD_INFO_V1 + "?format=json&limit=200&last_modified__gte=";
    /**
     * The OBS_PATH_V1 prefixes here differ only in concept number; each passes limit=200 and ends
     * in date_modified__gte= awaiting the caller's value.
     */
    public static final String API_V1_OBS_FOR_ACTIVITY_UPDATES  = OBS_PATH_V1 + "?format=json&concept=3&limit=200&date_modified__gte=";
    public static final String API_V1_OBS_FOR_WEIGHT            = OBS_PATH_V1 + "?format=json&concept=2&limit=200&date_modified__gte=";
    public static final String API_V1_OBS_FOR_INSULIN           = OBS_PATH_V1 + "?format=json&concept=6&limit=200&date_modified__gte=";
    public static final String API_V1_OBS_FOR_HBA1C             = OBS_PATH_V1 + "?format=json&concept=7&limit=200&date_modified__gte=";
    public static final String API_V1_OBS_FOR_KETONE            = OBS_PATH_V1 + "?format=json&concept=25&limit=200&date_modified__gte=";
    /**
     * This stops at concept=, so the caller supplies the concept number and any further parameters
     * itself.
     */
    public static final String API_V1_OBS_FOR_LIPIDS            = OBS_PATH_V1 + "?format=json&concept=";
    /**
     * This refers to TARGET_QUERY_V1, declared further down, by qualified name, which Java
     * permits; because both are constant expressions, the value is the full target query and not
     * null from initialization order.
     */
    public static final String API_V1_TARGET                    = NetworkConstants.TARGET_QUERY_V1 + "";

    public static final String DMANAGER_UPDATE_FOOD_AGGREGATES  = "/dmanager/update_food_aggregates/";
    public static final String FREE_USER_V1                     = "/api/v1/user/";
    /**
     * This entry and MARKET_PATH are complete URI prefixes rather than server paths; appending an
     * id finishes them.
     */
    public static final String APP_PLAYSTORE_PATH               = "https://play.google.com/store/apps/details?id=";
    public static final String ACTIVITY_SESSION_V2              = "/api/v2/activitysession/";
    public static final String API_V2_ACTIVITY_SESSION          = ACTIVITY_SESSION_V2 + "?limit=200&date_modified__gte=";

    public static final String FREE_USER_REGISTRATION = "/dmanager/free_user_registration/";
    public static final String CHANGE_PASSWORD = "/dmanager/change-password/";
    public static final String PASSWORD_RESET = "/dmanager/password-reset/";
    public static final String UPGRADE_FREE_USER = "/dmanager/upgrade/";

    /**
     * This holds the same value as FREE_USER_V1.
     */
    public static final String FREE_USER_SERVER_ACCOUNT_V1     = "/api/v1/user/";
    /**
     * This is a String.format pattern: %s becomes one path segment, so "42" gives
     * "/api/v1/user/42/".
     */
    public static final String SIGN_UP_USER_V1 = FREE_USER_SERVER_ACCOUNT_V1 + "%s/";

    public static final String URL_ACTIVATION_VALIDATE = "/activation/validate/";
    public static final String SIGN_UP_BASE_V5 = "/dmanager/v5/signup/";
    public static final String LOGIN_BASE_V5 = "/dmanager/v5/login/";
    public static final String UPDATE_PROFILE_BASE_V5 = "/dmanager/v5/updateprofile/";

    public static final String DOCTOR_CONFIG_GET = "/dmanager/get-doctor-config";
    public static final String USER_PROFILE_QUERY_V1 = "/api/v5/userprofile/";
    /**
     * The query is built in sequence: this prefix, the sender__id__in value, then
     * CHAT_MESSAGE_RECEIVER_ID, which begins with & to extend the same query, then the recipient
     * value.
     */
    public static final String CHAT_MESSAGE_SENDER_ID = "/api/v1/message/?format=json&sender__id__in=";
    public static final String CHAT_MESSAGE_RECEIVER_ID = "&recipient__id__in=";
    /**
     * This starts with ?, so it opens a query on a path that has none; IS_FREE_USER and
     * PREMIUM_USER do the same.
     */
    public static final String DOCTOR_COHORT = "?doctor_cohort_info=";
    public static final String TARGET_QUERY_V1 = "/api/v1/target/?format=json&user__id=";
    public static final String API_V1_USER_PROFILE = "/api/v1/userprofile/?format=json&user__username=";
    public static final String DAILY_OBS_PATH = "/dmanager/daily_obs/";
    public static final String COLLECTION_GET               = "/dmanager/v1/collection?id=";

    public static final String MARKET_PATH = "market://details?id=";
    public static final String FINISH_PAYMENT           = "/payment/v1/razorpay/finish";
    public static final String INITIATE_PAYMENT         = "/payment/v1/razorpay/initiate";
    public static final String UPGRADE_USER_BUNDLE      = "/dmanager/v1/user/upgrade/bundle";
    public static final String USER_MESSAGE_UPGRADE     = "/dmanager/v1/user/upgrade/feature";
    public static final String IS_FREE_USER = "?bitrate=256&is_premium=false";
    public static final String PREMIUM_USER  = "?bitrate=256&user_id=";
    public static final String API_V2_BLOODPRESSURE = BLOOD_PRESSURE_PATH_V2 + "?limit=200&date_modified__gte=";

    /**
     * Unlike the other v2 prefixes, this one adds format=json and concept=1.
     */
    public static final String API_V2_MEDICATION_LOGGER     = MEDICATION_LOGGER_PATH_V2 + "?format=json&concept=1&limit=200&date_modified__gte=";
    public static final String API_V2_MEDICATION_REMINDER   = MEDICATION_REMINDER_PATH_V2   + "?limit=200&date_modified__gte=";
    public static final String API_V5_OBS_FOR_FETCHING_GLUCOSE = OBS_PATH_V5 + "?format=json&concept=1&limit=200&date_modified__gte=";
}
