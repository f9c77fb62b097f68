package com.tx.passenger;

import android.app.Application;
import android.content.Context;

import com.tx.passenger.data.db.Database;

import dagger.ObjectGraph;

/**
 * The application: opens the database and holds the object graph that injects the screens.
 */
public class App extends Application {

    private ObjectGraph objectGraph;

    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Database.init(this);
        objectGraph = ObjectGraph.create(new AppModule(this));
    }

    public void inject(Object object) {
        objectGraph.inject(object);
    }
}
