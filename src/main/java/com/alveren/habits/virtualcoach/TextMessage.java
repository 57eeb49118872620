/*
 * A message of type TEXT that carries its plain text along with the format string, display order
 * and from-coach flag passed up to Message.
 */
package com.alveren.habits.virtualcoach;

public class TextMessage extends Message {
    private String message;

    public TextMessage(String messageFormatString, String message, int order, Boolean fromCoach) {
        super(messageFormatString, Type.TEXT, order, fromCoach);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
