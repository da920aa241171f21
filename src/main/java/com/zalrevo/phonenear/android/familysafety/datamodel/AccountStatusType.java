/*
 * Enumerates account statuses and maps text onto them case-insensitively; fromString returns null
 * for null or unmatched text, so callers must check for it.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public enum AccountStatusType {

	ACTIVE, EXPIRED, CANCELED, DELETED, PENDING_CANCELATION, PENDING_REGISTRATION;

	public static AccountStatusType fromString(String value) {
		if (value != null) {
			for (AccountStatusType statusType : values()) {
				if (value.equalsIgnoreCase(statusType.name())) {
					return statusType;
				}
			}
		}

		return null;
	}

	/**
	 * A null string yields false instead of throwing.
	 */
	public static boolean equals(String aString, AccountStatusType aStatusType) {
		return aString == null ? false : aString.equalsIgnoreCase(aStatusType.name());
	}

}
