package com.zalrevo.phonenear.android.familysafety.broadcasts.phonesecurity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrevo.phonenear.android.familysafety.broadcasts.location.FreshLocationReceiver;
import com.zalrevo.phonenear.android.familysafety.intentservices.LocateNowIntentService;

/**
 * A family phone asked to locate this phone now: a fresh fix is taken and posted.
 */
public class LocateNowReceiver extends FreshLocationReceiver {

    public static void locateNow(Context context) {
        requestUpdates(context, new Intent(context, LocateNowReceiver.class));
    }

    @Override
    protected void onFreshLocation(Context context, Intent intent, Location location) {
        LocateNowIntentService.start(context, location);
    }
}
