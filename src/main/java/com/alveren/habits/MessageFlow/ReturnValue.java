/*
 * Pairs a result string with the index of the step to take when that result matches.
 */
package com.alveren.habits.MessageFlow;

public class ReturnValue {

    private String value;
    private int next;

    ReturnValue(String value, int next) {

        this.value = value;
        this.next = next;
    }

    public String getValue() {
        return value;
    }

    public int getNext() {
        return next;
    }
}
