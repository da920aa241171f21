package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Time differences against the current time and their texts ("5 minutes ago").
 */
public class DateDiff {

    /**
     * Milliseconds from the date until now.
     */
    public static long between(Date date) {
        // The result is negative for a date in the future.
        return System.currentTimeMillis() - date.getTime();
    }

    public static long getTimeSince(Date date) {
        return between(date);
    }

    /**
     * True when the interval has passed since lastTime, accepting it the given fraction early
     * (0.2 accepts 80% of the interval), since alarms do not fire exactly on time.
     */
    public static boolean isElapsed(long lastTime, long interval, float tolerance) {
        // Example: an interval of 600000 ms with tolerance 0.2 counts as elapsed after 480000 ms.
        return System.currentTimeMillis() - lastTime >= interval * (1 - tolerance);
    }

    /**
     * Calendar days from the first date to the second: 1 when the second is tomorrow of the first,
     * negative when it lies before it.
     */
    public static int daysBetween(Date from, Date to) {
        // Rounding absorbs daylight saving days: a 23-hour day gives 23/24, which rounds to 1.
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DateUtils.DAY_IN_MILLIS);
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatDate(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * Relative text such as "5 minutes ago"; the default text when there is no date.
     */
    public static String formatAgo(Context context, Date date, String defaultText) {
        if (date == null) {
            return defaultText;
        }
        // The minimum resolution is a minute, so spans shorter than that are not shown in seconds.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String format(Context context, Date date, String defaultText) {
        return formatAgo(context, date, defaultText);
    }

    public static String formatRelative(Context context, Date date) {
        return formatAgo(context, date, null);
    }

    public static String getTimeAgo(Context context, Date date) {
        return formatAgo(context, date, null);
    }
}
