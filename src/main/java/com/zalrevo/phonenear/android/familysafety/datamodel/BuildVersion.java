/*
 * Parses and holds a three-part version number. fromString looks anywhere in the input for one or
 * two digits, a dot, one or two digits, a dot, and one or two digits. It returns null when the
 * input is empty or nothing matches.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import com.zendesk.util.StringUtils;

import timber.log.Timber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildVersion{

	public final int major;
	public final int minor;
	public final int maintenance;

	/**
	 * Each part is limited to two digits, and find searches inside the string, so "10.2.3" parses
	 * as 10.2.3 but "100.2.3" matches from its second character and yields 0.2.3.
	 */
	private static final String VERSION_REGEX = "(\\d\\d?)\\.(\\d\\d?)\\.(\\d\\d?)";
	private static final Pattern VERSION_PATTERN = Pattern.compile(VERSION_REGEX, Pattern.CASE_INSENSITIVE);

	private BuildVersion(int major, int minor, int maintenance) {
		this.major = major;
		this.minor = minor;
		this.maintenance = maintenance;
	}

	public static BuildVersion fromString(String aVersionString) {
		BuildVersion result = null;
		if (!StringUtils.isEmpty(aVersionString)) {
			try {
				Matcher matcher = VERSION_PATTERN.matcher(aVersionString);
				if (matcher.find()) {
					int major = Integer.valueOf(matcher.group(1));
					int minor = Integer.valueOf(matcher.group(2));
					int maintenance = Integer.valueOf(matcher.group(3));

					result = new BuildVersion(major, minor, maintenance);
				} else {
					Timber.w("failed to parse build version|invalid format:{}", aVersionString);
					result = null;
				}

			} catch (Exception e) {
				Timber.w("failed to parse build version|invalid format:{}", aVersionString);
			}
		}

		return result;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + maintenance;
	}
}
