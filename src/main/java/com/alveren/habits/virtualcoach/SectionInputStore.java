/*
 * One answer given in a section: a reference id, section type, key, value, creation date and sync
 * status. getContentValues turns it into column values, and save inserts those at
 * SECTION_INPUT_URI through the content resolver.
 */
package com.alveren.habits.virtualcoach;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class SectionInputStore {

    private static final String TAG = SectionInputStore.class.getSimpleName();

    private String refId;
    private Section.SectionType sectionType;
    private String key;
    private String value;
    private Date dateCreated;
    private SyncStatus syncStatus;


    public SectionInputStore(String refId, Section.SectionType sectionType, String key, String value, Date dateCreated, SyncStatus syncStatus) {
        this.refId = refId;
        this.sectionType = sectionType;
        this.key = key;
        this.value = value;
        this.dateCreated = dateCreated;
        this.syncStatus = syncStatus;

    }

    public void save(Context context) {
        // Always passes true, so dates stored through save are in UTC.
        context.getContentResolver().insert(HabitsContentProvider.SECTION_INPUT_URI, getContentValues(true));
    }

    public ContentValues getContentValues(boolean saveInUtc) {
        ContentValues values = new ContentValues();
        // A new formatter is made on each call; Locale.US keeps the digits ASCII. For example,
        // 2:05:09 PM formats as 14:05:09 in the time part.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (saveInUtc) {
            // Without this, the device's default time zone would apply to the formatted date.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        values.put("date_created", df.format(getDateCreated()));
        // A fresh random UUID is made on each call, so two calls for the same object give two
        // different ids.
        values.put("id", UUID.randomUUID().toString());
        values.put("ref_id", getRefId());
        values.put("key", getKey());
        values.put("value", getValue());
        // Stores the enum's identifier string, such as "textinputquestion", not the constant name.
        values.put("section_type", getSectionType().getIdentifier());
        Log.d(TAG, "Virtual Coach Task Progress " + values);
        return values;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public String getRefId() {
        return refId;
    }

    public Section.SectionType getSectionType() {
        return sectionType;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

}
