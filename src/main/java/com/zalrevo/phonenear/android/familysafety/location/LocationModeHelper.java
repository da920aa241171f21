package com.zalrevo.phonenear.android.familysafety.location;

import android.content.Context;

/**
 * Location mode reported in a Status.
 */
public final class LocationModeHelper {

    /**
     * A LocationMode name from KitKat on, the allowed providers setting before it, or null when
     * the setting cannot be read.
     */
    public static String getLocationMode(Context context) {
        // This only delegates, so both helpers always give the same answer.
        return LocationUtils.getLocationMode(context);
    }
}
