/*
 * Keeps one device's map pin and accuracy circle in step with its DeviceInfo, without touching the
 * map itself. It builds MarkerOptions and CircleOptions and passes them to a Callback. That
 * callback adds them to the map and hands the resulting Marker and Circle back through setMarker
 * and setCircle, so removeMapObjects can take them off later. When the avatar has no built-in pin
 * resource, a placeholder pin goes up first and Glide loads the picture into this object, which is
 * its own SimpleTarget; onResourceReady then swaps the placeholder for the loaded bitmap.
 */
package com.zalrevo.phonenear.android.familysafety.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.glide.PinTransformation;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;

public class DeviceMarker extends SimpleTarget<Bitmap> {

    public interface Callback {
        void onDeviceMarkerReady(DeviceMarker marker, MarkerOptions markerOptions, CircleOptions circleOptions);
    }

    private Callback listener;

    private Context context;

    /**
     * Position and accuracy are copied from the location in setDeviceInfo; applyUpdate compares
     * incoming values against these copies before overwriting them.
     */
    private LatLng position;

    private float accuracy;

    /**
     * Stays null until the callback supplies a map object, and is not set by this class if the
     * callback adds nothing.
     */
    private Marker marker;

    /**
     * Chooses between the normal and alert variants of the placeholder, of the built-in avatar pin
     * and of the Glide pin transformation.
     */
    private boolean alertState;

    private Circle circle;

    private DeviceInfo deviceInfo;

    public DeviceMarker(Context context, DeviceInfo deviceInfo, Callback listener) {
        this.context = context;
        this.listener = listener;
        setDeviceInfo(deviceInfo);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Requires a non-null DeviceInfo with a non-null location, because the location is read
     * without a check.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;

        this.alertState = deviceInfo.isInAlertState();
        this.accuracy = deviceInfo.getLocation().getAccuracy();
        this.position = new LatLng(this.deviceInfo.getLocation().getLatitude(), this.deviceInfo.getLocation().getLongitude());
    }

    public float getAccuracy() {
        return accuracy;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    /**
     * Only adds map objects and never removes the current ones, so a caller that already has this
     * device drawn must call removeMapObjects first, as applyUpdate does.
     */
    public void refresh() {
        showMarker();
    }

    /**
     * Each check can only turn updateMap on, so any one difference triggers a redraw. For example,
     * if only accuracy goes from 20 to 35, the old pair is removed, a new pair is requested and
     * true is returned. With no difference the info is still replaced, the map is left alone and
     * false is returned.
     */
    public boolean applyUpdate(DeviceInfo newInfo) {
        boolean updateMap = false;

        if (position.latitude != newInfo.getLocation().getLatitude()) {
            updateMap = true;
        }

        if (position.longitude != newInfo.getLocation().getLongitude()) {
            updateMap = true;
        }

        if (accuracy != newInfo.getLocation().getAccuracy()) {
            updateMap = true;
        }

        if (deviceInfo.getAvatar() != newInfo.getAvatar()) {
            updateMap = true;
        }

        if (deviceInfo.isInAlertState() != newInfo.isInAlertState()) {
            updateMap = true;
        }

        if (deviceInfo.getPictureRevision() != newInfo.getPictureRevision()) {
            updateMap = true;
        }

        // Must come after the comparisons, because it overwrites the position, accuracy and
        // deviceInfo they read.
        setDeviceInfo(newInfo);

        if (updateMap) {
            // The existing marker and circle are removed first; refresh then
            // produces a fresh pair through the callback.
            removeMapObjects();
            refresh();
        }

        return updateMap;
    }

    public void removeMapObjects() {
        if (marker != null) {
            marker.remove();
        }

        if (circle != null) {
            circle.remove();
        }
    }

    /**
     * A null from getAvatarIcon means the avatar has no built-in pin resource, so the picture has
     * to be loaded.
     */
    private void showMarker() {
        BitmapDescriptor icon = getAvatarIcon();

        if (icon == null) {
            // shows a placeholder until the avatar picture is loaded
            icon = getPlaceholderIcon();
            addToMap(icon);
            loadAvatarIcon();
        } else {
            addToMap(icon);
        }
    }

    /**
     * Glide calls this once the loaded bitmap is ready; the placeholder pair added by showMarker
     * is removed first so the device is not drawn twice.
     */
    @Override
    public void onResourceReady(final Bitmap result, GlideAnimation<? super Bitmap> glideAnimation) {
        removeMapObjects();
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(result);
        addToMap(icon);
    }

    /**
     * Without a listener the options are built but nothing reaches the map.
     */
    private void addToMap(BitmapDescriptor icon) {
        MarkerOptions markerOptions = createMarkerOptions(icon);
        CircleOptions circleOptions = createCircleOptions();
        if (listener != null) {
            listener.onDeviceMarkerReady(this, markerOptions, circleOptions);
        }
    }

    private MarkerOptions createMarkerOptions(BitmapDescriptor icon) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(getPosition());
        markerOptions.icon(icon);
        // The udid is used as the title so MapManager's marker click listener can look the device
        // up again by title.
        markerOptions.title(deviceInfo.getUdid());
        return markerOptions;
    }

    private CircleOptions createCircleOptions() {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(getPosition());
        // Accuracy is passed as the circle radius, which CircleOptions takes in meters.
        circleOptions.radius(getAccuracy());
        circleOptions.fillColor(ContextCompat.getColor(context, R.color.map_device_accuracy));
        // A zero stroke width draws the fill only, with no outline.
        circleOptions.strokeWidth(0.0f);
        return circleOptions;
    }

    private void loadAvatarIcon() {
        // Passes DeviceInfo itself as the Glide model, shapes the result with PinTransformation
        // and scales it to the marker dimension resources. Caching with DiskCacheStrategy.ALL
        // keeps both the source image and the transformed result.
        PinTransformation pinTransformation = new PinTransformation(context, alertState);

        int markerHeight = context.getResources().getDimensionPixelOffset(R.dimen.map_marker_height);
        int markerWidth = context.getResources().getDimensionPixelOffset(R.dimen.map_marker_width);

        Glide
                .with(context)
                .load(deviceInfo)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(pinTransformation)
                .override(markerWidth, markerHeight)
                .into(this);
    }

    private BitmapDescriptor getPlaceholderIcon() {
        BitmapDescriptor icon;

        if (alertState) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_custom_boy_placeholder_alert);
        } else {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_custom_boy_placeholder);
        }

        return icon;
    }

    private BitmapDescriptor getAvatarIcon() {
        // A result of 0 means there is no built-in pin for this avatar, and it is turned into a
        // null descriptor.
        int icon = DeviceViewUtils.getPinAvatarIcon(deviceInfo.getAvatar(), alertState);

        BitmapDescriptor descriptor = null;
        if (icon != 0) {
            descriptor = BitmapDescriptorFactory.fromResource(icon);
        }

        return descriptor;
    }

}
