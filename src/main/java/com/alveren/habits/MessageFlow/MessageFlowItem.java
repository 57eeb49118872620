/*
 * Base for each flow step, holding the index of the following step and a card type integer;
 * subclasses read next directly because it is package-private.
 */
package com.alveren.habits.MessageFlow;

import java.io.Serializable;

public class MessageFlowItem implements Serializable {

    int next;
    private int messageCardtype;

    MessageFlowItem(int next, int messageCardtype) {
        this.next = next;
        this.messageCardtype = messageCardtype;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    int getMessageCardtype() {
        return messageCardtype;
    }
}
