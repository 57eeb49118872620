package com.alveren.habits.models;

/**
 * A photo of a lab report or prescription attached to an appointment request; imageUrl is the
 * path of the image file.
 */
public class ScannedDocument {

    public enum Type { LAB_REPORT, PRESCRIPTION }

    private String imageUrl;
    private Type type;

    public ScannedDocument(String imageUrl, Type type) {
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Type getType() {
        return type;
    }
}
