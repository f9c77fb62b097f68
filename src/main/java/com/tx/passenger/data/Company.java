/*
 * Holds a company's settings as read from the server's JSON: pickup-time limits in minutes,
 * service areas, map center, and the car types and extras to offer. It has no setters and no
 * constructor with arguments, so deserialization is what fills its fields. toString gives the
 * name.
 */
package com.tx.passenger.data;

import com.tx.passenger.data.db.CarType;
import com.tx.passenger.data.db.Extra;

import java.util.List;

/**
 * A taxi company with its settings: pickup times in minutes, service areas, map center, car types
 * and extras.
 */
public class Company {

    private int id;
    private String name;
    private int defaultPickupTime;
    private int maxPickupTime;
    /**
     * Each array holds the points of one service area.
     */
    private List<LatLng[]> areas;
    private LatLng mapCenter;
    private List<CarType> carTypes;
    private List<Extra> carExtras;
    private List<Extra> driverExtras;

    public int getId() {
        return id;
    }

    public int getDefaultPickupTime() {
        return defaultPickupTime;
    }

    public int getMaxPickupTime() {
        return maxPickupTime;
    }

    public List<LatLng[]> getAreas() {
        return areas;
    }

    public LatLng getMapCenter() {
        return mapCenter;
    }

    public List<CarType> getCarTypes() {
        return carTypes;
    }

    public List<Extra> getCarExtras() {
        return carExtras;
    }

    public List<Extra> getDriverExtras() {
        return driverExtras;
    }

    @Override
    public String toString() {
        return name;
    }
}
