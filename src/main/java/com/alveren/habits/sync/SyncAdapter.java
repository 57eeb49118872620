/*
 * Runs the app's two-way data sync with the server. The framework callback only hands off to
 * Utils.requestSync, and the static applySync does the work. applySync reads the last download
 * time from the "Habits" preferences and syncs chat messages. It downloads each data category from
 * a window that starts one day before that time, and uploads physical activity and weight along
 * the way. It then stores a new sync time, uploads the remaining local categories, refreshes food
 * targets, learning content and prescriptions, and broadcasts "syncFinished". Before most steps it
 * returns early if the caller's AsyncTask has been cancelled. Any exception ends the run after
 * printing its stack trace.
 */
package com.alveren.habits.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alveren.habits.Utils;
import com.alveren.habits.client.ActivitySessionManager;
import com.alveren.habits.client.AinaLogManager;
import com.alveren.habits.client.BloodPressureManager;
import com.alveren.habits.client.ChatDataLoader;
import com.alveren.habits.client.FoodInfoManager;
import com.alveren.habits.client.GlucoseManager;
import com.alveren.habits.client.HbA1cManager;
import com.alveren.habits.client.InsulinManager;
import com.alveren.habits.client.KetoneManager;
import com.alveren.habits.client.LipidsManager;
import com.alveren.habits.client.MedicationReminderManager;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.client.PhysicalActivityManager;
import com.alveren.habits.client.PrescriptionManager;
import com.alveren.habits.client.WeightManager;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.MedicationLogger;
import com.alveren.habits.models.User;
import com.alveren.habits.persistence.HabitsContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sync adapter for the app. A system-triggered sync only requests a sync through {@link Utils};
 * the actual download and upload work is done in {@link #applySync}.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";

    /**
     * Context from the constructor, used only by onPerformSync to request a sync.
     */
    private final Context mContext;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        Log.v(TAG, "Perform Sync Called");

        // No network work happens on the framework's sync thread, and syncResult is never touched,
        // so the framework records no stats or errors for this run.
        Utils.requestSync(mContext, Boolean.FALSE);

    }

    /**
     * masterTask may be null, in which case the cancellation checks never fire. account is
     * dereferenced inside the try, so a null account ends the run through the outer catch.
     */
    public static void applySync(Context context, Account account, User defaultUser, AsyncTask masterTask) {
        try {

            // Mode 0 is Context.MODE_PRIVATE. The same file also holds user_server_identifier,
            // which is read further down.
            SharedPreferences settings = context.getSharedPreferences("Habits", 0);
            Date currentTime;
            String downloadSyncTimeStr = settings.getString("last_download_sync_time", null);
            // The pattern's S counts milliseconds, so the six-digit fraction is milliseconds
            // zero-padded (123 ms is written "000123"). "+00:00" is literal text, which
            // setTimeZone on the next line makes true.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS+00:00", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            // With no stored time, the first window starts 604,800,000 ms (seven days) before now.
            if (downloadSyncTimeStr == null) {
                // first sync: start one week back
                currentTime = new Date(System.currentTimeMillis() - 24l * 60l * 60l * 1000l * 7l);
                downloadSyncTimeStr = fmt.format(currentTime);

            }
            // Returning here or at any later check leaves last_download_sync_time unchanged, so
            // the next run asks for the same window again.
            if (masterTask != null && masterTask.isCancelled()) return;
            ChatDataLoader.syncChatMessages(context);
            if (masterTask != null && masterTask.isCancelled()) return;


            String username = account.name;
            AccountManager accountManager = AccountManager.get(context);
            // The stored account password goes with the username into every NetworkUtilities call
            // below.
            String password = accountManager.getPassword(account);


            //download updates from server
            List<FoodInfo> foodInfoTobeSynced = NetworkUtilities.fetchFoodUpdates(context, username, password, downloadSyncTimeStr);
            if (masterTask != null && masterTask.isCancelled()) return;

            // Parses the stored or generated string back with the same format, so the round trip
            // keeps the instant.
            Date syncWindowStart = fmt.parse(downloadSyncTimeStr);
            String shortFormatStartDate;
            // This formatter has no time zone set, so it uses the device default, and the day it
            // prints can differ from the UTC day of the stored time.
            SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy-MM-dd");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(syncWindowStart);
            // Moving back one day overlaps the previous window, so records near the boundary are
            // fetched again. A last sync on day D gives a start string for day D−1.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            syncWindowStart = calendar.getTime();
            shortFormatStartDate = yearMonthDayFormat.format(syncWindowStart);
            // Food updates used the full timestamp string; every fetch below uses the shorter
            // shortFormatStartDate.
            if (masterTask != null && masterTask.isCancelled()) return;

            NetworkUtilities.fetchPhysicalActivityUpdates(context, username, password, shortFormatStartDate);
            if (masterTask != null && masterTask.isCancelled()) return;

            // The upload window ends at the current time.
            Calendar finalEndDate = Calendar.getInstance();

            // calendar still holds the window start minus one day, so the list covers that point
            // up to now for defaultUser.
            List physicalActivitiesReadyForUpload = PhysicalActivityManager.getPhysicalActivityUploadList(context, calendar, finalEndDate, defaultUser);
            Log.v(TAG, "PhysicalActivity  Items to be uploaded " + physicalActivitiesReadyForUpload.size());
            List successfullyUploadedList = NetworkUtilities.uploadPhysicalActivity(context, username, password, physicalActivitiesReadyForUpload);
            // getDate() returns only the day of the month, so this log shows two day numbers, not
            // full dates.
            Log.v(TAG, "From " + calendar.getTime().getDate() + " to " + finalEndDate.getTime().getDate() + " num of items successfullyUploadedList physicalactivity" + successfullyUploadedList.size());


            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchWeightUpdates(context, username, password, shortFormatStartDate);
            if (masterTask != null && masterTask.isCancelled()) return;

            WeightManager.uploadWeight(context);
            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchGlucoseUpdates(context, username, password, shortFormatStartDate);

            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchInsulinUpdates(context, username, password, shortFormatStartDate);

            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchHbA1cUpdates(context, username, password, shortFormatStartDate);


            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchKetoneUpdates(context, username, password, shortFormatStartDate);

            if (masterTask != null && masterTask.isCancelled()) return;
            // The five lipid types are fetched one call at a time, each behind its own
            // cancellation check.
            NetworkUtilities.fetchLipidUpdates(context, username, password, shortFormatStartDate, HabitsContract.Lipids.LipidType.HDL);
            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchLipidUpdates(context, username, password, shortFormatStartDate, HabitsContract.Lipids.LipidType.TDL);
            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchLipidUpdates(context, username, password, shortFormatStartDate, HabitsContract.Lipids.LipidType.LDL);
            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchLipidUpdates(context, username, password, shortFormatStartDate, HabitsContract.Lipids.LipidType.TRIGLYCERIDES);
            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchLipidUpdates(context, username, password, shortFormatStartDate, HabitsContract.Lipids.LipidType.APOB);

            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchActivitySessionUpdates(context, username, password, shortFormatStartDate);
            NetworkUtilities.fetchBloodPressureUpdates(context, username, password, shortFormatStartDate);

            if (masterTask != null && masterTask.isCancelled()) return;
            // Medication reminders are downloaded with the username alone, without the password.
            MedicationReminderManager.downloadMedicationreminders(context, username, shortFormatStartDate);

            if (masterTask != null && masterTask.isCancelled()) return;
            NetworkUtilities.fetchMedicationLoggerUpdates(context, username, password, shortFormatStartDate);

            if (masterTask != null && masterTask.isCancelled()) return;

            // save the current time to the preference when sync is happened
            SharedPreferences.Editor editor = settings.edit();
            // The new time is stored after all downloads but before any upload, so a later
            // cancellation or failed upload doesn't roll it back. The next run then starts one day
            // before this moment.
            currentTime = new Date();
            editor.putString("last_download_sync_time", fmt.format(currentTime));
            // apply() queues the write to disk and returns at once.
            editor.apply();

            //upload data to server
            if (masterTask != null && masterTask.isCancelled()) return;

            // Food uploads use the list returned by fetchFoodUpdates. From here to the end there
            // are no cancellation checks.
            FoodInfoManager.uploadFoodInfo(context, foodInfoTobeSynced);
            MedicationReminderManager.uploadMedicationReminder(context);
            MedicationLogger.uploadMedicationLogger(context);
            GlucoseManager.uploadGlucose(context);
            InsulinManager.uploadInsulin(context);
            HbA1cManager.uploadHbA1c(context);
            KetoneManager.uploadKetone(context);
            AinaLogManager.uploadAinaLog(context);
            LipidsManager.uploadLipds(context);
            BloodPressureManager.uploadBloodPressure(context);
            ActivitySessionManager.uploadActivitySession(context);

            // Falls back to "0" when no server id has been stored.
            String serverId = settings.getString("user_server_identifier", "0");
            // Only a food-target failure is caught here, so learning content, prescriptions and
            // the broadcast still run. Exceptions from the other calls skip to the outer catch and
            // the broadcast is not sent.
            try {
                NetworkUtilities.refreshUserFoodTargets(context, serverId, username, password);
            } catch (Exception ex) {
                Log.e(TAG, "Failed to fetch food targets for user");
                ex.printStackTrace();
            }
            NetworkUtilities.updateUserLearningContent(context, username, password, serverId);
            // syncWindowStart is the last sync time minus one day.
            PrescriptionManager.syncPrescription(syncWindowStart, context);
            Intent intent = new Intent("syncFinished");
            // A local broadcast reaches only receivers in this app's process. It is sent only when
            // every step finished without cancellation or exception.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } catch (Exception ex) {
            // The caller gets no signal of failure; the only trace is the printed stack trace.
            ex.printStackTrace();
        }
    }
}
