/*
 * Reads the JVM default time zone and locale; getLanguageCode upper-cases with Locale.US so the
 * result ignores the default locale's case rules, e.g. "en" gives "EN".
 */
package com.zalrevo.phonenear.android.familysafety.util;

import java.util.Locale;
import java.util.TimeZone;

public class LocaleUtils {

	public static TimeZone getDefaultTimeZone() {
		return TimeZone.getDefault();
	}

	public static String getTimeZoneId() {
		return getDefaultTimeZone().getID();
	}

	public static Locale getDefaultLocale() {
		return Locale.getDefault();
	}

	public static String getLocaleString() {
		return getDefaultLocale().toString();
	}

	public static String getLanguageCode() {
		return getDefaultLocale().getLanguage().toUpperCase(Locale.US);
	}
}
