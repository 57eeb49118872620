/*
 * Holds a text message step with identifier, sync status code, current message id and two flags,
 * and passes next and card type to the base class. The six constructors fill different subsets:
 * the two shorter ones that take next and card type first delegate to the five-argument one, while
 * the others set fields directly and leave the rest at their defaults.
 */
package com.alveren.habits.MessageFlow;

import com.alveren.habits.models.enums.SyncStatus;

public class UserCoachMessage extends MessageFlowItem {

    private String textMessage;
    private boolean addToUserMessage;
    /**
     * Shadows the base class field; getNext and setNext here use only this copy.
     */
    private int next;
    private String identifier;
    private int syncStatus;
    private int currentMessageId;
    /**
     * No constructor sets this; it changes only through setRealUserMessage.
     */
    private boolean isRealUserMessage = false;

    /**
     * Defaults syncStatus to the NEVER_SYNCED code and addToUserMessage to true.
     */
    public UserCoachMessage(int next, int messageCardtype, String message) {
        this(next, messageCardtype, message, SyncStatus.NEVER_SYNCED.getCode(), true);
    }

    public UserCoachMessage(int next, int messageCardtype, String message, int syncStatus) {
        this(next, messageCardtype, message, syncStatus, true);
    }

    /**
     * Uses fixed card type 3; syncStatus stays 0 and identifier null.
     */
    public UserCoachMessage(String textMessage, int next) {
        super(next, 3);

        this.textMessage = textMessage;
        this.next = next;
        this.addToUserMessage = true;
    }

    /**
     * Sets identifier and currentMessageId, which the other constructors leave null and 0;
     * addToUserMessage is forced true.
     */
    public UserCoachMessage(String textMessage, int next, String identifier, int messageCardtype, int currentMessageId) {
        super(next, messageCardtype);

        this.textMessage = textMessage;
        this.next = next;
        this.identifier = identifier;
        this.currentMessageId = currentMessageId;
        this.addToUserMessage = true;
    }

    public UserCoachMessage(String textMessage, int next, boolean addToUserMessage, int messageCardType) {
        super(next, messageCardType);
        this.textMessage = textMessage;
        this.next = next;
        this.addToUserMessage = addToUserMessage;
    }

    public UserCoachMessage(int next, int messageCardType, String message, int syncStatus, boolean addToUserMessage) {
        super(next, messageCardType);
        this.textMessage = message;
        this.next = next;
        this.syncStatus = syncStatus;
        this.addToUserMessage = addToUserMessage;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public int getNext() {
        return next;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public boolean isAddToUserMessage() {
        return addToUserMessage;
    }

    public void setAddToUserMessage(boolean value) {
        this.addToUserMessage = value;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public int getCurrentMessageId() {
        return currentMessageId;
    }

    public void setCurrentMessageId(int currentMessageId) {
        this.currentMessageId = currentMessageId;
    }

    public boolean isRealUserMessage() {
        return isRealUserMessage;
    }

    public void setRealUserMessage(boolean realUserMessage) {
        isRealUserMessage = realUserMessage;
    }
}
