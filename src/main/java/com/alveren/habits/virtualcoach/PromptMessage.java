/*
 * Message of type PROMPT that pairs its text with the PromptOption choices to offer. The id, week
 * number and dismissable flag go to Message.
 */
package com.alveren.habits.virtualcoach;

import java.util.List;

public class PromptMessage extends Message {
    private String message;
    private List<PromptOption> promptOptions;

    public PromptMessage(String id, String message, List<PromptOption> promptOptions, int weekNo, Boolean dismissable) {
        super(id, Type.PROMPT, weekNo, dismissable);
        this.message = message;
        // The caller's list reference is kept, so later changes to that list show through
        // getPromptOptions.
        this.promptOptions = promptOptions;
    }


    public String getMessage() {
        return message;
    }

    public List<PromptOption> getPromptOptions() {
        return promptOptions;
    }
}
