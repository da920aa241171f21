package com.zalrevo.phonenear.android.familysafety.geofence;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.zalrevo.phonenear.android.familysafety.R;

/**
 * Utility class for generating error messages from geofence service error codes.
 *
 */
public class GeofenceErrorMessages {

    /**
     * Returns a localized error message from an error code reported by the geofence service.
     *
     * @param context A Context
     * @param errorCode A service error code.
     * @return A localized String containing the error message, if available, otherwise a default
     * message.
     */
    public static String getErrorMessage(Context context, int errorCode) {

        // Get a handle to resources, to allow localizing error message strings.
        Resources mResources = context.getResources();
        String errorString;

        // Select the correct error message for the error code.
        switch (errorCode) {
            // Only these three status codes get a dedicated message; every other code, including
            // success or a code added later, falls through to the generic unknown-error string.
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                errorString = mResources.getString(R.string.geofence_not_available);
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                errorString = mResources.getString( R.string.geofence_too_many_geofences);
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                errorString = mResources.getString(R.string.geofence_too_many_pending_intents);
                break;
            default:
                // The default branch guarantees errorString is always assigned, so the method
                // never returns null for any int input.
                errorString = mResources.getString(R.string.geofence_unknown_error);
                break;
        }

        return errorString;
    }
}
