/*
 * Builds a summary of the user's tracking plan by filling the content format string with three
 * values read from shared preferences: the chosen weight-tracking days, the number of
 * food-tracking days and a glucose-tracking sentence. All keys and message strings come in through
 * the constructor, and getContent reads the stored answers again on each call. validate always
 * passes because the section asks for no input.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;
import android.util.Log;

import com.alveren.habits.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrackingFrequencySummaryContentSection extends ContentSection{


    private String weightAnswerKey, foodAnswerKey, glucoseFrequencyKey, glucoseFrequencyPeriodKey;
    private String glucoseTrackingDefaultMessage, glucoseTrackingScheduleFormatString;

    public TrackingFrequencySummaryContentSection(String topic, String title, String imageURL, String content,
                                                  String weightAnswerKey, String foodAnswerKey, String glucoseFrequencyKey, String glucoseFrequencyPeriodKey,
                                                  String glucoseTrackingDefaultMessage, String glucoseTrackingScheduleFormatString) {
        super(topic, title, imageURL, content);
        sectionType = SectionType.TRACKING_FREQUENCY_SUMMARY_CONTENT;
        this.weightAnswerKey = weightAnswerKey;
        this.foodAnswerKey = foodAnswerKey;
        this.glucoseFrequencyKey = glucoseFrequencyKey;
        this.glucoseFrequencyPeriodKey = glucoseFrequencyPeriodKey;
        this.glucoseTrackingDefaultMessage = glucoseTrackingDefaultMessage;
        this.glucoseTrackingScheduleFormatString = glucoseTrackingScheduleFormatString;
    }

    @Override
    public String getContent(Context context) {

        // The days stored as a string set are copied into a list so they can be joined into one
        // readable phrase; with no stored days the first format argument is an empty string.
        Set<String> weightTrackingDays = Utils.readStringSetFromSharedPrefs(context, this.weightAnswerKey, new HashSet<String>());
        String weightDaysTracking = "";
        if (weightTrackingDays != null && weightTrackingDays.size() > 0){
            List<String> trackingDays = new ArrayList<>();
            trackingDays.addAll(weightTrackingDays);
            weightDaysTracking = Utils.concatenateReadableString(trackingDays, " and ", ", ");
        }

        // Defaults to 3 days when no food answer was saved.
        int foodDaysTracked = Utils.readIntFromSharedPrefs(context, this.foodAnswerKey, 3);
        // -1 marks a missing glucose frequency so it can be told apart from an explicit 0.
        int glucoseTrackingFrequency = Utils.readIntFromSharedPrefs(context, this.glucoseFrequencyKey, -1);
        String glucoseTrackingPeriod = Utils.readStringFromSharedPrefs(context, this.glucoseFrequencyPeriodKey, null);
        String glucoseTrackingStatement = this.glucoseTrackingDefaultMessage;
        Log.d("section", "this.glucoseTrackingScheduleFormatString" + this.glucoseTrackingScheduleFormatString +" "+  glucoseTrackingFrequency + " " + glucoseTrackingPeriod);

        // Three cases apply. A missing frequency or period gives the default message. A frequency
        // of 0 gives an empty statement. Any other value fills the schedule format with the
        // frequency and then the period, so 2 and "week" fill its first and second placeholders.
        if(glucoseTrackingFrequency <= -1 || glucoseTrackingPeriod == null) {
            glucoseTrackingStatement = this.glucoseTrackingDefaultMessage;

        } else if(glucoseTrackingFrequency == 0) {
            glucoseTrackingStatement = "";
        } else {
            glucoseTrackingStatement = String.format(this.glucoseTrackingScheduleFormatString, glucoseTrackingFrequency, glucoseTrackingPeriod);
        }


        // The content string must take its arguments in this order: weight days as a string, food
        // days as an integer, then the glucose statement. A placeholder of the wrong type makes
        // String.format throw.
        return String.format(this.content, weightDaysTracking, foodDaysTracked, glucoseTrackingStatement);
    }

    @Override
    public boolean validate() {
        return true;
    }
}
