/*
 * Identifies the kinds of entries in a message flow queue by a code from 1 to 20. Some constants
 * also name a flow file, an event label and a category; constants built with only a code leave
 * these three null. getCategoryFromFlowName ties the two together, turning a flow file name back
 * into the category stored beside it.
 */
package com.alveren.habits.models.enums;

public enum MessageFlowQueueType {

    DAILY_MESSAGE_FLOW(1),
    COACH_MESSAGE_AUTOMATED(2),
    COACH_MESSAGE_REAL(3),
    TEXT_MESSAGE(4),
    MESSAGE_FLOW_PLACEHOLDER(5),
    HYPO_MESSAGE_FLOW (6, "hypo_message_flow.json", "Glucose hypo flow","GlucoseSmartFlow"),
    HYPER_MESSAGE_FLOW (7, "hyper_message_flow2.json", "Glucose hyper flow","GlucoseSmartFlow"),
    PEDOMETER_OFF (8, "pedometer_turned_off.json", "Pedometer off flow","ActivitySmartFlow"),
    MOST_ACTIVE_IN_3_DAYS (9, "most_active_day_in_3_days.json", "Current steps exceeding 3 days","ActivitySmartFlow"),
    STEPS_GOAL_COMPLETED (10, "step_target_met_for_day.json", "Day step target met","ActivitySmartFlow"),
    STEPS_TARGET_REACHED_75_PERCENT (11, "step_target_reached_75_percent.json", "Step target 75 percent","ActivitySmartFlow"),
    ENTERED_PHYSICAL_ACTIVITY (12, "physical_activity_other_than_walking.json", "Entered Physical Activity ","ActivitySmartFlow"),
    NOT_ENTERED_PHYSICAL_ACTIVITY (13, "no_physical_activity_other_than_walking.json", "Not Entered Physical Activity","ActivitySmartFlow"),
    FOOD_NOT_TRACKED_FOR_THREE_DAYS (14, "meal_not_tracked_for_three_days.json", "Food not tracked for three days","FoodSmartFlow"),
    DAILY_CALORIES_EXCEEDING_FORTY (15, "calories_exceeding_forty_percent.json", "Higher daily calories flow","FoodSmartFlow"),
    WEIGHT_NOT_RECORDED (16),
    WEIGHT_RECORDED_FOOD (17),
    WEIGHT_RECORDED_ACTIVITY (18),
    MULTIMEDIA (19, "multimedia","",""),
    USER_UPGRADED_FLOW (20, "coach_upgraded_message.json", "Coach Upgraded","CoachUpgradeFlow");

    /**
     * Distinct per constant and used as the lookup key by getMessageFlowQueueTypeByCode.
     */
    private int code;
    /**
     * Null for code-only constants; MULTIMEDIA uses "multimedia" here with an empty event and
     * category.
     */
    private String flowName;
    private String gaEvent;
    private String gaCategory;

    MessageFlowQueueType(int code) {
        this.code = code;
    }

    MessageFlowQueueType(int code, String flowName) {
        this.code = code;
        this.flowName = flowName;
    }

    MessageFlowQueueType(int code, String flowName, String gaEvent) {
        this.code = code;
        this.flowName = flowName;
        this.gaEvent = gaEvent;
    }

    /**
     * Only this constructor sets gaCategory; every constant with a flow name is built through it.
     */
    MessageFlowQueueType(int code, String flowName, String gaEvent, String gaCategory) {
        this.code = code;
        this.flowName = flowName;
        this.gaEvent = gaEvent;
        this.gaCategory = gaCategory;
    }



    /**
     * Returns the constant with the matching code; an unknown code such as 0 falls back to
     * DAILY_MESSAGE_FLOW.
     */
    public static MessageFlowQueueType getMessageFlowQueueTypeByCode(int code) {
        for (MessageFlowQueueType messageFlowQueueType : MessageFlowQueueType.values()) {
            if (messageFlowQueueType.getCode() == code) {
                return messageFlowQueueType;
            }
        }

        return DAILY_MESSAGE_FLOW;
    }

    public String getGaEvent() {
        return gaEvent;
    }

    public String getGaCategory() {
        return gaCategory;
    }

    public String getFlowName() {
        return flowName;
    }

    public int getCode() {
        return code;
    }


    /**
     * Skips constants whose flow name is null and returns the category of the first exact match,
     * e.g. "pedometer_turned_off.json" gives "ActivitySmartFlow". An unknown or null name gives an
     * empty string, the same result as a match on MULTIMEDIA.
     */
    public static String getCategoryFromFlowName(String flowName){

        for(MessageFlowQueueType messageFlowQueueType : values()){

            if(messageFlowQueueType.getFlowName()!=null && messageFlowQueueType.getFlowName().equals(flowName))
                return messageFlowQueueType.getGaCategory();
        }

        return "";
    }

}
