/*
 * Models a coach notification and moves it between the content provider, a database helper and
 * JSON. fetchNotifications queries the provider oldest first and hands the cursor to DBHelper to
 * build the list. save() inserts one row built by getContentValues(), while getJSONObject() and
 * getObject() turn a notification into a JSON string and back. Dates are written as "yyyy-MM-dd
 * HH:mm:ss" in UTC in both the stored and JSON forms. A null read date marks a notification as
 * unread for getUnreadMessageCount.
 */
package com.alveren.habits.virtualcoach;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    private static final String TAG = Notification.class.getSimpleName();
    private String title;
    private String description;
    private Date dateCreated;
    /**
     * Null means unread; getUnreadMessageCount counts on exactly this, and getContentValues leaves
     * date_read out of the row in that case.
     */
    private Date dateRead;
    private ChatMessageType type;
    private String contentURI;
    private String metadata;

    public Notification(String title, String description, Date dateCreated, Date dateRead, ChatMessageType type, String contentURI, String metadata) {
        this.title = title;
        this.description = description;
        this.dateCreated = dateCreated;
        this.dateRead = dateRead;
        this.type = type;
        this.contentURI = contentURI;
        this.metadata = metadata;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateRead() {
        return dateRead;
    }

    public ChatMessageType getType() {
        return type;
    }

    public String getContentURI() {
        return contentURI;
    }

    public String getMetadata() {
        return metadata;
    }

    public static List<Notification> fetchNotifications(Context context) {
        // Rows come back ordered by the date_created text, and the fixed-width, year-first UTC
        // form written by getContentValues keeps text order equal to time order.
        Cursor cursorNotifications = context.getContentResolver().query(HabitsContentProvider.VIRTUAL_COACH_NOTIFICATION_CONTENT_URI, null, null, null, "date_created ASC");
        List<Notification> notifications = null;
        // Any exception while building the list is logged and swallowed, so callers get null
        // rather than an empty list.
        try {
            notifications = DBHelper.getInstance(context).getNotificationList(cursorNotifications);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing saved notifications");
        }

        return notifications;
    }

    /**
     * The list must not be null, and fetchNotifications can return null, so its result needs a
     * check first. For example, three notifications with one dateRead set give 2.
     */
    public static int getUnreadMessageCount(List<Notification> notifications) {
        int unreadNotifications = 0;
        for (Notification notification : notifications) {
            if (notification.getDateRead() == null) {
                unreadNotifications++;
            }
        }
        Log.d(TAG, "Notification unreadNotifications "+ unreadNotifications);
        return unreadNotifications;
    }

    public static void markAllNotificationsAsRead(Context context) {
        // Hands DBHelper a single current timestamp to record as the read date.
        DBHelper.getInstance(context).markAllNotificationsAsRead(new Date());
    }

    /**
     * Builds six fixed sample notifications in memory without touching storage. Only the first has
     * a read date, so getUnreadMessageCount on this list gives 5.
     */
    public static  List<Notification> generateNotifications() {
        List<Notification> notifications = new ArrayList<>();

        notifications.add(new Notification("Daily Tip #2", "Start with a simple task today. Just track your food after lunch. Tracking helps in understanding food patterns and making healthy choices.", new Date(), new Date(), ChatMessageType.TIP, null, null));
        notifications.add(new Notification("Message", "Try doing 15 minutes of fast walking during your lunch break and immediately after you get home You should be able to speak but not sing while doing this activity.", new Date(), null, ChatMessageType.MESSAGE_COACH, null, null));
        notifications.add(new Notification("Message", "Okay. Thank You!", new Date(), null, ChatMessageType.MESSAGE_USER, null, null));
        notifications.add(new Notification("Goal Completed", "Good Job! You completed a goal, track your food! ", new Date(), null, ChatMessageType.GOAL, null, null));
        notifications.add(new Notification("Goal Completed", "Good Job! You completed a goal, track steps! ", new Date(), null, ChatMessageType.GOAL, null, null));
        notifications.add(new Notification("Goal Completed", "Good Job! You completed a goal, track your weight! ", new Date(), null, ChatMessageType.GOAL, null, null));

        return notifications;
    }

    public Uri save(Context context){
        // A missing creation date is filled in before the insert because getContentValues formats
        // dateCreated with no null check.
        if(this.dateCreated==null){
            this.dateCreated = new Date();
        }
        return context.getContentResolver().insert(HabitsContentProvider.VIRTUAL_COACH_NOTIFICATION_CONTENT_URI, getContentValues());
    }

    /**
     * type must be non-null because its id is read unguarded. Title and description are put in
     * even when null, while date_read, content_uri and metadata are left out of the row when null.
     */
    public ContentValues getContentValues() {
        ContentValues content = new ContentValues();

        // UTC with Locale.US makes the stored text independent of the phone's zone and language,
        // so a time of 09:30:00 UTC is stored as 09:30:00 on every device.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        content.put("title", this.title);
        content.put("description", this.description);
        content.put("date_created", sdf.format(this.dateCreated));
        content.put("type", this.type.getId());

        if(this.dateRead!=null)
            content.put("date_read", sdf.format(this.dateRead));

        if(this.contentURI!=null)
            content.put("content_uri", this.contentURI);

        if(this.metadata!=null)
            content.put("metadata", this.metadata);

        return content;
    }

    /**
     * Returns "" if a JSONException stops the build. Null contentURI and metadata are written as
     * "", so both keys appear in every string this returns.
     */
    public String getJSONObject(){
        String JSONObjectString = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject mainObject = new JSONObject();

        try {
            mainObject.put("title", this.title);
            mainObject.put("description", this.description);
            mainObject.put("type", this.type.getId());
            // dateCreated must be non-null here. A null throws NullPointerException, which the
            // JSONException handler does not catch. dateread is left out while unread.
            if (this.dateRead != null)
                mainObject.put("dateread", sdf.format(this.dateRead));
            mainObject.put("datecreated", sdf.format(this.dateCreated));

            if (this.contentURI == null) {
                mainObject.put("contentURI", "");
            } else {
                mainObject.put("contentURI", this.contentURI);
            }

            if (this.metadata == null) {
                mainObject.put("metadata", "");
            } else {
                mainObject.put("metadata", this.metadata);
            }
            JSONObjectString = mainObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  JSONObjectString;
    }

    /**
     * Reverses getJSONObject. Missing title or description become "", missing contentURI or
     * metadata become null, and a missing datecreated becomes the current time. A missing dateread
     * is also filled with the current time, so the result counts as read. Because getJSONObject
     * writes "" for null contentURI and metadata, those come back as "" rather than null.
     */
    public static Notification getObject(String JSONString){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject messageObject = null;
        try {
            messageObject = new JSONObject(JSONString);
            String contentURI = messageObject.has("contentURI") ? messageObject.getString("contentURI") : null;
            String metaData = messageObject.has("metadata") ? messageObject.getString("metadata") : null;
            String title = messageObject.has("title") ? messageObject.getString("title") : "";
            String description = messageObject.has("description") ? messageObject.getString("description") : "";
            Date createDate = messageObject.has("datecreated") ? sdf.parse(messageObject.getString("datecreated")) : new Date();
            Date readDate = messageObject.has("dateread") ? sdf.parse(messageObject.getString("dateread")) : new Date();
            // getInt("type") throws JSONException when type is absent or not a number. That
            // exception, like a date that fails to parse, is printed and leads to the null return.
            return new Notification(title,description,createDate,readDate,ChatMessageType.getNotificationType(messageObject.getInt("type")),contentURI,metaData);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

}
