package com.alveren.habits.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alveren.habits.service.MedicationReminderNotificationService;
import com.alveren.habits.service.MedicationReminderSetAlarmService;

/**
 * Hands the unchanged intent to the reminder service's work queue (a dose, snooze or refill alarm,
 * which carries "intent_type"), or to the alarm-setting service (the daily rescheduling alarms).
 * The log line follows the enqueue.
 */
public class MedicationReminderAlarmServiceBR extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.hasExtra("intent_type"))
      MedicationReminderNotificationService.enqueueMedicationReminderNotificationWork(context, intent);
    else
      MedicationReminderSetAlarmService.enqueueMedicationReminderWork(context, intent);

    Log.d("MedicationReminderAlarm", "onReceive: ");
  }
}
