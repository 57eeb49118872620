package com.alveren.habits.MessageFlow;

/**
 * Describes a text input step with hint, input type, identifier, required flag and a current
 * message id, always under card type 5.
 */
public class TextInput extends MessageFlowItem {

    private String userText;
    private String inputType;
    /**
     * Shadows the base class field; getNext and setNext here use only this copy.
     */
    private int next;
    private String hint;
    private String identifier;
    private boolean isRequired;
    private int currentMessageId;

    /**
     * Sets only next; hint, input type and identifier stay null, isRequired false and
     * currentMessageId 0.
     */
    public TextInput(int next) {
        super(next, 5);
        this.next = next;
    }

    /**
     * Note the argument order: hint comes first, then next, then the message id.
     */
    public TextInput(String hint, int next, int currentMessageId, String inputType, String identifier, boolean isRequired) {
        super(next, 5);
        this.next = next;
        this.hint = hint;
        this.inputType = inputType;
        this.identifier = identifier;
        this.isRequired = isRequired;
        this.currentMessageId = currentMessageId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public int getCurrentMessageId() {
        return currentMessageId;
    }
}
