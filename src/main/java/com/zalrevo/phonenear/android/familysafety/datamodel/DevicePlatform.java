/*
 * Lists device platforms; fromString matches names case-insensitively and returns null for null or
 * unknown text.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public enum DevicePlatform {

	Android, iOS, WindowsRT, WindowsTablet, FeaturePhone, Web;

	public static DevicePlatform fromString(String value) {
		if (value != null) {
			for (DevicePlatform devicePlatform : values()) {
				if (value.equalsIgnoreCase(devicePlatform.name())) {
					return devicePlatform;
				}
			}
		}

		return null;
	}

	public static boolean equals(DevicePlatform devicePlatform, String aString) {
		// False if either argument is null; otherwise compares ignoring case, so "ANDROID" matches
		// Android.
		return devicePlatform == null || aString == null ? false : aString.equalsIgnoreCase(devicePlatform.name());
	}

}
