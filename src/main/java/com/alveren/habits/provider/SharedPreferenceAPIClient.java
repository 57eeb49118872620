package com.alveren.habits.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads values another app publishes through its preferences content provider: the row at
 * content://authority/key holds the value in its first column.
 */
public class SharedPreferenceAPIClient {

    private final Context mContext;
    private final String mAuthority;

    public SharedPreferenceAPIClient(Context context, String authority) {
        mContext = context;
        mAuthority = authority;
    }

    /** The value stored under key, or defaultValue when the app, its provider or the key is missing. */
    public int getInt(String key, int defaultValue) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse("content://" + mAuthority + "/" + key), null, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
