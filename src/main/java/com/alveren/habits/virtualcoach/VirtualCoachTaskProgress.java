/*
 * Records that a coach task was completed, as a row of id and creation time inserted through the
 * app's content provider. save first asks the database helper for an existing row and returns
 * without inserting if one is found, so each id is stored once. getContentValues formats the date
 * for that insert.
 */
package com.alveren.habits.virtualcoach;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class VirtualCoachTaskProgress {

  private static final String TAG = VirtualCoachTaskProgress.class.getSimpleName();
  private UUID id;
  private Date dateCreated;

  public VirtualCoachTaskProgress(UUID id, Date dateCreated) {
    this.id = id;
    this.dateCreated = dateCreated;
  }

  public VirtualCoachTaskProgress(UUID id) {
    this.id = id;
    this.dateCreated = new Date();
  }

  public void save(Context c, Boolean useUTCTime) {
    ContentResolver cr = c.getContentResolver();
    VirtualCoachTaskProgress virtualCoachTaskProgress = DBHelper.getInstance(c).getVirtualCoachTaskProgress(id);
    if (virtualCoachTaskProgress != null) {
      Log.d(TAG, "virtualCoachTaskProgress exists " + this.id);
      return;
    }
    cr.insert(HabitsContentProvider.VIRTUALCOACHTASK_PROGRESS_URI, this.getContentValues(useUTCTime));
  }

  public ContentValues getContentValues(boolean useUTCTime) {
    ContentValues values = new ContentValues();
    // The US locale keeps digits in ASCII. With useUTCTime false, the device's default time zone
    // is used, so 14:00 UTC is written as 16:00 in a UTC+2 zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    if (useUTCTime)
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    values.put("date_created", sdf.format(this.getDateCreated()));
    values.put("id", this.getId().toString());
    Log.d(TAG, "Virtual Coach Task Progress " + values);
    return values;
  }

  public UUID getId() {
    return id;
  }

  public Date getDateCreated() {
    return dateCreated;
  }
}
