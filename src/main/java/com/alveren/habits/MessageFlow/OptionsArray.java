/*
 * Wraps a list of single-choice options together with one shared addToUserMessage flag.
 */
package com.alveren.habits.MessageFlow;

import java.util.List;

public class OptionsArray {

    private List<SingleChoice> options;
    private boolean addToUserMessage;

    /**
     * The list is stored as given, not copied.
     */
    public OptionsArray(List<SingleChoice> options, boolean addUserMessage) {
        this.options = options;
        this.addToUserMessage = addUserMessage;
    }


    /**
     * Leaves addToUserMessage false.
     */
    public OptionsArray(List<SingleChoice> options) {
        this.options = options;
    }

    public List<SingleChoice> getOptions() {
        return options;
    }

    public boolean isAddToUserMessage() {
        return addToUserMessage;
    }
}
