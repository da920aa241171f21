package com.zalrevo.phonenear.android.familysafety.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Picks the best of the last fixes the location providers already hold, without asking for a new
 * one.
 */
public class LastLocationFinder {

    private final LocationManager locationManager;

    public LastLocationFinder(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The most accurate of the recent fixes (LocationUtils.isRecent); when none is recent, the
     * newest fix. Null when no provider has a fix.
     */
    public Location getLastLocation() {
        Location bestRecent = null;
        Location newest = null;
        // Every provider is asked, disabled ones included. Without location permission,
        // getLastKnownLocation throws SecurityException.
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (LocationUtils.isRecent(location)
                    && (bestRecent == null || location.getAccuracy() < bestRecent.getAccuracy())) {
                bestRecent = location;
            }
            if (newest == null || location.getTime() > newest.getTime()) {
                newest = location;
            }
        }
        // When nothing is recent, an old fix is returned rather than null.
        return bestRecent != null ? bestRecent : newest;
    }
}
