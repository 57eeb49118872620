package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.alveren.habits.models.enums.PushNotificationType;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A queued notification (habits_pushnotificationqueue) waiting to be shown on the dashboard; uid
 * is the row's _id. Dates are stored in the device's zone, as DBHelper reads them.
 */
public class PushNotification {

    private String notificationTitle, notificationDescription, uid;
    private PushNotificationType type;
    private Date dateCreated, dateRead;

    public PushNotification(String notificationTitle, String notificationDescription,
                            PushNotificationType type, Date dateCreated, Date dateRead, String uid) {
        this.notificationTitle = notificationTitle;
        this.notificationDescription = notificationDescription;
        this.type = type;
        this.dateCreated = dateCreated;
        this.dateRead = dateRead;
        this.uid = uid;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationDescription() {
        return notificationDescription;
    }

    public PushNotificationType getType() {
        return type;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateRead() {
        return dateRead;
    }

    public void markRead(Context context) {
        dateRead = new Date();
        ContentValues values = new ContentValues();
        values.put("date_read", format(dateRead));
        context.getContentResolver().update(Uri.withAppendedPath(HabitsContentProvider.PUSHNOTIFICATION_CONTENT_URI, uid), values, null, null);
    }

    /**
     * Queues this notification for the dashboard (its observer of the queue shows it at once while
     * the dashboard is visible, else on the next visit).
     */
    public Uri save(Context context) {
        ContentValues values = new ContentValues();
        values.put("notification_title", notificationTitle);
        values.put("notification_description", notificationDescription);
        values.put("date_created", format(dateCreated));
        if (dateRead != null) values.put("date_read", format(dateRead));
        values.put("type", type.getCode());
        return context.getContentResolver().insert(HabitsContentProvider.PUSHNOTIFICATION_CONTENT_URI, values);
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * At most limit unread medication notifications, newest first, or null when there are none.
     */
    public static List<PushNotification> getAllUnreadMedicationNotification(Context context, int limit) {
        List<PushNotification> unread = DBHelper.getInstance(context).getUnreadPushNotification();
        return unread == null || unread.size() <= limit ? unread : unread.subList(0, limit);
    }

    /**
     * The newest queued notification if it is still unread, else null (at most one is returned,
     * whatever the limit).
     */
    public static PushNotification getMostRecentUnreadPushNotifications(Context context, int limit) {
        PushNotification recent = DBHelper.getInstance(context).getMostRecentPushNotification();
        return recent != null && recent.getDateRead() == null && limit > 0 ? recent : null;
    }

    public static void markAllPushNotificationsRead(Context context, Date date) {
        DBHelper.getInstance(context).markAllPushNotificationsAsRead(date);
    }
}
