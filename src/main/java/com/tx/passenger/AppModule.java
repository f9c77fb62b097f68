/*
 * Builds the app's shared singletons for Dagger: preferences, a Retrofit client for the server's
 * API, the geocoder, the router, a location validator, and the device's location and address
 * streams. Providers take their dependencies as parameters, so Dagger creates Preferences before
 * the Api and the Api before the Router. The Api reads the time zone and endpoint from Preferences
 * once, when it is built, but reads the key and client uuid again on every request. The address
 * stream is derived from the shared location stream.
 */
package com.tx.passenger;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.Address;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.location.Geocoder;
import com.tx.passenger.location.LocationValidator;
import com.tx.passenger.location.ReactiveLocationProvider;
import com.tx.passenger.location.Router;
import com.tx.passenger.rx.funcs.LocationToLatLngFunc;
import com.tx.passenger.services.OrderStateService;
import com.tx.passenger.ui.activities.AboutActivity;
import com.tx.passenger.ui.activities.LaunchActivity;
import com.tx.passenger.ui.activities.OrderActivity;
import com.tx.passenger.ui.activities.OrderStateActivity;
import com.tx.passenger.ui.fragments.AddressMapFragment;
import com.tx.passenger.ui.fragments.AddressSearchFragment;
import com.tx.passenger.ui.fragments.ArchiveFragment;
import com.tx.passenger.ui.fragments.CancelReasonsDialog;
import com.tx.passenger.ui.fragments.ConfirmCancelOrderDialog;
import com.tx.passenger.ui.fragments.ConfirmPhoneFragment;
import com.tx.passenger.ui.fragments.DateTimePickerDialogFragment;
import com.tx.passenger.ui.fragments.LaunchingFragment;
import com.tx.passenger.ui.views.ArchiveAddressesView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import ru.yandex.geocoder.YaGeocoder;
import rx.Observable;
import rx.functions.Func1;

/**
 * What the screens get injected: preferences, the server's API, the geocoder, the router and the
 * device's location streams.
 */
@Module(injects = {
        LaunchActivity.class, AboutActivity.class, OrderActivity.class, OrderStateActivity.class,
        OrderStateService.class, AddressMapFragment.class, AddressSearchFragment.class, ArchiveFragment.class,
        CancelReasonsDialog.class, ConfirmCancelOrderDialog.class, ConfirmPhoneFragment.class,
        DateTimePickerDialogFragment.class, LaunchingFragment.class, ArchiveAddressesView.class
})
public class AppModule {

    // Kept for the providers that need a Context; App passes itself, so this is the application.
    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Provides @Singleton
    Preferences providePreferences() {
        return new Preferences(context);
    }

    @Provides @Singleton
    Api provideApi(final Preferences preferences) {
        // The server's timestamp text is year-month-day then 24-hour time to the second.
        // Locale.ENGLISH keeps the digits and separators the same whatever the device locale.
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The zone is read once here, and the Api is a singleton, so a later change of the zone in
        // preferences does not reach it.
        format.setTimeZone(preferences.getTimeZone());
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                    @Override
                    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
                        // SimpleDateFormat keeps parse state inside itself and is not thread-safe.
                        // The serializer and deserializer share this one instance, so each use
                        // locks on it.
                        synchronized (format) {
                            return new JsonPrimitive(format.format(date));
                        }
                    }
                })
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    @Override
                    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                        try {
                            synchronized (format) {
                                // A string whose start does not fit the pattern becomes a
                                // JsonParseException, which fails the request's observable.
                                return format.parse(json.getAsString());
                            }
                        } catch (ParseException e) {
                            throw new JsonParseException(e);
                        }
                    }
                })
                .create();
        // The endpoint is read from preferences once, when the singleton is built.
        return new RestAdapter.Builder()
                .setEndpoint(preferences.getApiUrl())
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // This runs for every request, so a client uuid stored later is sent from
                        // the next request on without rebuilding the Api.
                        request.addHeader("X-Api-Key", preferences.getApiKey());
                        // While preferences hold no uuid, the header is left out rather than sent
                        // empty.
                        if (preferences.getClientUuid() != null) {
                            request.addHeader("X-Client-Uuid", preferences.getClientUuid());
                        }
                    }
                })
                .build()
                .create(Api.class);
    }

    @Provides @Singleton
    Geocoder provideGeocoder() {
        return new YaGeocoder(context);
    }

    @Provides @Singleton
    Router provideRouter(Api api) {
        return new Router(api);
    }

    @Provides @Singleton
    LocationValidator provideLocationValidator(Preferences preferences) {
        return new LocationValidator(preferences);
    }

    @Provides @Singleton
    ReactiveLocationProvider provideLocationProvider() {
        return new ReactiveLocationProvider(context);
    }

    /**
     * One shared subscription to the device's location updates; a later subscriber first gets the
     * latest location.
     */
    @Provides @Singleton
    Observable<Location> provideLocations(ReactiveLocationProvider provider) {
        // refCount starts the updates with the first subscriber and stops them when the last one
        // unsubscribes. replay(1) is what hands late subscribers the last location.
        return provider.getLocationUpdates().replay(1).refCount();
    }

    /**
     * The device's locations, reverse geocoded.
     */
    @Provides @Singleton
    Observable<Address> provideAddresses(Observable<Location> locations, final Geocoder geocoder) {
        // Only the location stream is shared: map and flatMap run once per subscriber, so two
        // subscribers each geocode every location. flatMap also lets the address from a slow
        // lookup arrive after the address for a newer location.
        return locations.map(new LocationToLatLngFunc())
                .flatMap(new Func1<com.google.android.gms.maps.model.LatLng, Observable<Address>>() {
                    @Override
                    public Observable<Address> call(com.google.android.gms.maps.model.LatLng latLng) {
                        return geocoder.getFromLocation(latLng);
                    }
                });
    }
}
