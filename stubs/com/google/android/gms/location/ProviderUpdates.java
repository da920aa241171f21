// Part of the Play services stand-in: listens to the phone's LocationManager for the fused
// location and geofencing APIs.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

abstract class ProviderUpdates implements android.location.LocationListener {

    final Context context;

    ProviderUpdates(Context context) {
        this.context = context;
    }

    // Every provider but the passive one, which would hand over each fix a second time.
    void start(long interval) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
            }
        }
    }

    void stop() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
