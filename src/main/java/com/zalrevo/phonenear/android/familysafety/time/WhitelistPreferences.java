package com.zalrevo.phonenear.android.familysafety.time;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.core.Logger;

public class WhitelistPreferences extends DevicePreferences {

    /**
     * Returns the revision number for current whitelist apps
     */
    public static long getWhitelistAppsRevision() {
        // -1 means no revision has been stored yet.
        return getPreferences().getLong("X-phonenear-whitelist-apps-revision", -1L);
    }

    /**
     * Sets the revision number for the current whitelist apps.
     *
     * @param revision the revision number
     */
    public static void setWhitelistAppsRevision(long revision) {
        getPreferences().edit().putLong("X-phonenear-whitelist-apps-revision", revision)
                .commit();
    }

    /**
     * Returns current value of whitelist apps enabled flag
     */
    public static boolean isWhitelistAppsEnabled() {
        return getPreferences()
                .getBoolean("X-phonenear-whitelistapps-enabled", false);
    }

    /**
     * Sets the value of whitelist apps flag.
     */
    public static void setWhitelistAppsEnabled(boolean whitelistAppsEnabled) {
        getPreferences().edit()
                .putBoolean("X-phonenear-whitelistapps-enabled", whitelistAppsEnabled)
                .commit();
    }

    /**
     * Returns list of currently blocked apps
     */
    public static WhiteListApps getBlockedApps() {
        WhiteListApps result = null;

        // Missing or unparsable JSON yields null.
        String json =
                getPreferences().getString("X-phonenear-blocked-apps-object", null);
        if (json != null) {
            try {
                Gson gson = new Gson();
                result = gson.fromJson(json, WhiteListApps.class);
            } catch (JsonParseException e) {
                Logger.error(e, "getBlockedApps: json parsing error");
            }
        }

        return result;
    }

    /**
     * Sets the list of currently blocked apps
     */
    public static void setBlockedApps(WhiteListApps blockedApps) {
        Gson gson = new Gson();
        String json = gson.toJson(blockedApps);
        getPreferences().edit().putString("X-phonenear-blocked-apps-object", json).commit();
    }

    /**
     * Returns current value of whitelist callers enabled flag
     */
    public static boolean isWhitelistContactsEnabled() {
        return getPreferences()
                .getBoolean("X-phonenear-whitelist-contacts-enabled", false);
    }

    /**
     * Sets the value of whitelist callers flag.
     */
    public static void setWhitelistContactsEnabled(boolean whitelistCallersEnabled) {
        getPreferences().edit()
                .putBoolean("X-phonenear-whitelist-contacts-enabled", whitelistCallersEnabled)
                .commit();
    }

    /**
     * Returns the revision number for current whitelist callers
     */
    public static long getWhitelistContactsRevision() {
        // -1 means no revision has been stored yet.
        return getPreferences().getLong("X-phonenear-whitelist-contacts-revision", -1L);
    }

    /**
     * Sets the revision number for the current whitelist callers.
     *
     * @param revision the revision number
     */
    public static void setWhitelistContactsRevision(long revision) {
        getPreferences().edit()
                .putLong("X-phonenear-whitelist-contacts-revision", revision)
                .commit();
    }

    /**
     * Returns the list of allowed numbers to make calls
     */
    private static Set<String> getAllowedNumbers() {
        // Same contract as other string sets: an empty set when absent. Callers copy it before
        // changing it.
        return getPreferences().getStringSet(
                "X-phonenear-allowed-numbers", new HashSet<String>());
    }

    /**
     * Set the current allowed numbers
     */
    private static void setAllowedNumbers(Set<String> allowedNumbers) {
        getPreferences().edit()
                .putStringSet("X-phonenear-allowed-numbers", allowedNumbers)
                .commit();
    }

    /**
     * Returns the list of allowed numbers to make calls
     */
    public static List<String> getAllowedNumberList() {
        // A copy, so changing the list does not touch the stored set.
        return new ArrayList<String>(getAllowedNumbers());
    }

    /**
     * Set the current allowed numbers
     */
    public static void setAllowedNumberList(List<String> allowedNumbers) {
        // Going through a set drops duplicate numbers, and the stored order is not kept.
        setAllowedNumbers(new HashSet<String>(allowedNumbers));
    }

    /**
     * The latest server time in millis
     */
    public static long getServerTime() {
        return getPreferences().getLong("X-phonenear-server-time", 0);
    }

    /**
     * Stores the latest server time in millis
     */
    public static void setServerTime(long serverTime) {
        // Time values use apply(), which writes asynchronously, unlike the commit() used elsewhere
        // in this file.
        getPreferences().edit().putLong("X-phonenear-server-time", serverTime).apply();
    }

    /**
     * The latest trusted timezone offset in millis from GMT,
     * without the daylight savings offset
     */
    public static long getTrustedTimezone() {
        return getPreferences().getLong("X-phonenear-trusted-timezone", 0);
    }
    /**
     * The latest timezone daylight savings offset in millis
     */
    public static synchronized long getTimezoneSavings() {
        return getPreferences().getLong("X-phonenear-timezone-savings", 0);
    }

    /**
     * Stores the trusted timezone offset and the daylight savings offset in millis.
     */
    public static void setTrustedTimezoneAndSavings(long trustedTimezone, long trustedSavings) {
        // These are two separate edits, so the offset and the savings values are not written
        // atomically.
        getPreferences().edit().putLong("X-phonenear-trusted-timezone", trustedTimezone).apply();
        getPreferences().edit().putLong("X-phonenear-timezone-savings", trustedSavings).apply();
    }

    /**
     * The latest trusted timezone offset (deviation) change detected in millis
     */
    public static long getTimezoneDelta() {
        return getPreferences().getLong("X-phonenear-timezone-delta", 0);
    }

    /**
     * Stores the latest trusted timezone offset (deviation) change in millis
     */
    public static void setTimezoneDelta(long trustedDelta) {
        getPreferences().edit().putLong("X-phonenear-timezone-delta", trustedDelta).apply();
    }

    /**
     * The latest trusted boot date in millis
     */
    public static long getTrustedBootDate() {
        return getPreferences().getLong("X-phonenear-trusted-boot-date", 0);
    }

    /**
     * Stores the latest trusted boot date in millis
     */
    public static void setTrustedBootDate(long trustedBootDate) {
        getPreferences().edit().putLong("X-phonenear-trusted-boot-date", trustedBootDate).apply();
    }

    /**
     * The latest boot date delta in millis
     */
    public static long getBootDateDelta() {
        return getPreferences().getLong("X-phonenear-boot-date-delta", 0);
    }

    /**
     * Stores the latest boot date delta in millis
     */
    public static void setBootDateDelta(long bootDateDelta) {
        getPreferences().edit().putLong("X-phonenear-boot-date-delta", bootDateDelta).apply();
    }
}
