/*
 * Holds the answer to one survey question about how often glucose is tracked: a count and a period
 * text, both set through setters. validate() reports whether both parts have been given. save()
 * writes them to shared preferences under the two keys passed at construction and logs an
 * analytics event. GlucoseTrackingSchedule in this package reads an int and a string back from two
 * such keys to build its reminder text.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

public class GlucoseTrackingFrequencyQuestionSection extends Section {

    private String question;
    private String trackingFrequencyCountAnswerKey;
    private String trackingFrequencyPeriodTypeKey;
    private int trackingFrequency;
    private String trackingFrequencyPeriod;
    private Boolean trackingFrequencyUnknown;

    public GlucoseTrackingFrequencyQuestionSection(String question, String trackingFrequencyCountAnswerKey,String trackingFrequencyPeriodTypeKey) {
        super(SectionType.GLUCOSE_TRACKING_FREQUENCY_QUESTION);
        this.question = question;
        this.trackingFrequencyCountAnswerKey = trackingFrequencyCountAnswerKey;
        this.trackingFrequencyPeriodTypeKey = trackingFrequencyPeriodTypeKey;
        // -1 means no count has been chosen yet, and validate() tests for exactly this value, so a
        // real answer can never be -1.
        this.trackingFrequency = -1;
    }

    @Override
    public void save(Context context) {
        // save() makes no check of its own, so unless validate() was checked first, -1 and a null
        // period are passed on as they are.
        Utils.writeIntToSharedPrefs(context, trackingFrequencyCountAnswerKey, trackingFrequency);
        Utils.writeStringToSharedPrefs(context,trackingFrequencyPeriodTypeKey,trackingFrequencyPeriod);
        Utils.trackGoogleAnalyticsEvent("Tasks", "Save", "GlucoseTrackingFrequency- question " + getQuestion() + " answer " + trackingFrequency + " " + trackingFrequencyPeriod, 1);
    }

    @Override
    public boolean validate() {
        // Only -1 is rejected for the count, so 2 with "week" passes and so does 0 with "week". A
        // null or empty period fails either way.
        return trackingFrequency != -1 && !(trackingFrequencyPeriod == null || trackingFrequencyPeriod.isEmpty());
    }

    public String getQuestion() {
        return question;
    }

    public int getTrackingFrequency() {
        return trackingFrequency;
    }

    public void setTrackingFrequency(int trackingFrequency) {
        this.trackingFrequency = trackingFrequency;
    }

    public String getTrackingFrequencyPeriod() {
        return trackingFrequencyPeriod;
    }

    public void setTrackingFrequencyPeriod(String trackingFrequencyPeriod) {
        this.trackingFrequencyPeriod = trackingFrequencyPeriod;
    }

    public Boolean getTrackingFrequencyUnknown() {
        return this.trackingFrequencyUnknown;
    }

    public void setTrackingFrequencyUnknow(Boolean trackingFrequencyUnknown) {
        this.trackingFrequencyUnknown = trackingFrequencyUnknown;
    }
}
