/*
 * Maps each kind of virtual-coach task to the lowercase string name that identifies it, with a
 * lookup from that name back to the constant.
 */
package com.alveren.habits.virtualcoach;

public enum TaskType {
    EMPTY_TASK("default"),
    WEEKLY_PHYSICAL_ACTIVITY_PROGRESS_TYPE("weeklyphysicalactivityprogresstask"),
    WEEKLY_FOOD_PROGRESS_TYPE("weeklyfoodprogresstask"),
    WEEKLY_WEIGHT_TRACKING_SCHEDULE_TYPE("weeklyweighttrackingscheduletask"),
    GLUCOSE_TRACKING_SCHEDULE_TASK("glucosetrackingscheduletask"),
    DIRECTIVE_TASK("directivetask"),
    EAT_LESS_TASK("eatlesstask"),
    HEALTHY_SNACK_TASK("healthysnacktask"),
    EXERCISE_PLAN_TASK("exerciseplantask"),
    POSITIVE_ACTION_PLAN_TASK("postiveactionplantask"),
    EATING_OUT_ACTION_PLAN_TASK("eatingoutactionplantask"),
    HEALTHY_EATING_OUT_ACTION_PLAN_TASK("healthyeatingactionplantask"),
    ACTIVITY_ACTION_PLAN_TASK("activityactionplantask");

    private String name;

    TaskType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A linear scan over all constants that compares names exactly and case-sensitively:
     * "eatlesstask" gives EAT_LESS_TASK, while "EatLessTask" or null gives EMPTY_TASK.
     */
    public static TaskType getTaskType(String name) {
        // unknown names fall back to the empty task
        for(TaskType type : values()) {
            if (type.getName().equals(name)){
                return type;
            }
        }
        return  TaskType.EMPTY_TASK;
    }
}
