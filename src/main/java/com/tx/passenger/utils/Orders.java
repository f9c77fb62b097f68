package com.tx.passenger.utils;

import com.tx.passenger.data.Order;
import com.tx.passenger.data.Preferences;

/**
 * Rules about orders that rest on the stored company settings.
 */
public class Orders {

    private Orders() {}

    /**
     * Stamps the order with the chosen company before it is priced or sent.
     */
    public static void applyPreferences(Order order, Preferences preferences) {
        order.setCompanyId(preferences.getCompanyId());
    }

    /**
     * An order is a pre-order when its pickup is later than the company's default pickup time.
     */
    public static boolean isPreOrder(Order order, Preferences preferences) {
        return order.getPickupTime().after(preferences.getDefaultPickupTime());
    }
}
