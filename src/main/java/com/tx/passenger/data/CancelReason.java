/*
 * Holds a cancel reason from the server: its id goes into the cancel request, and toString gives
 * its name as display text. It can be written to a Parcel as id then name.
 */
package com.tx.passenger.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reason the server accepts for cancelling an order.
 */
public class CancelReason implements Parcelable {

    private int id;
    private String name;

    public CancelReason(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CancelReason> CREATOR = new Creator<CancelReason>() {
        @Override
        public CancelReason createFromParcel(Parcel in) {
            // Reads id then name, the same order writeToParcel uses.
            return new CancelReason(in.readInt(), in.readString());
        }

        @Override
        public CancelReason[] newArray(int size) {
            return new CancelReason[size];
        }
    };
}
