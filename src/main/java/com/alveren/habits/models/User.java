package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The local user row (habits_user) that every stored reading refers to through user_id.
 */
public class User {

    private static final String TAG = User.class.getSimpleName();
    private int id;
    private String username;
    private Date dateCreated;

    public User(int id, String username, Date dateCreated) {
        this.id = id;
        this.username = username;
        this.dateCreated = dateCreated;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    /**
     * The first user row, or null when nobody has logged in or signed up on this device.
     */
    public static User getDefaultUser(Context context) {
        return getUser(context, null, null);
    }

    private static User getUser(Context context, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(HabitsContentProvider.USER_CONTENT_URI, null, selection, args, null);
        try {
            List<User> users = DBHelper.getInstance(context).getUserList(cursor);
            return users.isEmpty() ? null : users.get(0);
        } catch (Exception e) {
            Log.e(TAG, "Error reading the user", e);
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Stores the logged-in user under the server's user id (the id the readings downloaded at
     * login carry), unless that row exists already; returns the stored user.
     */
    public static User save(Context context, int id, String username) {
        User user = getUser(context, "_id=?", new String[]{String.valueOf(id)});
        if (user == null) {
            user = new User(id, username, new Date());
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("username", username);
            values.put("date_created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(user.dateCreated));
            context.getContentResolver().insert(HabitsContentProvider.USER_CONTENT_URI, values);
        }
        return user;
    }
}
