package com.zalrevo.phonenear.android.familysafety.broadcasts.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.zalrevo.phonenear.android.familysafety.location.LocationProvider;
import com.zalrevo.phonenear.android.familysafety.location.LocationUtils;

import java.util.concurrent.TimeUnit;

/**
 * Base of the receivers that want one fresh fix: the updates are sent to the receiver itself, and
 * the first fix that arrives ends them and is handed to onFreshLocation.
 */
public abstract class FreshLocationReceiver extends BroadcastReceiver {

    protected static void requestUpdates(Context context, Intent intent) {
        // The same one-off high accuracy request as LocationObservables.getLocationUpdates.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setExpirationDuration(TimeUnit.SECONDS.toMillis(30))
                .setInterval(100L);
        new LocationProvider(context).requestUpdatesToIntent(request, intent);
    }

    protected static void stopUpdates(Context context, Intent intent) {
        new LocationProvider(context).stopUpdatesForIntent(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = LocationUtils.getLocationFromIntent(intent);
        if (location != null) {
            stopUpdates(context, new Intent(context, getClass()));
            onFreshLocation(context, intent, location);
        }
    }

    protected abstract void onFreshLocation(Context context, Intent intent, Location location);
}
