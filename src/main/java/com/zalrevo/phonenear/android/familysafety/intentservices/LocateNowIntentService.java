/*
 * Posts a single device location to the server. start places the platform Location in an extra and
 * hands the intent to WakefulIntentService.sendWakefulWork, so a wake lock covers the work.
 * handleLoggedInIntent, the hook overridden from LoginRequiredIntentService, reads the location
 * back, converts it to the app's datamodel Location and runs a LocationUpdateRequest.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.zalrevo.phonenear.android.familysafety.location.LocationUtils;
import com.zalrevo.phonenear.android.familysafety.requests.device.LocationUpdateRequest;

import logging.core.Logger;

public class LocateNowIntentService extends LoginRequiredIntentService {

    private static final String TAG = LocateNowIntentService.class.getSimpleName();

    public LocateNowIntentService() {
        super(TAG);
    }

    public static void start(Context context, android.location.Location location) {
        Intent intent = new Intent(context, LocateNowIntentService.class);
        // The key must match the one handleLoggedInIntent reads; a null location is stored as-is
        // and skipped later.
        intent.putExtra("EXTRA_LOCATION", location);
        WakefulIntentService.sendWakefulWork(context, intent);
    }

    @Override
    public void handleLoggedInIntent(Intent intent) {
        Logger.debug("doWakefulWork");

        android.location.Location location = intent.getParcelableExtra("EXTRA_LOCATION");
        // An intent without a location does nothing.
        if (location != null) {
            sendLocation(location);
        }
    }

    private void sendLocation(android.location.Location location) {
        Logger.debug("sending location update to server: %s", LocationUtils.toDisplayString(location));

        // prepare location
        com.zalrevo.phonenear.android.familysafety.datamodel.Location postedLocation =
                new com.zalrevo.phonenear.android.familysafety.datamodel.Location(location);

        // send location
        LocationUpdateRequest request = new LocationUpdateRequest(this, postedLocation);
        // The request's error state is not checked, so a failed update produces no event and no
        // retry here.
        request.execute();
    }

}
