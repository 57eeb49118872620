/*
 * Holds the message text shown for one glucose type within a range rule.
 */
package com.alveren.habits.models.therapy;

public class InsulinTherapyRecommendation {
    String message;

    public InsulinTherapyRecommendation(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
