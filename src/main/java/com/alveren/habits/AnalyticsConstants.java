/*
 * Holds a flat set of public static final String constants with no methods, no mutable state and
 * no required call order; other classes can refer to these names instead of writing the string
 * literals themselves. Nearby fields are grouped under short heading comments, and most values are
 * lowercase snake_case, though some are capitalized or camelCase. Each field is a compile-time
 * constant, so Java copies its value into every class that uses it when that class is compiled,
 * and a changed value reaches a caller only once the caller is recompiled. Several names hold
 * equal strings, so an equals comparison on the value cannot tell those names apart.
 */
package com.alveren.habits;

/**
 * This is a class with all the GA constants defined
 */
public class AnalyticsConstants {

    // Google Analytics
    // Default variables
    public static final String GA_CATEGORY = "ga_category";
    /**
     * The category, label and event keys all start with "ga_", which keeps them distinct from the
     * plain values used elsewhere in this class.
     */
    public static final String GA_LABEL = "ga_label";
    /**
     * Unlike its neighbours, this key has no "ga_" prefix; "name" is not used as the value of any
     * other field here.
     */
    public static final String GA_NAME = "name";
    public static final String GA_EVENT = "ga_event";


    // Name values
    public static final String GA_HEIGHT = "height";
    /**
     * Holds the same string as GA_SCREEN_WEIGHT, so the two cannot be told apart by value.
     */
    public static final String GA_WEIGHT = "weight";
    public static final String GA_DIABETES_TYPE = "diabetes_type";
    public static final String GA_AGE = "age";
    public static final String GA_GENDER = "gender";
    public static final String GA_PHONE = "phone";

    // App Action
    public static final String GA_CATEGORY_APP = "App";
    /**
     * Forms a started/completed pair with the next field; the two values differ only in their last
     * word.
     */
    public static final String GA_ACTION_APP_UPGRADE_STARTED = "app_upgrade_started";
    public static final String GA_ACTION_APP_UPGRADE_COMPLETED = "app_upgrade_completed";

    // Messaging
    public static final String GA_MESSAGE_FLOW_UPGRADE = "msg_flow_upgrade";
    public static final String GA_MESSAGE_SEND_BUTTON = "msg_send_button";

    // Menu drawer
    public static final String GA_CATEGORY_TRACKING = "Tracking";
    /**
     * Values in this group are capitalized, and Java string equality is case-sensitive, so
     * "Tracking" never equals a lowercase "tracking".
     */
    public static final String GA_MENU_DRAWER_UPGRADE = "menu_drawer_upgrade";
    /**
     * Like GA_ACTION_SAVE and GA_ACTION_VIEW, this action is a single capitalized word rather than
     * snake_case.
     */
    public static final String GA_ACTION_INVITE_SHARED = "Invite";
    public static final String GA_ACTION_TIP_SHARED = "Tip";
    public static final String GA_ACTION_RATING_CLICKED = "Clicked";
    public static final String GA_ACTION_RATING_DISMISSED = "Dismissed";
    /**
     * Rating actions are the "Clicked" and "Dismissed" values defined just above.
     */
    public static final String GA_CATEGORY_RATING = "Rating";
    public static final String GA_CATEGORY_SHARING = "Sharing";
    public static final String GA_CATEGORY_VIDEOS = "Videos";

    // Medication
    public static final String GA_CATEGORY_MEDICATION = "Medication";
    /**
     * Every medication action begins with "medication_"; LOGGER_MEDICATION_TAKEN near the end of
     * the class is a separate string.
     */
    public static final String GA_ACTION_MEDICATION_TAKEN = "medication_taken";
    public static final String GA_ACTION_MEDICATION_NOT_TAKEN = "medication_not_taken";
    public static final String GA_ACTION_MEDICATION_ADDED = "medication_added";
    public static final String GA_ACTION_MEDICATION_EDITED = "medication_edited";
    public static final String GA_ACTION_MEDICATION_REMOVED = "medication_removed";
    /**
     * Only this action in the group adds a further qualifier after the tracked item.
     */
    public static final String GA_ACTION_MEDICATION_REMINDER_SNOOZE = "medication_reminder_snooze";

    // Labels on screens
    public static final String GA_SCREEN_SPLASH = "intro_screen";
    /**
     * Holds the same string as LOGIN_SCREEN, so equals treats the two names as one.
     */
    public static final String GA_SCREEN_LOGIN = "login_screen";
    public static final String GA_SCREEN_WELCOME = "welcome_screen";
    public static final String GA_SCREEN_FORGOT_PASSWORD = "forgot_password";
    /**
     * Sits among the screen labels but carries no "screen" wording; its value is just "updated".
     */
    public static final String GA_UPDATED = "updated";
    /**
     * The name mentions signup, but the value is "profile_screen"; callers get the value, not the
     * wording of the name.
     */
    public static final String GA_SCREEN_SIGNUP_PROFILE_UPDATE = "profile_screen";
    public static final String GA_SCREEN_SIGNUP_EMAIL = "signup_screen";
    /**
     * The words run in the opposite order to TRACKER_DASHBOARD ("tracker_dashboard"), so these are
     * two different strings.
     */
    public static final String GA_SCREEN_TRACKER = "dashboard_tracker";
    public static final String GA_SCREEN_DIET = "diet";
    public static final String GA_SCREEN_PHYSICAL_ACTIVITY = "physical_activity";
    // paytm
    public static final String GA_PAYTM_CLIENT_AUTH_FAILED = "paytm_client_auth_failed";
    /**
     * Each payment outcome here starts with "paytm_", keeping these values apart from the
     * razor-pay outcomes later in the class.
     */
    public static final String GA_PAYTM_NETWORK_UNAVAILABLE = "paytm_network_unavailable";
    public static final String GA_PAYTM_TRANSACTION_FAILURE = "paytm_transaction_failure";
    /**
     * Success and failure are separate constants, so a caller chooses one by result rather than
     * appending a suffix.
     */
    public static final String GA_PAYTM_TRANSACTION_SUCCESS = "paytm_transaction_success";
    public static final String GA_PAYTM_UI_ERROR = "paytm_ui_error";
    public static final String GA_PAYTM_WEB_LOAD_ERROR = "paytm_web_load_error";
    /**
     * Falls under the payment heading but is a screen label; the heading comments group fields
     * loosely.
     */
    public static final String GA_SCREEN_PRESCRIPTION = "prescription";
    /**
     * "Lessons" and "Tasks" begin with a capital letter, unlike the other screen labels, and that
     * case is part of the value.
     */
    public static final String GA_SCREEN_LESSONS = "Lessons";
    public static final String GA_SCREEN_TASKS = "Tasks";
    public static final String GA_SCREEN_MESSAGING = "messaging";
    // Shopping
    public static final String GA_SCREEN_SHOPPING = "ga_shopping";
    public static final String GA_SCREEN_ADD_PRESCRIPTION = "add_prescription";
    /**
     * The value is "edit_prescription", not the summary wording in the name, so search by value
     * when tracing this constant.
     */
    public static final String CLICKED_PRESCRIPTION_SUMMARY = "edit_prescription";
    public static final String GA_SCREEN_MEDICATION_LIST = "medication_list";
    public static final String GA_SCREEN_ADD_MEDICATION = "add_medication";
    public static final String GA_SETTINGS_MENU_UPGRADE = "settings_menu_upgrade";
    public static final String GA_SCREEN_LIBRARY = "library";
    /**
     * The mixed case "hbA1C" differs from the all-lowercase "hba1c_tracker" used by HbA1C_TRACKER.
     */
    public static final String GA_SCREEN_HA1C = "hbA1C";
    public static final String GA_SCREEN_REPORTS = "reports";
    public static final String GA_SCREEN_SERVICES = "services";
    /**
     * These two values use a hyphen where almost every other value uses an underscore.
     */
    public static final String GA_SCREEN_ECONSULTATION_SEND = "e-consultation_send";
    public static final String GA_SCREEN_ECONSULTATION_LIST = "e-consultation_list";
    /**
     * The two report labels put the report kind first and "report" last.
     */
    public static final String GA_SCREEN_REPORTS_LIFESTYLE = "lifestyle_report";
    public static final String GA_SCREEN_REPORTS_MEDICAL = "medical_report";
    public static final String GA_SCREEN_INSULIN = "insulin";
    public static final String GA_SCREEN_SETTINGS = "settings";
    /**
     * The exact spelling of the value is what callers compare against, whatever the name says.
     */
    public static final String GA_SCREEN_BLOOD_PRESSURE = "boold_pressure";
    public static final String GA_SCREEN_LIPIDS = "lipids";
    public static final String GA_SCREEN_GLUCOSE = "glucose";
    public static final String GA_SCREEN_WEIGHT = "weight";
    public static final String GA_SCREEN_VIDEOS = "videos";



    /**
     * Stands alone, with no paired entry constant in this class.
     */
    public static final String GA_EXIT_APP = "exit_app";

    // Reminders
    public static final String GA_OPENED_NOTIFICATION = "opened_notification";
    /**
     * Opened and received are separate values, so one notification can report each step in turn.
     */
    public static final String GA_RECEIVED_NOTIFICATION = "received_notification";
    /**
     * This category value is camelCase, unlike most values in the class.
     */
    public static final String GA_PUSH_NOTIFICATION_CATEGORY = "PushNotificationLocal";

    // Pedometer enable/disable
    public static final String GA_PEDOMETER_OFF = "ga_pedometer_off";
    /**
     * The on and off values both keep the "ga_" prefix.
     */
    public static final String GA_PEDOMETER_ON = "ga_pedometer_on";

    // OneSignal
    public static final String GA_CATEGORY_ONESIGNAL = "onesignal";
    /**
     * The sent, not sent and read values all end in "notification"; the coach tab value does not.
     */
    public static final String GA_ACTION_PUSH_NOTIFICATION_SENT = "sent_notification";
    public static final String GA_ACTION_PUSH_NOTIFICATION_NOT_SENT = "not_sent_notification";
    public static final String GA_ACTION_PUSH_NOTIFICATION_READ = "read_notification";
    public static final String GA_ACTION_PUSH_NOTIFICATION_COACH_TAB = "coach_tab";
    /**
     * Placed in this group but unrelated to notifications by value.
     */
    public static final String GA_BACK_TO_INTRO_SCREEN = "back_to_intro_screen";

    // Virtual Coach
    public static final String GA_ACTION_VIRTUAL_COACH_CONTENT_LAUNCH = "launch";
    // composite actions
    public static final String GA_ACTION_SAVE = "Save";
    /**
     * Shares its single capitalized-word style with the rating and sharing actions higher up.
     */
    public static final String GA_ACTION_VIEW = "View";

    // payment
    public static final String GA_CATEGORY_PAYTM = "category_paytm";

    // Glucose
    public static final String USER_INPUTTED_GLUCOSE = "user_input_glucose";
    /**
     * Twin of USER_INPUTTED_GLUCOSE; the two values differ only in their first word.
     */
    public static final String AINA_INPUTTED_GLUCOSE = "aina_input_glucose";

    /**
     * Differs from GLUCOSE_FEEDBACK_SCREEN, which names the screen rather than its completion.
     */
    public static final String DONE_GLUCOSE_FEEDBACK = "done_glucose_feedback";

    /**
     * Each message-flow category starts with "category_mf_", and most have an action twin starting
     * "action_mf_".
     */
    public static final String CATEGORY_MESSAGE_FLOW_TRACKER = "category_mf_tracker";
    public static final String CATEGORY_MESSAGE_FLOW_BP_TRACKER = "category_mf_bp_tracker";
    public static final String CATEGORY_MESSAGE_FLOW_GLUCOSE_TRACKER = "category_mf_glucose_tracker";
    public static final String CATEGORY_MESSAGE_FLOW_MEDICATION_TRACKER = "category_mf_medication_tracker";
    public static final String CATEGORY_MESSAGE_FLOW_FOOD_TRACKER = "category_mf_food_tracker";
    public static final String CATEGORY_MESSAGE_FLOW_ACTIVITY_TRACKER = "category_mf_activity_tracker";
    public static final String CATEGORY_MESSAGE_FLOW_OPTION_BUTTON = "category_mf_option_button";
    /**
     * Unlike the other categories, this one keeps "tracker" at the end of its value.
     */
    public static final String CATEGORY_MESSAGE_FLOW_TIME_TRACKER = "category_mf_time_tracker";

    /**
     * This is the only action in the group ending in "_tracker"; the others end in "_tracked" or
     * "_option_button".
     */
    public static final String ACTION_MESSAGE_FLOW_TRACKER = "action_mf_tracker";
    public static final String ACTION_MESSAGE_FLOW_BP_TRACKER = "action_mf_bp_tracked";
    public static final String ACTION_MESSAGE_FLOW_GLUCOSE_TRACKER = "action_mf_glucose_tracked";
    public static final String ACTION_MESSAGE_FLOW_MEDICATION_TRACKER = "action_mf_medication_tracked";
    public static final String ACTION_MESSAGE_FLOW_FOOD_TRACKER = "action_mf_food_tracked";
    public static final String ACTION_MESSAGE_FLOW_ACTIVITY_TRACKER = "action_mf_activity_tracked";
    public static final String ACTION_MESSAGE_FLOW_OPTION_BUTTON = "action_mf_option_button";
    public static final String ACTION_MESSAGE_FLOW_TIME_TRACKER = "action_mf_time_tracked";
    /**
     * This weight action has no matching "category_mf_" constant in the group above.
     */
    public static final String ACTION_MESSAGE_FLOW_WEIGHT_TRACKER = "action_mf_weight_tracked";

    /**
     * The value is "is_flow_notification", worded as a yes/no key.
     */
    public static final String IS_FLOW_NOTIFICATION = "is_flow_notification";

    /**
     * The value is kept exactly as written, and callers compare against that string.
     */
    public static final String NOTIFICATION_IDLE = "nofication_idle";

    //added for insulin
    public static final String USER_INPUTTED_INSULIN = "user_input_insulin";

    //added for google fit
    public static final String GOOGLE_FIT = "google_fit";
    /**
     * These three share an "add_" prefix but differ from ADD_INSULIN_VALUE and ADD_GLUCOSE_VALUE
     * further down.
     */
    public static final String ADD_WEIGHT = "add_weight";
    public static final String ADD_ACTIVITY = "add_activity";
    /**
     * "add_insulin" is a different string from "add_insulin_value", so the two never match.
     */
    public static final String ADD_INSULIN = "add_insulin";

    //added for lipids
    public static final String CLICK_LIPIDS_FASTING = "click_lipids_fasting";
    /**
     * The fasting and non-fasting values differ only by the "non_" part.
     */
    public static final String CLICK_LIPIDS_NONFASTING = "click_lipids_non_fasting";
    /**
     * Each lipid value starts with "add_lipids_" and ends with the same suffix, so only the middle
     * word tells them apart.
     */
    public static final String ADD_LIPIDS_TOTAL = "add_lipids_total_cholestrol";
    public static final String ADD_LIPIDS_HDL = "add_lipids_HDL_cholestrol";
    public static final String ADD_LIPIDS_LDL = "add_lipids_LDL_cholestrol";
    public static final String ADD_LIPIDS_TRIGLYCERIDES = "add_lipids_triglycerides_cholestrol";
    public static final String ADD_LIPIDS_APOB = "add_lipids_ApoB_cholestrol";

    //for nutrino = start
    public static final String SELECTED_FOOD = "selected_food";
    /**
     * The food actions share no common prefix, so each one must be used by its own name.
     */
    public static final String ADD_TO_FOOD_LIST = "add_food_to_list";
    public static final String DELETE_FOOD_ITEM = "delete_food_item";
    public static final String DONE_FOOD_TRACK = "done_food_track";
    /**
     * Unlike the other food values, this one starts with a verb and names no list or item.
     */
    public static final String SEARCH_FOOD = "search_food";
    //for nutrino = end

    // payment
    public static final String RAZOR_PAY = "razor_pay";

    // Constants related to demo login
    public static final String CLICK_REGISTER = "register_button_click";
    /**
     * The demo-login values mix a "_click" suffix, a "click_" prefix and plain words.
     */
    public static final String VALIDATE_ACTIVATION_CODE = "validate_activation_code";
    public static final String CLICK_ACTIVATION_CODE_LINK = "click_activation_code";
    /**
     * Holds the same "login" string as LOGIN, so equals treats the two as one.
     */
    public static final String EXISTING_USER_LOGIN = "login";
    public static final String ACTIVATION_CODE = "activation_code";
    /**
     * The value ends in "_button_click" even though the name does not say so.
     */
    public static final String TERMS_AND_CONDITION = "view_terms_conditions_button_click";
    /**
     * This value, "click_forgot_credentials" and "forgot_password" are three different strings.
     */
    public static final String FORGOT_PASSWORD_CLICKED = "forgot_password_clicked";

    // login and sign up
    public static final String LOGIN = "login";
    public static final String LOGIN_SCREEN = "login_screen";
    /**
     * Login and signup clicks share the "click_" prefix.
     */
    public static final String CLICK_LOGIN = "click_login";
    public static final String CLICK_SIGNUP = "click_signup";
    /**
     * Separate from CLICK_LOGIN; the value is "create_login".
     */
    public static final String CREATE_LOGIN = "create_login";
    public static final String FORGOT_CREDENTIALS = "click_forgot_credentials";
    /**
     * Uses the past-tense "clicked_" where its neighbours use "click_".
     */
    public static final String CLICK_LOG_OUT = "clicked_logout";
    /**
     * The two signup steps differ only in their final digit.
     */
    public static final String SIGN_UP_STEP_1 = "sign_up_step_1";
    public static final String SIGN_UP_STEP_2 = "sign_up_step_2";
    /**
     * A screen value that does not use the GA_SCREEN_ naming of the earlier group.
     */
    public static final String HEIGHT_WEIGHT_SCREEN = "height_weight_screen";
    /**
     * Success and fail values both start with "setup_".
     */
    public static final String FINISH_SETUP_SUCCESS = "setup_success";
    public static final String FINISH_SETUP_FAIL = "setup_fail";

    // units
    public static final String GLUCOSE_UNITS_MGDL = "glucose_units_mgdl";
    /**
     * Units come in pairs, one constant per unit choice, so a caller picks the value that matches
     * the active unit.
     */
    public static final String GLUCOSE_UNITS_MMOL = "glucose_units_mmol";
    public static final String HEIGHT_UNITS_CMS = "height_units_cms";
    /**
     * The value spells out "feet_inch", while the name shortens it.
     */
    public static final String HEIGHT_UNITS_FI = "height_units_feet_inch";
    public static final String WEIGHT_UNITS_KG = "weight_units_kg";
    /**
     * Ends the unit pairs; each pair shares a prefix and differs only in the unit word.
     */
    public static final String WEIGHT_UNITS_LBS = "weight_units_lbs";

    /**
     * Names the screen; DONE_GLUCOSE_FEEDBACK marks finishing it.
     */
    public static final String GLUCOSE_FEEDBACK_SCREEN = "glucose_feedback_screen";
    /**
     * The value ends with "_click", which the name leaves out.
     */
    public static final String CLOSE_SCREEN = "close_screen_click";
    /**
     * "drawer_click" is a prefix of every other drawer value, so a startsWith test on it also
     * matches them all.
     */
    public static final String DRAWER_CLICK = "drawer_click";
    public static final String DRAWER_CLICK_COMMUNITY = "drawer_click_community";
    public static final String DRAWER_CLICK_HELP = "drawer_click_help";
    public static final String DRAWER_CLICK_LESSONS = "drawer_click_lessons";
    public static final String DRAWER_CLICK_LIBRARY = "drawer_click_library";
    public static final String DRAWER_CLICK_RATE = "drawer_click_rate";
    public static final String DRAWER_CLICK_REPORTS = "drawer_click_reports";
    public static final String DRAWER_CLICK_SETTINGS = "drawer_click_settings";
    public static final String DRAWER_CLICK_STORE = "drawer_click_store";
    /**
     * The value ends in "invite", not the wording of the name.
     */
    public static final String DRAWER_CLICK_TELL_FRIENDS = "drawer_click_invite";
    /**
     * The value ends in "home", though the name says "track".
     */
    public static final String DRAWER_CLICK_TRACK = "drawer_click_home";
    public static final String DRAWER_CLICK_APPOINTMENTS = "drawer_click_appointments";
    public static final String DRAWER_CLICK_CONTACT = "drawer_click_contact";
    /**
     * Shop and store are separate values.
     */
    public static final String DRAWER_CLICK_SHOP = "drawer_click_shop";

    // Emails
    public static final String GA_EMAIL_FREE_SAMPLE = "email_free_sample";

    // Video player
    public static final String VIDEO_ACTIVITY_LOAD = "video_activity_resume";
    /**
     * Like the load value above it, this pause value starts with "video_activity_".
     */
    public static final String VIDEO_ACTIVITY_PAUSE = "video_activity_pause";
    /**
     * The back value completes the "video_activity_" set.
     */
    public static final String VIDEO_ACTIVITY_BACK = "video_activity_back";

    // new corporate user signup
    public static final String NEW_USER_SIGN_UP = "sign_up";
    /**
     * The failure partner of this value is "failed", which is also the value of FAIL.
     */
    public static final String NEW_USER_SIGN_UP_SUCCESS = "new_sign_up_success";
    public static final String NEW_USER_SIGN_UP_FAILED = "failed";
    /**
     * Valid and invalid referral results differ only in their last word.
     */
    public static final String VALID_REFERRAL_ID = "referral_id_valid";
    public static final String INVALID_REFERRAL_ID = "referral_id_invalid";
    /**
     * "profile_updated" differs from "profile_update" and "profile_update_fail", so all three can
     * be told apart.
     */
    public static final String PROFILE_UPDATED = "profile_updated";

    //pedometer
    public static final String CONTINUE_SIGN_UP = "continue_sign_up";
    /**
     * Screen values here end in "_screen"; their names do not say so.
     */
    public static final String FILL_PERSONAL_INFO = "personal_info_screen";
    public static final String SETUP_PEDOMETER = "pedometer_screen";
    /**
     * Holds the same "sign_up" string as NEW_USER_SIGN_UP.
     */
    public static final String SIGN_UP = "sign_up";
    /**
     * TRANSACTION_UNSUCCESSFUL further down is its failure partner.
     */
    public static final String TRANSACTION_SUCCESSFUL = "transaction_successful";

    // various transaction results
    public static final String SUCCESS = "success";
    /**
     * Holds the same "failed" string as NEW_USER_SIGN_UP_FAILED.
     */
    public static final String FAIL = "failed";

    // reports actions
    public static final String REPORTS_TRACKER_LASTMONTH = "reports_tracker_lastmonth";
    /**
     * Each period value appends its period to "reports_tracker", which is also the value of
     * REPORTS_TRACKER.
     */
    public static final String REPORTS_TRACKER_LASTYEAR = "reports_tracker_lastyear";
    public static final String REPORTS_TRACKER_LASTWEEK = "reports_tracker_lastweek";
    public static final String REPORTS_TRACKER = "reports_tracker";
    public static final String REPORTS_TRACKER_ADDDOCTOREMAIL = "reports_tracker_adddoctoremail";
    /**
     * The add and no doctor-email values differ only in their first word after the prefix.
     */
    public static final String REPORTS_TRACKER_NODOCTOREMAIL = "reports_tracker_nodoctoremail";
    /**
     * Grouped with the reports values but built on "settings" instead.
     */
    public static final String SETTINGS_TRACKER = "settings_tracker";

    //added for razorpay
    public static final String GA_RAZOR_PAY_TRANSACTION_SUCCESS = "razor_pay_transaction_success";
    /**
     * Pairs with the success value above it; both start with "razor_pay_transaction_".
     */
    public static final String GA_RAZOR_PAY_TRANSACTION_FAIL = "razor_pay_transaction_fail";

    //weekly messaging
    public static final String GA_NO_PHYSICAL_OTHER_THAN_WALKING = "ga_no_physical_other_than_walking";
    /**
     * Most values in this group start with "ga_".
     */
    public static final String GA_STEPS_GOAL_NOT_MET = "ga_steps_goal_not_met";
    public static final String GA_STEPS_GOAL_75_NOT_MET = "ga_steps_goal_75_not_met";
    public static final String GA_MINOR_CONDITION_FAILED = "ga_minor_condition_failed";
    public static final String GA_STEPS_LESS_THAN_LAST_3 = "ga_steps_less_than_last_3";
    public static final String GA_PHYSICAL_ACTIVITY_NOT_ENTERED = "ga_physical_activity_not_entered";
    /**
     * The value does not follow the name, and its digits belong to the string.
     */
    public static final String GA_SMART_MESSAGE_FLOW_TRIGGERED = "calorie_count_40_flow_trigger";
    public static final String GA_LESS_THAN_MIN_DAYS = "ga_less_than_min_days";
    public static final String GA_THIS_FLOW_EXHAUSTED = "ga_this_flow_exhausted";
    public static final String GA_INVALID_GLUCOSE_VALUE = "ga_invalid_glucose_value";
    /**
     * Like its neighbours in this group, it keeps the "ga_" prefix.
     */
    public static final String GA_DAILY_QUOTA_EXCEEDED = "ga_daily_quota_exceeded";
    /**
     * Uses "fail" where other failure values here use "failed".
     */
    public static final String PROFILE_UPDATE_FAILED = "profile_update_fail";

    /**
     * Stands apart from the tracker names that follow.
     */
    public static final String CALL_PHYSICAL_ACTIVITY = "call_physical_activity";

    //performance tracking
    public static final String GA_VIRTUAL_COACH_SECTION_LIST_TIMING_NAME = "time_on_sections";
    /**
     * Heads the performance-tracking group by placement only; its value is "profile_update".
     */
    public static final String GA_PROFILE_UPDATE = "profile_update";

    /**
     * Tracker values end in "_tracker", which keeps them distinct from the "open_" values below.
     */
    public static final String LIPIDS_TRACKER = "lipids_tracker";
    public static final String GLUCOSE_TRACKER = "glucose_tracker";
    /**
     * The name keeps mixed case, while the value is all lowercase.
     */
    public static final String HbA1C_TRACKER = "hba1c_tracker";
    public static final String BP_TRACKER = "bp_tracker";
    public static final String WEIGHT_TRACKER = "weight_tracker";
    public static final String ACTIVITY_TRACKER = "activity_tracker";
    public static final String FOOD_TRACKER = "food_tracker";
    public static final String MEDICATION_TRACKER = "medication_tracker";
    /**
     * The only value in the group that is camelCase and not a tracker name.
     */
    public static final String ACTIVITY_SOURCE = "fromActivity";
    /**
     * Ends the tracker names; its value follows the same "_tracker" ending.
     */
    public static final String INSULIN_TRACKER = "insulin_tracker";

    // opening trackers
    public static final String OPEN_ACTIVITY_TRACKER = "open_track_activity";
    /**
     * Open values mix "open_track_" and "open_..._tracker", so callers must use the constants
     * rather than build the strings.
     */
    public static final String OPEN_FOOD_TRACKER = "open_track_food";
    public static final String OPEN_GLUCOSE_TRACKER = "open_track_glucose";
    public static final String OPEN_INSULIN_TRACKER = "open_insulin_tracker";
    public static final String OPEN_LIPIDS_TRACKER = "open_lipids_tracker";
    public static final String OPEN_MEDICATION_REMINDER_TRACKER = "open_track_medication_reminder";
    /**
     * The value ends in "activity", not "tracker".
     */
    public static final String OPEN_MEDICATION_TRACKER = "open_medication_activity";
    public static final String OPEN_WEIGHT_TRACKER = "open_track_weight";

    //google analytics for food tags
    public static final String FOOD_PORTION_DIALOG = "food_portion_dialog";
    /**
     * Sits under the food heading, but its value and the ones after it concern insulin.
     */
    public static final String INSULIN_THERAPY = "insulin_therapy";
    public static final String CLICK_INSULIN_BASAL = "click_insulin_basal";
    public static final String CLICK_INSULIN_BOLUS = "click_insulin_bolus";
    public static final String CLICK_INSULIN_BEFORE_MEAL = "click_insulin_before_meal";
    /**
     * Before-meal and after-meal values differ only in one word.
     */
    public static final String CLICK_INSULIN_AFTER_MEAL = "click_insulin_after_meal";

    /**
     * These three values are camelCase.
     */
    public static final String MULTIMEDIA_SMART_FLOW = "MultimediaSmartFlow";
    public static final String COACH_MESSAGE = "CoachMsg";
    /**
     * Follows the camelCase pattern of the two values above it.
     */
    public static final String ACTIVITY_SMART_FLOW = "ActivitySmartFlow";
    public static final String NOTIFICATION_DIALOG = "notification_dialog";
    /**
     * The save and delete values both end in "_click".
     */
    public static final String INSULIN_DATA_SAVE = "insulin_save_click";
    /**
     * The value names no insulin data, only "delete_button_click".
     */
    public static final String INSULIN_DATA_DELETE = "delete_button_click";

    // for razor pay
    public static final String PROCEED_PAYMENT_BUTTON = "proceed_payment_button";
    /**
     * Failure partner of TRANSACTION_SUCCESSFUL.
     */
    public static final String TRANSACTION_UNSUCCESSFUL = "transaction_unsuccessful";
    /**
     * Placed under the payment heading, but its value relates to a checklist.
     */
    public static final String TASK_CHECKLIST = "task_checklist";

    /**
     * Direction is part of the value, as with the walkmeter pair further down.
     */
    public static final String REMINDER_ON_TO_OFF = "reminder_on_to_off";
    public static final String REMINDER_OFF_TO_ON = "reminder_off_to_on";
    /**
     * The week selection values share no prefix.
     */
    public static final String WEEK_SELECTION = "week_selection";
    public static final String CURRENT_WEEK = "current_week";
    public static final String SELECTED_WEEK = "selected_week";
    /**
     * The value "enter_app_clicked" differs from the name's wording.
     */
    public static final String ENTERED_APP = "enter_app_clicked";
    /**
     * Paid and free values differ only in their first word.
     */
    public static final String PAID_USER_LAUNCHING_FUTURE_WEEKS = "paid_user_launching_future_weeks";
    public static final String FREE_USER_LAUNCHING_FUTURE_WEEKS = "free_user_launching_future_weeks";
    /**
     * Reverses the word order of GA_SCREEN_TRACKER's value.
     */
    public static final String TRACKER_DASHBOARD = "tracker_dashboard";

    /**
     * The value ends in "_dashboard", which the name leaves out.
     */
    public static final String VIRTUAL_COACH = "virtual_coach_dashboard";
    public static final String WEEK1_ONBOARDING = "week1_onboarding";
    /**
     * Complete, exit and launch each pair with "_content".
     */
    public static final String COMPLETE_CONTENT = "complete_content";
    public static final String VIRTUAL_COACH_DETAIL = "virtual_coach_detail";
    public static final String EXIT_CONTENT = "exit_content";
    public static final String LAUNCH_CONTENT = "launch_content";
    /**
     * The digits in these notification values belong to the string and must match exactly.
     */
    public static final String DAILY_MORNING_11 = "daily_morning_11";
    public static final String DAILY_EVENING_17 = "daily_evening_17";
    public static final String DAILY_TIP = "daily_tip";
    public static final String NOTIFICATION_17_LESSON = "notification_17_lesson";
    public static final String NOTIFICATION_11_LESSONS = "notification_11_lessons";
    public static final String NOTIFICATION_11_PHYSICAL = "notification_11_physical";
    public static final String NOTIFICATION_11_FOOD = "notification_11_food";
    public static final String NOTIFICATION_11_GLUCOSE = "notification_11_glucose";
    /**
     * Ends in "_vc", unlike the spelled-out "virtual_coach" elsewhere.
     */
    public static final String NOTIFICATION_9_VC = "notification_9_vc";
    public static final String NOTIFICATION_17_PHYSICAL = "notification_17_physical";
    /**
     * The navigation values share the "navigate_" prefix.
     */
    public static final String NAVIGATE_NEXT = "navigate_next";
    public static final String NAVIGATE_PREVIOUS = "navigate_previous";
    public static final String NAVIGATE_HOME = "navigate_home";
    /**
     * Next and cancel share the "click_" prefix.
     */
    public static final String CLICK_NEXT = "click_next";
    public static final String CLICK_CANCEL = "click_cancel";
    public static final String START_NEW_WEEK = "start_new_week";
    public static final String CLICKED_LOAD_MORE = "click_load_more";
    /**
     * Start and finish values come in pairs for signup and login.
     */
    public static final String START_SIGN_UP = "start_sign_up";
    public static final String FINISH_SIGN_UP = "finish_sign_up";
    /**
     * The account values are worded as "account_creation_started" and "account_created".
     */
    public static final String START_ACCOUNT_CREATION = "account_creation_started";
    public static final String ACCOUNT_CREATED = "account_created";
    public static final String START_LOGIN = "start_login";
    /**
     * Completes the start/finish pairs.
     */
    public static final String FINISH_LOGIN = "finish_login";

    // analytics for buddy add edit
    public static final String BUDDY_ADD_EDIT = "buddy_add_edit";
    /**
     * Yes and no are separate values.
     */
    public static final String CLICK_NO = "click_no";
    public static final String CLICK_YES = "click_yes";

    /**
     * Differs from the "paytm_" outcome values and from GA_CATEGORY_PAYTM.
     */
    public static final String GA_PAYTM_PAYMENT = "paytm_payment";

    /**
     * Stands alone here.
     */
    public static final String GO_FOR_WALK = "go_for_walk";

    //pedometer settings
    public static final String PEDOMETER_ENABLED = "enabled_pedometer";
    /**
     * The enabled value and the clicked value differ.
     */
    public static final String CLICK_ENABLE_PEDOMETER = "clicked_enable_pedometer";
    public static final String ENABLE_LOC_SERVICES = "enable_location_services_pedometer";
    /**
     * The value is used exactly as spelled.
     */
    public static final String DISABLE_LOC_SERVICES = "disbale_location_services_pedometer";

    /**
     * Mirrors the reminder on/off pair.
     */
    public static final String WALKMETER_ON_TO_OFF = "walkmeter_on_to_off";
    public static final String WALKMETER_OFF_TO_ON = "walkmeter_off_to_on";

    //flow
    public static final String CA_MESSAGE_FLOW = "message_flow";
    /**
     * The value "message_flow" carries no "mf_" prefix.
     */
    public static final String MESSAGES = "messages";
    public static final String MESSAGE_FLOW_HAS_ERROR = "mf_has_error";
    public static final String MESSAGE_FLOW_STARTED = "mf_started";
    /**
     * Sits in the flow group but has no "mf_" prefix.
     */
    public static final String PASSWORD_CHANGE = "password_change";
    public static final String MESSAGE_FLOW_COMPLETED = "mf_completed";
    public static final String MESSAGE_FLOW_EXIT = "mf_lesson_exit";
    /**
     * "mf_in_between" differs from the value of MESSAGE_FLOW_STAREDT_FROM_IN_BETWEEN.
     */
    public static final String MESSAGE_FLOW_IN_BETWEEN = "mf_in_between";
    public static final String MESSAGE_FLOW_LESSON_COMPLETED = "mf_lesson_completed";
    /**
     * The lesson values share "mf_lesson_".
     */
    public static final String MESSAGE_FLOW_LESSON_SKIPPED = "mf_lesson_skipped";
    public static final String MESSAGE_FLOW_LESSON_STARTED = "mf_lesson_started";
    /**
     * The value "mf_started_in_between" is the one that matters here.
     */
    public static final String MESSAGE_FLOW_STAREDT_FROM_IN_BETWEEN = "mf_started_in_between";
    /**
     * Not part of the "mf_" set.
     */
    public static final String FLOATING_MENU = "floating_menu";

    //razor pay
    public static final String UPGRADE_BUTTON = "upgrade_button_click";
    /**
     * The upgrade result values share "upgrade_".
     */
    public static final String UPGRADE_SUCCESSFUL = "upgrade_successful";
    public static final String UPGRADE_UNSUCCESSFUL = "upgrade_unsuccessful";

    //video player
    public static final String VIDEO_TRACKER = "video_tracker";
    /**
     * VIDEO_TRACKER and the complete value end in "_tracker"; the values after them do not.
     */
    public static final String VIDEO_COMPLETE_TRACKER = "video_complete_tracker";
    /**
     * Start, resume, pause, rewatch and error values are "video_" plus one word.
     */
    public static final String VIDEO_START_TRACKER = "video_start";
    public static final String VIDEO_RESUME_TRACKER = "video_resume";
    public static final String VIDEO_PAUSE_TRACKER = "video_pause";
    public static final String VIDEO_REWATCH_TRACKER = "video_rewatch";
    public static final String VIDEO_ERROR_TRACKER = "video_error";
    /**
     * Called a category, and its value is "video_timing".
     */
    public static final String VIDEO_TIMING_CATEGORY = "video_timing";
    public static final String VIEW_IMAGE = "view_image";
    /**
     * Differs from the glucose input values above.
     */
    public static final String ADD_GLUCOSE_VALUE = "add_glucose_value";


    /**
     * Shares no prefix with the other notification values.
     */
    public static final String NOTIFICATION_PHONE_CALL = "notification_phone_call";
    /**
     * The glucose and hba1c launch values differ only in their last word.
     */
    public static final String LAUNCH_AINA_FOR_GLUCOSE = "launch_aina_for_glucose";
    public static final String LAUNCH_AINA_FOR_HBA1C = "launch_aina_for_hba1c";
    public static final String VIEW_CONTENT = "view_content";

    /**
     * The value does not mention insulin.
     */
    public static final String SETUP_INSULIN_BUTTON_CLICK = "setup_button_click";
    public static final String VIEW_INSULIN_SUMMARY = "view_insulin_summary";
    /**
     * Distinct from ADD_INSULIN's "add_insulin".
     */
    public static final String ADD_INSULIN_VALUE = "add_insulin_value";

    /**
     * Distinct from GA_ACTION_MEDICATION_TAKEN because of the "logger_" prefix.
     */
    public static final String LOGGER_MEDICATION_TAKEN = "logger_medication_taken";
    public static final String LOGGER_MEDICATION_NOT_TAKEN = "logger_medication_not_taken";


}
