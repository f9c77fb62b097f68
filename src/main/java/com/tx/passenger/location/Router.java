package com.tx.passenger.location;

import com.google.android.gms.maps.model.LatLng;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.Route;

import rx.Observable;

/**
 * Asks the server's router for the route between two points.
 */
public class Router {

    private final Api api;

    public Router(Api api) {
        this.api = api;
    }

    public Observable<Route> getRoute(LatLng from, LatLng to) {
        return api.getRoute(from.latitude + "," + from.longitude, to.latitude + "," + to.longitude);
    }
}
