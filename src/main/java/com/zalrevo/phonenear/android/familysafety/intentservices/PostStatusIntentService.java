/*
 * Posts this device's status to the server, optionally with a location, and hands that location on
 * to the safe-zone check. Static enqueue methods pack two flags and an optional Location into an
 * intent sent as wakeful work. doWakefulWork reads them back, takes a location from the intent or
 * the LocationProvider's last fix, and either sends now or asks StatusFreshLocationReceiver for a
 * newer fix. sendStatus throttles sends through the last-sent time kept in DevicePreferences
 * unless forced.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrevo.phonenear.android.familysafety.requests.device.StatusRequest;
import com.zalrevo.phonenear.android.familysafety.broadcasts.location.StatusFreshLocationReceiver;
import com.zalrevo.phonenear.android.familysafety.location.LocationProvider;
import com.zalrevo.phonenear.android.familysafety.location.LocationUtils;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.ui2.DateDiff;
import com.zalrevo.phonenear.android.familysafety.ui2.StatusBuilder;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;
import timber.log.Timber;

public class PostStatusIntentService extends com.commonsware.cwac.wakeful.WakefulIntentService {

    private static final String TAG = PostStatusIntentService.class.getSimpleName();

    private static final String EXTRA_FORCE_STATUS = "EXTRA_FORCE_STATUS";
    private static final String EXTRA_FORCE_FRESH_LOCATION = "EXTRA_FORCE_FRESH_LOCATION";
    private static final String EXTRA_LOCATION = "EXTRA_LOCATION";

    public PostStatusIntentService() {
        super(TAG);
    }

    /**
     * Requires a recent location but does not force a send: flags are (false, true).
     */
    public static void enqueueFreshStatus(final Context context) {
        enqueueStatusFlags(context, false, true);
    }

    /**
     * Neither flag is set, so the send interval applies and whatever location is at hand is used.
     */
    public static void enqueueStatus(final Context context) {
        enqueueStatusFlags(context, false, false);
    }

    /**
     * Both flags are false, so the given location is sent without a freshness check; if it is null
     * the handler falls back to the last known location.
     */
    public static void enqueueStatusWithLocation(final Context context, final Location location) {
        Intent intent = new Intent(context, PostStatusIntentService.class);
        intent.putExtra(EXTRA_FORCE_STATUS, false);
        intent.putExtra(EXTRA_FORCE_FRESH_LOCATION, false);
        intent.putExtra(EXTRA_LOCATION, location);
        com.commonsware.cwac.wakeful.WakefulIntentService.sendWakefulWork(context, intent);
    }

    public static void enqueueStatusFlags(final Context context, final boolean forceStatus,
            final boolean forceFreshLocation) {
        Intent intent = new Intent(context, PostStatusIntentService.class);
        intent.putExtra(EXTRA_FORCE_STATUS, forceStatus);
        intent.putExtra(EXTRA_FORCE_FRESH_LOCATION, forceFreshLocation);
        com.commonsware.cwac.wakeful.WakefulIntentService.sendWakefulWork(context, intent);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // A logged-out device sends nothing and starts no safe-zone check.
        if (!SessionManager.getInstance().isSessionValid()) {
            Timber.i("[PostStatusIntentService] not logged in. intent ignored");
            return;
        }
        // Missing extras default to false; the cast unboxes the stored Boolean.
        boolean forceStatus = intent.hasExtra(EXTRA_FORCE_STATUS) ?
                (boolean) intent.getExtras().get(EXTRA_FORCE_STATUS) : false;
        boolean forceFreshLocation = intent.hasExtra(EXTRA_FORCE_FRESH_LOCATION) ?
                (boolean) intent.getExtras().get(EXTRA_FORCE_FRESH_LOCATION) : false;
        if (DevicePreferences.isTrackPositionEnabled()) {
            Location location = intent.hasExtra(EXTRA_LOCATION) ?
                    (Location) intent.getExtras().get(EXTRA_LOCATION) : null;
            if (location == null) {
                LocationProvider locationProvider = new LocationProvider(this);
                location = locationProvider.getLastLocation();
            }
            // With a stale fix nothing is sent and no safe-zone check runs in this pass; only a
            // fresh-location request goes out.
            if (forceFreshLocation) {
                if (LocationUtils.isRecent(location)) {
                    Timber.i("[PostStatusIntentService] location is fresh. sending event");
                    sendStatus(forceStatus, location);
                    checkSafeZones(location);
                } else {
                    Timber.i("[PostStatusIntentService] location is old. requesting a new one");
                    StatusFreshLocationReceiver.requestFreshLocation(this);
                }
            } else {
                sendStatus(forceStatus, location);
                checkSafeZones(location);
            }
        } else {
            // With tracking disabled the status still goes out, but with no location and without a
            // safe-zone check.
            Timber.i("[PostStatusIntentService] track position disabled. sending null location");
            sendStatus(forceStatus, null);
        }
    }

    private boolean hasSendIntervalElapsed() {
        long elapsedTime = DateUtils2.minutesToMillis(DevicePreferences.getPostStatusInterval());
        long lastStatusSent = DevicePreferences.getLastStatusSent();
        // The interval preference goes through DateUtils2.minutesToMillis before DateDiff compares
        // it with the stored last-sent timestamp.
        return DateDiff.isElapsed(lastStatusSent, elapsedTime, 0.2F);
    }

    private void checkSafeZones(final Location location) {
        CheckSafeZonesIntentService.start(this, location);
    }

    private void sendStatus(final boolean forceStatus, final Location location) {
        // forceStatus skips the throttle; otherwise a send inside the interval is dropped,
        // location included, and only logged.
        if (!forceStatus && !hasSendIntervalElapsed()) {
            Timber.i("[PostStatusIntentService] time elapsed not enough for sending status");
            return;
        }

        Timber.i("[PostStatusIntentService] sending status");
        // The timestamp is stored before the request runs, so a failed request still restarts the
        // interval and the next unforced send must wait.
        DevicePreferences.setLastStatusSent(System.currentTimeMillis());

        // The request runs synchronously on this worker thread; its outcome is only logged.
        StatusRequest statusRequest = new StatusRequest(this, StatusBuilder.buildStatus(this, location));
        statusRequest.execute();
        if (statusRequest.hasError()) {
            Timber.w("[PostStatusIntentService] send status failed");
        } else {
            Timber.w("[PostStatusIntentService] send status success");
        }
    }
}
