package com.zalrevo.phonenear.android.familysafety.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.zalrevo.phonenear.android.familysafety.R;

import timber.log.Timber;

/**
 * Identity of this device and app, and the debug switches read from boolean resources (all off
 * unless a resource turns them on).
 */
public class DeviceIdentity {

    /**
     * The device id sent to the server (the Android id). The other id getters below return the
     * same value under the names their callers use.
     */
    public static String getUdid(Context context) {
        // Every id getter below leads here, getMsisdn included, so changing this changes every id
        // the app sends.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        return getUdid(context);
    }

    public static String getDeviceUdid(Context context) {
        return getUdid(context);
    }

    public static String getAndroidId(Context context) {
        return getUdid(context);
    }

    /**
     * The callers compare it with the udid of the device a request is about, to tell requests
     * about this device.
     */
    public static String getMsisdn(Context context) {
        // This is the Android id, not a phone number, so a comparison with a request's udid
        // matches only this device.
        return getUdid(context);
    }

    public static String getEnvironment(Context context) {
        // Read from a string resource, so it changes with the build's resources and never at
        // runtime.
        return context.getString(R.string.environment);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    public static String getPhoneManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Milliseconds since boot.
     */
    public static long getUptime() {
        // Counts time in deep sleep too and is not moved when the wall clock is changed.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Null when the package manager does not know this package. The version getters pass that on
     * as null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The version code as text, so 42 becomes "42". Null when there is no package info.
        return info != null ? String.valueOf(info.versionCode) : null;
    }

    public static String getAppVersion(Context context) {
        return getAppVersionName(context);
    }

    /**
     * The app version name, which BuildVersion parses (for example 3.2 and later have parental
     * controls).
     */
    public static String getProductVersion(Context context) {
        return getAppVersionName(context);
    }

    /**
     * The build number of the app.
     */
    public static String getProjectVersion(Context context) {
        return getAppVersionCode(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, and that counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The activity class whose name the string resource holds, or null when there is none.
     */
    public static Class getActivityClass(Context context, int resClassName) {
        try {
            // The resource text must be a fully qualified class name. A wrong name is logged and
            // gives null, so callers must check.
            return Class.forName(context.getString(resClassName));
        } catch (ClassNotFoundException e) {
            Timber.e(e, "activity class not found");
            return null;
        }
    }

    public static void logIntent(String tag, Intent intent) {
        // Only the keys of the extras are logged, not their values. A null intent is logged as
        // null.
        Bundle extras = intent != null ? intent.getExtras() : null;
        Timber.d("%s intent: %s extras: %s", tag, intent, extras != null ? extras.keySet() : null);
    }

    /**
     * Each switch below is a boolean resource, so it is set per build and read on every call.
     */
    public static boolean isLogcatLoggingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.logcat_logging_enabled);
    }

    public static boolean isFileLoggingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.file_logging_enabled);
    }

    public static boolean isLeakDetectionEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.leak_detection_enabled);
    }

    /**
     * A test device trusts any server certificate, so a test server may use a self-signed one.
     */
    public static boolean isTestDevice(Context context) {
        return context.getResources().getBoolean(R.bool.test_device);
    }

    /**
     * Adds the Send Logs toolbar entry and the debug menu to the screens.
     */
    public static boolean isSendLogsEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.send_logs_enabled);
    }
}
