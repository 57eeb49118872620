/*
 * Message of type INTRO_TO_NEXT that adds only a fixed text to the id, day and completion state
 * kept by Message.
 */
package com.alveren.habits.virtualcoach;

public class IntroToNextMessage extends Message {
    private String message;

    public IntroToNextMessage(String id, String message, int day, Boolean isCompleted){
        super(id, Type.INTRO_TO_NEXT, day, isCompleted);
        this.message = message;

    }


    public String getMessage() {
        return message;
    }



}
