package com.zalrevo.phonenear.android.familysafety.geofence;

import com.zalrevo.phonenear.android.familysafety.broadcasts.geofencing.GeofenceFreshLocationReceiver;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one event, persisted in preferences, waiting for a fresh location before it is
 * sent; scheduling goes through GeofenceFreshLocationReceiver.
 */
public class SafeZoneEventFreshLocationManager {

    private static final String TAG = SafeZoneEventFreshLocationManager.class.getSimpleName();

    public static SafeZoneEvent getWaitingEvent() {
        return LocationPreferences.getFreshLocationSafeZoneEvent();
    }

    private static void setWaitingEvent(SafeZoneEvent newEvent, SafeZone zone) {
        Timber.w("[SafeZoneEventFreshLocationManager] setFreshLocationWaitingEvent:%s", newEvent.toString());
        LocationPreferences.setFreshLocationSafeZoneEvent(newEvent);
        GeofenceFreshLocationReceiver.schedule(newEvent, zone);
    }

    public static void resetWaitingEvent() {
        Timber.d("[SafeZoneEventFreshLocationManager] resetFreshLocationWaitingEvent");
        LocationPreferences.setFreshLocationSafeZoneEvent(null);
        GeofenceFreshLocationReceiver.cancel();
    }

    /**
     * Clears the waiting event only when it belongs to the same zone, so a pending event for
     * another zone survives.
     */
    public static void resetIfSameZone(SafeZoneEvent event) {
        if (event != null) {
            SafeZoneEvent waitingEvent = SafeZoneEventFreshLocationManager.getWaitingEvent();
            if (waitingEvent != null && waitingEvent.getSafeZoneId().equals(event.getSafeZoneId())) {
                SafeZoneEventFreshLocationManager.resetWaitingEvent();
            }
        }
    }

    /**
     * synchronized so the read, check and store of the single waiting event happen together.
     * Repeats, events shouldSendEvent rejects, and events during quarantine are dropped.
     */
    public static synchronized void submitEvent(SafeZoneEvent newEvent, SafeZone zone) {
        if (newEvent != null && zone != null) {
            SafeZoneEvent waitingEvent = getWaitingEvent();
            if (newEvent.equals(waitingEvent)) {
                Timber.d("[SafeZoneEventFreshLocationManager] IGNORE ## newEvent (%s) equals waitingEvent (%s)", newEvent.toString(), waitingEvent.toString());
            } else if (!GeofenceManager.shouldSendEvent(newEvent, zone)) {
                Timber.d("[SafeZoneEventFreshLocationManager] IGNORE ## event is not valid");
            } else if (isQuarantined()) {
                Timber.d("[SafeZoneEventFreshLocationManager] IGNORE ## quarantine interval");
            } else {
                SafeZoneEventFreshLocationManager.setWaitingEvent(newEvent, zone);
            }
        } else {
            Timber.d("[SafeZoneEventFreshLocationManager] IGNORE ## newEvent is null");
        }
    }

    /**
     * Keeps attempt timestamps within the last interval minutes, adds now, and stores them. E.g.
     * max 3 and 3 recent attempts give 4 after adding now, so 4 > 3 quarantines. Has a side effect
     * on every call.
     */
    private static boolean isQuarantined() {
        if (LocationPreferences.isFreshLocationQuarantineEnabled()) {
            List<Long> attempts = LocationPreferences.getFreshLocationQuarantineAttempts();
            List<Long> newAttempts = new ArrayList<>();

            long referenceInterval = LocationPreferences.getFreshLocationInterval();
            long referenceIntervalMillis = DateUtils2.minutesToMillis(referenceInterval);
            long nowMillis = System.currentTimeMillis();

            long safeToTimeMillis = nowMillis;
            long safeFromTimeMillis = nowMillis - referenceIntervalMillis;
            if (attempts != null) {
                for (Long currentMillis : attempts) {
                    //Only keep attempts between the two timestamps
                    if (safeFromTimeMillis <= currentMillis && currentMillis <= safeToTimeMillis) {
                        newAttempts.add(currentMillis);
                    }
                }
            }

            //Add the current attempt
            newAttempts.add(nowMillis);

            LocationPreferences.setFreshLocationQuarantineAttempts(newAttempts);

            int attemptsThreshold = LocationPreferences.getFreshLocationMaxAttempts();
            Timber.d(String.format("[SafeZoneEventFreshLocationManager] %s/%s attempts in the last %s minutes", newAttempts.size(), attemptsThreshold, referenceInterval));
            return newAttempts.size() > attemptsThreshold;

        } else {
            Timber.d("[SafeZoneEventFreshLocationManager] quarantine is disabled");
            return false;
        }
    }
}
