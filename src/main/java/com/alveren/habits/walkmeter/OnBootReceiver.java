/*
 * On each broadcast it receives, restores the stored default user's background work: starts or
 * stops the walkmeter according to a saved preference, schedules notifications, requests a data
 * upload and downloads the chat conversation.
 */
package com.alveren.habits.walkmeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alveren.habits.Habits;
import com.alveren.habits.Utils;
import com.alveren.habits.client.ChatDataLoader;
import com.alveren.habits.models.User;

public class OnBootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
    User user = User.getDefaultUser(context);
    // With no default user, everything below is skipped, including the walkmeter, schedules, sync
    // and message download.
    if (user == null) {
      return;
    }
    
    // Start walkmeter if required
    boolean isWalkmeterOn = sharedPreferences.getBoolean("is_walkmeter_on", true);
    // The preference defaults to true, so a key never saved starts the walkmeter.
    if (isWalkmeterOn) {
      Utils.startWalkmeter(context);
    } else {
      Utils.stopWalkmeter(context);
    }

    // reminders
    if (sharedPreferences.getBoolean("show_reminder_notification", true)) {
      // The reminder flag also defaults to true when unset.
      Habits.scheduleNotifications();
    }

    // Daily tip
    Habits.reScheduleDailyTipNotification();
    Habits.scheduleFoodNotTrackedNotification();
    if (sharedPreferences.getBoolean("show_reminder_notification", true)) {
      Habits.scheduleNotifications();
    }

    // upload data
    Utils.requestSync(context, false);

    // Download messages
    new ChatDataLoader(context).downloadConversation();

  }
}
