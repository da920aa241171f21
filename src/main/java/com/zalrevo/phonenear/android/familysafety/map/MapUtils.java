/*
 * Provides static geometry helpers for the map. The getZoomLevel method estimates the whole zoom
 * level at which given bounds fit a view of a given pixel size, using Web Mercator spans over 256
 * px tiles. The helpers buildBounds, offsetLatLng, boundsAround and destinationPoint turn
 * distances in meters into coordinates on a sphere of radius 6378137 m. Other methods draw a
 * circle bitmap, measure the distance between two points and test whether two safe zones overlap.
 */
package com.zalrevo.phonenear.android.familysafety.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import timber.log.Timber;

public class MapUtils {

    public static int getZoomForRadius(LatLng cameraCenter, int radius, int viewWidth, int viewHeight) {
        return getZoomLevel(boundsAround(cameraCenter, radius), viewWidth, viewHeight);
    }

    /**
     * Works out a zoom separately for the vertical and the horizontal span and returns the smaller
     * one, capped at 21. For example, a 90 degree longitude span in a 1024 px wide view gives a
     * fraction of 0.25, then 1024 / 256 / 0.25 = 16, and log2 of that gives a zoom of 4.
     */
    public static int getZoomLevel(LatLngBounds bounds, int viewWidth, int viewHeight) {
        final int TILE_SIZE = 256;

        // mercatorLatitude returns values between -PI/2 and PI/2, a total height of PI, so
        // dividing by PI gives the share of the world's height that the bounds cover.
        double latFraction = (mercatorLatitude(bounds.northeast.latitude) - mercatorLatitude(bounds.southwest.latitude)) / Math.PI;
        double lngDiff = bounds.northeast.longitude - bounds.southwest.longitude;
        // A negative difference means the bounds cross the 180th meridian, so 360 is added. For
        // example, southwest 170 and northeast -170 give -340 + 360 = 20 degrees.
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : (lngDiff)) / 360;

        int latZoom = (int) zoomFromResolution(viewHeight, TILE_SIZE, latFraction);
        int lngZoom = (int) zoomFromResolution(viewWidth, TILE_SIZE, lngFraction);

        int zoom = Math.min(Math.min(latZoom, lngZoom), 21);
        return zoom;
    }

    // makes the bounds span at least 500 m around their center in each direction
    public static LatLngBounds buildBounds(LatLngBounds.Builder boundsBuilder) {
        final int padding = 500;

        // The caller's builder is extended in place, so after this call it also holds the two
        // added corner points.
        LatLngBounds bounds = boundsBuilder.build();
        LatLng center = bounds.getCenter();
        // The added corners lie 500 m north-east and south-west of the center, and points already
        // farther out keep their larger extent. Two devices 2 km apart, for example, keep the 2 km
        // span on that axis.
        LatLng neEnlarged = offsetLatLng(center, padding, padding);
        LatLng swEnlarged = offsetLatLng(center, -padding, -padding);
        boundsBuilder.include(swEnlarged);
        boundsBuilder.include(neEnlarged);

        bounds = boundsBuilder.build();
        return bounds;
    }

    private static LatLng offsetLatLng(LatLng center, double latOffset, double lngOffset) {
        double dLng = metersToLongitude(lngOffset, center.latitude);
        double dLat = metersToLatitude(latOffset);
        return new LatLng(center.latitude + dLat, center.longitude + dLng);
    }

    /**
     * The value is divided by cos(latitude) because meridians converge. At the equator 500 m is
     * about 0.00449 degrees of longitude, and at latitude 60, where the cosine is 0.5, it is twice
     * that.
     */
    private static double metersToLongitude(double meters, double fromLatitude) {
        return Math.toDegrees(meters / (Math.cos(Math.toRadians(fromLatitude)) * 6378137));
    }

    private static double metersToLatitude(double meters) {
        return Math.toDegrees(meters / 6378137);
    }

    /**
     * Takes the points at bearings 0, 90, 180 and 270 at the given distance in meters, so the box
     * just encloses a circle of that radius.
     */
    public static LatLngBounds boundsAround(LatLng center, int radius) {
        LatLng north = destinationPoint(center, radius, 0);
        LatLng east = destinationPoint(center, radius, 90);
        LatLng south = destinationPoint(center, radius, 180);
        LatLng west = destinationPoint(center, radius, 270);
        return new LatLngBounds.Builder().include(north).include(east).include(south).include(west).build();
    }

    private static double mercatorLatitude(double latitude) {
        // 85 is gmaps max latitude
        double f = Math.sin(latitude * Math.PI / 180);
        // Computes the inverse hyperbolic tangent of sin(latitude), which is the Mercator y value.
        // At latitude 90 the log becomes infinite, and the clamp below limits it to PI.
        double y = Math.log((1 + f) / (1 - f)) / 2;
        y = Math.max(Math.min(y, Math.PI), -Math.PI);
        return y / 2;
    }

    /**
     * Returns floor(log2(size / tileSize / fraction)). A fraction of 0, from a bounds that is a
     * single point, yields infinity, which the int cast in getZoomLevel turns into
     * Integer.MAX_VALUE, and the cap then reduces that to 21.
     */
    private static double zoomFromResolution(int size, int tileSize, double percent) {
        double zoom = Math.log((double) size / tileSize / percent) / Math.log(2);
        return Math.floor(zoom);
    }

    /**
     * Returns null for a radius of 0 or less. The bitmap is 2 * radius pixels square, and the
     * stroke is drawn at radius - 1 so its 1 px line stays inside the bitmap.
     */
    public static Bitmap createCircleBitmap(Context context, int radius) {
        if (radius <= 0) {
            Timber.e("draw bitmap failed - radius <= 0");
            return null;
        }

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(context.getResources().getColor(R.color.map_safezone_fill));
        fill.setStyle(Paint.Style.FILL);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setColor(context.getResources().getColor(R.color.map_safezone_stroke));
        stroke.setStrokeWidth(1);
        stroke.setStyle(Paint.Style.STROKE);

        Bitmap output = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(radius, radius, radius, fill);
        canvas.drawCircle(radius, radius, radius - 1, stroke);

        return output;
    }

    /**
     * Returns the distance in meters as computed by Location.distanceTo.
     */
    public static float distanceBetween(LatLng center, LatLng right) {
        Location centerLocation = new Location("center");
        centerLocation.setLatitude(center.latitude);
        centerLocation.setLongitude(center.longitude);
        Location rightLocation = new Location("right");
        rightLocation.setLatitude(right.latitude);
        rightLocation.setLongitude(right.longitude);
        return rightLocation.distanceTo(centerLocation);
    }

    /**
     * Computes the great-circle destination reached from start after the given distance in meters
     * at the given bearing in degrees, where 0 is north and 90 is east, on a sphere of radius
     * 6378137 m.
     */
    public static LatLng destinationPoint(LatLng start, double distance, double bearing) {
        double delta = distance / 6378137;
        double theta = Math.toRadians(bearing);
        double phi1 = Math.toRadians(start.latitude);
        double lambda1 = Math.toRadians(start.longitude);
        double sinDelta = Math.sin(delta);
        double cosDelta = Math.cos(delta);
        double sinPhi1 = Math.sin(phi1);
        double cosPhi1 = Math.cos(phi1);
        double sinPhi2 = cosDelta * sinPhi1 + sinDelta * cosPhi1 * Math.cos(theta);
        double phi2 = Math.asin(sinPhi2);
        double lambda2 = Math.atan2(sinDelta * cosPhi1 * Math.sin(theta), cosDelta - sinPhi1 * sinPhi2) + lambda1;
        phi2 = Math.toDegrees(phi2);
        lambda2 = Math.toDegrees(lambda2);
        return new LatLng(phi2, lambda2);
    }

    /**
     * Zones overlap only when their centers are closer than the sum of their radii. For example,
     * radii of 100 and 150 overlap at 240 m but not at 250 m, where they just touch. A null zone
     * or a zone without a location counts as no overlap.
     */
    public static boolean zonesOverlap(SafeZone newSafeZone, SafeZone existingSafeZone) {
        boolean overlap = false;

        if (newSafeZone == null || newSafeZone.getLocation() == null) {
            return overlap;
        }
        if (existingSafeZone == null || existingSafeZone.getLocation() == null) {
            return overlap;
        }

        Location newSafeZoneLocation = new Location("newSafeZone");
        newSafeZoneLocation.setLatitude(newSafeZone.getLocation().getLatitude());
        newSafeZoneLocation.setLongitude(newSafeZone.getLocation().getLongitude());

        Location existingSafeZoneLocation = new Location("safeZone");
        existingSafeZoneLocation.setLatitude(existingSafeZone.getLocation().getLatitude());
        existingSafeZoneLocation.setLongitude(existingSafeZone.getLocation().getLongitude());

        float distance = newSafeZoneLocation.distanceTo(existingSafeZoneLocation);
        if (distance < (newSafeZone.getRadius() + existingSafeZone.getRadius())) {
            overlap = true;
        }

        return overlap;
    }

}
