/*
 * Passes every broadcast it receives, unchanged, to the insulin therapy notification service's
 * work queue.
 */
package com.alveren.habits.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alveren.habits.service.InsulinTherapyNotificationService;

public class InsulinTherapyNotificationServiceBR extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    InsulinTherapyNotificationService.enqueueInsulinTherapyNotificationServiceWork(context, intent);
  }
}
