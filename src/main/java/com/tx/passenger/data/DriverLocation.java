package com.tx.passenger.data;

/**
 * Where the driver of an order is now.
 */
public class DriverLocation {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
