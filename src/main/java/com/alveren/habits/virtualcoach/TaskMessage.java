/*
 * Message of type TASK that holds a description and a fixed icon name. Its id and dismissable flag
 * are null, and its week number is -1.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

public class TaskMessage extends Message {

    private String description;
    private String iconURL;

    public TaskMessage(String description) {
        super(null, Type.TASK, -1, null);
        this.description = description;
        // The icon name resolves either to a local resource id or to BASE_IMAGE_URL +
        // "task_icon.png", the same default icon name that Task uses.
        this.iconURL = "task_icon.png";
    }

    public String getDescription() {
        return description;
    }

    public int getLocalIconResource(Context context) {
        return Utils.getResourceIdFromName(context, iconURL);
    }

    public String getIconUrl() {
        return Section.BASE_IMAGE_URL + iconURL;
    }
}
