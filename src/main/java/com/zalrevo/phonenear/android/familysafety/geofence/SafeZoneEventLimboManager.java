package com.zalrevo.phonenear.android.familysafety.geofence;

import com.zalrevo.phonenear.android.familysafety.broadcasts.geofencing.SafeZoneEventLimboAlarm;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;

import timber.log.Timber;

/**
 * Same single-slot waiting pattern as the fresh-location manager, backed by the limbo preference
 * and alarm, without quarantine.
 */
public class SafeZoneEventLimboManager {

    public static SafeZoneEvent getWaitingEvent() {
        return LocationPreferences.getLimboSafeZoneEvent();
    }

    private static void setWaitingEvent(SafeZoneEvent newEvent, SafeZone zone) {
        Timber.w("[SafeZoneEventLimboManager] setWaitingEvent:%s", newEvent.toString());
        LocationPreferences.setLimboSafeZoneEvent(newEvent);
        // Stored before scheduling so the alarm can find the event already persisted when it
        // fires.
        SafeZoneEventLimboAlarm.schedule(newEvent, zone);
    }

    public static void resetWaitingEvent() {
        Timber.d("[SafeZoneEventLimboManager] resetWaitingEvent");
        LocationPreferences.setLimboSafeZoneEvent(null);
        SafeZoneEventLimboAlarm.cancel();
    }

    public static void resetIfSameZone(SafeZoneEvent event) {
        if (event != null) {
            SafeZoneEvent waitingEvent = SafeZoneEventLimboManager.getWaitingEvent();
            if (waitingEvent != null && waitingEvent.getSafeZoneId().equals(event.getSafeZoneId())) {
                SafeZoneEventLimboManager.resetWaitingEvent();
            }
        }
    }

    /**
     * synchronized so two callers cannot both see an empty slot and overwrite each other's waiting
     * event.
     */
    public static synchronized void submitEvent(SafeZoneEvent newEvent, SafeZone zone) {
        if (newEvent != null && zone != null) {
            SafeZoneEvent waitingEvent = getWaitingEvent();
            if (newEvent.equals(waitingEvent)) {
                Timber.d("[SafeZoneEventLimboManager] IGNORE ## newEvent (%s) equals waitingEvent (%s)", newEvent.toString(), waitingEvent.toString());
            } else if (!GeofenceManager.shouldSendEvent(newEvent, zone)) {
                Timber.d("[SafeZoneEventLimboManager] IGNORE ## event is not valid");
            } else {
                SafeZoneEventLimboManager.setWaitingEvent(newEvent, zone);
            }
        } else {
            Timber.d("[SafeZoneEventLimboManager] IGNORE ## newEvent is null");
        }
    }
}
