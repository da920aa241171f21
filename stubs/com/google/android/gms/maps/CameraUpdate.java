// Stand-in for Play services' CameraUpdate: a target with a zoom, or bounds to fit into the view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    // Bounds get the largest zoom at which they fit into the view less the padding.
    CameraPosition apply(int width, int height) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target, zoom);
        }
        double spanX = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
        double spanY = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
        // A view not yet laid out gives no usable zoom here; Play services throws instead.
        double scale = Math.min((width - 2 * padding) / spanX, (height - 2 * padding) / spanY) / Projection.TILE_SIZE;
        float fit = (float) (Math.log(scale) / Math.log(2));
        return CameraPosition.fromLatLngZoom(bounds.getCenter(), Math.min(fit, MAX_ZOOM));
    }
}
