package com.zalrevo.phonenear.android.familysafety.broadcasts.geofencing;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrevo.phonenear.android.familysafety.FamilySafetyApplication;
import com.zalrevo.phonenear.android.familysafety.broadcasts.location.FreshLocationReceiver;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.geofence.GeofenceManager;
import com.zalrevo.phonenear.android.familysafety.geofence.SafeZoneEventFreshLocationManager;
import com.zalrevo.phonenear.android.familysafety.geofence.SafeZoneEventSendManager;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;

import timber.log.Timber;

/**
 * Takes a fresh fix for the safe zone event that SafeZoneEventFreshLocationManager holds. The fix
 * decides: an event it confirms is sent with it, otherwise the event is dropped.
 */
public class GeofenceFreshLocationReceiver extends FreshLocationReceiver {

    private static final String EXTRA_SAFE_ZONE_ID = "EXTRA_SAFE_ZONE_ID";

    public static void schedule(SafeZoneEvent event, SafeZone zone) {
        Context context = FamilySafetyApplication.getContext();
        requestUpdates(context, new Intent(context, GeofenceFreshLocationReceiver.class)
                .putExtra(EXTRA_SAFE_ZONE_ID, zone.getId()));
    }

    public static void cancel() {
        Context context = FamilySafetyApplication.getContext();
        stopUpdates(context, new Intent(context, GeofenceFreshLocationReceiver.class));
    }

    @Override
    protected void onFreshLocation(Context context, Intent intent, Location location) {
        SafeZoneEvent event = SafeZoneEventFreshLocationManager.getWaitingEvent();
        SafeZone zone = AccountDataManager.getInstance().getSafeZoneById(intent.getStringExtra(EXTRA_SAFE_ZONE_ID));
        SafeZoneEventFreshLocationManager.resetWaitingEvent();
        if (event != null && zone != null) {
            event.setLocation(new com.zalrevo.phonenear.android.familysafety.datamodel.Location(location));
            if (GeofenceManager.isEventLocationValid(event, zone)) {
                SafeZoneEventSendManager.send(event, zone);
            } else {
                Timber.d("[GeofenceFreshLocationReceiver] IGNORE ## fresh location does not confirm %s", event.toString());
            }
        }
    }
}
