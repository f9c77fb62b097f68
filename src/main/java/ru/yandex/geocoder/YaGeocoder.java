/*
 * Implements Geocoder with a Retrofit client for the /geocode endpoint at the configured URL and
 * asks for JSON on every call. Reverse lookups send "longitude,latitude" and take the first match.
 * When there is no match, they return a point-on-map address at the queried coordinates. Name
 * lookups turn every match into an Address and fail with AddressNotFoundExeption when there are
 * none. Both paths use parseFeatureMember, which reads a match's space-separated position,
 * longitude first.
 */
package ru.yandex.geocoder;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Address;
import com.tx.passenger.location.AddressNotFoundExeption;
import com.tx.passenger.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;
import ru.yandex.geocoder.models.FeatureMember;
import ru.yandex.geocoder.models.GeocoderResponse;
import rx.Observable;
import rx.functions.Func1;

/**
 * Geocoder over the geocoding HTTP service at R.string.geocoder_url (Yandex's JSON shape).
 */
public class YaGeocoder implements Geocoder {

    /**
     * Both lookups go through this one GET, with the query text and the format as query
     * parameters.
     */
    interface Service {
        @GET("/geocode")
        Observable<GeocoderResponse> geocode(@Query("geocode") String geocode, @Query("format") String format);
    }

    /**
     * This field is package-visible so ResponseToAddressFunc can read the placeholder street
     * string through it.
     */
    final Context context;

    private final Service service;

    public YaGeocoder(Context context) {
        this.context = context;
        // The endpoint is read once, when the geocoder is built.
        service = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.geocoder_url))
                .build()
                .create(Service.class);
    }

    @Override
    public Observable<Address> getFromLocation(LatLng latLng) {
        // Longitude comes first in the query: the point (5.5601, -0.1502) is sent as
        // "-0.1502,5.5601".
        return service.geocode(latLng.longitude + "," + latLng.latitude, "json")
                .map(new ResponseToAddressFunc(this, latLng.latitude, latLng.longitude));
    }

    @Override
    public Observable<List<Address>> getFromLocationName(final String name) {
        return service.geocode(name, "json").map(new Func1<GeocoderResponse, List<Address>>() {
            @Override
            public List<Address> call(GeocoderResponse response) {
                List<Address> addresses = new ArrayList<>();
                for (FeatureMember member : response.getResponse().getGeoObjectCollection().getFeatureMember()) {
                    addresses.add(parseFeatureMember(member));
                }
                if (addresses.isEmpty()) {
                    // The exception is thrown inside map, so it reaches the subscriber as onError
                    // instead of as an empty list.
                    throw new AddressNotFoundExeption(name);
                }
                return addresses;
            }
        });
    }

    /**
     * The point arrives as "longitude latitude".
     */
    Address parseFeatureMember(FeatureMember featureMember) {
        FeatureMember.GeoObject geoObject = featureMember.getGeoObject();
        // Splitting "-0.1735 5.6223" gives pos[0], the longitude -0.1735, and pos[1], the latitude
        // 5.6223.
        String[] pos = geoObject.getPoint().getPos().split(" ");
        Address address = new Address();
        address.setStreet(geoObject.getName());
        address.setDescription(geoObject.getDescription());
        address.setLatitude(Double.parseDouble(pos[1]));
        address.setLongitude(Double.parseDouble(pos[0]));
        return address;
    }

    /**
     * Maps a reverse-geocoding response to one address for the queried coordinates.
     */
    static class ResponseToAddressFunc implements Func1<GeocoderResponse, Address> {

        final YaGeocoder geocoder;

        final double latitude;
        final double longitude;

        /**
         * The requested coordinates are kept for the placeholder address used when the response
         * has no match.
         */
        ResponseToAddressFunc(YaGeocoder geocoder, double latitude, double longitude) {
            this.geocoder = geocoder;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public Address call(GeocoderResponse geocoderResponse) {
            return toAddress(geocoderResponse);
        }

        public Address toAddress(final GeocoderResponse geocoderResponse) {
            Address address;
            // Only the first match is used; when there is none, a placeholder address at the raw
            // coordinates is returned instead of an error.
            if (!geocoderResponse.getResponse().getGeoObjectCollection().getFeatureMember().isEmpty()) {
                FeatureMember featureMember = geocoderResponse.getResponse().getGeoObjectCollection().getFeatureMember().get(0);
                address = geocoder.parseFeatureMember(featureMember);
            } else {
                // nothing found: fall back to a bare point at the requested coordinates
                address = new Address();
                address.setStreet(geocoder.context.getString(R.string.point_on_map));
                address.setLatitude(latitude);
                address.setLongitude(longitude);
            }
            return address;
        }
    }
}
