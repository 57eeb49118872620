/*
 * One choice in a prompt: the text shown for it, plus an action event name and an action message
 * for whatever handles the selection. It is Serializable so it can be written out with the objects
 * that hold it.
 */
package com.alveren.habits.virtualcoach;

public class PromptOption implements java.io.Serializable {
    private String displayText;
    private String actionEvent;
    private String actionMessage;

    public PromptOption(String displayText, String actionEvent, String actionMessage) {
        this.displayText = displayText;
        this.actionEvent = actionEvent;
        this.actionMessage = actionMessage;
    }


    public String getDisplayText() {
        return displayText;
    }

    public String getActionEvent() {
        return actionEvent;
    }

    public String getActionMessage() {
        return actionMessage;
    }
}
