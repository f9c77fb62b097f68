/*
 * Takes each DriverLocation and places or moves the activity's car marker, following the same
 * steps as OrderStateActivity.updateDriverMarker, then re-emits the location on
 * driverLocationSubject.
 */
package com.tx.passenger.ui.activities;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.DriverLocation;

import rx.functions.Action1;

class OrderStateActivity$1 implements Action1 {
    final OrderStateActivity activity;

    OrderStateActivity$1(OrderStateActivity orderstateactivity) {
        activity = orderstateactivity;
    }

    public void call(Object obj) {
        updateDriverMarker((DriverLocation)obj);
    }

    public void updateDriverMarker(DriverLocation driverlocation) {
        LatLng latlng = new LatLng(driverlocation.getLatitude(), driverlocation.getLongitude());
        // A null driverMarker, either the first time or after clearMarkers, causes a new car
        // marker to be added. Otherwise the existing marker is moved.
        if(activity.driverMarker == null)
        {
            activity.driverMarker = activity.map.addMarker((new MarkerOptions()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_marker)).position(latlng));
        } else
        {
            activity.driverMarker.setPosition(latlng);
        }
        activity.driverMarker.showInfoWindow();
        // Emits only after the marker has been updated, so route-time subscribers see locations
        // that are already on the map.
        activity.driverLocationSubject.onNext(driverlocation);
    }
}
