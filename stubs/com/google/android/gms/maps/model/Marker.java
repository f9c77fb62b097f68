// Stand-in for Google Play services maps: a marker placed on a map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable onChange;
    private final String title;
    private LatLng position;
    private boolean infoWindowShown;

    /** Made by the map; onChange redraws it. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.position;
        this.title = options.title;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
