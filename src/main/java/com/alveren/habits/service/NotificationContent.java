/*
 * Holds the parts of a local notification for PeriodicBaseAbstractClass.displayNotification to
 * read: the texts, the icon resource ids, the intent to launch and the component whose parent
 * stack is built. Every value is fixed at construction except the picture URL, which has a setter.
 */
package com.alveren.habits.service;

import android.content.ComponentName;
import android.content.Intent;

import com.alveren.habits.R;

public class NotificationContent {

    private String contentTitle;
    private String contentText;
    private String tickerText;
    /**
     * A drawable resource id, decoded into a Bitmap when the notification is built.
     */
    private int largeIcon;
    private int smallIcon;
    private Intent launchIntent;
    private String bigPictureUrl; // a picture url for the notification bar
    private ComponentName launchClass;

    public NotificationContent(String contentTitle, String contentText, String tickerText, int largeIcon,
                               Intent launchIntent, ComponentName launchClass) {
        super();
        this.contentTitle = contentTitle;
        this.contentText = contentText;
        this.tickerText = tickerText;
        this.largeIcon = largeIcon;
        this.launchIntent = launchIntent;
        this.launchClass = launchClass;
        // The six-argument constructor uses this default small icon. The seven-argument one calls
        // it first and then overwrites the icon with its own.
        this.smallIcon = R.drawable.ic_stat_ic_stat_onesignal_default;


    }

    public NotificationContent(String contentTitle, String contentText, String tickerText,
                               int largeIcon, Intent launchIntent, ComponentName launchClass,
                               int smallIcon) {
        this(contentTitle,contentText,tickerText,largeIcon,launchIntent,launchClass);
        this.smallIcon = smallIcon;

    }

    public String getContentTitle() {
        return contentTitle;
    }


    public String getContentText() {
        return contentText;
    }


    public String getTickerText() {
        return tickerText;
    }


    public int getLargeIcon() {
        return largeIcon;
    }


    /**
     * Returns the stored Intent itself, so the extras and flags displayNotification adds also
     * change the caller's object.
     */
    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public ComponentName getLaunchClass() {
        return this.launchClass;
    }


    public int getSmallIcon() {
        return smallIcon;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }
}
