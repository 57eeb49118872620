/*
 * Holds one selectable option of a choice step: its label, the step it leads to, an optional
 * identifier and fragment name, and an addToUserMessages flag. Every constructor passes the fixed
 * card type 2 upward, and each longer one only adds fields to the shorter one's set, leaving the
 * rest null or false.
 */
package com.alveren.habits.MessageFlow;

public class SingleChoice extends MessageFlowItem {

    private String textOption;
    /**
     * Separate from the base class field; getNext and setNext here read and write only this one,
     * so the base copy keeps its constructor value after setNext.
     */
    private int next;
    private boolean addToUserMessages;
    private String identifier;
    private String goToFragment;

    public SingleChoice(String textOption, int next) {
        super(next, 2);
        this.textOption = textOption;
        this.next = next;
    }

    public SingleChoice(String textOption, int next, boolean addUserMessage) {
        super(next, 2);
        this.textOption = textOption;
        this.next = next;
        this.addToUserMessages = addUserMessage;
    }

    public SingleChoice(String textOption, int next, boolean addUserMessage, String identifier) {
        super(next, 2);
        this.textOption = textOption;
        this.next = next;
        this.addToUserMessages = addUserMessage;
        this.identifier = identifier;
    }

    public SingleChoice(String textOption, int next, boolean addUserMessage, String identifier, String goToFragment) {
        super(next, 2);
        this.textOption = textOption;
        this.next = next;
        this.addToUserMessages = addUserMessage;
        this.identifier = identifier;
        this.goToFragment = goToFragment;
    }


    public String getTextOption() {
        return textOption;
    }

    public void setAddToUserMessages(boolean value) {
        this.addToUserMessages = value;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getGoToFragment() {
        return goToFragment;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public void setTextOption(String textOption) {
        this.textOption = textOption;
    }

    @Override
    public int getNext() {
        return next;
    }

    public boolean isAddToUserMessages() {
        return addToUserMessages;
    }
}
