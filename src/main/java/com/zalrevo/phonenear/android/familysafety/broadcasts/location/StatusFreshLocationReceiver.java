package com.zalrevo.phonenear.android.familysafety.broadcasts.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrevo.phonenear.android.familysafety.intentservices.PostStatusIntentService;

/**
 * Gets the fresh fix that a status post was missing and posts the status with it.
 */
public class StatusFreshLocationReceiver extends FreshLocationReceiver {

    public static void requestFreshLocation(Context context) {
        requestUpdates(context, new Intent(context, StatusFreshLocationReceiver.class));
    }

    @Override
    protected void onFreshLocation(Context context, Intent intent, Location location) {
        PostStatusIntentService.enqueueStatusWithLocation(context, location);
    }
}
