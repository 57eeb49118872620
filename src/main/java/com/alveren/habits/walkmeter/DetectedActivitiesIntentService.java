package com.alveren.habits.walkmeter;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.alveren.habits.models.User;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * IntentService for handling incoming intents that carry activity recognition results.
 */
public class DetectedActivitiesIntentService extends IntentService {

    /**
     * Fields are static so their state carries from one intent to the next, even when a fresh
     * service instance handles each one.
     */
    protected static final String TAG = "DetectedActivitiesIS";
    public static User mUser;
    public static boolean isUserDoingPhysicalActivity = false;
    public static boolean isTimerRunning = false;
    private static boolean isCounterRunning = false;
    private static SharedPreferences preferences;

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public DetectedActivitiesIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    /**
     * Clears the pending-check flag first. It asks GoogleFitService for request type 9 only if
     * nothing has set isUserDoingPhysicalActivity since STILL cleared it.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            isCounterRunning = false;
            Log.d(TAG, "run: runnable");
            if(!isUserDoingPhysicalActivity) {
                Intent serviceIntent = new Intent(getApplicationContext(), GoogleFitService.class);
                serviceIntent.putExtra("requestType", 9);
                GoogleFitService.enqueueWork(getApplicationContext(), serviceIntent);
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();

    }


    /**
     * Handles incoming intents.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Handler h = new Handler();
        // extractResult gives null for an intent with no recognition result, so such intents are
        // ignored.
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

        if (result == null) {
            return;
        }

        // Get the list of the probable activities associated with the current state of the
        // device. Each activity is associated with a confidence level, which is an int between
        // 0 and 100.
        ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();

        // Only activities with confidence above 50 count: 51 passes, 50 does not. Several may
        // pass, and each sets the shared flag in list order.
        for (DetectedActivity activity : detectedActivities) {
            if (activity.getConfidence() > 50) {
                switch (activity.getType()) {
                    // UNKNOWN is handled the same as IN_VEHICLE and marks the user as active.
                    case DetectedActivity.UNKNOWN:
                    case DetectedActivity.IN_VEHICLE: {
                        isUserDoingPhysicalActivity = true;
                        Log.d(TAG, "onHandleIntent: IN_VEHICLE");
                        break;
                    }
                    case DetectedActivity.ON_BICYCLE: {
                        isUserDoingPhysicalActivity = true;
                        Log.d(TAG, "ON_BICYCLE");
                        break;
                    }
                    case DetectedActivity.ON_FOOT: {
                        Log.d(TAG, "onHandleIntent: WALKING");
                        isUserDoingPhysicalActivity = true;
                        // Movement cancels a pending inactivity check and lets the next STILL
                        // start a new one.
                        if (isCounterRunning) {
                            h.removeCallbacks(mRunnable);
                            isCounterRunning = false;
                        }
                        break;
                    }
                    case DetectedActivity.WALKING:
                    case DetectedActivity.RUNNING: {
                        Log.d(TAG, "onHandleIntent: WALKING");
                        isUserDoingPhysicalActivity = true;
                        if (isCounterRunning) {
                            h.removeCallbacks(mRunnable);
                            isCounterRunning = false;
                        }
                        break;
                    }
                    case DetectedActivity.STILL: {
                        Log.d(TAG, "onHandleIntent: STILL");

                        // Acts only on the change from active to still. Repeated STILL results
                        // leave the flag and the counter untouched.
                        if (isUserDoingPhysicalActivity) {
                            isUserDoingPhysicalActivity = false;
                            // run the runnable, if no activity by the user changes isUserDoingPhysicalActivity,
                            // if it changes the runnable has to be stopped.
                            if (!isCounterRunning) {
                                isCounterRunning = true;
                                Log.d(TAG, "onHandleIntent: inside still");
                                mRunnable.run();
                            }

                        }
                        //get the current time of the device
                        Calendar cal = Calendar.getInstance();
                        // Uses the device's default time zone. With hour <= 15, 15:59 is inside
                        // the window and 16:00 is not.
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        int day = cal.get(Calendar.DAY_OF_WEEK);
                        //office hours only, i.e. from 10am to 3pm on weekdays
                        if (hour >= 10 && hour <= 15 && (Calendar.MONDAY <= day && day <= Calendar.FRIDAY)) {
                            // Loaded once per process and kept in the static field.
                            if (preferences == null) {
                                preferences = getSharedPreferences("Habits", MODE_PRIVATE);
                            }

                        }
                        break;
                    }
                    // Any other type above the threshold, such as TILTING, counts as physical
                    // activity.
                    default: {
                        isUserDoingPhysicalActivity = true;
                        Log.d(TAG, "Physical Activity " + activity.toString()
                        );
                        break;

                    }
                }
            }
        }

    }
}
