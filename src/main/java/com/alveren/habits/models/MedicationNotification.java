package com.alveren.habits.models;

/**
 * Text of a notification card on the dashboard (medication reminders and other pushes).
 */
public class MedicationNotification {

    private String title, content, imageUrl;

    public MedicationNotification(String title, String content) {
        this(title, content, null);
    }

    public MedicationNotification(String title, String content, String imageUrl) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
