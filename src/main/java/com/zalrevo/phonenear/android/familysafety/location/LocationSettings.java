package com.zalrevo.phonenear.android.familysafety.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import timber.log.Timber;

public class LocationSettings {

	/**
	 * Intent to launch system Location Settings activity
	 */
	public static Intent locationSettingsIntent(Context context) {
		return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	/**
	 * {@code true} if the network location provider is enabled
	 */
	public static boolean isLocationEnabled(Context context) {
		// Only the network provider is checked, so a device with only GPS enabled reports false.
		return isNetworkProviderEnabled(context);
	}

	/**
	 * {@code true} if the network location provider is enabled
	 */
	public static boolean isNetworkProviderEnabled(Context context) {
		boolean isEnabled = false;
		// Any failure, including a missing location service, is logged and reported as false.
		try {
			isEnabled = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			Timber.e(e, "isNetworkProviderEnabled error");
		}
		return isEnabled;
	}
}
