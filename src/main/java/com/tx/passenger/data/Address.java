/*
 * Holds one stop of an order: street text, a comment, a description and its coordinates. It can be
 * written to a Parcel. writeToParcel and the CREATOR's reads use the same field order (street,
 * comment, description, latitude, longitude), and the two must stay in step.
 */
package com.tx.passenger.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stop of an order; an address without coordinates is an empty row still to be filled.
 */
public class Address implements Parcelable {

    private String street;
    private String comment;
    private String description;
    private double latitude;
    private double longitude;

    public Address() {
    }

    public Address(String street, String comment, String description, double latitude, double longitude) {
        this.street = street;
        this.comment = comment;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Only an exact 0,0 counts as no coordinates, so a real point at latitude 0 and longitude 0
     * reads as empty, while 0,5 or 5,0 count as set.
     */
    public boolean hasLatLng() {
        return latitude != 0 || longitude != 0;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Returns the street alone, which is null for an address made with the empty constructor
        // until setStreet runs.
        return street;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(street);
        dest.writeString(comment);
        dest.writeString(description);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the order
            // writeToParcel wrote the fields.
            return new Address(in.readString(), in.readString(), in.readString(), in.readDouble(), in.readDouble());
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
