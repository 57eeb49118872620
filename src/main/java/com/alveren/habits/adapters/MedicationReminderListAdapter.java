/*
 * Lists the user's medication reminders with name, dosage and schedule start date, each row with a
 * delete and an edit action. Delete asks for confirmation, then removes the row, marks the
 * reminder deleted and unsynced, saves it, reschedules alarms from the remaining list, and uploads
 * pending reminders on a background thread. Edit opens AddMedicationReminderActivity for a result,
 * passing the reminder's unique id. Both actions first reload the list from storage through
 * updateReminderList, so that position indexes fresh data.
 */
package com.alveren.habits.adapters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.AddMedicationReminderActivity;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.client.MedicationReminderManager;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.service.MedicationReminderSetAlarmService;

import java.util.List;

public class MedicationReminderListAdapter extends ArrayAdapter<MedicationReminder> {

    /**
     * The same list object given to the ArrayAdapter superclass, so getItem and this field read
     * the same entries.
     */
    private List<MedicationReminder> reminderList;
    private Activity mActivity;

    public MedicationReminderListAdapter(Activity activity, int layoutResourceId, List<MedicationReminder> data) {
        super(activity, layoutResourceId, data);
        this.reminderList = data;
        this.mActivity = activity;
    }

    /**
     * Clears and refills the shared list object in place instead of replacing the field, so the
     * superclass, which holds the same object, sees the reloaded reminders.
     */
    public void updateReminderList () {
        List<MedicationReminder> reminderList = MedicationReminder.getAllMedications(mActivity);
        this.reminderList.clear();
        this.reminderList.addAll(reminderList);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MedicationReminderListItemHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            row = inflater.inflate(R.layout.medication_reminder_list_item, parent, false);

            holder = new MedicationReminderListItemHolder();
            holder.tvMedicationReminderName = (TextView) row.findViewById(R.id.tvMedicationReminderName);
            holder.tvMedicationReminderDosage = (TextView) row.findViewById(R.id.tvMedicationReminderDosage);
            holder.tvMedicationReminderTime = (TextView) row.findViewById(R.id.tvMedicationReminderTime);
            holder.ivMedicationReminderDelete = (ImageView) row.findViewById(R.id.ivMedicationReminderDelete);
            holder.btEditReminder = (TextView) row.findViewById(R.id.btEditReminder);

            row.setTag(holder);
        } else {
            holder = (MedicationReminderListItemHolder) row.getTag();
        }

        // One listener serves both buttons and picks the action by view id. It is created on each
        // bind, so it captures this row's position.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ivMedicationReminderDelete:
                        updateReminderList();

                        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.delete_confirmation_dialog, null);
                        final Dialog dialog = new Dialog(mActivity, R.style.InfoDialog);
                        dialog.setContentView(dialogView);

                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.show();

                        dialogView.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialogView.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The reminder is taken out before removal, because remove shifts
                                // later entries down one place.
                                MedicationReminder medicationReminder = reminderList.get(position);
                                reminderList.remove(position);
                                notifyDataSetChanged();

                                // The reminder is flagged as deleted rather than dropped from
                                // storage. It is set to NEVER_SYNCED so it counts as a pending
                                // change, then saved with edit.
                                medicationReminder.setIsDeleted(1);
                                medicationReminder.setSyncStatus(SyncStatus.NEVER_SYNCED);
                                medicationReminder.edit(mActivity, true);


                                Intent medicationIntent = new Intent(mActivity, MedicationReminderSetAlarmService.class);
                                // The reminder count for the day is computed from the list after
                                // removal, so the deleted reminder no longer counts toward the
                                // rescheduled alarms.
                                medicationIntent.putExtra("reminders_for_day", MedicationReminder.getTotalRemindersForDay(reminderList));
                                MedicationReminderSetAlarmService.enqueueMedicationReminderWork(mActivity, medicationIntent);

                                // AsyncTask.execute runs this on a background executor, keeping
                                // the account lookup and the network upload off the main thread.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Account account = Utils.getConnectedAccount(mActivity);
                                        String accountName = account.name;
                                        // The auth token is read as the account's password stored
                                        // in AccountManager.
                                        String authToken = AccountManager.get(mActivity).getPassword(account);

                                        // Collects the reminders the manager reports as waiting
                                        // for upload and sends them with the account's
                                        // credentials.
                                        List<MedicationReminder> medicationReminder = MedicationReminderManager.getItemsToBeUploaded(mActivity);

                                        NetworkUtilities.uploadReminder(mActivity, accountName, authToken, medicationReminder);

                                    }
                                });

                            }
                        });
                        break;
                    case R.id.btEditReminder:
                        updateReminderList();

                        Intent editMedication = new Intent(mActivity, AddMedicationReminderActivity.class);
                        editMedication.putExtra("isEditScreen", true);
                        MedicationReminder reminder = reminderList.get(position);
                        Log.d("medication", "onClick: "+reminder.toString());
                        // The reminder is passed by its unique id as a string, not as an object.
                        editMedication.putExtra("medication_reminder", reminder.getUniqueId().toString());

                        // The result comes back to mActivity's onActivityResult with request code
                        // 58.
                        mActivity.startActivityForResult(editMedication, 58);


                        break;


                }
            }
        };

        holder.ivMedicationReminderDelete.setOnClickListener(onClickListener);
        holder.btEditReminder.setOnClickListener(onClickListener);

        // getItem reads the superclass's list, which is the same object as reminderList.
        holder.tvMedicationReminderName.setText(getItem(position).getMedicationName());
        holder.tvMedicationReminderDosage.setText(getItem(position).getDosageValue() + " " + getItem(position).getDosageUnitType().getDisplayText());
        // The time view shows the schedule start date, formatted with the shared
        // appointmentDateFormatter.
        holder.tvMedicationReminderTime.setText(HabitsConstants.appointmentDateFormatter.format(getItem(position).getScheduleStartDate()));



        return row;
    }


    /**
     * Row views for one reminder, found once per inflated row and reused through the view tag.
     */
    static class MedicationReminderListItemHolder {
        TextView tvMedicationReminderName;
        TextView tvMedicationReminderDosage;
        TextView tvMedicationReminderTime;
        ImageView ivMedicationReminderDelete;
        TextView btEditReminder;

    }


}
