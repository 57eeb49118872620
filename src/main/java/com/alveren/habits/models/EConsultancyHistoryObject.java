/*
 * Holds one consultation history entry as plain strings: date, preview message, preview subject,
 * status and reference id. Date, preview message and status can be replaced after construction,
 * but subject and reference id are fixed by the constructor.
 */
package com.alveren.habits.models;

public class EConsultancyHistoryObject {

    /**
     * Kept as given with no parsing, so its format is whatever the caller supplies.
     */
    private String date;
    private String previewMessage;
    private String previewSubject;
    private String status;
    private String referenceId;

    public EConsultancyHistoryObject(String date, String previewMessage, String previewSubject, String status, String referenceId) {
        this.date = date;
        this.previewMessage = previewMessage;
        this.previewSubject = previewSubject;
        this.status = status;
        this.referenceId = referenceId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPreviewMessage() {
        return previewMessage;
    }

    public void setPreviewMessage(String previewMessage) {
        this.previewMessage = previewMessage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPreviewSubject() {
        return previewSubject;
    }

    public String getReferenceId() {
        return referenceId;
    }
}
