/*
 * Stores and loads the extras a client can pick, each marked as a car or driver extra, in the
 * extras table, and lets them go into a Parcel inside an Order. The type goes to the database and
 * to the Parcel as its constant name and comes back through Type.valueOf, with null kept as null.
 * save appends a row, deleteAll clears the table, and all reads rows back in insertion order.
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
 * An extra the client may ask for, of the car or of the driver, kept in the extras table. Extras
 * are equal by id.
 */
public class Extra implements Parcelable {

    public enum Type {
        CAR, DRIVER
    }

    private int id;
    private String name;
    private Type type;

    public Extra(int id, String name, Type type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        // Stored as the constant name, such as "CAR", so reading it back depends on the constant
        // names staying as they are.
        values.put("type", type == null ? null : type.name());
        Database.db().insert("extras", null, values);
    }

    public static void deleteAll() {
        // Clears every row, the usual step before saving a fresh list, since save never replaces
        // an existing row.
        Database.db().delete("extras", null, null);
    }

    public static Observable<List<Extra>> all() {
        return Observable.defer(new Func0<Observable<List<Extra>>>() {
            @Override
            public Observable<List<Extra>> call() {
                List<Extra> extras = new ArrayList<>();
                // No columns are named, so they come back in CREATE TABLE order (id, name, type),
                // which the indices below follow.
                Cursor cursor = Database.db().query("extras", null, null, null, null, null, "rowid");
                while (cursor.moveToNext()) {
                    String type = cursor.getString(2);
                    // A type text that names no constant makes valueOf throw
                    // IllegalArgumentException, which defer passes to the subscriber as an error.
                    extras.add(new Extra(cursor.getInt(0), cursor.getString(1), type == null ? null : Type.valueOf(type)));
                }
                cursor.close();
                return Observable.just(extras);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so two extras with the same id match even if their names or types
        // differ, for example after setType.
        return o instanceof Extra && ((Extra) o).id == id;
    }

    @Override
    public int hashCode() {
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
        // A null type is written as a null string, which createFromParcel reads back as null.
        dest.writeString(type == null ? null : type.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Extra> CREATOR = new Creator<Extra>() {
        @Override
        public Extra createFromParcel(Parcel in) {
            int id = in.readInt();
            String name = in.readString();
            String type = in.readString();
            return new Extra(id, name, type == null ? null : Type.valueOf(type));
        }

        @Override
        public Extra[] newArray(int size) {
            return new Extra[size];
        }
    };
}
