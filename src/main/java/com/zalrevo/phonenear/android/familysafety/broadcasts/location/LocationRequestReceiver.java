package com.zalrevo.phonenear.android.familysafety.broadcasts.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrevo.phonenear.android.familysafety.intentservices.location.LocationRequestIntentService;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;

/**
 * Another family phone asked for this phone's location: the asker is remembered, and the next
 * fresh fix is sent back to every phone that asked meanwhile.
 */
public class LocationRequestReceiver extends FreshLocationReceiver {

    public static void requestLocation(Context context, String originUdid) {
        LocationPreferences.addLocationRequestUdid(originUdid);
        requestUpdates(context, new Intent(context, LocationRequestReceiver.class));
    }

    @Override
    protected void onFreshLocation(Context context, Intent intent, Location location) {
        // The answer goes over the network, so it is sent from the service's worker thread.
        LocationRequestIntentService.startLocationResponse(context, location);
    }
}
