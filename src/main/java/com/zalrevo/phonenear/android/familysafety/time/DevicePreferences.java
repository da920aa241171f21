package com.zalrevo.phonenear.android.familysafety.time;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParseException;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.AccountInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;

import logging.core.Logger;

/**
 * Helper class used to get/set various settings (like login credentials,
 * registration id or anything else). Most methods are synchronized, so you can
 * access / modify these resources from any thread
 * 
 */
public class DevicePreferences {

	/**
	 * Must be set through setContext before any preference or resource getter runs, since these
	 * use it.
	 */
	private static Context context;

	/**
	 * Set's current app context so we can access resources
	 * 
	 * @param context
	 */
	public static void setContext(Context context) {
		DevicePreferences.context = context;
	}

	/** Our private instance of shared preferences */
	private static SharedPreferences prefs;

	/**
	 * Gets our private instance of shared preferences
	 */
	public static SharedPreferences getPreferences() {
		// Created lazily on first use from the context set earlier; this method is not
		// synchronized.
		if (prefs == null) {
			prefs = context
					.getSharedPreferences("device_settings", Context.MODE_PRIVATE);
		}

		return prefs;
	}

	/**
	 * Gets the latest access (API) token received from the API.
	 * 
	 * @return the token
	 */
	public static synchronized String getToken() {
		return getPreferences().getString("X-phonenear-token", null);
	}

	/**
	 * Sets the new access (API) token received from the API.
	 * 
	 * @param token
	 *            new token
	 */
	public static synchronized void setToken(String token) {
		getPreferences().edit().putString("X-phonenear-token", token)
				.commit();
	}

	/**
	 * Gets the latest access (API) refresh token received from the API.
	 * 
	 * @return the refresh token
	 */
	public static synchronized String getRefreshToken() {
		return getPreferences().getString("X-phonenear-refreshtoken", null);
	}

	/**
	 * Sets the new access (API) refresh token received from the API.
	 * 
	 * @param token
	 *            new refresh token
	 */
	public static synchronized void setRefreshToken(String token) {
		getPreferences().edit()
				.putString("X-phonenear-refreshtoken", token).commit();
	}

	/**
	 * Sets current user credentials
	 * 
	 * @param username
	 * @param password
	 */
	public static synchronized void setCredentials(String username,
			String password) {
		// Both values go in one edit, so they are committed together.
		getPreferences().edit()
				.putString("X-phonenear-username", username)
				.putString("X-phonenear-password", password).commit();
	}

	/**
	 * Gets current username (if set)
	 */
	public static synchronized String getUsername() {
		return getPreferences().getString("X-phonenear-username", null);
	}

	/**
	 * Gets current password (if set)
	 */
	public static synchronized String getPassword() {
		return getPreferences().getString("X-phonenear-password", null);
	}

	/**
	 * Gets current login completed status
	 */
	public static synchronized boolean isLoginCompleted() {
		return getPreferences().getBoolean("X-phonenear-login-completed", false);
	}

	/**
	 * Sets current login completed status
	 * 
	 * @param loginCompleted
	 */
	public static synchronized void setLoginCompleted(boolean loginCompleted) {
		getPreferences().edit()
		.putBoolean("X-phonenear-login-completed", loginCompleted).commit();
	}


	/**
	 * Gets the latest registration id found
	 */
	public static synchronized String getGcmRegistrationId() {
		return getPreferences().getString("X-phonenear-gcm-registration-id", null);
	}

	/**
	 * Sets the registration id found
	 * @param theRegId the last GCM registration ID
	 */
	public static synchronized void setGcmRegistrationId(String theRegId) {
		getPreferences().edit()
		.putString("X-phonenear-gcm-registration-id", theRegId).commit();
	}

	/**
	 * Gets the stored account info
	 */
	public static synchronized AccountInfo getAccountInfo() {
		AccountInfo result = null;

		String json =
				getPreferences().getString("X-phonenear-account-info", null);
		if (json != null) {
			try {
				// Uses the shared GsonProvider instance, unlike the subclasses, which build a
				// plain Gson.
				result = GsonProvider.getGson().fromJson(json, AccountInfo.class);
			} catch (JsonParseException e) {
				Logger.error(e, "getAccountInfo: json parsing error");
			}
		}

		return result;
	}

	/**
	 * Stores the account info
	 * @param account
	 */
	public static synchronized void setAccountInfo(AccountInfo account) {
		String json = GsonProvider.getGson().toJson(account);
		getPreferences().edit()
		.putString("X-phonenear-account-info", json).commit();
	}

	/**
	 * Maximum amount of time (in minutes) elapsed since last location refresh /
	 * check.
	 * 
	 * @return how much maximum amount of time we should allow from last location
	 *         refresh
	 */
	public static synchronized int getLastLocationRefreshTime() {
		return getPreferences().getInt(
				"X-phonenear-last-location-refresh-required-time",
				getIntegerResource(R.integer.last_location_refresh_required_in_minutes));
	}

	/**
	 * Clears preferences data
	 */
	public static synchronized void clearPreferences() {
		// Removes every key in this file, including those written by LocationPreferences,
		// WhitelistPreferences and LockPreferences.
		getPreferences().edit().clear().commit();
	}

	/**
	 * @return the interval between status posts (in minutes)
	 */
	public static synchronized int getPostStatusInterval() {
		return getPreferences().getInt(
				"X-phonenear-post-status-interval",
				getIntegerResource(R.integer.post_status_interval_in_minutes));
	}

	/**
	 * Gets the time of the last status sent
	 * @return the device UTC time in milliseconds
	 */
	public static synchronized long getLastStatusSent() {
		// 0 means no status has been sent yet.
		long lastSent = getPreferences().getLong("X-phonenear-last-status-sent", 0L);

		return lastSent;
	}

	/**
	 * Sets the last postStatus date
	 * @param currentTimeMillis the current device UTC time in milliseconds
	 */
	public static synchronized void setLastStatusSent(long currentTimeMillis) {
		getPreferences().edit()
		.putLong("X-phonenear-last-status-sent", currentTimeMillis).commit();
	}

	/**
	 * Returns the position tracking flag set in account data records
	 */
	public static boolean isTrackPositionEnabled() {
		// False when account data has no current device.
		boolean result = false;

		DeviceInfo currentDevice = AccountDataManager.getInstance().getCurrentDevice();
		if (currentDevice != null) {
			result = currentDevice.isTrackPositionEnabled();
		}

		return result;
	}


	// HELPER method
	/**
	 * Gets a boolean resource with the provided id
	 * @param rId the bool id
	 * @return the bool value to be returned
	 */
	public static boolean getBooleanResource(int rId) {
		// Resource helpers supply the defaults for stored settings; they need the context to be
		// set.
		return context.getResources().getBoolean(rId);
	}

	// HELPER method
	/**
	 * Gets an integer resource with the provided id
	 * @param rId the integer id
	 * @return the integer value to be returned
	 */
	public static int getIntegerResource(int rId) {
		return context.getResources().getInteger(rId);
	}

	// HELPER method
	/**
	 * Gets a string resource with the provided id
	 * @param rId the string id
	 * @return the string value to be returned
	 */
	public static String getStringResource(int rId) {
		return context.getResources().getString(rId);
	}
}
