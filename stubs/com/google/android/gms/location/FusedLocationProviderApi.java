// Stand-in for Play services' FusedLocationProviderApi: the last location and the updates come
// from the phone's own LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    // One LocationManager listener per app listener or PendingIntent, so removal finds it again.
    private final Map<Object, ProviderUpdates> requests = new HashMap<>();

    FusedLocationProviderApi() {
    }

    // The newest of the providers' last known locations.
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // This asks every provider, enabled or not; the newest fix by time wins.
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        return request(listener, request, new ProviderUpdates(client.getContext()) {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final PendingIntent callbackIntent) {
        return request(callbackIntent, request, new ProviderUpdates(client.getContext()) {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    callbackIntent.send(context, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
                } catch (PendingIntent.CanceledException e) {
                    remove(callbackIntent);
                }
            }
        });
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        return remove(listener);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        return remove(callbackIntent);
    }

    // A new request for the same listener or PendingIntent replaces the earlier one.
    private synchronized PendingResult<Status> request(Object key, LocationRequest request, ProviderUpdates updates) {
        remove(key);
        requests.put(key, updates);
        // Only the interval reaches the providers; priority and the other settings the fused
        // provider honours have no effect.
        updates.start(request.interval);
        return new PendingResult<>(new Status(0));
    }

    private synchronized PendingResult<Status> remove(Object key) {
        ProviderUpdates updates = requests.remove(key);
        if (updates != null) {
            updates.stop();
        }
        return new PendingResult<>(new Status(0));
    }
}
