/*
 * On each broadcast it receives, it requests a sync (passing false) and starts a new download of
 * the chat conversation. It never reads the intent, so it does not check what the network state
 * actually is.
 */
package com.alveren.habits.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alveren.habits.Utils;
import com.alveren.habits.client.ChatDataLoader;

public class InternetStateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = InternetStateChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received InternetStateChangeReceiver");
        Utils.requestSync(context, false);
        new ChatDataLoader(context).downloadConversation();
    }

}
