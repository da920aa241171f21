/*
 * Checks through Google Play services whether the device location settings meet a high-accuracy
 * location request, and asks the system to resolve them when they do not. check() is overridden:
 * it connects the GoogleApiClient if needed, onConnected runs the settings check again, and
 * onResult branches on the status code, either notifying the callback or starting the system
 * resolution dialog, and then disconnects. dialogAllowed is the shared state: it gates that
 * resolution dialog and is updated by results and by onActivityResult, which the hosting activity
 * must call for it to change.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import logging.core.Logger;

public class LocationSettingsCheck extends PermissionCheck implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult> {

    /**
     * Starts true. SUCCESS and an accepted resolution set it to true; SETTINGS_CHANGE_UNAVAILABLE
     * and a cancelled resolution set it to false. While it is false, a RESOLUTION_REQUIRED result
     * skips the system dialog and just notifies the callback.
     */
    protected boolean dialogAllowed = true;

    protected GoogleApiClient apiClient;

    public LocationSettingsCheck(Activity activity, PermissionCheckCallback callback) {
        super(activity, callback);
        // The client is only built here; connecting happens lazily in checkLocationSettings.
        buildApiClient();
    }

    @Override
    public void check() {
        // Replaces the base flow, so isSatisfied and showDialog are not consulted; needsDialog is
        // used only from onResult.
        checkLocationSettings();
    }

    @Override
    protected boolean isSatisfied() {
        // Constant, because the real answer comes from the asynchronous settings result.
        return true;
    }

    @Override
    protected boolean needsDialog() {
        return dialogAllowed;
    }

    /**
     * Empty because the resolution dialog is started by the Play services status in onResult, not
     * built here.
     */
    @Override
    protected void showDialog() {
    }

    protected void buildApiClient() {
        Logger.log("buildGoogleApiClient");
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected LocationSettingsRequest createLocationSettingsRequest() {
        Logger.log("buildLocationSettingsRequest");
        LocationRequest locationRequest = new LocationRequest();
        // The settings are judged against this priority, so settings that only permit lower
        // accuracy can come back as RESOLUTION_REQUIRED.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // Calls the builder's setAlwaysShow(true) on the settings request.
        builder.setAlwaysShow(true);
        return builder.build();
    }

    protected void checkLocationSettings() {
        Logger.log("checkLocationSettings");
        // When the client is not yet connected, connect() works asynchronously: onConnected calls
        // back into this method, which then takes the connected branch, while a failed connection
        // goes to onConnectionFailed.
        if (apiClient.isConnected()) {
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(
                            apiClient,
                            createLocationSettingsRequest()
                    );
            result.setResultCallback(this);
        } else {
            apiClient.connect();
        }
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Status codes other than these three fall through without notifying the callback, but the
        // client is still disconnected afterwards.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Logger.log("All location settings are satisfied.");
                dialogAllowed = true;
                notifyCallback();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Logger.log("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                // needsDialog returns dialogAllowed, so after an earlier cancelled resolution or
                // unavailable settings no prompt is shown and the flow moves straight on.
                if (needsDialog()) {
                    try {
                        // The callback is not notified on this branch; the user's answer only
                        // reaches onActivityResult.
                        status.startResolutionForResult(activity, 1);
                    } catch (IntentSender.SendIntentException e) {
                        Logger.log("PendingIntent unable to execute request.");
                    }
                } else {
                    notifyCallback();
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Logger.log("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                dialogAllowed = false;
                notifyCallback();
                break;
        }
        // Runs after every branch, including just after starting the resolution, so each check()
        // has to reconnect from scratch.
        disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            // Other request codes are ignored, and neither case notifies the callback; they only
            // set dialogAllowed for the next result.
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Logger.log("User agreed to make required location settings changes.");
                        dialogAllowed = true;
                        break;
                    case Activity.RESULT_CANCELED:
                        Logger.log("User chose not to make required location settings changes.");
                        dialogAllowed = false;
                        break;
                }
                break;
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.log("Connected to GoogleApiClient and Checking Location Settings");
        // The second pass through checkLocationSettings, which now takes the connected branch.
        checkLocationSettings();
    }

    /**
     * Handles suspension of the connection to the Google Play services client.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Logger.log("Connection suspended");
        // A suspension ends the check by notifying the callback without any settings result.
        notifyCallback();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the reference doc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Logger.log("Connection failed: ConnectionResult.getErrorCode() = %d", result.getErrorCode());
        // A failed connection still notifies the callback, so the caller's flow goes on without
        // the settings check.
        notifyCallback();
    }

    private void disconnect() {
        Logger.log("Disconnecting from GoogleApiClient");
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }
}
