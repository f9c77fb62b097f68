/*
 * Wraps the platform LocationManager in an Observable, and each subscriber gets its own listener
 * and registrations. It first emits the last known fix, GPS before network, if there is one. It
 * then registers one listener on every enabled provider and forwards each update. Updates are
 * delivered on the main looper. Unsubscribing removes that listener from every provider. A missing
 * location permission reaches the subscriber as onError through the caught SecurityException.
 */
package com.tx.passenger.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Device locations as an Observable: the last known one first, then every update, for as long
 * as it is subscribed.
 */
public class ReactiveLocationProvider {

    private final Context context;

    public ReactiveLocationProvider(Context context) {
        // The application context is kept, so a long-lived subscription does not hold on to the
        // calling activity.
        this.context = context.getApplicationContext();
    }

    public Observable<Location> getLocationUpdates() {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        subscriber.onNext(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                try {
                    // GPS is preferred for the first value and the network fix is the fallback;
                    // with neither, nothing is emitted until the first live update.
                    Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (last == null) {
                        last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if (last != null) {
                        subscriber.onNext(last);
                    }
                    for (String provider : manager.getProviders(true)) {
                        // Per LocationManager's parameters, this asks for updates at least 5000 ms
                        // apart and after 10 m of movement, delivered on the main thread's looper.
                        manager.requestLocationUpdates(provider, 5000, 10, listener, Looper.getMainLooper());
                    }
                } catch (SecurityException e) {
                    subscriber.onError(e);
                }
                // This is registered after the try block, so unsubscribing calls removeUpdates on
                // this listener whether or not registration succeeded.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        manager.removeUpdates(listener);
                    }
                }));
            }
        });
    }
}
