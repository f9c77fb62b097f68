package com.tx.passenger.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands work to other apps.
 */
public class Intents {

    private Intents() {}

    /**
     * Opens the dialer on the number; the user places the call.
     */
    public static void dial(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
