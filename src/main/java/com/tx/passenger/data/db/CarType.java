/*
 * Stores and loads the company's car types in the car_types table, and can go into a Parcel inside
 * an Order. save appends one row, deleteAll clears the table, and all reads every row in insertion
 * order, so replacing the list means deleteAll and then save for each type. Two car types are
 * equal when their ids match, whatever their names.
 */
package com.tx.passenger.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;

/**
 * A car type of the current company, kept in the car_types table.
 */
public class CarType implements Parcelable {

    private int carTypeId;
    private String name;

    public CarType(int carTypeId, String name) {
        this.carTypeId = carTypeId;
        this.name = name;
    }

    public int getCarTypeId() {
        return carTypeId;
    }

    public String getName() {
        return name;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("car_type_id", carTypeId);
        values.put("name", name);
        // A plain insert with no key check: saving the same type twice stores two rows, and all
        // returns both.
        Database.db().insert("car_types", null, values);
    }

    public static void deleteAll() {
        Database.db().delete("car_types", null, null);
    }

    public static Observable<List<CarType>> all() {
        // Deferred, so the query runs on each subscription, on the subscribing thread, not when
        // all is called.
        return Observable.defer(new Func0<Observable<List<CarType>>>() {
            @Override
            public Observable<List<CarType>> call() {
                List<CarType> types = new ArrayList<>();
                // No columns are named, so they come back in CREATE TABLE order (car_type_id, then
                // name), which the indices below rely on. Ordering by rowid gives insertion order.
                Cursor cursor = Database.db().query("car_types", null, null, null, null, null, "rowid");
                while (cursor.moveToNext()) {
                    types.add(new CarType(cursor.getInt(0), cursor.getString(1)));
                }
                cursor.close();
                return Observable.just(types);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Matches by id only, consistent with hashCode returning the id.
        return o instanceof CarType && ((CarType) o).carTypeId == carTypeId;
    }

    @Override
    public int hashCode() {
        return carTypeId;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(carTypeId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CarType> CREATOR = new Creator<CarType>() {
        @Override
        public CarType createFromParcel(Parcel in) {
            return new CarType(in.readInt(), in.readString());
        }

        @Override
        public CarType[] newArray(int size) {
            return new CarType[size];
        }
    };
}
