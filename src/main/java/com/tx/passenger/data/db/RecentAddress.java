/*
 * Keeps addresses already used in an order, each with the time it was last used, in the
 * recent_addresses table. saveOrCreate stamps each address that has coordinates with the current
 * time and saves it. save updates the row for the same street and point or adds one, so an address
 * appears once and its time moves forward. getAll reads rows newest first.
 */
package com.tx.passenger.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tx.passenger.data.Address;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;

/**
 * An address the client ordered to before, kept in the recent_addresses table, newest first.
 */
public class RecentAddress {

    private Address address;
    /**
     * Milliseconds from System.currentTimeMillis, set in saveOrCreate; getAll sorts on this value.
     */
    private long used;

    public RecentAddress(Address address, long used) {
        this.address = address;
        this.used = used;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Updates the row of the same street and point, or inserts one.
     */
    public void save() {
        ContentValues values = new ContentValues();
        values.put("street", address.getStreet());
        values.put("comment", address.getComment());
        values.put("description", address.getDescription());
        values.put("latitude", address.getLatitude());
        values.put("longitude", address.getLongitude());
        values.put("used", used);
        // The key compares text forms. A null street becomes the text "null", which matches no
        // stored NULL street, so such an address gets a new row on each save.
        String[] key = {String.valueOf(address.getStreet()), String.valueOf(address.getLatitude()),
                String.valueOf(address.getLongitude())};
        // update returns the number of rows changed. Zero means there is no row yet for this
        // street and point, so one is inserted.
        if (Database.db().update("recent_addresses", values, "street = ? AND latitude = ? AND longitude = ?", key) == 0) {
            Database.db().insert("recent_addresses", null, values);
        }
    }

    public static Observable<List<RecentAddress>> getAll() {
        return Observable.defer(new Func0<Observable<List<RecentAddress>>>() {
            @Override
            public Observable<List<RecentAddress>> call() {
                List<RecentAddress> recents = new ArrayList<>();
                // No columns are named, so they come in CREATE TABLE order, which the indices 0 to
                // 5 below follow.
                Cursor cursor = Database.db().query("recent_addresses", null, null, null, null, null, "used DESC");
                while (cursor.moveToNext()) {
                    recents.add(new RecentAddress(new Address(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2), cursor.getDouble(3), cursor.getDouble(4)), cursor.getLong(5)));
                }
                cursor.close();
                return Observable.just(recents);
            }
        });
    }

    /**
     * Stores every address that has coordinates as the most recently used one.
     */
    public static Observable<List<RecentAddress>> saveOrCreate(final List<Address> addresses) {
        // Deferred: nothing is written until subscription, and each new subscription writes again
        // with fresh times.
        return Observable.defer(new Func0<Observable<List<RecentAddress>>>() {
            @Override
            public Observable<List<RecentAddress>> call() {
                List<RecentAddress> saved = new ArrayList<>();
                for (Address address : addresses) {
                    // Addresses without coordinates, such as an unfilled stop, are skipped and
                    // left out of the returned list.
                    if (address.hasLatLng()) {
                        // Each address reads the clock on its own, so a later stop in the list
                        // gets an equal or later time. Equal times leave their order in getAll to
                        // SQLite.
                        RecentAddress recent = new RecentAddress(address, System.currentTimeMillis());
                        recent.save();
                        saved.add(recent);
                    }
                }
                return Observable.just(saved);
            }
        });
    }
}
