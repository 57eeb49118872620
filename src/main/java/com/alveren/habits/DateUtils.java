package com.alveren.habits;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Day and week arithmetic on the device's time zone. The Calendar variants return a copy and
 * leave the argument unchanged.
 */
public class DateUtils {

    private static final long DAY = 24L * 60 * 60 * 1000;

    public static Calendar getStartOfDate(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static Calendar getEndOfDate(Calendar calendar) {
        Calendar c = getStartOfDate(calendar);
        c.add(Calendar.DATE, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c;
    }

    public static Date getStartOfDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return getStartOfDate(c).getTime();
    }

    public static Date removeTime(Date date) {
        return getStartOfDate(date);
    }

    /** Whole calendar days between the two dates, whichever comes first. */
    public static int getDifferenceInDays(Date a, Date b) {
        return (int) Math.abs(Math.round((getStartOfDate(a).getTime() - getStartOfDate(b).getTime()) / (double) DAY));
    }

    public static long getDifferenceInMinutes(Date start, Date end) {
        return (end.getTime() - start.getTime()) / 60000;
    }

    /** Days since the user's first login: 0 on the first day. */
    public static int daySinceStart(Context context) {
        return getDifferenceInDays(new Date(), Utils.firstLoginDate(context));
    }

    /** True on the first day of each program week after the first one. */
    public static Boolean isStartOfNewWeek(Context context) {
        int day = daySinceStart(context);
        return day > 0 && day % 7 == 0;
    }

    public static Date getStartOfThisWeek(Context context) {
        return startOfWeek(new Date()).getTime();
    }

    public static Date getStartOfLastWeek(Date dateInWeek) {
        Calendar c = startOfWeek(dateInWeek);
        c.add(Calendar.DATE, -7);
        return c.getTime();
    }

    public static Date getEndOfLastWeek(Date dateInWeek) {
        Calendar c = startOfWeek(dateInWeek);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    private static Calendar startOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getStartOfDate(date));
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        return c;
    }
}
