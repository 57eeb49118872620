/*
 * Records that a lesson (content id) was completed within a session, and answers questions about
 * those records. save inserts a row through the content provider. The static queries read rows
 * back through the provider, hand the cursor to DBHelper to turn it into objects, and then close
 * the cursor.
 */
package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CompletedLesson {

    private static final String TAG = CompletedLesson.class.getSimpleName();
    private int contentId;
    private int sessionId;
    private Date dateCompletedOn;

    public CompletedLesson(int contentId, int sessionId, Date dateCompletedOn) {
        this.contentId = contentId;
        this.sessionId = sessionId;
        this.dateCompletedOn = dateCompletedOn;
    }

    public Uri save(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = contentResolver.insert(HabitsContentProvider.COMPLETED_LESSON_CONTENT_URI,getContentValues());
        } catch (Exception e) {
            Log.e(TAG, "Error while saving lesson history ");
        }
        return uri;
    }

    /**
     * Returns every stored completion. The result is an empty list, not null, when the provider
     * returns no rows.
     */
    public static List<CompletedLesson> getAllCompletedLessons(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        List<CompletedLesson> completedLessons = new ArrayList<>();
        Cursor mCursor = contentResolver.query(HabitsContentProvider.COMPLETED_LESSON_CONTENT_URI, null, null, null, null);
        if (mCursor.getCount() > 0) {
            // The cursor is converted before it is closed below, since DBHelper reads rows from
            // it.
            completedLessons = DBHelper.getInstance(context).getCompletedLessons(mCursor);
            Log.d(TAG, "Completed Lessons size " + completedLessons.size());
        }
        if (mCursor != null)
            mCursor.close();
        return completedLessons;
    }

    /**
     * True when at least one completion row has this session id; false when there are none or
     * DBHelper returns null.
     */
    public static Boolean isSessionConsideredDone(Context context,int sessionId){
        DBHelper dbHelper = DBHelper.getInstance(context);
        String selection = "session_id = ?";
        String[] selectionArgs = new String[] {String.valueOf(sessionId)};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor mCursor = contentResolver.query(HabitsContentProvider.COMPLETED_LESSON_CONTENT_URI, null, selection, selectionArgs, null);
        List<CompletedLesson> completedLessons = dbHelper.getCompletedLessons(mCursor);
        if (mCursor != null)
            mCursor.close();
        if (completedLessons == null)
            return false;
        else if (completedLessons.size() > 0)
            return true;
        else
            return false;
    }
    
    /**
     * Same check as isSessionConsideredDone, but it matches on content_id, so a lesson counts as
     * done if it was completed in any session.
     */
    public static Boolean isLessonCompleted(Context context, int contentId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        String selection = "content_id = ?";
        String[] selectionArgs = new String[] {String.valueOf(contentId)};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor mCursor = contentResolver.query(HabitsContentProvider.COMPLETED_LESSON_CONTENT_URI, null, selection, selectionArgs, null);
        List<CompletedLesson> completedLessons = dbHelper.getCompletedLessons(mCursor);
        if (mCursor != null)
            mCursor.close();
        if (completedLessons == null)
            return false;
        else if (completedLessons.size() > 0)
            return true;
        else
            return false;
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // No time zone is set, so the completion time is stored in the device's default zone.
        // BloodPressure switches to UTC when syncing.
        SimpleDateFormat dbTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        contentValues.put("date_completed", dbTimestampFormat.format(getDateCompletedOn()));
        contentValues.put("content_id",contentId);
        contentValues.put("session_id",sessionId);
        return contentValues;
    }

    public int getContentId() {
        return contentId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public Date getDateCompletedOn() {
        return dateCompletedOn;
    }
}
