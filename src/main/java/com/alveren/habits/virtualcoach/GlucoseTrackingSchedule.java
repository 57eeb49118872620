/*
 * Task that turns a saved glucose tracking frequency into a reminder sentence. getDisplayString
 * reads a count and a period from shared preferences under the two keys given at construction and
 * phrases them, or returns null when either is missing.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.List;

public class GlucoseTrackingSchedule extends Task {

    private String glucose_tracking_frequency_count_key;
    private String glucose_tracking_frequency_period_type_key;

    public GlucoseTrackingSchedule(int id, List<String> tags, String glucose_tracking_frequency_count_key, String glucose_tracking_frequency_period_type_key) {
        super(id, TaskType.GLUCOSE_TRACKING_SCHEDULE_TASK, tags);
        super.setIconURL("glucose.png");
        this.glucose_tracking_frequency_count_key = glucose_tracking_frequency_count_key;
        this.glucose_tracking_frequency_period_type_key = glucose_tracking_frequency_period_type_key;
    }

    @Override
    public String getDisplayString(Context context) {
        // 0 is passed as the default for the count and null for the period, so a missing entry on
        // either side leads to the null return below.
        int glucose_tracking_frequency_count = Utils.readIntFromSharedPrefs(context,glucose_tracking_frequency_count_key,0);
        String glucose_tracking_frequency_period_type = Utils.readStringFromSharedPrefs(context,glucose_tracking_frequency_period_type_key,null);

        if(glucose_tracking_frequency_count!=0 && glucose_tracking_frequency_period_type!=null) {

            // A count of 1 gives "Track glucose once every week". Any other count, e.g. 3 with
            // "week", gives "Track glucose 3 times every week".
            if(glucose_tracking_frequency_count==1)
            {
                return "Track glucose once every " + glucose_tracking_frequency_period_type;
            }
            else {
                return "Track glucose " + glucose_tracking_frequency_count + " times every " + glucose_tracking_frequency_period_type;
            }
        }

        return null;
    }
}
