/*
 * Tracks the state of a message flow with codes 1 to 5, from not started through completed, missed
 * or error; getMessageFlowStatusByCode maps an unknown code such as 0 to NOT_STARTED.
 */
package com.alveren.habits.models.enums;

public enum MessageFlowStatus {

    NOT_STARTED(1),
    IN_BETWEEN(2),
    COMPLETED(3),
    MISSED(4),
    ERROR(5);


    MessageFlowStatus(int code) {
        this.code = code;
    }

    private int code;


    public int getCode() {
        return code;
    }

    public static MessageFlowStatus getMessageFlowStatusByCode(int code) {
        for (MessageFlowStatus messageFlowStatus : MessageFlowStatus.values()) {
            if (messageFlowStatus.getCode() == code) {
                return messageFlowStatus;
            }
        }

        return NOT_STARTED;
    }

}
