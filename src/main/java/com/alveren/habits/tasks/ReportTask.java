/*
 * Computes a Report off the main thread, then hands it to a ReportsFragment for display.
 */
package com.alveren.habits.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alveren.habits.fragments.ReportsFragment;
import com.alveren.habits.models.Report;
import com.alveren.habits.models.User;

public class ReportTask extends AsyncTask<Report, Integer, Report> {
    private static final String TAG = ReportTask.class.getSimpleName();

    private Context mContext;
    private ReportsFragment mReportsFragment;
    private User mUser;

    public ReportTask(Context context, ReportsFragment frag, User mUser) {
        mContext = context;
        mReportsFragment = frag;
        this.mUser = mUser;
    }

    @Override
    protected Report doInBackground(Report... params) {
        // Only the first Report is used, and it is read outside the try, so at least one must be
        // passed.
        Report r = params[0];
        try {
            r.makeReport(mContext, mUser);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Error parsing data while computing report");
        }
        return r;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Report report) {
        super.onPostExecute(report);
        if (mReportsFragment == null)
            return;
        // setReport runs only while the fragment is visible, but notifiyDataChanged runs whenever
        // the fragment is non-null.
        if (mReportsFragment.isVisible()) {
            mReportsFragment.setReport(report);
        }
        mReportsFragment.notifiyDataChanged();
        Log.d(TAG, "here");
    }
}
