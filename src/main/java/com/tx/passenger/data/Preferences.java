/*
 * Keeps the passenger app's settings in the default SharedPreferences store and reads fixed
 * settings from app resources. Pickup times are stored as minute offsets and come back as dates
 * counted from the moment of the call. Service areas are flattened into one space-separated string
 * of numbers, and the map center is stored as a "lat,lng" string. Each setter writes with apply(),
 * so the write to disk happens in the background.
 */
package com.tx.passenger.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.utils.Dates;
import com.tx.passenger.utils.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Preferences {
    private static final String PREF_COMPANY_ID = "pref_company_id";

    private static final String PREF_CLIENT_UUID = "pref_client_uuid";

    private static final String PREF_MAX_PICKUP_TIME = "pref_max_pickup_time";

    private static final String PREF_DEFAULT_PICKUP_TIME = "pref_default_pickup_time";

    private static final String PREF_AREAS = "pref_locality_area";

    private static final String PREF_MAP_CENTER = "pref_map_center";

    private Context context;
    private SharedPreferences preferences;

    public Preferences(Context context) {
        this.context = context;
        // Every instance built on the same context uses the same default store, so values written
        // through one instance can be read through another.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Date getMaxPickupTime() {
        // The stored value is an offset and not a fixed time, so the date moves with the clock:
        // with 30 stored, the result is now plus 30 minutes; with nothing stored, it is now plus
        // 60.
        return Dates.addMinutes(new Date(), preferences.getInt(PREF_MAX_PICKUP_TIME, 60));
    }

    public void setMaxPickupTime(int minutes) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_MAX_PICKUP_TIME, minutes);
        editor.apply();
    }

    public Date getDefaultPickupTime() {
        // Same offset scheme as getMaxPickupTime, but the default is 10 minutes.
        return Dates.addMinutes(new Date(), preferences.getInt(PREF_DEFAULT_PICKUP_TIME, 10));
    }

    public void setDefaultPickupTime(int minutes) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_DEFAULT_PICKUP_TIME, minutes);
        editor.apply();
    }

    /**
     * Each area adds four numbers in the order first-corner lat, first-corner lng, second-corner
     * lat, second-corner lng, so getAreas can rebuild it by taking four tokens at a time. Only the
     * first two points of each array are written.
     */
    public void setAreas(List<LatLng[]> areas) {
        List<String> coordinates = new ArrayList<>();

        for (LatLng[] area : areas) {
            coordinates.add(String.valueOf(area[0].getLat()));
            coordinates.add(String.valueOf(area[0].getLng()));
            coordinates.add(String.valueOf(area[1].getLat()));
            coordinates.add(String.valueOf(area[1].getLng()));
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_AREAS, Strings.join(coordinates, " "));
        editor.apply();
    }

    public List<LatLng[]> getAreas() {
        String[] coordinates = preferences.getString(PREF_AREAS, "").split(" ");

        List<LatLng[]> areas = new ArrayList<>();
        // When nothing is stored, "".split(" ") yields one empty token, so the length is 1 and the
        // method returns an empty list instead of trying to parse it.
        if (coordinates.length == 0 || coordinates.length % 4 != 0) {
            return areas;
        }

        // Tokens "5.6 -0.2 5.7 -0.1" become one area, with points (5.6,-0.2) and (5.7,-0.1). The
        // areas keep the order they were written in.
        for (int i = 0; i < coordinates.length; i += 4) {
            areas.add(new LatLng[]{
                    new LatLng(
                            Double.parseDouble(coordinates[i]),
                            Double.parseDouble(coordinates[i + 1])
                    ),
                    new LatLng(
                            Double.parseDouble(coordinates[i + 2]),
                            Double.parseDouble(coordinates[i + 3])
                    )
            });
        }

        return areas;
    }

    public String getApiKey() {
        // The API key, API URL, time zone and maximum address count come from app resources, not
        // from the store, so no setter can change them.
        return this.context.getString(R.string.api_key);
    }

    public String getClientUuid() {
        // This is null until setClientUuid stores a value. It is also null again after a 403
        // response clears it.
        return preferences.getString(PREF_CLIENT_UUID, null);
    }

    public void setClientUuid(String clientUuid) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_CLIENT_UUID, clientUuid);
        editor.apply();
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(context.getString(R.string.time_zone));
    }

    public String getApiUrl() {
        return this.context.getString(R.string.api_url);
    }

    public LatLng getMapCenter() {
        // When no center is stored, the LatLng from the no-argument constructor is returned
        // unchanged.
        LatLng latLng = new LatLng();
        String coords = preferences.getString(PREF_MAP_CENTER, null);
        if (!Strings.isEmpty(coords)) {
            String[] latLngArr = coords.split(",");
            latLng.setLat(Double.parseDouble(latLngArr[0]));
            latLng.setLng(Double.parseDouble(latLngArr[1]));
        }

        return latLng;
    }

    public void setMapCenter(LatLng latLng) {
        SharedPreferences.Editor editor = preferences.edit();
        // Locale.ENGLISH keeps the decimal separator a dot, so the comma stays the only separator
        // and Double.parseDouble in getMapCenter can read both parts. %f writes six decimals, for
        // example "5.603717,-0.186964".
        editor.putString(PREF_MAP_CENTER, String.format(Locale.ENGLISH, "%f,%f", latLng.getLat(), latLng.getLng()));
        editor.apply();
    }

    public int getMaxAddressesCount() {
        return this.context.getResources().getInteger(R.integer.max_addresses_count);
    }

    public void setCompanyId(int companyId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_COMPANY_ID, companyId);
        editor.apply();
    }

    public int getCompanyId() {
        // This returns 0 when no company id has been set.
        return preferences.getInt(PREF_COMPANY_ID, 0);
    }
}
