/*
 * Static text helpers: null-aware emptiness and defaults, a join with a separator, and price
 * formatting fixed to two decimals.
 */
package com.tx.passenger.utils;

import java.util.Locale;

/**
 * Small text helpers.
 */
public class Strings {

    private Strings() {}

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Joins the items' strings with the separator; an empty or null list gives "".
     */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                // Whether to add the separator depends on the builder's length, so an item whose
                // string is empty adds no separator after it. Joining ["", "a"] with "," gives
                // "a".
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }

    public static String formatPrice(double price) {
        // Locale.ENGLISH keeps the decimal point a dot whatever the device locale; 25.5 becomes
        // "25.50".
        return String.format(Locale.ENGLISH, "%.2f", price);
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
