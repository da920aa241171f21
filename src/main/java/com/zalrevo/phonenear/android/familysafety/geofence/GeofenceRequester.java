package com.zalrevo.phonenear.android.familysafety.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.intentservices.GeofencingTransitionsIntentService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * <p>A class for handling geofencing. Provides methods to connect to Google Play services
 * and add or remove SafeZones.</p>
 */

public class GeofenceRequester {

    private static final String TAG = GeofenceRequester.class.getSimpleName();

    private final Context context;

    public GeofenceRequester(Context context) {
        super();

        this.context = context;
    }

    /**
     * Adds a list of SafeZones. When adding a new one, it removes the previous ones.
     */
    public void addGeofences(List<SafeZone> safeZones) {
        // connectClient returns null on failure; the remove and add helpers then do nothing, so a
        // failed connection leaves existing geofences untouched.
        GoogleApiClient client = connectClient();

        // All geofences are removed before adding, so the registered set always matches the given
        // list instead of accumulating.
        removeAllGeofences(client);
        List<Geofence> geofences = buildGeofences(safeZones);
        addGeofencesWithClient(client, geofences);
        disconnectClient(client);
    }

    public void removeGeofences() {
        GoogleApiClient client = connectClient();

        removeAllGeofences(client);
        disconnectClient(client);
    }

    private void addGeofencesWithClient(GoogleApiClient client, List<Geofence> geofences) {
        // An empty list skips the add entirely, so passing no zones or only unusable ones leaves
        // nothing registered.
        if (client == null || !client.isConnected() || geofences.size() <= 0) {
            return;
        }

        PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(client,
                buildGeofencingRequest(geofences), getTransitionPendingIntent());

        // await blocks the calling thread until Play services answers; these methods must not run
        // on the main thread.
        Status status = result.await();
        if (status.isSuccess()) {
            Timber.i("[GeofenceRequester] successfully added geofences: %d", geofences.size());
        } else {
            String errorMessage = GeofenceErrorMessages.getErrorMessage(context, status.getStatusCode());
            Timber.e(errorMessage);
        }
    }

    private void removeAllGeofences(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            return;
        }

        // Removal is keyed by the PendingIntent, so every geofence registered with this same
        // intent is removed, whatever its id.
        PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(client, getTransitionPendingIntent());
        Status status = result.await();
        if (status.isSuccess()) {
            Timber.i("[GeofenceRequester] successfully removed all geofences");
        } else {
            String errorMessage = GeofenceErrorMessages.getErrorMessage(context, status.getStatusCode());
            Timber.e(errorMessage);
        }

    }

    private PendingIntent getTransitionPendingIntent() {
        Intent intent = new Intent(context, GeofencingTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each call, which
        // is what lets removeAllGeofences match geofences added earlier.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private List<Geofence> buildGeofences(List<SafeZone> safeZones) {

        List<Geofence> geofences = new ArrayList<>();
        if (safeZones != null && safeZones.size() > 0) {
            for (SafeZone safeZone : safeZones) {
                Geofence geofence = GeofenceUtils.toGeofence(safeZone);
                // Zones that toGeofence rejects are skipped silently, so the result can be shorter
                // than the input.
                if (geofence != null) {
                    geofences.add(geofence);
                }
            }
        }

        return geofences;
    }

    private GeofencingRequest buildGeofencingRequest(List<Geofence> geofences) {

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Initial triggers make the service report ENTER and DWELL right away when the device is
        // already inside a zone at registration time.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(geofences);

        return builder.build();
    }

    private GoogleApiClient connectClient() {
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        // blockingConnect waits on the calling thread until connected or failed.
        ConnectionResult connectionResult = client.blockingConnect();

        if (!connectionResult.isSuccess()) {
            Timber.w("[GeofenceRequester] connection errorCode: %d", connectionResult.getErrorCode());
            return null;
        }

        return client;
    }

    private void disconnectClient (GoogleApiClient client) {
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }
}
