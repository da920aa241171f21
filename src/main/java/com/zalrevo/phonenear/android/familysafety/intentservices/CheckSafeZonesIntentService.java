/*
 * Checks the device's position against the safe zones while holding a wake lock provided by the
 * CWAC WakefulIntentService base class. start hands the intent to sendWakefulWork. doWakefulWork
 * requires a valid session and the track-position preference, then takes the location from the
 * intent or else the last known one. checkLocation drops the fix unless it is non-null, recent and
 * accurate. GeofenceManager then builds an enter event, falling back to an exit event, and
 * submitPair passes the pair to SafeZoneEventLimboManager only when
 * GeofenceManager.shouldSendEvent accepts it.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.geofence.GeofenceManager;
import com.zalrevo.phonenear.android.familysafety.geofence.SafeZoneEventLimboManager;
import com.zalrevo.phonenear.android.familysafety.location.LocationProvider;
import com.zalrevo.phonenear.android.familysafety.location.LocationUtils;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

import logging.core.Logger;

/**
 * Intent service to check the device location against the safe zones
 */
public final class CheckSafeZonesIntentService extends WakefulIntentService {

    private static final String TAG = CheckSafeZonesIntentService.class.getSimpleName();
    private static final String EXTRA_LOCATION = "EXTRA_LOCATION";

    // api
    public CheckSafeZonesIntentService() {
        super(TAG);
    }

    public static void start(Context context) {
        // The cast selects the Location overload; a null location means no extra is added, and
        // doWakefulWork then falls back to the last known location.
        start(context, (android.location.Location) null);
    }

    public static void start(Context context, android.location.Location location) {
        // prepare intent
        Intent intent = new Intent(context, CheckSafeZonesIntentService.class);
        // Leaving the extra out, rather than storing a null, is what makes hasExtra return false
        // in doWakefulWork.
        if (location != null) {
            intent.putExtra(EXTRA_LOCATION, location);
        }

        // start service
        WakefulIntentService.sendWakefulWork(context, intent);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // check session
        if (!SessionManager.getInstance().isSessionValid()) {
            Logger.debug("[CheckSafeZonesIntentService] not logged in. ignored");
            return;
        }
        // check preferences
        if (!DevicePreferences.isTrackPositionEnabled()) {
            Logger.debug("[CheckSafeZonesIntentService] track position is disabled");
            return;
        }
        // get location
        android.location.Location location;
        // hasExtra separates callers that supplied a location from those that did not; only the
        // latter query LocationProvider.
        if (intent.hasExtra(EXTRA_LOCATION)) {
            location = (android.location.Location) intent.getExtras().get(EXTRA_LOCATION);
        } else {
            // The last known location may be null or old; checkLocation rejects both cases before
            // any safe-zone work.
            location = new LocationProvider(this)
                    .getLastLocation();
        }
        // check location
        checkLocation(location);
    }

    private void checkLocation(android.location.Location location) {
        if (location == null) {
            Logger.debug("[CheckSafeZonesIntentService] location is null");
            return;
        }
        Logger.debug("[CheckSafeZonesIntentService] checking safe zones with location: %s",
                LocationUtils.toDisplayString(location));

        // Freshness is checked before accuracy, so an old fix is logged by its time even if its
        // accuracy would also fail.
        if (!LocationUtils.isRecent(location)) {
            Logger.debug("[CheckSafeZonesIntentService] location is not fresh: %s",
                    location.getTime());
            return;
        }
        if (!LocationUtils.isAccurate(location)) {
            Logger.debug("[CheckSafeZonesIntentService] location accuracy not good enough: %s",
                    location.getAccuracy());
            return;
        }

        // An enter event takes precedence: an exit event is built only when buildEnterEvent
        // returns null, so each check submits at most one event.
        Pair<SafeZoneEvent, SafeZone> statePair = GeofenceManager.buildEnterEvent(location);
        if (statePair == null) {
            statePair = GeofenceManager.buildExitEvent(location);
        }

        submitPair(statePair);
    }

    private void submitPair(Pair<SafeZoneEvent, SafeZone> pair) {
        // A null pair, with neither enter nor exit found, submits nothing. Accepted events go to
        // the limbo manager rather than being sent directly.
        if (pair != null && GeofenceManager.shouldSendEvent(pair.first, pair.second)) {
            SafeZoneEventLimboManager.submitEvent(pair.first, pair.second);
        }
    }
}
