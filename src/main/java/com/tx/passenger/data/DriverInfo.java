/*
 * Holds the name, phone and car text of an order's driver as the server returns them; only the
 * name has a setter.
 */
package com.tx.passenger.data;

/**
 * The driver of an accepted order.
 */
public class DriverInfo {

    private String name;
    private String phone;
    private String car;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCar() {
        return car;
    }
}
