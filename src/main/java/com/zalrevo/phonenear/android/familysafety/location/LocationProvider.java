package com.zalrevo.phonenear.android.familysafety.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c_2;
import com.google.android.gms.common.api.g;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.h;
import com.google.android.gms.location.j;

public class LocationProvider implements c_2.b_2, c_2.c_3 {

    private static final String TAG = LocationProvider.class.getSimpleName();

    private final Context context;
    private c_2 googleApiClient;
    private PendingAction pendingAction;
    private h listener;
    private LocationRequest locationRequest;
    private PendingIntent pendingIntent;
    private UpdateMode updateMode;



    public LocationProvider(Context context) {
        this.context = context;
        buildClient();
    }

    private synchronized void buildClient() {
        googleApiClient = new c_2.a_2(context)
                .a((c_2.b_2) this)
                .a((c_2.c_3) this)
                .a(j.a)
                .b();
    }

    /**
     * Blocks while a separate client connects, so the shared client's pending action is left
     * alone. Returns null if the connection fails.
     */
    public Location getLastLocation() {
        f.a.a_2.b("getLastLocation");
        c_2 tempClient = connectTemporaryClient();
        Location lastLocation = null;
        if ( tempClient != null ) {
            lastLocation = j.b.a(tempClient);
        }
        // Always called, including after a failed connect; a null client is ignored.
        disconnectTemporary(tempClient);
        return lastLocation;
    }

    /**
     * Only delivers the last known location to the listener once. It does not start continuous
     * updates.
     */
    public void requestUpdates(h listener) {
        this.listener = listener;
        this.updateMode = UpdateMode.LISTENER;
        deliverLastLocation();
    }

    public void requestUpdatesToIntent(LocationRequest request, Intent intent) {
        this.locationRequest = request;
        this.pendingIntent = createPendingIntent(intent);
        this.updateMode = UpdateMode.PENDING_INTENT;
        startUpdates();
    }

    private void deliverLastLocation() {
        if ( googleApiClient.e() ) {
            Location lastLocation = j.b.a(googleApiClient);
            if ( listener != null ) {
                listener.a(lastLocation);
            }
            // Disconnects after one delivery, so each call needs a fresh connect.
            googleApiClient.d();
        } else {
            // Recorded before connecting so the onConnected callback knows which step to resume.
            pendingAction = PendingAction.GET_LAST_LOCATION;
            googleApiClient.b();
        }
    }

    private void startUpdates() {
        f.a.a_2.b("startLocationUpdates");
        if ( googleApiClient.e() ) {
            // Both modes pass disconnectWhenDone = true, so the client disconnects once the
            // request succeeds.
            switch ( updateMode ) {
                case LISTENER:
                    StatusCallback callback1 = new StatusCallback(googleApiClient, true);
                    j.b.a(googleApiClient, locationRequest, listener).a(callback1);
                    break;
                case PENDING_INTENT:
                    StatusCallback callback2 = new StatusCallback(googleApiClient, true);
                    j.b.a(googleApiClient, locationRequest, pendingIntent).a(callback2);
                    break;
            }
        } else {
            pendingAction = PendingAction.START_LOCATION_UPDATES;
            googleApiClient.b();
        }
    }

    // Connects a separate client synchronously; null if the connection fails
    private c_2 connectTemporaryClient() {
        c_2 tempGoogleApiClient = new c_2.a_2(context)
                .a(j.a)
                .b();
        ConnectionResult result = tempGoogleApiClient.c();
        if ( !result.b() ) {
            tempGoogleApiClient = null;
            f.a.a_2.d("connection errorCode: %d", result.c());
        }
        return tempGoogleApiClient;
    }

    private void disconnectTemporary(c_2 tempGoogleApiClient) {
        if ( tempGoogleApiClient != null && tempGoogleApiClient.e() ) {
            tempGoogleApiClient.d();
        }
    }

    /**
     * Rebuilds the PendingIntent with the same request code and flag. A filter-equal intent
     * therefore matches the one used to start, and removal targets those updates.
     */
    public void stopUpdatesForIntent(Intent intent) {
        this.pendingIntent = createPendingIntent(intent);
        this.updateMode = UpdateMode.PENDING_INTENT;
        stopUpdates();
    }

    private void stopUpdates() {
        f.a.a_2.b("stopLocationUpdates");
        if ( googleApiClient.e() ) {
            switch ( updateMode ) {
                case LISTENER:
                    StatusCallback callback1 = new StatusCallback(googleApiClient, true);
                    j.b.a(googleApiClient, listener).a(callback1);
                    break;
                case PENDING_INTENT:
                    StatusCallback callback2 = new StatusCallback(googleApiClient, true);
                    j.b.a(googleApiClient, pendingIntent).a(callback2);
                    break;
            }
        } else {
            pendingAction = PendingAction.STOP_LOCATION_UPDATES;
            googleApiClient.b();
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for an equal
     * intent and replaces its extras.
     */
    private PendingIntent createPendingIntent(Intent intent) {
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Resumes whatever step was deferred while the client was not connected.
     */
    @Override
    public void a(Bundle connectionHint) {
        f.a.a_2.b("onConnected");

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
    public void a(int i) {
        f.a.a_2.d("onDisconnected");
        // Reconnects straight away after a disconnect.
        googleApiClient.b();
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        f.a.a_2.d("onConnectionFailed errorCode %d", connectionResult.c());
    }

    /**
     * Reads the outer pendingAction only to choose a log line. The client is disconnected only on
     * success.
     */
    public class StatusCallback implements g<Status> {

        private final c_2 client;
        private final boolean disconnectWhenDone;

        public StatusCallback(c_2 client, boolean disconnectWhenDone) {
            this.client = client;
            this.disconnectWhenDone = disconnectWhenDone;
        }

        @Override
        public void a(Status status) {
            if ( status.f() ) {
                // Successfully requested or cancelled updates
                switch ( pendingAction ) {
                    case START_LOCATION_UPDATES:
                        f.a.a_2.b("onResult: successfully started location updates");
                        break;
                    case STOP_LOCATION_UPDATES:
                        f.a.a_2.b("onResult: successfully stopped location updates");
                        break;
                }
                if ( disconnectWhenDone ) {
                    f.a.a_2.b("onResult: disconnect()");
                    client.d();
                }
            } else {
                f.a.a_2.d("status error: %d", status.g());
            }
        }
    }

    private enum PendingAction { START_LOCATION_UPDATES, STOP_LOCATION_UPDATES, GET_LAST_LOCATION }
    private enum UpdateMode { PENDING_INTENT, LISTENER }
}
