/*
 * Brings the registered geofences in line with the session and the tracking setting: with a valid
 * session and position tracking enabled it registers the safe zones from AccountDataManager and
 * starts a safe-zone check, and in every other case it removes the geofences.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.geofence.GeofenceRequester;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

import java.util.List;
import timber.log.Timber;

public final class RefreshSafeZonesIntentService extends com.commonsware.cwac.wakeful.WakefulIntentService {

    private static final String TAG = RefreshSafeZonesIntentService.class.getSimpleName();

    public RefreshSafeZonesIntentService() {
        super(TAG);
    }

    /**
     * Enqueues the bare service class, so no extras reach doWakefulWork; each run reads the
     * current state itself.
     */
    public static void enqueueRefresh(final Context context) {
        com.commonsware.cwac.wakeful.WakefulIntentService.sendWakefulWork(context, RefreshSafeZonesIntentService.class);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        if (!SessionManager.getInstance().isSessionValid()) {
            // A logged-out device keeps no geofences registered.
            Timber.i("[RefreshSafeZonesIntentService] not logged in. remove safezones");
            removeSafeZones();
        } else {
            Timber.i("[RefreshSafeZonesIntentService] refresh safezones");
            refreshSafeZones();
        }
    }

    private void refreshSafeZones() {
        if (DevicePreferences.isTrackPositionEnabled()) {
            Timber.i("[RefreshSafeZonesIntentService] trackPosition is enabled. add safezones.");
            addSafeZones();
            // Started after the geofences are requested, and without a location, unlike the check
            // PostStatusIntentService starts.
            startSafeZoneCheck();
        } else {
            Timber.i("[RefreshSafeZonesIntentService] trackPosition is disabled. remove safezones.");
            removeSafeZones();
        }
    }

    private void addSafeZones() {
        List<SafeZone> safeZones = AccountDataManager.getInstance().getSafeZones();
        GeofenceRequester geofenceRequester = new GeofenceRequester(this);
        geofenceRequester.addGeofences(safeZones);
    }

    private void startSafeZoneCheck() {
        CheckSafeZonesIntentService.start(this);
    }

    private void removeSafeZones() {
        // A new GeofenceRequester is built for each add or remove; none is kept between runs.
        GeofenceRequester geofenceRequester = new GeofenceRequester(this);
        geofenceRequester.removeGeofences();
    }
}
