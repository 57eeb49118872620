/*
 * A flow step carrying only next and a caller-chosen card type.
 */
package com.alveren.habits.MessageFlow;

public class Tracker extends MessageFlowItem {

    public Tracker(int next, int messageCardType) {
        super(next, messageCardType);
    }
}
