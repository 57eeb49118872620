package com.alveren.habits.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alveren.habits.service.MedicationReminderNotificationService;

/**
 * Hands the unchanged intent to the reminder service's work queue. The log line follows the
 * enqueue.
 */
public class MedicationReminderAlarmServiceBR extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    MedicationReminderNotificationService.enqueueMedicationReminderNotificationWork(context, intent);

    Log.d("MedicationReminderAlarm", "onReceive: ");
  }
}
