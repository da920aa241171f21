/*
 * Lists avatar kinds; fromString matches names case-insensitively, so "GIRL" gives girl, and
 * returns null for null or unknown input.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public enum AvatarType {

	boy, girl, man, woman, oldman, oldwoman, custom;

	public static AvatarType fromString(String value) {
		if (value != null) {
			for (AvatarType avatarType : values()) {
				if (value.equalsIgnoreCase(avatarType.name())) {
					return avatarType;
				}
			}
		}

		return null;
	}

}
