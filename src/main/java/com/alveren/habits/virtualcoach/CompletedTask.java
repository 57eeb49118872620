/*
 * Persists the completion of a task, keyed by a string id, through the content provider at
 * COMPLETED_TASK_CONTENT_URI. save looks the id up first and then inserts or updates. Both lookups
 * query the provider and turn cursor rows into objects through DBHelper.getCompletedTaskList,
 * closing the cursor afterwards. getContentValues builds the row layout that both insert and
 * update write.
 */
package com.alveren.habits.virtualcoach;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CompletedTask {
  private static final String TAG = CompletedTask.class.getSimpleName();
  private String id;
  private Date dateCompletedOn;

  public CompletedTask (String id, Date dateCompletedOn) {
    this.id = id;
    this.dateCompletedOn = dateCompletedOn;
  }

  /**
   * Returns the new row's Uri on insert but null when an existing row was updated, so a null
   * result alone does not mean nothing was written.
   */
  public Uri save (Context context) {
    ContentResolver contentResolver = context.getContentResolver();
    CompletedTask existingCompletedTask = getCompletedTask(id, context);
    Uri uri = null;
    if (existingCompletedTask == null) {
      uri = contentResolver.insert(HabitsContentProvider.COMPLETED_TASK_CONTENT_URI, this.getContentValues());
    } else {
      // The update targets the base URI with the id appended as a path segment and passes no
      // selection or arguments.
      contentResolver.update(Uri.withAppendedPath(HabitsContentProvider.COMPLETED_TASK_CONTENT_URI, id), this.getContentValues(), null, null);
    }
    return uri;
  }

  public static CompletedTask getCompletedTask (String id, Context context) {
    CompletedTask completedTask = null;
    String [] projection = null;
    // Matches on the unique_id column, which getContentValues fills from the id field.
    String selection = "unique_id = ?";
    String [] selectionArgs = {id};
    ContentResolver contentResolver = context.getContentResolver();
    Cursor cursor = contentResolver.query(HabitsContentProvider.COMPLETED_TASK_CONTENT_URI, projection, selection, selectionArgs, null);

    // With no matching rows DBHelper is skipped and null is returned.
    if (cursor.getCount() > 0) {
      DBHelper dbHelper = DBHelper.getInstance(context);
      try {
        // A ParseException from row conversion is swallowed and leaves the result null; if several
        // rows share the id, only the first is returned.
        List<CompletedTask> completedTaskList = dbHelper.getCompletedTaskList(cursor);
        Log.d(TAG, "Tasklist size " + completedTaskList.size());

        if (completedTaskList.size() > 0) {
          completedTask = completedTaskList.get(0);
        }

      } catch (ParseException e) {

      }
    }

    if (cursor != null)
      cursor.close();

    return completedTask;
  }

  public static List<CompletedTask>  getAllCompletedTasks (Context context) {
    String [] projection = null;
    String [] selectionArgs = null;
    List<CompletedTask> completedTasks = null;
    ContentResolver contentResolver = context.getContentResolver();
    Cursor cursor = contentResolver.query(HabitsContentProvider.COMPLETED_TASK_CONTENT_URI, projection, null, selectionArgs, null);

    // Returns null, not an empty list, when the query yields no rows or when row conversion throws
    // ParseException.
    if (cursor.getCount() > 0) {
      DBHelper dbHelper = DBHelper.getInstance(context);
      try {
        completedTasks = dbHelper.getCompletedTaskList(cursor);
        Log.d(TAG, "Tasklist size " + completedTasks.size());
      } catch (ParseException e) {

      }
    }

    if (cursor != null)
      cursor.close();

    return completedTasks;
  }

  public ContentValues getContentValues () {
    ContentValues values = new ContentValues();
    // Dates are stored as text in yyyy-MM-dd HH:mm:ss form, in the device's default time zone,
    // with Locale.US so digits stay ASCII on any device locale; a fresh formatter per call means
    // no SimpleDateFormat instance is shared between threads.
    SimpleDateFormat DB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    values.put("date_completed", DB_DATE_FORMAT.format(getDateCompletedOn()));
    values.put("unique_id", id);
    return values;
  }

  public String getId() {
    return id;
  }

  public Date getDateCompletedOn() {
    return dateCompletedOn;
  }
}
