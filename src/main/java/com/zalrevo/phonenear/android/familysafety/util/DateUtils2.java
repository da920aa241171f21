/*
 * Formats and parses timestamps in one fixed pattern with a quoted trailing Z, defaulting to UTC,
 * and wraps TimeUnit conversions between minutes, hours and milliseconds.
 */
package com.zalrevo.phonenear.android.familysafety.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

public final class DateUtils2 {

	private static final String TAG = DateUtils2.class.getSimpleName();
	private DateUtils2() { }

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public static String formatDate(long timestamp) {
		return formatDate(new Date(timestamp));
	}

	public static String formatDate(Date date) {
		return formatDate(date, UTC);
	}

	/**
	 * A new SimpleDateFormat is made per call because that class keeps mutable state; the Z is a
	 * literal, so it is printed for any zone passed in.
	 */
	public static String formatDate(Date date, TimeZone timeZone) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		sdf.setTimeZone(timeZone);
		String formattedDate = sdf.format(date);
		return formattedDate;
	}

	public static Date parseDate(String dateString) {
		return parseDate(dateString, UTC);
	}

	/**
	 * Returns null for a null string or for one that does not match the pattern, logging the parse
	 * error.
	 */
	public static Date parseDate(String dateString, TimeZone timeZone) {
		Date date = null;
		if (dateString != null) {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			sdf.setTimeZone(timeZone);
			try {
				date = sdf.parse(dateString);
			}
			catch (Exception e) {
				Timber.e(e, "failed to parse date");
			}
		}
		return date;
	}

	public static long minutesToMillis(long minutes) {
		return TimeUnit.MINUTES.toMillis(minutes);
	}

	/**
	 * Truncates toward zero, e.g. 119999 ms gives 1 minute.
	 */
	public static long millisToMinutes(long millis) {
		return TimeUnit.MILLISECONDS.toMinutes(millis);
	}

	public static long millisToHours(long millis) {
		return TimeUnit.MILLISECONDS.toHours(millis);
	}
}
