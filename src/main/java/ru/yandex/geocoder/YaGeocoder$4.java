package ru.yandex.geocoder;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Address;

import ru.yandex.geocoder.models.FeatureMember;
import ru.yandex.geocoder.models.GeocoderResponse;

import rx.functions.Func1;

/**
 * Maps a reverse-geocoding response to one address for the queried coordinates.
 */
class YaGeocoder$4 implements Func1<GeocoderResponse, Address> {

  final YaGeocoder geocoder;

  final double latitude;
  final double longitude;

  YaGeocoder$4(YaGeocoder geocoder, double latitude, double longitude) {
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
