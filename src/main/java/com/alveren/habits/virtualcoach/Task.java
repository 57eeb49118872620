package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

/**
 * Base for week-bound tasks; dependsOn lists the shared-preference keys that must exist before the
 * task is shown.
 */
public class Task {
    int weekNo;
    List<String> dependsOn;
    protected TaskType taskType;
    protected String iconURL;

    public Task(int weekNo, TaskType taskType, List<String> dependsOn) {
        this.weekNo = weekNo;
        this.taskType = taskType;
        this.dependsOn = dependsOn;
        // Default icon; setIconURL can replace it.
        this.iconURL = "task_icon.png";
    }

    public int getWeekNo() {
        return weekNo;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public List<String> getDependsOn() {
        return dependsOn;
    }

    // Ready only when every key the task depends on has been stored
    public static Boolean isReadyForDisplay(Context context, List<String> dependsOn) {
        Boolean ready = true;
        // An empty list means ready. After the first missing key, && skips the remaining lookups,
        // but the loop still runs to the end.
        for (String key : dependsOn) {
            ready = ready && Utils.doesSharedPrefsContain(context, key);
        }
        return ready;
    }

    /**
     * Text of the task built from the user's stored answers; null for tasks that have none.
     */
    public String getDisplayString(Context context) {
        return null;
    }

    public int getLocalIconResource(Context context) {
        return Utils.getResourceIdFromName(context, iconURL);
    }

    public String getIconUrl() {
        return Section.BASE_IMAGE_URL + iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
}
