package com.tx.passenger.location;

import com.google.android.gms.maps.model.LatLng;
import com.tx.passenger.data.Address;

import java.util.List;

import rx.Observable;

/**
 * Turns points into addresses and names into candidate addresses.
 */
public interface Geocoder {

    Observable<Address> getFromLocation(LatLng latLng);

    /**
     * Fails with AddressNotFoundExeption when nothing matches.
     */
    Observable<List<Address>> getFromLocationName(String name);
}
