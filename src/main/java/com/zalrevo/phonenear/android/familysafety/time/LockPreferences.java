package com.zalrevo.phonenear.android.familysafety.time;

public class LockPreferences extends DevicePreferences {

	/**
	 * Gets the pin code used to unlock phone
	 */
	public static synchronized String getLockPin() {
		// Null until a PIN has been set.
		return getPreferences().getString("X-phonenear-lock-pin", null);
	}

	/**
	 * Sets the new code to be used with next phone lock
	 */
	public static synchronized void setLockPin(String lockPin) {
		// commit() makes the PIN persistent before the next lock reads it.
		getPreferences().edit().putString("X-phonenear-lock-pin", lockPin).commit();
	}


	/**
	 * Gets the message shown on lock screen
	 */
	public static synchronized String getLockMessage() {
		return getPreferences().getString("X-phonenear-lock-message", null);
	}

	/**
	 * Sets the message to be shown on next phone lock
	 */
	public static synchronized void setLockMessage(String lockMessage) {
		getPreferences().edit().putString("X-phonenear-lock-message", lockMessage).commit();
	}

	/**
	 * Gets the phone number presented on the lock screen
	 */
	public static synchronized String getLockPhoneNumber() {
		// Null until a number has been set.
		return getPreferences().getString("X-phonenear-lock-phone-number", null);
	}

	/**
	 * Sets the phone number to be presented on next phone lock
	 */
	public static synchronized void setLockPhoneNumber(String lockPhoneNumber) {
		getPreferences().edit().putString("X-phonenear-lock-phone-number", lockPhoneNumber).commit();
	}

}
