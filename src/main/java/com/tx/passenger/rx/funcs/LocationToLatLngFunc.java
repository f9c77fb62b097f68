/*
 * Copies a device Location's latitude and longitude into a Maps LatLng for an Observable map step;
 * nothing else of the fix is kept.
 */
package com.tx.passenger.rx.funcs;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import rx.functions.Func1;

/**
 * A device location as a map point.
 */
public class LocationToLatLngFunc implements Func1<Location, LatLng> {

    @Override
    public LatLng call(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
