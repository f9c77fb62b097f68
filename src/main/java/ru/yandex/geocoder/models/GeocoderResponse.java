/*
 * Gson model of the geocoder's JSON root, nesting response, then GeoObjectCollection, then
 * featureMember. YaGeocoder walks this chain and treats the featureMember list as the matches.
 * Fields without SerializedName use their own names as JSON keys.
 */
package ru.yandex.geocoder.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The geocoder's answer: response.GeoObjectCollection.featureMember[].
 */
public class GeocoderResponse {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("GeoObjectCollection")
        private GeoObjectCollection geoObjectCollection;

        public GeoObjectCollection getGeoObjectCollection() {
            return geoObjectCollection;
        }
    }

    public static class GeoObjectCollection {
        private List<FeatureMember> featureMember;

        public List<FeatureMember> getFeatureMember() {
            return featureMember;
        }
    }
}
