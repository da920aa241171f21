// Stand-in for Play services' GeofencingApi: keeps the added circles and watches the locations the
// phone's LocationManager reports. When one enters or leaves a circle, or stays inside for the
// geofence's loitering delay, the geofence's PendingIntent is sent with the extras that
// GeofencingEvent reads, one geofence per intent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GeofencingApi {

    private final List<Registration> registrations = new ArrayList<>();
    private ProviderUpdates updates;

    GeofencingApi() {
    }

    // A geofence with the id of one already added replaces it. The newest known location is
    // judged at once against the request's initial triggers.
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        Context context = client.getContext();
        Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        for (Geofence geofence : request.geofences) {
            remove(geofence.requestId, null);
            Registration registration = new Registration(context, geofence, pendingIntent, request.initialTrigger);
            registrations.add(registration);
            if (last != null) {
                registration.onLocation(last);
            }
        }
        listen(context);
        // This always succeeds with no limit on count; Play services refuses past 100 geofences
        // per app with GEOFENCE_TOO_MANY_GEOFENCES.
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        remove(null, pendingIntent);
        listen(client.getContext());
        return new PendingResult<>(new Status(0));
    }

    private void remove(String requestId, PendingIntent pendingIntent) {
        Iterator<Registration> iterator = registrations.iterator();
        while (iterator.hasNext()) {
            Registration registration = iterator.next();
            if (registration.geofence.requestId.equals(requestId) || registration.pendingIntent.equals(pendingIntent)) {
                registration.handler.removeCallbacks(registration.dwell);
                iterator.remove();
            }
        }
    }

    // Listens through the given context while any geofence is registered.
    private void listen(Context context) {
        if (updates != null) {
            updates.stop();
            updates = null;
        }
        if (!registrations.isEmpty()) {
            updates = new ProviderUpdates(context) {
                @Override
                public void onLocationChanged(Location location) {
                    synchronized (GeofencingApi.this) {
                        for (Registration registration : new ArrayList<>(registrations)) {
                            registration.onLocation(location);
                        }
                    }
                }
            };
            updates.start(0);
        }
    }

    private static class Registration {

        final Context context;
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final Handler handler = new Handler(Looper.getMainLooper());
        Boolean inside;
        Location last;

        final Runnable dwell = new Runnable() {
            @Override
            public void run() {
                send(Geofence.GEOFENCE_TRANSITION_DWELL, last);
            }
        };

        Registration(Context context, Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.context = context;
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }

        // The first location is judged by the initial triggers (only being inside counts), later
        // ones by the geofence's own transition types when they cross the circle's edge.
        void onLocation(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.latitude, geofence.longitude, distance);
            boolean now = distance[0] <= geofence.radius;
            int wanted = inside == null ? initialTrigger : geofence.transitionTypes;
            // The first location counts only when it is inside, so an initial exit is never sent;
            // Play services sends one when the phone starts outside.
            boolean crossed = inside == null ? now : now != inside;
            inside = now;
            last = location;
            if (!crossed) {
                return;
            }
            handler.removeCallbacks(dwell);
            if (now) {
                if ((wanted & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    send(Geofence.GEOFENCE_TRANSITION_ENTER, location);
                }
                if ((wanted & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                    handler.postDelayed(dwell, geofence.loiteringDelay);
                }
            } else if ((wanted & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                send(Geofence.GEOFENCE_TRANSITION_EXIT, location);
            }
        }

        void send(int transition, Location location) {
            Intent extras = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS,
                            new ArrayList<>(Collections.singletonList(geofence.requestId)))
                    .putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, location);
            try {
                pendingIntent.send(context, 0, extras);
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent has no one to tell.
            }
        }
    }
}
