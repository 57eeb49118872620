/*
 * Starts the call-duration service when the phone starts ringing or goes off hook, and stops it
 * when the line returns to idle. It reacts only to phone-state broadcasts.
 */
package com.alveren.habits.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alveren.habits.service.CallDurationService;

public class CallDurationReceiver extends BroadcastReceiver {
    private static final String TAG = CallDurationReceiver.class.getSimpleName();
    public static final String SERVICE_TAG = CallDurationService.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The action is compared without regard to case, and any other action is ignored.
        if(action.equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
            // State changed
            if(TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // Incoming or Outgoing
                Log.d(TAG, "Call Received " + state);
                Intent i = new Intent(context, CallDurationService.class);
                // The start and stop intents carry the same category. A ringing start followed by
                // an off-hook start delivers a second start command to the service, and idle stops
                // it.
                i.addCategory(SERVICE_TAG);
                context.startService(i);
            }
            if(TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                // Call Ended
                Log.d(TAG, "Call Ended " + state);
                Intent i = new Intent(context, CallDurationService.class);
                i.addCategory(SERVICE_TAG);
                context.stopService(i);
            }
        }
    }
}
