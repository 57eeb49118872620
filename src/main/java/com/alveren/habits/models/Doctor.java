package com.alveren.habits.models;

/**
 * A physician offered for appointments at a centre.
 */
public class Doctor {

    private String name, image;

    public Doctor(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
