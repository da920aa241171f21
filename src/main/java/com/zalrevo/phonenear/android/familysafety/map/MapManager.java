/*
 * Owns the GoogleMap and keeps one DeviceMarker per device udid and one SafeZoneMarker per zone
 * id. The sync methods updateDevices and updateSafeZones take a full list, create or update a
 * marker for each entry, and drop markers whose entry is gone. The markers call back into
 * onDeviceMarkerReady and onCircleReady, where the real map objects are added and handed back to
 * them. While setMap has not been called, googleMap is null: those callbacks and every camera
 * method do nothing, though markers are still tracked. Camera helpers frame all devices, all
 * zones, a single item or the user's current location, and taps on the map show a touched zone's
 * name.
 */
package com.zalrevo.phonenear.android.familysafety.map;

import android.content.Context;
import android.location.Location;
import android.support.v4.util.Pair;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.geofence.GeofenceUtils;
import com.zalrevo.phonenear.android.familysafety.location.LocationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import timber.log.Timber;

public class MapManager implements DeviceMarker.Callback, SafeZoneMarker.SafeZoneCallback {

    public interface DeviceListener {
        void onDeviceClicked(DeviceInfo deviceInfo);
    }

    private Context context;

    private GoogleMap googleMap;

    private SupportMapFragment mapFragment;

    /**
     * Keyed by udid, the same string each DeviceMarker sets as its marker title, so a clicked
     * Marker maps back to its device.
     */
    private Map<String, DeviceMarker> deviceMarkers = new HashMap<String, DeviceMarker>();

    /**
     * Keyed by the safe zone id.
     */
    private Map<String, SafeZoneMarker> safeZoneMarkers = new HashMap<String, SafeZoneMarker>();

    private DeviceListener deviceListener;

    public MapManager(Context context, SupportMapFragment mapFragment) {
        this.context = context;
        this.mapFragment = mapFragment;
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    /**
     * Turns off the my-location button, the map toolbar and the my-location layer, installs the
     * tap listeners and moves to the default center.
     */
    public void setMap(GoogleMap map) {
        this.googleMap = map;

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMyLocationEnabled(false);

        // shows the name of a safe zone touched on the map
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                notifySafeZoneTapped(latLng);
            }
        });

        // Returning true consumes every marker click, so the map's default behaviour of showing an
        // info window and centering on the marker is skipped. Clicks are passed on only for
        // markers found in deviceMarkers.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                String deviceId = marker.getTitle();
                DeviceMarker deviceMarker = deviceMarkers.get(deviceId);
                if (deviceMarker != null) {
                    if (deviceListener != null) {
                        deviceListener.onDeviceClicked(deviceMarker.getDeviceInfo());
                    }
                }
                return true;
            }
        });

        moveToDefaultCenter();
    }

    public void moveToDefaultCenter() {
        if (googleMap != null) {
            // The default center is read from string resources and parsed with Float.valueOf,
            // which throws NumberFormatException on a malformed value; the zoom is fixed at 4.
            float latitude = Float.valueOf(context.getString(R.string.map_center_latitude));
            float longitude = Float.valueOf(context.getString(R.string.map_center_longitude));
            LatLng center = new LatLng(latitude, longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 4));
        }
    }

    public void setDeviceListener(DeviceListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    /**
     * Returns the marker and whether the map changed. A null device returns (null, false), and so
     * does a device without a location, which is only logged. In updateDevices that missing marker
     * means an existing marker for that device is removed. A new device is drawn through refresh
     * and counts as a change.
     */
    public Pair<DeviceMarker, Boolean> updateDevice(DeviceInfo deviceInfo, boolean centerOnDevice) {
        boolean changed = false;
        DeviceMarker deviceMarker = null;
        if (deviceInfo == null) {
            return Pair.create(deviceMarker, changed);
        }

        if (deviceInfo.getLocation() != null) {
            String udid = deviceInfo.getUdid();
            deviceMarker = deviceMarkers.get(udid);
            if (deviceMarker != null) {
                changed = deviceMarker.applyUpdate(deviceInfo);
            } else {
                deviceMarker = new DeviceMarker(context, deviceInfo, this);
                deviceMarker.refresh();
                deviceMarkers.put(udid, deviceMarker);
                changed = true;
            }

            if (centerOnDevice) {
                // Runs after the map entry exists, so focusDevice can find a device that was just
                // added.
                focusDevice(udid);
            }
        } else {
            Timber.w("no location - device not added to map: %s", deviceInfo.getDisplayName());
        }

        return Pair.create(deviceMarker, changed);
    }

    /**
     * Both sync methods are synchronized on this instance, so two list updates never interleave;
     * the other methods are not synchronized. Example: with markers A and B present and the list
     * [A, C], A is updated, C is created, B is removed from the map and true is returned. An empty
     * list removes every marker, while a null list changes nothing and returns false.
     */
    public synchronized boolean updateDevices(List<DeviceInfo> devices) {
        boolean deviceMarkersChanged = false;

        if (devices != null) {
            List<DeviceMarker> updatedMarkerList = new ArrayList<DeviceMarker>();
            Pair<DeviceMarker, Boolean> result;
            for (DeviceInfo device : devices) {
                result = updateDevice(device, false);
                if (result.first != null) {
                    updatedMarkerList.add(result.first);
                }
                if (result.second) {
                    deviceMarkersChanged = true;
                }
            }

            Iterator<DeviceMarker> iterator = deviceMarkers.values().iterator();
            DeviceMarker deviceMarker;
            while (iterator.hasNext()) {
                deviceMarker = iterator.next();
                // A marker is kept only if updateDevice returned it for an entry of this list.
                if (!updatedMarkerList.contains(deviceMarker)) {
                    deviceMarker.removeMapObjects();
                    // Removing through the iterator is what allows deleting from the HashMap while
                    // iterating its values.
                    iterator.remove();
                    deviceMarkersChanged = true;
                }
            }
        }

        return deviceMarkersChanged;
    }

    /**
     * Includes every device position, then buildBounds widens the box. A single device therefore
     * gets a box of at least 500 m each way rather than a zero-size one.
     */
    public void fitDevices() {
        if (deviceMarkers.size() > 0) {
            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

            for (DeviceMarker marker : deviceMarkers.values()) {
                boundsBuilder.include(marker.getPosition());
            }
            final LatLngBounds bounds = MapUtils.buildBounds(boundsBuilder);

            if (googleMap != null) {
                // The camera move happens inside the callback passed to setOnMapLoadedCallback rather than
                // immediately. It uses 50 px of edge padding.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // Clears any padding left by focusDeviceAboveSheet so the 50 px edge
                        // padding applies to the whole map.
                        googleMap.setPadding(0, 0, 0, 0);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    }
                });
            }
        }
    }

    public boolean hasDevices() {
        return deviceMarkers.size() > 0;
    }

    public void focusDevice(String deviceId) {
        DeviceMarker deviceMarker = deviceMarkers.get(deviceId);
        if (deviceMarker != null) {
            moveCamera(deviceMarker, 0, 0, 0, 0);
        }
    }

    /**
     * A bottom padding of a quarter of the map view's height moves the zoom target into the upper
     * part of the view. With a 1600 px view, for example, the padding is 400 px. The padding
     * persists until another camera method or resetCameraPadding replaces it.
     */
    public void focusDeviceAboveSheet(String deviceId) {
        DeviceMarker deviceMarker = deviceMarkers.get(deviceId);
        if (deviceMarker != null) {
            moveCamera(deviceMarker, 0, 0, 0, mapFragment.getView().getHeight() / 4);
        }
    }

    /**
     * Padding is set before animating because the camera target is centered within the padded
     * area; the zoom is fixed at 16.
     */
    private void moveCamera(DeviceMarker deviceMarker, int left, int top, int right, int bottom) {
        if (googleMap != null) {
            googleMap.setPadding(left, top, right, bottom);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(deviceMarker.getPosition(), 16));
        }
    }

    public void resetCameraPadding() {
        if (googleMap != null) {
            googleMap.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Zones that are null, have no location or have a radius of 0 or less get no marker and return
     * (null, false). In updateSafeZones this causes an existing marker for such a zone to be
     * removed.
     */
    public Pair<SafeZoneMarker, Boolean> updateSafeZone(SafeZone safeZone, boolean centerOnSafeZone) {
        boolean changed = false;
        SafeZoneMarker safeZoneMarker = null;
        if (safeZone == null || safeZone.getLocation() == null || safeZone.getRadius() <= 0) {
            return Pair.create(safeZoneMarker, changed);
        }

        String zoneId = safeZone.getId();
        safeZoneMarker = safeZoneMarkers.get(zoneId);
        if (safeZoneMarker != null) {
            changed = safeZoneMarker.applyUpdate(safeZone);
        } else {
            safeZoneMarker = new SafeZoneMarker(context, safeZone, this);
            safeZoneMarker.drawCircle();
            changed = true;
            safeZoneMarkers.put(zoneId, safeZoneMarker);
        }

        if (centerOnSafeZone) {
            focusSafeZone(zoneId);
        }
        return Pair.create(safeZoneMarker, changed);
    }

    /**
     * Same sync as updateDevices: zones returned by updateSafeZone are kept, and every other
     * circle is removed from the map and dropped.
     */
    public synchronized boolean updateSafeZones(List<SafeZone> zones) {
        boolean safeZoneMarkersChanged = false;

        if (zones != null) {
            List<SafeZoneMarker> updatedMarkerList = new ArrayList<SafeZoneMarker>();
            Pair<SafeZoneMarker, Boolean> result;
            for (SafeZone zone : zones) {
                result = updateSafeZone(zone, false);
                if (result.first != null) {
                    updatedMarkerList.add(result.first);
                }
                if (result.second) {
                    safeZoneMarkersChanged = true;
                }
            }

            Iterator<SafeZoneMarker> iterator = safeZoneMarkers.values().iterator();
            SafeZoneMarker safeZoneMarker;
            while (iterator.hasNext()) {
                safeZoneMarker = iterator.next();
                if (!updatedMarkerList.contains(safeZoneMarker)) {
                    safeZoneMarker.removeCircle();
                    iterator.remove();
                    safeZoneMarkersChanged = true;
                }
            }
        }

        return safeZoneMarkersChanged;
    }

    /**
     * Only the zone centers go into the bounds, not their radii, and unlike fitDevices the camera
     * moves right away instead of waiting for the map to load.
     */
    public void fitSafeZones() {
        if (safeZoneMarkers.size() > 0) {
            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

            for (SafeZoneMarker marker : safeZoneMarkers.values()) {
                boundsBuilder.include(marker.getCenter());
            }
            final LatLngBounds bounds = MapUtils.buildBounds(boundsBuilder);

            if (googleMap != null) {
                googleMap.setPadding(0, 0, 0, 0);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            }
        }
    }

    public boolean hasSafeZones() {
        return safeZoneMarkers.size() > 0;
    }

    public void focusSafeZone(String safeZoneId) {
        SafeZoneMarker safeZoneMarker = safeZoneMarkers.get(safeZoneId);
        if (safeZoneMarker == null) {
            return;
        }

        if (googleMap != null) {
            googleMap.setPadding(0, 0, 0, 0);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(safeZoneMarker.getCenter(), 16));
        }
    }

    /**
     * Adds the options to the map and hands the resulting Marker and Circle back, so the
     * DeviceMarker can remove them later. When the map is not set, nothing is added and the
     * marker's fields are not set here.
     */
    @Override
    public void onDeviceMarkerReady(DeviceMarker deviceMarker, MarkerOptions markerOptions, CircleOptions circleOptions) {
        if (googleMap != null) {
            Marker marker = googleMap.addMarker(markerOptions);
            Circle circle = googleMap.addCircle(circleOptions);

            deviceMarker.setMarker(marker);
            deviceMarker.setCircle(circle);

            Timber.d("device added to map: %s", deviceMarker.getDeviceInfo().getDisplayName());
        }
    }

    @Override
    public void onCircleReady(SafeZoneMarker safeZoneMarker, CircleOptions circleOptions) {
        if (googleMap != null) {
            Circle circle = googleMap.addCircle(circleOptions);

            safeZoneMarker.setCircle(circle);

            Timber.d("safezone added to map: %s", safeZoneMarker.getZone().getName());
        }
    }

    /**
     * The values are copied into a list before the loop. Only the first zone containing the tap
     * shows a toast. With overlapping zones, which name appears depends on HashMap iteration
     * order.
     */
    private void notifySafeZoneTapped(LatLng latLng) {
        List<SafeZoneMarker> safeZoneMarkers = new ArrayList<SafeZoneMarker>(this.safeZoneMarkers.values());
        for (SafeZoneMarker safeZoneMarker : safeZoneMarkers) {
            if (GeofenceUtils.isWithinRadius(latLng.latitude, latLng.longitude,
                    safeZoneMarker.getCenter().latitude, safeZoneMarker.getCenter().longitude,
                    safeZoneMarker.getRadius())) {

                Toast.makeText(context, safeZoneMarker.getZone().getName(), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Creates a new LocationProvider on each call and animates the camera to zoom 16 on every
     * non-null location the listener receives.
     */
    public void focusOnCurrentLocation() {
        LocationProvider locationProvider = new LocationProvider(context);
        locationProvider.requestUpdates(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    if (googleMap != null) {
                        googleMap.setPadding(0, 0, 0, 0);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
                    }
                }
            }
        });
    }

}
