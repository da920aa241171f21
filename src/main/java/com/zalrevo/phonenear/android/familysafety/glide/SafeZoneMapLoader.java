/*
 * Lets Glide load a static Google Maps image of a safe zone from a SafeZone model. Glide passes
 * the target width and height to getUrl. getMapUrl then centers the map on the zone's location,
 * with a zoom chosen by MapUtils from the radius and that size.
 */
package com.zalrevo.phonenear.android.familysafety.glide;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.google.android.gms.maps.model.LatLng;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.map.MapUtils;

import java.io.InputStream;

public class SafeZoneMapLoader extends com.bumptech.glide.load.model.stream.BaseGlideUrlLoader {

    public SafeZoneMapLoader(Context context) {
        super(context);
    }

    @Override
    protected String getUrl(Object dataObject, int width, int height) {
        return getMapUrl((SafeZone) dataObject, width, height);
    }

    protected String getMapUrl(SafeZone safeZone, int width, int height) {
        double lat = safeZone.getLocation().getLatitude();
        double lng = safeZone.getLocation().getLongitude();
        // The radius is truncated to whole units, so 150.9 becomes 150 before the zoom is
        // computed.
        int radius = (int) safeZone.getRadius();
        LatLng location = new LatLng(lat, lng);
        int zoom = MapUtils.getZoomForRadius(location, radius, width, height);
        // A zone at 52.1, 21.0 with zoom 15 and a 300 by 200 target yields
        // center=52.1,21.0&zoom=15&size=300x200&sensor=false after the base address. No marker or
        // circle is requested in the URL.
        String resultUrl = "http://maps.google.com/maps/api/staticmap?" +
                "center=" + lat + "," + lng +
                "&zoom=" + zoom + "&size=" + width + "x" + height + "&sensor=false";
        return resultUrl;
    }

    public static class SafeZoneLoaderFactory implements ModelLoaderFactory<SafeZone, InputStream> {
        @Override
        public ModelLoader<SafeZone, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new SafeZoneMapLoader(context);
        }

        @Override
        public void teardown() {
            // do nothing
        }
    }
}
