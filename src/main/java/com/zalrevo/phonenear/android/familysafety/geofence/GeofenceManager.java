package com.zalrevo.phonenear.android.familysafety.geofence;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.zalrevo.phonenear.android.familysafety.FamilySafetyApplication;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEventType;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.intentservices.RefreshSafeZonesIntentService;
import com.zalrevo.phonenear.android.familysafety.location.LocationUtils;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

import java.util.Iterator;
import java.util.List;

/**
 * Manages the Geofencing mechanism
 *
 */
public class GeofenceManager {

    private GeofenceManager () {
        super();
    }

    /**
     * Holder idiom: the instance is created on first call to getInstance, and class initialization
     * makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        private static final GeofenceManager instance = new GeofenceManager ();
    }

    public static GeofenceManager getInstance(){
        return InstanceHolder.instance;
    }

    public void register(Context context) {
        // Registering twice with the default EventBus would deliver each TextMessage twice; the
        // context argument is not used.
        EventBus.getDefault().register(this);
    }

    /**
     * Called by EventBus for every TextMessage; only the exact text "REFRESH_SAFEZONES" triggers a
     * refresh, anything else is ignored.
     */
    public void onEvent(TextMessage event) {
        if ("REFRESH_SAFEZONES".equals(event.text)) {
            RefreshSafeZonesIntentService.enqueueRefresh(FamilySafetyApplication.getContext());
        }
    }

    /**
     * Decides from the last sent event alone whether newEvent is worth sending. Rejected cases: no
     * history and an OUT, an exact repeat, an OUT for a different zone than the last IN, and OUT
     * after OUT. Everything else, including IN after IN for another zone, passes.
     */
    public static boolean shouldSendEvent(SafeZoneEvent newEvent, SafeZone zone) {

        if (newEvent == null || zone == null) {
            return false;
        }

        SafeZoneEvent lastEvent = SafeZoneEventSendManager.getLastEvent();

        // With no event ever sent, an OUT has no matching IN, so only an IN may start the
        // sequence.
        if (lastEvent == null) {
            if (newEvent.getEvent() == SafeZoneEventType.OUT) {
                Timber.d(String.format("[GeofenceManager] IGNORE ## lastEvent is null and newEvent (%s) is an OUT", newEvent.toString()));
                return false;
            }
        } else if (newEvent.equals(lastEvent)) {
            Timber.d(String.format("[GeofenceManager] IGNORE ## newEvent (%s) equals lastEvent (%s) sent", newEvent.toString(), lastEvent.toString()));
            return false;
        } else if (lastEvent.getEvent() == SafeZoneEventType.IN
                && newEvent.getEvent() == SafeZoneEventType.OUT
                && !lastEvent.getSafeZoneId().equals(newEvent.getSafeZoneId())) {
            Timber.d(String.format("[GeofenceManager] IGNORE ## lastEvent (%s) was an IN and newEvent (%s) is an OUT for different safezones", lastEvent.toString(), newEvent.toString()));
            return false;
        } else if (lastEvent.getEvent() == SafeZoneEventType.OUT
                && newEvent.getEvent() == SafeZoneEventType.OUT) {
            Timber.d(String.format("[GeofenceManager] IGNORE ## lastEvent (%s) was an OUT and newEvent (%s) is an OUT", lastEvent.toString(), newEvent.toString()));
            return false;
        }

        return true;
    }

    public static boolean isInsideGeofence(Location location, SafeZone zone) {
        // Readings whose accuracy is not within 500 are rejected before any distance check, so a
        // poor fix never counts as inside.
        if (!LocationUtils.isAccurateWithin(location, 500)) {
            Timber.d("[GeofenceManager] location accuracy is not good | %s | %s", LocationUtils.toDisplayString(location), GeofenceUtils.describeZone(zone));
            return false;
        }

        if (!GeofenceUtils.isWithinRadius(location.getLatitude(), location.getLongitude(), zone.getLocation().getLatitude(), zone.getLocation().getLongitude(), zone.getRadius())) {
            Timber.d("[GeofenceManager] location is not inside geofence | %s | %s", LocationUtils.toDisplayString(location), GeofenceUtils.describeZone(zone));
            return false;
        }

        // Even with the point inside, an accuracy circle larger than the zone radius could place
        // the device outside; e.g. radius 100 with accuracy 150 is rejected.
        if (location.getAccuracy() > zone.getRadius()) {
            Timber.d(String.format("[GeofenceManager] location is inside geofence but accuracy is higher than geofence radius | %s | %s", LocationUtils.toDisplayString(location), GeofenceUtils.describeZone(zone)));
            return false;
        }

        return true;
    }

    public static boolean isOutsideGeofence(Location location, SafeZone zone) {
        if (!LocationUtils.isAccurateWithin(location, 500)) {
            Timber.d("[GeofenceManager] location accuracy is not good | %s | %s", LocationUtils.toDisplayString(location), GeofenceUtils.describeZone(zone));
            return false;
        }

        if (!GeofenceUtils.isOutsideRadius(location.getLatitude(), location.getLongitude(), zone.getLocation().getLatitude(), zone.getLocation().getLongitude(), zone.getRadius())) {
            Timber.d("[GeofenceManager] location is not outside geofence | %s | %s", LocationUtils.toDisplayString(location), GeofenceUtils.describeZone(zone));
            return false;
        }

        // Uses the accuracy as the radius: if the zone centre lies within the accuracy circle, the
        // device may still be in the zone, so exit is not confirmed. E.g. distance 120, accuracy
        // 130 is rejected.
        if (GeofenceUtils.isWithinRadius(location.getLatitude(), location.getLongitude(), zone.getLocation().getLatitude(), zone.getLocation().getLongitude(), location.getAccuracy())) {
            Timber.d(String.format("[GeofenceManager]  location is outside geofence but geofence is inside event accuracy radius | %s | %s", LocationUtils.toDisplayString(location), GeofenceUtils.describeZone(zone)));
            return false;
        }

        return true;
    }

    /**
     * IN events are checked with the stricter inside test; any other type, including OUT, goes
     * through the outside test.
     */
    public static boolean isEventLocationValid(SafeZoneEvent event, SafeZone zone) {
        return event.getEvent() == SafeZoneEventType.IN ?
                isInsideGeofence(event.getLocation().toAndroidLocation(), zone) :
                isOutsideGeofence(event.getLocation().toAndroidLocation(), zone);
    }

    /**
     * An exit can only be built for the zone of the last sent IN, and only when the location is
     * confidently outside it; otherwise null.
     */
    public static Pair<SafeZoneEvent, SafeZone> buildExitEvent(Location currentLocation) {
        if (currentLocation != null) {
            SafeZoneEvent lastEvent = SafeZoneEventSendManager.getLastEvent();
            if (lastEvent != null
                    && lastEvent.getEvent() == SafeZoneEventType.IN) {
                SafeZone zone = AccountDataManager.getInstance().getSafeZoneById(lastEvent.getSafeZoneId());
                if (zone != null
                        && GeofenceManager.isOutsideGeofence(currentLocation, zone)) {
                    SafeZoneEvent newEvent = new SafeZoneEvent();
                    newEvent.setEvent(SafeZoneEventType.OUT);
                    newEvent.setLocation(new com.zalrevo.phonenear.android.familysafety.datamodel.Location(currentLocation));
                    newEvent.setSafeZoneId(zone.getId());
                    newEvent.setSafeZoneName(zone.getName());
                    return Pair.create(newEvent, zone);
                }
            }
        }

        return null;
    }

    public static Pair<SafeZoneEvent, SafeZone> buildEnterEvent(Location currentLocation) {
        if (currentLocation != null) {
            // Returns the first zone in list order that the location is inside, so with
            // overlapping zones the earlier one wins.
            List<SafeZone> safeZones = AccountDataManager.getInstance().getSafeZones();
            if (safeZones != null && safeZones.size() > 0) {
                Iterator<SafeZone> iterator = safeZones.iterator();
                while (iterator.hasNext()) {
                    SafeZone safeZone = iterator.next();
                    if (GeofenceManager.isInsideGeofence(currentLocation, safeZone)) {
                        SafeZoneEvent newEvent = new SafeZoneEvent();
                        newEvent.setEvent(SafeZoneEventType.IN);
                        newEvent.setLocation(new com.zalrevo.phonenear.android.familysafety.datamodel.Location(currentLocation));
                        newEvent.setSafeZoneId(safeZone.getId());
                        newEvent.setSafeZoneName(safeZone.getName());
                        return Pair.create(newEvent, safeZone);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Unlike buildEnterEvent, this skips the accuracy checks and uses only the point distance, so
     * a poor fix can still produce an IN.
     */
    public static Pair<SafeZoneEvent, SafeZone> buildEnterEventByDistance(Location currentLocation) {
        if (currentLocation != null) {
            List<SafeZone> safeZones = AccountDataManager.getInstance().getSafeZones();
            if (safeZones != null && safeZones.size() > 0) {
                Iterator<SafeZone> iterator = safeZones.iterator();
                while (iterator.hasNext()) {
                    SafeZone safeZone = iterator.next();
                    if (GeofenceUtils.isWithinRadius(currentLocation.getLatitude(), currentLocation.getLongitude(), safeZone.getLocation().getLatitude(), safeZone.getLocation().getLongitude(), safeZone.getRadius())) {
                        {
                            SafeZoneEvent newEvent = new SafeZoneEvent();
                            newEvent.setEvent(SafeZoneEventType.IN);
                            newEvent.setLocation(new com.zalrevo.phonenear.android.familysafety.datamodel.Location(currentLocation));
                            newEvent.setSafeZoneId(safeZone.getId());
                            newEvent.setSafeZoneName(safeZone.getName());
                            return Pair.create(newEvent, safeZone);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Logging only; prints the limbo, fresh, last and new events, with NULL for any missing one.
     */
    public static void logState(SafeZoneEvent newEvent) {
        SafeZoneEvent limboEvent = SafeZoneEventLimboManager.getWaitingEvent();
        if (limboEvent != null) {
            Timber.d("[GeofenceManager] ## LIMBO: %s", limboEvent.toString());
        } else {
            Timber.d("[GeofenceManager] ## LIMBO: NULL");
        }

        SafeZoneEvent freshEvent = SafeZoneEventFreshLocationManager.getWaitingEvent();
        if (freshEvent != null) {
            Timber.d("[GeofenceManager] ## FRESH: %s", freshEvent.toString());
        } else {
            Timber.d("[GeofenceManager] ## FRESH: NULL");
        }

        SafeZoneEvent lastEvent = SafeZoneEventSendManager.getLastEvent();
        if (lastEvent != null) {
            Timber.d("[GeofenceManager] ## LAST: %s", lastEvent.toString());
        } else {
            Timber.d("[GeofenceManager] ## LAST: NULL");
        }

        if (newEvent != null) {
            Timber.d("[GeofenceManager] ## NEW: %s", newEvent.toString());
        } else {
            Timber.d("[GeofenceManager] ## NEW: NULL");
        }
    }
}
