/*
 * Runs SyncAdapter.applySync on a background thread and passes itself, so applySync can stop early
 * once this task is cancelled.
 */
package com.alveren.habits.tasks;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.alveren.habits.Utils;
import com.alveren.habits.models.User;
import com.alveren.habits.sync.SyncAdapter;

public class SyncTask extends AsyncTask<Integer, Integer, Integer> {

    private Context context;
    private User user;
    private Account account;

    public SyncTask(Context context, User user, Account account) {
        this.context = context;
        this.user = user;
        this.account = account;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Without a network, nothing is synced.
        if (Utils.isNetworkAvailable(context)) {
            if (!isCancelled()) {
                SyncAdapter.applySync(context, account, user, this);
            }
        }
        // The result is always 1, so callers can't tell whether a sync ran or succeeded.
        return Integer.valueOf(1);
    }

    /**
     * True before and during execution, and false once the status becomes FINISHED.
     */
    public boolean isTaskRunning() {
        return (this.getStatus() == Status.PENDING || this.getStatus() == Status.RUNNING);
    }
}
