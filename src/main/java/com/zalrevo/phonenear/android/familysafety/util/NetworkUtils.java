/*
 * Reads Wi-Fi, cellular and connectivity state from Android system services and builds intents for
 * system settings screens. The signal helpers scale readings to a 0 to 100 level and clamp them
 * into that range. The cellular helper takes its reading from the state held by
 * GSMStateServiceListener rather than querying the radio. Lookups return false, 0, null or an
 * UNKNOWN or UNAVAILABLE type when a service or reading is absent. isMobileDataEnabled reaches a
 * hidden ConnectivityManager method by reflection.
 */
package com.zalrevo.phonenear.android.familysafety.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zalrevo.phonenear.android.familysafety.datamodel.CellularType;
import com.zalrevo.phonenear.android.familysafety.datamodel.TelephonyInfo;
import com.zalrevo.phonenear.android.familysafety.services.GSMStateServiceListener;

import java.lang.reflect.Method;
import timber.log.Timber;

public class NetworkUtils {

	/**
	 * False when the device has no Wi-Fi service, as well as when Wi-Fi is off.
	 */
	public static boolean isWifiEnabled(Context context) {
		final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return manager != null && manager.isWifiEnabled();
	}

	/**
	 * Returns a 0 to 100 level for the current connection's RSSI, or 0 when there is no
	 * WifiManager.
	 */
	public static int getWifiSignalLevel(Context context) {
		int level = 0;
		final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			final WifiInfo info = manager.getConnectionInfo();
			// getRssi provides signal dBm
			if (Build.VERSION.SDK_INT >= 14) {
				// With 100 levels, calculateSignalLevel yields 0 to 99.
				level = WifiManager.calculateSignalLevel(info.getRssi(), 100);
			} else {
				int signalDbm = info.getRssi();

				// You can calculate the percentage by using the following equation:
				// if ( dBm <= -100) Quality = 0;
				// if (dBm >= -55) Quality = 99;
				// Otherwise: Quality = (dBm + 100) * 99 / 45
				if (signalDbm <= -100) {
					level = 0;
				} else if (signalDbm >= -55) {
					level = 99;
				} else {
					// Linear between -100 and -55 dBm, e.g. -70 dBm gives 30 * 99 / 45 = 66.
					level = (int) ((signalDbm + 100) * 99f / 45f);
				}
			}
			if (level > 100) level = 100;
			if (level < 0) level = 0;
		}
		return level;
	}

	/**
	 * Null when there is no WifiManager or no connection info.
	 */
	public static String getWifiBssid(Context context) {
		final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			final WifiInfo info = manager.getConnectionInfo();
			if (info != null) {
				return info.getBSSID();
			}
		}
		return null;
	}

	public static String getWifiSsid(Context context) {
		final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			final WifiInfo info = manager.getConnectionInfo();
			if (info != null) {
				return info.getSSID();
			}
		}
		return null;
	}

	public static Intent createWifiPickerIntent(Context context) {
		// Implicit intent by action string; starting it fails if no activity on the device handles
		// that action.
		final Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
		return intent;
	}

	public static String getNetworkOperatorName(Context context) {
		final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager != null ? manager.getNetworkOperatorName() : null;
	}

	/**
	 * Maps the TelephonyManager network type constant onto CellularType. NETWORK_UNAVAILABLE means
	 * there is no telephony service. Any code not listed, including TelephonyManager's own unknown
	 * value, becomes NETWORK_TYPE_UNKNOWN.
	 */
	public static CellularType getCellularType(Context context) {
		CellularType cellularType = CellularType.NETWORK_TYPE_UNKNOWN;
		final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null)
			return CellularType.NETWORK_UNAVAILABLE;

		int networkType = manager.getNetworkType();
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_CDMA:
				cellularType = CellularType.NETWORK_TYPE_CDMA;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				cellularType = CellularType.NETWORK_TYPE_EDGE;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				cellularType = CellularType.NETWORK_TYPE_EHRPD;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				cellularType = CellularType.NETWORK_TYPE_EVDO_0;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				cellularType = CellularType.NETWORK_TYPE_EVDO_A;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				cellularType = CellularType.NETWORK_TYPE_EVDO_B;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				cellularType = CellularType.NETWORK_TYPE_GPRS;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				cellularType = CellularType.NETWORK_TYPE_HSDPA;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				cellularType = CellularType.NETWORK_TYPE_HSPA;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				cellularType = CellularType.NETWORK_TYPE_HSPAP;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				cellularType = CellularType.NETWORK_TYPE_HSUPA;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				cellularType = CellularType.NETWORK_TYPE_IDEN;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				cellularType = CellularType.NETWORK_TYPE_LTE;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				cellularType = CellularType.NETWORK_TYPE_UMTS;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				cellularType = CellularType.NETWORK_TYPE_1xRTT;
				break;
			default:
				cellularType = CellularType.NETWORK_TYPE_UNKNOWN;
		}
		return cellularType;
	}

	/**
	 * Uses the SignalStrength stored in GSMStateServiceListener's TelephonyInfo, and returns 0
	 * when no TelephonyInfo or SignalStrength is available there.
	 */
	public static int getGsmSignalLevel(Context context) {
		int level = 0;
		SignalStrength strength = null;
		TelephonyInfo telephonyInfo = GSMStateServiceListener.getTelephonyInfo();
		if (telephonyInfo != null) {
			strength = telephonyInfo.getSignalStrength();
		}
		if (strength != null) {
			if (strength.isGsm()) {
				// 99 means unknown and is reported as 0; other values scale by 98/25,
				// e.g. 20 gives 78.
				if (strength.getGsmSignalStrength() != 99) {
					level = (int) (strength.getGsmSignalStrength() * 98f / 25f);
				} else {
					level = 0;
				}
			} else {
				// The CDMA branch maps -100..-55 dBm linearly onto 0..99, as for Wi-Fi, before
				// clamping.
				level = (int) ((strength.getCdmaDbm() + 100) * 99f / 45f);
			}
		}
		// Clamping caps strong readings: a GSM value of 31 gives 121 and a CDMA reading of -40 dBm
		// gives 132, and both are reported as 100. CDMA below -100 dBm goes negative and becomes
		// 0.
		if (level > 100) level = 100;
		if (level < 0) level = 0;
		return level;
	}

	/**
	 * Calls the hidden getMobileDataEnabled method through reflection; any failure, such as the
	 * method not existing on this platform version, is logged and reported as false.
	 */
	public static boolean isMobileDataEnabled(Context context) {
		final ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean mobileDataEnabled = false;
		try {
			final Class<?> cmClass = Class.forName(connectivityManager.getClass().getName());
			final Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
		} catch (Exception e) {
			Timber.e(e, "Error getting mobile data enabled");
		}
		return mobileDataEnabled;
	}

	public static Intent createDataUsageIntent(Context context) {
		final Intent intent = new Intent();
		// Explicit component in the system Settings app; the intent resolves only if an activity
		// exists under exactly this class name.
		intent.setComponent(new ComponentName("com.android.settings",
				"com.android.settings.Settings$DataUsageSummaryActivity"));
		return intent;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		final ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Only the active default network is checked, so this is false while Wi-Fi is connected but
	 * another network is the active one.
	 */
	public static boolean isWifiConnected(Context context) {
		final NetworkInfo info = getActiveNetworkInfo(context);
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context) {
		final NetworkInfo info = getActiveNetworkInfo(context);
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
	}
}
