/*
 * Holds one chat message with its sender, recipient, thread and resource URIs and its read and
 * sent times, and tells whether the coach saved in preferences sent it.
 */
package com.alveren.habits.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class Message {

    private String body;

    private String senderUri;

    private String recipientUri;

    private Date readAt;

    private Date sentAt;

    private String threadUri;

    private String resourceURI;

    public void setThreadUri(String threadUri) {
        this.threadUri = threadUri;
    }

    public void setResourceURI(String resourceURI) {
        this.resourceURI = resourceURI;
    }

    public Message(String resourceURI, String body, String senderUri, String recipientUri, Date readAt, Date sentAt, String threadUri) {
        this.resourceURI = resourceURI;
        this.body = body;
        this.senderUri = senderUri;
        this.recipientUri = recipientUri;
        this.readAt = readAt;
        this.sentAt = sentAt;
        this.threadUri = threadUri;
    }

    /**
     * Leaves resourceURI, readAt, sentAt and threadUri null; the two URIs can be filled in later
     * through their setters.
     */
    public Message(String body, String senderUri, String recipientUri) {
        this(null, body, senderUri, recipientUri, null, null, null);
    }

    public String getBody() {
        return body;
    }

    public String getSenderUri() {
        return senderUri;
    }

    public String getRecipientUri() {
        return recipientUri;
    }

    public Date getReadAt() {
        return readAt;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public String getThreadUri() {
        return threadUri;
    }

    public String getResourceURI() {
        return resourceURI;
    }
    /**
     * Compares the sender with the educator_resource_uri saved in the Habits preferences, ignoring
     * case. If no coach URI is saved, equalsIgnoreCase receives null and the result is false.
     */
    public Boolean isSentByCoach(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Habits", 0);
        String coachId = prefs.getString("educator_resource_uri", null);
        return this.senderUri.equalsIgnoreCase(coachId) ? true : false;
    }
}
