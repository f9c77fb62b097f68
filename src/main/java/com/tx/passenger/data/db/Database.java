/*
 * Opens the app's SQLite file through SQLiteOpenHelper and keeps one instance for the whole
 * process; the model classes in this package get their connection from db. onCreate makes the
 * three tables the first time the file is opened, at schema version 1.
 */
package com.tx.passenger.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: car types, extras and recent addresses. App opens it at start.
 */
public class Database extends SQLiteOpenHelper {

    private static Database instance;

    private final Context context;

    private Database(Context context) {
        super(context, "passenger.db", null, 1);
        this.context = context;
    }

    public static synchronized void init(Context context) {
        // A second init with the same application context keeps the open instance. Only a
        // different application context closes it and opens a new one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new Database(context.getApplicationContext());
        }
    }

    static SQLiteDatabase db() {
        // init must have run first, or instance is null and this throws a NullPointerException.
        // getWritableDatabase opens the file on the first call and runs onCreate if the file is
        // new.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE car_types (car_type_id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE extras (id INTEGER, name TEXT, type TEXT)");
        db.execSQL("CREATE TABLE recent_addresses (street TEXT, comment TEXT, description TEXT,"
                + " latitude REAL, longitude REAL, used INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
