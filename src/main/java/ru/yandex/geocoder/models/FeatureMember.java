/*
 * Gson model of one geocoder match. GeoObject holds the name, the description and the Point, whose
 * pos string carries both coordinates separated by a space, longitude first. SerializedName maps
 * the capitalised JSON keys to the Java fields.
 */
package ru.yandex.geocoder.models;

import com.google.gson.annotations.SerializedName;

/**
 * One match of the geocoder: GeoObject{name, description, Point.pos "lng lat"}.
 */
public class FeatureMember {

    @SerializedName("GeoObject")
    private GeoObject geoObject;

    public GeoObject getGeoObject() {
        return geoObject;
    }

    public static class GeoObject {
        private String name;
        private String description;
        @SerializedName("Point")
        private Point point;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Point getPoint() {
            return point;
        }
    }

    public static class Point {
        private String pos;

        public String getPos() {
            return pos;
        }
    }
}
