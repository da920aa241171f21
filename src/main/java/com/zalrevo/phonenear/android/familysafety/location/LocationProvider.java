/*
 * Drives the fused location API through one long-lived GoogleApiClient that connects only on
 * demand. Each operation first checks the connection; if it is not connected, it stores its intent
 * in pendingAction and connects, and onConnected replays that action. After a start or stop
 * succeeds, StatusCallback disconnects the client again, so each call runs connect, act,
 * disconnect. getLastLocation instead uses a separate client connected synchronously.
 */
package com.zalrevo.phonenear.android.familysafety.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import timber.log.Timber;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LocationProvider.class.getSimpleName();

    private final Context context;
    private GoogleApiClient googleApiClient;
    /**
     * A single slot: a newer call overwrites an older one not yet handled, and the value is never
     * cleared, so any later connect replays the last value.
     */
    private PendingAction pendingAction;
    private LocationListener listener;
    private LocationRequest locationRequest;
    private PendingIntent pendingIntent;
    /**
     * Chooses between listener delivery and PendingIntent delivery in startUpdates and
     * stopUpdates.
     */
    private UpdateMode updateMode;



    public LocationProvider(Context context) {
        this.context = context;
        buildClient();
    }

    private synchronized void buildClient() {
        // Registers this object for the connection callbacks that drive pendingAction.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public Location getLastLocation() {
        Timber.d("getLastLocation");
        // blockingConnect blocks the calling thread, so this method must not be called on the main
        // thread.
        GoogleApiClient tempClient = connectTemporaryClient();
        Location lastLocation = null;
        if ( tempClient != null ) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(tempClient);
        }
        // Disconnects only the client connected here, leaving the shared client and its
        // pendingAction untouched.
        disconnectTemporary(tempClient);
        return lastLocation;
    }

    public void requestUpdates(LocationListener listener) {
        this.listener = listener;
        this.updateMode = UpdateMode.LISTENER;
        // Only delivers the last known location to the listener; startUpdates is not called on
        // this path.
        deliverLastLocation();
    }

    public void requestUpdatesToIntent(LocationRequest request, Intent intent) {
        this.locationRequest = request;
        // Stored so that stopUpdatesForIntent can later build a matching PendingIntent.
        this.pendingIntent = createPendingIntent(intent);
        this.updateMode = UpdateMode.PENDING_INTENT;
        startUpdates();
    }

    private void deliverLastLocation() {
        if ( googleApiClient.isConnected() ) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if ( listener != null ) {
                // The listener may receive null when the fused provider has no last location.
                listener.onLocationChanged(lastLocation);
            }
            // Disconnects right after one delivery, so each call connects again.
            googleApiClient.disconnect();
        } else {
            pendingAction = PendingAction.GET_LAST_LOCATION;
            // onConnected calls back into this method, which then takes the connected branch.
            googleApiClient.connect();
        }
    }

    private void startUpdates() {
        Timber.d("startLocationUpdates");
        if ( googleApiClient.isConnected() ) {
            switch ( updateMode ) {
                case LISTENER:
                    // Both branches disconnect the client once the request succeeds.
                    StatusCallback callback1 = new StatusCallback(googleApiClient, true);
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, listener).setResultCallback(callback1);
                    break;
                case PENDING_INTENT:
                    StatusCallback callback2 = new StatusCallback(googleApiClient, true);
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, pendingIntent).setResultCallback(callback2);
                    break;
            }
        } else {
            // If connecting fails, onConnectionFailed only logs it, and the updates do not start.
            pendingAction = PendingAction.START_LOCATION_UPDATES;
            googleApiClient.connect();
        }
    }

    // Connects a separate client synchronously; null if the connection fails
    private GoogleApiClient connectTemporaryClient() {
        GoogleApiClient tempGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        ConnectionResult result = tempGoogleApiClient.blockingConnect();
        if ( !result.isSuccess() ) {
            tempGoogleApiClient = null;
            Timber.w("connection errorCode: %d", result.getErrorCode());
        }
        return tempGoogleApiClient;
    }

    private void disconnectTemporary(GoogleApiClient tempGoogleApiClient) {
        if ( tempGoogleApiClient != null && tempGoogleApiClient.isConnected() ) {
            tempGoogleApiClient.disconnect();
        }
    }

    public void stopUpdatesForIntent(Intent intent) {
        // An Intent equal to the one passed to requestUpdatesToIntent yields the same
        // PendingIntent here, which is what removeLocationUpdates needs to find the registration.
        this.pendingIntent = createPendingIntent(intent);
        this.updateMode = UpdateMode.PENDING_INTENT;
        stopUpdates();
    }

    private void stopUpdates() {
        Timber.d("stopLocationUpdates");
        if ( googleApiClient.isConnected() ) {
            switch ( updateMode ) {
                case LISTENER:
                    StatusCallback callback1 = new StatusCallback(googleApiClient, true);
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, listener).setResultCallback(callback1);
                    break;
                case PENDING_INTENT:
                    StatusCallback callback2 = new StatusCallback(googleApiClient, true);
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, pendingIntent).setResultCallback(callback2);
                    break;
            }
        } else {
            pendingAction = PendingAction.STOP_LOCATION_UPDATES;
            googleApiClient.connect();
        }
    }

    private PendingIntent createPendingIntent(Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing PendingIntent for an equal
        // Intent and replaces its extras instead of creating a second one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Timber.d("onConnected");

        // client connected, perform pending action
        switch ( pendingAction ) {
            case START_LOCATION_UPDATES:
                startUpdates();
                break;
            case STOP_LOCATION_UPDATES:
                stopUpdates();
                break;
            case GET_LAST_LOCATION:
                deliverLastLocation();
                break;
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        Timber.w("onDisconnected");
        // Reconnecting replays the stored pendingAction through onConnected.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Nothing is retried here, and pendingAction stays set until the next connect.
        Timber.w("onConnectionFailed errorCode %d", connectionResult.getErrorCode());
    }

    /**
     * Handles the status of a request or removal call and, when asked, disconnects the client on
     * success.
     */
    public class StatusCallback implements ResultCallback<Status> {

        private final GoogleApiClient client;
        private final boolean disconnectWhenDone;

        public StatusCallback(GoogleApiClient client, boolean disconnectWhenDone) {
            this.client = client;
            this.disconnectWhenDone = disconnectWhenDone;
        }

        @Override
        public void onResult(Status status) {
            if ( status.isSuccess() ) {
                // Successfully requested or cancelled updates
                switch ( pendingAction ) {
                    case START_LOCATION_UPDATES:
                        Timber.d("onResult: successfully started location updates");
                        break;
                    case STOP_LOCATION_UPDATES:
                        Timber.d("onResult: successfully stopped location updates");
                        break;
                }
                if ( disconnectWhenDone ) {
                    Timber.d("onResult: disconnect()");
                    client.disconnect();
                }
            } else {
                // On failure the client stays connected.
                Timber.w("status error: %d", status.getStatusCode());
            }
        }
    }

    private enum PendingAction { START_LOCATION_UPDATES, STOP_LOCATION_UPDATES, GET_LAST_LOCATION }
    private enum UpdateMode { PENDING_INTENT, LISTENER }
}
