// Stand-in for Google Play services maps: a view that draws a GoogleMap and pans it on a drag.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.Map;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private float lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextAlign(Paint.Align.CENTER);
        map.view = this;
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * These do nothing here. The library's MapView needs each of them forwarded to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onLowMemory() {}

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.width = w;
        map.height = h;
        // The first layout is the map's load, which reports the camera once.
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            map.cameraChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag pans. Unlike the library, there is no pinch zoom, and a tap on a
        // marker does not open its info window.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            CameraPosition camera = map.getCameraPosition();
            double scale = GoogleMap.scale(camera.zoom);
            double x = GoogleMap.x(camera.target.longitude) - (event.getX() - lastX) / scale;
            double y = GoogleMap.y(camera.target.latitude) - (event.getY() - lastY) / scale;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(GoogleMap.lat(y), GoogleMap.lng(x)), camera.zoom));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat background only: no map tiles or labels are drawn, unlike the library.
        canvas.drawColor(0xFFF2EFE9);
        CameraPosition camera = map.getCameraPosition();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                float[] p = project(camera, point);
                if (path.isEmpty()) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Map.Entry<Marker, BitmapDescriptor> entry : map.markers.entrySet()) {
            Marker marker = entry.getKey();
            float[] p = project(camera, marker.getPosition());
            Drawable icon = entry.getValue() == null ? null : entry.getValue().getDrawable(getResources());
            int h = 24;
            if (icon == null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1], h / 2, paint);
            } else {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
                h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
                icon.setBounds((int) p[0] - w / 2, (int) p[1] - h / 2, (int) p[0] + w - w / 2, (int) p[1] + h - h / 2);
                icon.draw(canvas);
            }
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(32);
                canvas.drawText(marker.getTitle(), p[0], p[1] - h / 2 - 8, paint);
            }
        }
    }

    private float[] project(CameraPosition camera, LatLng point) {
        double scale = GoogleMap.scale(camera.zoom);
        return new float[] {
                (float) ((GoogleMap.x(point.longitude) - GoogleMap.x(camera.target.longitude)) * scale + getWidth() / 2f),
                (float) ((GoogleMap.y(point.latitude) - GoogleMap.y(camera.target.latitude)) * scale + getHeight() / 2f)};
    }
}
