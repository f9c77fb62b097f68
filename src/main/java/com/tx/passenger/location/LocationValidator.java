package com.tx.passenger.location;

import com.tx.passenger.data.LatLng;
import com.tx.passenger.data.Preferences;

/**
 * Tells whether a point lies in one of the company's service areas, each a box given by two
 * opposite corners.
 */
public class LocationValidator {

    private final Preferences preferences;

    public LocationValidator(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean isRegionSupported(double lat, double lng) {
        for (LatLng[] area : preferences.getAreas()) {
            if (between(lat, area[0].getLat(), area[1].getLat()) && between(lng, area[0].getLng(), area[1].getLng())) {
                return true;
            }
        }
        return false;
    }

    private static boolean between(double value, double a, double b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }
}
