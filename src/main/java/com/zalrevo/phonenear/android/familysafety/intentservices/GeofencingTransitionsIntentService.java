/*
 * Receives geofence transitions from Google Play services and turns each one into a SafeZoneEvent
 * that is sent, parked in limbo or held for a fresher fix. onHandleIntent surrounds all the work
 * with a partial wake lock kept in the wakeLock field. handleIntent checks the session and decodes
 * the GeofencingEvent. It then resolves the first triggering geofence to a SafeZone, logs location
 * and network conditions, and builds the event. routeEvent decides, by transition type and the
 * limbo preference, whether to send the event through SafeZoneEventSendManager, park it in
 * SafeZoneEventLimboManager or queue it in SafeZoneEventFreshLocationManager.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zalrevo.phonenear.android.familysafety.FamilySafetyApplication;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.geofence.GeofenceErrorMessages;
import com.zalrevo.phonenear.android.familysafety.geofence.GeofenceManager;
import com.zalrevo.phonenear.android.familysafety.geofence.GeofenceUtils;
import com.zalrevo.phonenear.android.familysafety.geofence.SafeZoneEventFreshLocationManager;
import com.zalrevo.phonenear.android.familysafety.geofence.SafeZoneEventLimboManager;
import com.zalrevo.phonenear.android.familysafety.geofence.SafeZoneEventSendManager;
import com.zalrevo.phonenear.android.familysafety.location.LocationUtils;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;
import com.zalrevo.phonenear.android.familysafety.util.NetworkUtils;

import logging.core.Logger;

import java.util.List;

public class GeofencingTransitionsIntentService extends IntentService {

    private static final String TAG = GeofencingTransitionsIntentService.class.getSimpleName();
    /**
     * Created lazily by getWakeLock and set back to null after every release, so each handled
     * intent gets a new lock object.
     */
    private PowerManager.WakeLock wakeLock;

    public GeofencingTransitionsIntentService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The finally block releases the lock even when handleIntent returns early or throws, so
        // the device is not kept awake beyond this intent.
        try {
            acquireWakeLock();
            handleIntent(intent);
        } finally {
            releaseWakeLock();
        }
    }

    private void handleIntent(Intent intent) {
        if (!SessionManager.getInstance().isSessionValid()) {
            Logger.debug("[GeofencingTransitionsIntentService] not logged in. intent ignored");
            return;
        }

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent == null) {
            Logger.info("[GeofencingTransitionsIntentService] geofence event is null");
            return;
        }

        // When the event carries an error, the transition, zone and location are not read; the
        // error code is only turned into a readable message for the log.
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorMessage(this, geofencingEvent.getErrorCode());
            Logger.info("[GeofencingTransitionsIntentService] geofence transition error: %s", errorMessage);
            return;
        }

        // All three values are read before the null check below so that DeviceIdentity.logIntent
        // also runs for events that are then dropped.
        int transitionType = getTransitionType(geofencingEvent);
        SafeZone safeZone = getZone(geofencingEvent);
        android.location.Location location = getLocation(geofencingEvent);

        DeviceIdentity.logIntent(TAG, intent);

        // The event is dropped silently when the geofence has no triggering geofence, no safe zone
        // is found for its id, or there is no triggering location.
        if (safeZone == null || location == null) {
            return;
        }

        // log event
        Logger.info("[GeofencingTransitionsIntentService] %s %s | %s",
                GeofenceUtils.getTransitionName(transitionType),
                safeZone.getName(),
                LocationUtils.toDisplayString(location));

        // Diagnostic logging only; none of these values affects how the event is routed.
        Logger.info("[GeofencingTransitionsIntentService] LocationMode: %s | WifiEnabled:%s | WifiConnect:%s | WifiLevel:%s | WifiSSID:%s | CellularConnected:%s | CellularOperatorName:%s | MobileDataEnabled:%s",
                LocationUtils.getLocationMode(this),
                NetworkUtils.isWifiEnabled(this),
                NetworkUtils.isWifiConnected(this),
                NetworkUtils.getWifiSignalLevel(this),
                NetworkUtils.getWifiSsid(this),
                NetworkUtils.isMobileConnected(this),
                NetworkUtils.getNetworkOperatorName(this),
                NetworkUtils.isMobileDataEnabled(this));

        // create state
        SafeZoneEvent state = new SafeZoneEvent();
        // The platform Location is wrapped in the app's datamodel Location before it is attached
        // to the event.
        state.setLocation(new com.zalrevo.phonenear.android.familysafety.datamodel.Location(location));
        state.setSafeZoneId(safeZone.getId());
        state.setSafeZoneName(safeZone.getName());
        // The geofence transition constant is mapped to the event type that the rest of the
        // safe-zone pipeline uses.
        state.setEvent(GeofenceUtils.transitionToEventType(transitionType));

        // send state
        if ("geofencing".equals(location.getProvider())) {
            String deviceId = DeviceIdentity.getAndroidId(FamilySafetyApplication.getContext());
            // For fixes from the geofencing provider, one hard-coded Android ID is excluded
            // entirely: its events are logged as ignored and are neither logged as state nor
            // routed.
            if ("da6d29d6ddfa5690".equals(deviceId)) {
                Logger.info("[GeofencingTransitionsIntentService] device bug | ## IGNORE");
                return;
            }
        }

        // State is logged only for events that passed every filter above.
        GeofenceManager.logState(state);

        routeEvent(
                state,
                safeZone,
                transitionType);
    }

    /**
     * With limbo enabled, ENTER only clears any waiting limbo or fresh-location event for the same
     * zone and sends nothing itself. DWELL clears all waiting events, then sends now or waits for
     * a fresh location. EXIT clears same-zone events, then parks the event in limbo or waits for a
     * fresh location. With limbo disabled, ENTER and EXIT are sent at once or held for a fresh
     * location, and DWELL is ignored.
     */
    private void routeEvent(
            SafeZoneEvent event,
            SafeZone safeZone,
            int transitionType) {
        // check limbo enabled
        boolean limboEnabled = LocationPreferences.isLimboSafeZoneEventEnabled();

        // process according to settings
        if (limboEnabled) {
            // limbo enabled
            if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                // clear
                SafeZoneEventLimboManager.resetIfSameZone(event);
                SafeZoneEventFreshLocationManager.resetIfSameZone(event);
            } else if (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
                // clear everything
                SafeZoneEventLimboManager.resetWaitingEvent();
                // A dwell clears everything pending, whatever zone it belongs to, before the dwell
                // itself is sent or held.
                SafeZoneEventFreshLocationManager.resetWaitingEvent();
                // if event is valid: send now. else: wait for fresh location
                if (GeofenceManager.isEventLocationValid(event, safeZone)) {
                    SafeZoneEventSendManager.send(event, safeZone);
                } else {
                    SafeZoneEventFreshLocationManager.submitEvent(event, safeZone);
                }
            } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                SafeZoneEventLimboManager.resetIfSameZone(event);
                SafeZoneEventFreshLocationManager.resetIfSameZone(event);
                // if event is valid: wait in limbo. else: wait for fresh location
                if (GeofenceManager.isEventLocationValid(event, safeZone)) {
                    // A valid exit is parked in limbo instead of being sent at once, unlike a
                    // valid dwell.
                    SafeZoneEventLimboManager.submitEvent(event, safeZone);
                } else {
                    SafeZoneEventFreshLocationManager.submitEvent(event, safeZone);
                }
            }
        } else {
            // limbo NOT enabled
            if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT
                    || transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                if (GeofenceManager.isEventLocationValid(event, safeZone)) {
                    // event is valid: send now
                    SafeZoneEventSendManager.send(event, safeZone);
                } else {
                    // event is not valid: wait for location update
                    SafeZoneEventFreshLocationManager.submitEvent(event, safeZone);
                }
            }
        }
    }

    private int getTransitionType(GeofencingEvent geofencingEvent) {
        return geofencingEvent.getGeofenceTransition();
    }

    private SafeZone getZone(GeofencingEvent geofencingEvent) {
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        // Only the first triggering geofence is used, and any others in the same event are
        // ignored. Its request id is looked up as a safe zone id, so geofences must be registered
        // with the safe zone id as their request id.
        if (triggeringGeofences.size() > 0) {
            String id = triggeringGeofences.get(0).getRequestId();
            return AccountDataManager.getInstance().getSafeZoneById(id);
        }
        return null;
    }

    private android.location.Location getLocation(GeofencingEvent geofencingEvent) {
        return geofencingEvent.getTriggeringLocation();
    }

    // state

    private PowerManager.WakeLock getWakeLock() {
        // PARTIAL_WAKE_LOCK keeps the CPU running while letting the screen turn off; the lock is
        // tagged with the class name.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }
        return wakeLock;
    }

    private void clearWakeLock() {
        wakeLock = null;
    }

    private void acquireWakeLock() {
        PowerManager.WakeLock lock = getWakeLock();
        lock.acquire();
    }

    private void releaseWakeLock() {
        PowerManager.WakeLock lock = getWakeLock();
        // The isHeld check avoids releasing a lock that is not held, which the platform rejects
        // with an exception.
        if (lock.isHeld()) {
            lock.release();
        }
        // Dropping the reference makes the next intent build a new lock through getWakeLock.
        clearWakeLock();
    }
}
