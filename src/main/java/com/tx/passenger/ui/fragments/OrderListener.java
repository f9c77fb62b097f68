package com.tx.passenger.ui.fragments;

import com.tx.passenger.data.Order;

/**
 * Told when the user asks to repeat a past order.
 */
public interface OrderListener {
    void onRepeatOrder(Order order);
}
