package com.tx.passenger.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A route: its driving time in seconds and the points of its line.
 */
public class Route {

    private int time;
    private List<LatLng> poly;

    public int getTime() {
        return time;
    }

    public List<LatLng> getPoly() {
        return poly;
    }
}
