// Stand-in for Google Play services maps: a camera move, to a point and zoom or to fit a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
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

    /** The new camera for a map of the given size in pixels (0 when not yet known). */
    CameraPosition apply(int width, int height) {
        if (bounds == null) return new CameraPosition(target, zoom);
        double x1 = GoogleMap.x(bounds.southwest.longitude), x2 = GoogleMap.x(bounds.northeast.longitude);
        double y1 = GoogleMap.y(bounds.northeast.latitude), y2 = GoogleMap.y(bounds.southwest.latitude);
        LatLng center = new LatLng(GoogleMap.lat((y1 + y2) / 2), GoogleMap.lng((x1 + x2) / 2));
        if (width <= 0 || height <= 0) return new CameraPosition(center, 12);
        double fit = Math.min(Math.max(1, width - 2 * padding) / (x2 - x1),
                Math.max(1, height - 2 * padding) / (y2 - y1)) / 256;
        return new CameraPosition(center, (float) Math.max(0, Math.min(21, Math.log(fit) / Math.log(2))));
    }
}
