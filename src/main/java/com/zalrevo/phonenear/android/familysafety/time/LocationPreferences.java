package com.zalrevo.phonenear.android.familysafety.time;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.location.LocationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.core.Logger;

/**
 * Helper class used to get/set various resources related to location and
 * geofencing. Most methods are also synchronized, so you can call them
 * from any thread.
 */
public class LocationPreferences extends DevicePreferences
{

    /**
     * Allow the user to set whether to ignore the wifi disabled dialog or not.
     * Default is for the dialog to be displayed.
     * 
     * @param valueToStore
     *            true to ignore the notification dialog; false otherwise.
     */
    public static void setWifiDialogUnchecked(boolean valueToStore)
    {
        // Stored with commit(), which writes synchronously, so the flag is on disk before this
        // returns.
        getPreferences().edit()
                .putBoolean("X-phonenear-wifi-dialog-unchecked", valueToStore)
                .commit();
    }

    /**
     * Check whether to ignore the wifi disabled dialog or not. Default is for
     * the dialog to be displayed.
     * 
     * @return true if the wifi disabled dialog should NOT be shown, false
     *         otherwise.
     */
    public static boolean isWifiDialogUnchecked()
    {
        return getPreferences().getBoolean(
                "X-phonenear-wifi-dialog-unchecked", false);
    }

    /**
     * Allow the user to set whether to ignore the mobile data disabled dialog
     * or not.
     * 
     * @param valueToStore
     *            true to ignore the notification dialog; false otherwise.
     */
    public static void setMobileDataDialogUnchecked(boolean valueToStore)
    {
        getPreferences().edit()
                .putBoolean("X-phonenear-mobile_data-dialog-unchecked",
                        valueToStore).commit();
    }

    /**
     * Check whether to ignore the mobile data disabled dialog or not. Default
     * is for the dialog to be displayed.
     * 
     * @return true if the mobile data disabled dialog should NOT be shown,
     *         false otherwise.
     */
    public static boolean isMobileDataDialogUnchecked()
    {
        return getPreferences().getBoolean(
                "X-phonenear-mobile_data-dialog-unchecked", false);
    }

    /**
     * Stores the well done dialog flag.
     * 
     * @param checked
     *            the flag value to store
     */
    public static void setShowWellDoneDialog(boolean checked)
    {
        getPreferences().edit()
                .putBoolean("X-phonenear-show-well-done-dialog", checked)
                .commit();
    }

    /**
     * Reads the well done dialog flag. Defaults to false.
     * 
     * @return the stored well done dialog flag
     */
    public static boolean isShowWellDoneDialog()
    {
        return getPreferences().getBoolean(
                "X-phonenear-show-well-done-dialog", false);
    }

    /**
     * Gets the last safe zone triggered event which was sent to the server.
     * 
     * @return an instance of the safe zone event; null if nothing was triggered
     *         so far.
     */
    public static synchronized SafeZoneEvent getLastSafeZoneEvent()
    {
        SafeZoneEvent result = null;

        // A missing key gives null, and unparsable JSON is logged and also gives null. Callers
        // must handle both.
        String json = getPreferences().getString(
                "X-phonenear-last-safezone-event", null);
        if (json != null) {
            try {
                Gson gson = new Gson();
                result = gson.fromJson(json, SafeZoneEvent.class);
            } catch (JsonParseException e) {
                Logger.error(e, "getLastSafeZoneEventSent: json parsing error");
            }
        }

        return result;
    }

    /**
     * Sets the last safe zone triggered event sent to the server.
     * 
     * @param matchedEvent
     *            the event for the safe zone that was triggered
     */
    public static synchronized void setLastSafeZoneEvent(
            SafeZoneEvent matchedEvent)
    {
        Gson gson = new Gson();
        // Gson serialises a null event as the literal "null", which reads back as null.
        String json = gson.toJson(matchedEvent);
        getPreferences().edit()
                .putString("X-phonenear-last-safezone-event", json)
                .commit();
    }

    /**
     * Gets the limbo safe zone triggered event which was processed but NOT
     * confirmed as being sent to the server.
     * 
     * @return an instance of the safe zone event; null if nothing was triggered
     *         so far.
     */
    public static synchronized SafeZoneEvent getLimboSafeZoneEvent()
    {
        SafeZoneEvent result = null;

        // Same null rules as the last event: missing or unparsable JSON both yield null.
        String json = getPreferences().getString(
                "X-phonenear-limbo-safezone-event", null);
        if (json != null) {
            try {
                Gson gson = new Gson();
                result = gson.fromJson(json, SafeZoneEvent.class);
            } catch (JsonParseException e) {
                Logger.error(e, "getLimboSafeZoneEvent: json parsing error");
            }
        }

        return result;
    }

    /**
     * Sets the limbo safe zone triggered event.
     * 
     * @param matchedEvent
     *            the event for the safe zone that was triggered
     */
    public static synchronized void setLimboSafeZoneEvent(
            SafeZoneEvent matchedEvent)
    {
        Gson gson = new Gson();
        String json = gson.toJson(matchedEvent);
        // An event held here counts as processed but not yet confirmed as sent; it is kept apart
        // from the last sent event.
        getPreferences().edit()
                .putString("X-phonenear-limbo-safezone-event", json)
                .commit();
    }

    /**
     * @return true if it should hold events in limbo first (check resources for
     *         proper value)
     */
    public static synchronized boolean isLimboSafeZoneEventEnabled()
    {
        // A stored value overrides the resource default; until something is written, the bool
        // resource decides.
        return getPreferences().getBoolean(
                "X-phonenear-limbo-safezone-event-enabled",
                getBooleanResource(R.bool.geofence_limbo_enabled));
    }

    /**
     * @return the limbo safe zone event time duration (in milliseconds)
     */
    public static synchronized int getLimboSafeZoneTime()
    {
        // Milliseconds. The integer resource is the default until a value is stored.
        return getPreferences().getInt(
                "X-phonenear-limbo-safezone-event-time", getIntegerResource(R.integer.geofence_limbo_time_in_millis));
    }

    /**
     * @return true if background location updates are enabled
     */
    public static synchronized boolean isBackgroundLocationEnabled()
    {
        return getPreferences().getBoolean(
                "X-phonenear-background-location-updates-enabled",
                getBooleanResource(R.bool.background_location_task_enabled));
    }

    /**
     * @return the background location accuracy allowed
     */
    public static synchronized int getBackgroundLocationAccuracy()
    {
        // The stored accuracy is a name, converted to a priority by LocationUtils; the string
        // resource supplies the default name.
        return LocationUtils.priorityFromName(getPreferences().getString(
                "X-phonenear-background-location-updates-accuracy",
                getStringResource(R.string.background_location_task_accuracy_level)));
    }

    /**
     * @return the background location interval allowed (in minutes)
     */
    public static synchronized int getBackgroundLocationInterval()
    {
        // Minutes, unlike the limbo time, which is in milliseconds.
        return getPreferences()
                .getInt("X-phonenear-background-location-updates-interval",
                        getIntegerResource(R.integer.background_location_task_interval_in_minutes));
    }

    /**
     * Gets the last fresh location triggered event which was sent to the server.
     * 
     * @return an instance of the fresh location event; null if nothing was
     *         triggered so far.
     */
    public static synchronized SafeZoneEvent getFreshLocationSafeZoneEvent()
    {
        SafeZoneEvent result = null;

        String json = getPreferences().getString(
                "X-phonenear-fresh-location-safezone-event", null);
        if (json != null) {
            try {
                Gson gson = new Gson();
                result = gson.fromJson(json, SafeZoneEvent.class);
            } catch (JsonParseException e) {
                Logger.error(e,
                        "getFreshLocationSafeZoneEvent: json parsing error");
            }
        }

        return result;
    }

    /**
     * Sets the last fresh location triggered event sent to the server.
     * 
     * @param matchedEvent
     *            the event for the fresh location requested
     */
    public static synchronized void setFreshLocationSafeZoneEvent(
            SafeZoneEvent matchedEvent)
    {
        Gson gson = new Gson();
        String json = gson.toJson(matchedEvent);
        getPreferences().edit()
                .putString("X-phonenear-fresh-location-safezone-event", json)
                .commit();
    }

    /**
     * @return true if it should quarantine location by applying the user's
     *         settings
     */
    public static synchronized boolean isFreshLocationQuarantineEnabled()
    {
        return getPreferences().getBoolean(
                "X-phonenear-fresh-location-quarantine-enabled",
                getBooleanResource(R.bool.fresh_location_quarantine_enabled));
    }

    /**
     * @return (when quarantining) the number of times we can try to get fresh
     *         location in our request quarantine period
     */
    public static synchronized int getFreshLocationMaxAttempts()
    {
        // The attempt cap applies within one interval from getFreshLocationInterval; both default
        // to integer resources.
        return getPreferences().getInt(
                "X-phonenear-fresh-location-quarantine-max-attempts", getIntegerResource(R.integer.fresh_location_quarantine_max_attempts));
    }

    /**
     * @return (when quarantining) how many minutes to allow to request fresh
     *         location in our quarantine period
     */
    public static synchronized int getFreshLocationInterval()
    {
        // Minutes.
        return getPreferences()
                .getInt("X-phonenear-fresh-location-quarantine-interval",
                        getIntegerResource(R.integer.fresh_location_quarantine_interval_in_minutes));
    }

    /**
     * @return (when quarantining) the list of every time in millis we made a
     *         fresh location request in the current quarantine period
     */
    public static synchronized List<Long> getFreshLocationQuarantineAttempts()
    {
        // Starts as an empty list so callers get an empty list, not null, when nothing is stored.
        List<Long> result = new ArrayList<Long>();

        String json = getPreferences().getString(
                "X-phonenear-fresh-location-quarantine-current-attempts",
                null);
        if (json != null) {
            // The anonymous TypeToken keeps the generic type, so Gson builds a List<Long> rather
            // than a list of doubles.
            Type type = new TypeToken<List<Long>>()
            {
            }.getType();
            Gson gson = new Gson();
            // Unlike the event getters, a JsonParseException here is not caught and reaches the
            // caller.
            result = gson.fromJson(json, type);
        }

        return result;
    }

    /**
     * Sets the current time in millis we made a fresh location request as part
     * of the current quarantine period
     * 
     * @param newAttempts
     *            the list of time in millis we made a request as part of the
     *            current quarantine period
     */
    public static synchronized void setFreshLocationQuarantineAttempts(
            List<Long> newAttempts)
    {
        Gson gson = new Gson();
        // Each entry is a timestamp in millis, one per request in the current period.
        String json = gson.toJson(newAttempts);
        getPreferences()
                .edit()
                .putString(
                        "X-phonenear-fresh-location-quarantine-current-attempts",
                        json).commit();
    }

    /**
     * @return the set of UDIDs which requested the next location fix
     */
    public static synchronized Set<String> getLocationRequestUdids()
    {
        // Returns an empty set when the key is absent.
        Set<String> result = getPreferences().getStringSet(
                "X-phonenear-location-request-udids",
                new HashSet<String>());
        return result;
    }

    /**
     * Adds the specified UDID in the list of ones which requested a "next-fix"
     * location fix.
     * 
     * @param udid
     *            to add
     */
    public static synchronized void addLocationRequestUdid(String udid)
    {
        // copy, since the set returned by the preferences must not be modified
        Set<String> udids = new HashSet<String>(getLocationRequestUdids());
        // Adding a UDID that is already present leaves the set unchanged.
        udids.add(udid);

        getPreferences()
                .edit()
                .putStringSet("X-phonenear-location-request-udids", udids)
                .commit();
    }

    /**
     * Clears the list of UDIDs that requested for a "next-fix" location fix.
     */
    public static synchronized void clearLocationRequestUdids()
    {
        // Passing null to putStringSet removes the key, so the next read returns the empty
        // default.
        getPreferences()
                .edit()
                .putStringSet("X-phonenear-location-request-udids", null)
                .commit();
    }
}
