package com.zalrevo.phonenear.android.familysafety.geofence;

import android.content.Context;

import com.google.android.gms.location.Geofence;
import com.zalrevo.phonenear.android.familysafety.FamilySafetyApplication;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEventType;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;

import java.text.DecimalFormat;

/**
 * Defines shared values and functions for use with geofencing.
 *
 */
public final class GeofenceUtils {

    /**
     * Returns null when the zone has no location or any of latitude, longitude or radius equals
     * the -999 sentinel; callers must skip null.
     */
    public static Geofence toGeofence(SafeZone safeZone) {

        float radius = safeZone.getRadius();

        double latitude = -999;
        double longitude = -999;
        if (safeZone.getLocation() != null) {
            latitude = safeZone.getLocation().getLatitude();
            longitude = safeZone.getLocation().getLongitude();
        }

        if (latitude != -999 && longitude != -999 && radius != -999) {
            return new Geofence.Builder()
                    .setRequestId(safeZone.getId())
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
                    .setLoiteringDelay(LocationPreferences.getLimboSafeZoneTime())
                    .setCircularRegion(latitude, longitude, radius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build();
        } else {
            return null;
        }
    }

    /**
     * ENTER and DWELL both map to IN; EXIT maps to OUT; any other value returns null.
     */
    public static SafeZoneEventType transitionToEventType(int transition) {
        SafeZoneEventType type = null;
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                type = SafeZoneEventType.IN;
                break;

            case Geofence.GEOFENCE_TRANSITION_EXIT:
                type = SafeZoneEventType.OUT;
                break;
        }

        return type;
    }

    /**
     * Returns the name of the transition type.
     * @param transition The type of transition
     * @return the name of the transition type if known,
     * the unknown transition string otherwise
     */
    public static String getTransitionName(int transition) {
        Context context = FamilySafetyApplication.getContext();
        switch (transition) {

            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return context.getString(R.string.geofence_transition_entered);

            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return context.getString(R.string.geofence_transition_exited);

            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return context.getString(R.string.geofence_transition_dwell);

            default:
                return context.getString(R.string.geofence_transition_unknown);

        }
    }

    public static boolean isWithinRadius(double sourceLat, double sourceLng, double targetLat, double targetLng, double radius) {
        double resultDistance = calculateDistance(sourceLat, sourceLng, targetLat, targetLng);
        // A radius of 0 or below is never "within", so isOutsideRadius returns true for such a
        // radius. A point exactly on the edge counts as within.
        return radius > 0
                && resultDistance >= 0
                && radius >= resultDistance;
    }

    public static boolean isOutsideRadius(double sourceLat, double sourceLng, double targetLat, double targetLng, double radius) {
        return !isWithinRadius(sourceLat, sourceLng, targetLat, targetLng, radius);
    }

    /**
     * Haversine distance in metres on a sphere of 6371 km; 57.29577951308232 is degrees per
     * radian. E.g. 1 degree of latitude gives about 111195 m.
     */
    public static double calculateDistance(double sourceLat, double sourceLng, double targetLat, double targetLng) {
        //Radius of the earth in kilometers
        double radius = 6371;

        // Degrees to radians
        double diffLat = (targetLat - sourceLat) / 57.29577951308232;
        double diffLng = (targetLng - sourceLng) / 57.29577951308232;

        double a = Math.sin(diffLat/2) * Math.sin(diffLat/2) +
                Math.sin(diffLng/2) * Math.sin(diffLng/2) * Math.cos(sourceLat / 57.29577951308232) * Math.cos(targetLat / 57.29577951308232);

        double c = Math.atan2(Math.sqrt(a), Math.sqrt(1-a)) * 2;
        double distance = c * radius * 1000;

        return distance;
    }

    public static String describeZone(SafeZone zone) {
        //Build a string describing the zone coordinates
        StringBuilder builder = new StringBuilder();
        // A null zone or one without location yields an empty string rather than throwing.
        if (zone != null && zone.getLocation() != null) {
            builder.append("name=");
            builder.append(zone.getName());
            builder.append(", latitude=");
            builder.append(zone.getLocation().getLatitude());
            builder.append(", longitude=");
            builder.append(zone.getLocation().getLongitude());
            builder.append(", radius=");
            // Radius printed with at most two decimals, e.g. 150.456 becomes 150.46.
            builder.append(new DecimalFormat("#.##").format(zone.getRadius()));
        }

        return builder.toString();
    }
}
