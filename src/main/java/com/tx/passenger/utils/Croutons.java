package com.tx.passenger.utils;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Croutons in the app's styles: alerts for errors, info for notices, confirmations for news
 * about the order. Callers show them.
 */
public class Croutons {

    private Croutons() {}

    public static Crouton alert(Activity activity, String message) {
        return Crouton.makeText(activity, message, Style.ALERT);
    }

    public static Crouton info(Activity activity, String message) {
        return Crouton.makeText(activity, message, Style.INFO);
    }

    public static Crouton create(Activity activity, String message) {
        return Crouton.makeText(activity, message, Style.CONFIRM);
    }

    public static Crouton make(Activity activity, String message) {
        return alert(activity, message);
    }
}
