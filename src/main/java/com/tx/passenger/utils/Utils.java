package com.tx.passenger.utils;

import android.content.Context;
import android.provider.Settings;

public class Utils {

    private Utils() {}

    /**
     * The device's Android id, sent when the phone is confirmed.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
