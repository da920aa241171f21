package com.zalrevo.phonenear.android.familysafety.broadcasts.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.zalrevo.phonenear.android.familysafety.intentservices.PostStatusIntentService;
import com.zalrevo.phonenear.android.familysafety.location.LocationProvider;
import com.zalrevo.phonenear.android.familysafety.location.LocationUtils;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import timber.log.Timber;

/**
 * Background location updates, with the enabled flag, accuracy and interval of the location
 * preferences. Each fix is handed to a status post, which also checks the safe zones.
 */
public class BackgroundLocationReceiver extends BroadcastReceiver {

    /**
     * A new request for the same intent replaces the earlier one; when the updates are disabled
     * they are stopped instead.
     */
    public static void start(Context context) {
        if (LocationPreferences.isBackgroundLocationEnabled()) {
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationPreferences.getBackgroundLocationAccuracy())
                    .setInterval(DateUtils2.minutesToMillis(LocationPreferences.getBackgroundLocationInterval()));
            new LocationProvider(context).requestUpdatesToIntent(request, createIntent(context));
        } else {
            stop(context);
        }
    }

    public static void stop(Context context) {
        new LocationProvider(context).stopUpdatesForIntent(createIntent(context));
    }

    /**
     * Applies changed preferences.
     */
    public static void update(Context context) {
        start(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = LocationUtils.getLocationFromIntent(intent);
        Timber.d("[BackgroundLocationReceiver] %s", LocationUtils.toDisplayString(location));
        if (location != null) {
            PostStatusIntentService.enqueueStatusWithLocation(context, location);
        }
    }

    private static Intent createIntent(Context context) {
        return new Intent(context, BackgroundLocationReceiver.class);
    }
}
