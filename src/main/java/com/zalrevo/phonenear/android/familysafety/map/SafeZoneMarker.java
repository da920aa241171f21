/*
 * Holds one safe zone's center, its radius and its circle on the map. Like DeviceMarker, it does
 * not draw itself: drawCircle builds filled and outlined CircleOptions and passes them to a
 * SafeZoneCallback. That callback adds the circle to the map and returns the Circle through
 * setCircle so removeCircle can take it off. The applyUpdate method redraws only when the center
 * or the radius changed.
 */
package com.zalrevo.phonenear.android.familysafety.map;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;

public class SafeZoneMarker {

    public interface SafeZoneCallback {
        void onCircleReady(SafeZoneMarker safeZoneMarker, CircleOptions circleOptions);
    }

    private SafeZoneCallback listener;

    private Context context;

    private LatLng center;

    private float radius;

    private Circle circle;

    private SafeZone zone;

    public SafeZoneMarker(Context context, SafeZone safeZone, SafeZoneCallback listener) {
        this.context = context;
        this.listener = listener;
        setZone(safeZone);
    }

    public SafeZone getZone() {
        return zone;
    }

    /**
     * Requires a zone with a non-null location, because the location is read without a check;
     * MapManager skips zones without one.
     */
    public void setZone(SafeZone zone) {
        this.zone = zone;

        radius = this.zone.getRadius();
        center = new LatLng(this.zone.getLocation().getLatitude(), this.zone.getLocation().getLongitude());
    }

    public LatLng getCenter() {
        return center ;
    }

    public float getRadius() {
        return radius;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    /**
     * Only adds a circle; a caller that already has one on the map removes it first, as
     * applyUpdate does.
     */
    public void drawCircle() {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(getCenter());
        circleOptions.radius(getRadius());
        circleOptions.fillColor(ContextCompat.getColor(context, R.color.map_safezone_fill));
        circleOptions.strokeColor(ContextCompat.getColor(context, R.color.map_safezone_stroke));
        circleOptions.strokeWidth(3.0f);
        if (listener != null) {
            listener.onCircleReady(this, circleOptions);
        }
    }

    /**
     * Changes to other fields, such as the name, cause no redraw. The zone is still replaced, so
     * getZone reports the new name, for example in the toast shown when the zone is tapped.
     */
    public boolean applyUpdate(SafeZone newZone) {
        boolean redraw = false;

        if (center.latitude != newZone.getLocation().getLatitude()) {
            redraw = true;
        }

        if (center.longitude != newZone.getLocation().getLongitude()) {
            redraw = true;
        }

        if (radius != newZone.getRadius()) {
            redraw = true;
        }

        setZone(newZone);

        if (redraw) {
            removeCircle();
            drawCircle();
        }

        return redraw;
    }

    public void removeCircle() {
        if (circle != null) {
            circle.remove();
        }
    }

}
