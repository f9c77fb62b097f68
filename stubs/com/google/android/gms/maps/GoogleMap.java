// Stand-in for Google Play services maps: the map state (camera, markers, polylines) and its camera listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    final Map<Marker, BitmapDescriptor> markers = new LinkedHashMap<Marker, BitmapDescriptor>();
    final List<Polyline> polylines = new ArrayList<Polyline>();
    View view;
    int width, height;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener listener;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable redraw = () -> {
        if (view != null) view.postInvalidate();
    };
    // Reads the listener and camera when it runs, so a listener may move the camera or unset itself.
    private final Runnable notifyCameraChange = () -> {
        if (listener != null) listener.onCameraChange(camera);
    };

    /**
     * Only stores the flag. This stub draws no location dot or button, unlike the library.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(width, height);
        redraw.run();
        cameraChanged();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once with no animation, unlike the library, which moves the camera over time.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.put(marker, options.getIcon());
        redraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        redraw.run();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        redraw.run();
    }

    /** Posts one listener call; changes made before it runs share it. */
    void cameraChanged() {
        handler.removeCallbacks(notifyCameraChange);
        handler.post(notifyCameraChange);
    }

    void destroy() {
        listener = null;
        handler.removeCallbacks(notifyCameraChange);
    }

    // Web Mercator: world coordinates 0..1 at zoom 0, 256 px per tile.
    static double x(double lng) {
        return lng / 360 + 0.5;
    }

    static double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return ((x % 1 + 1) % 1 - 0.5) * 360;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    static double scale(float zoom) {
        return 256 * Math.pow(2, zoom);
    }
}
