package com.tx.passenger.ui.fragments;

import com.tx.passenger.data.Order;

/**
 * The server's answer about the client's running order.
 */
public class OrderStatus {

    private Order order;

    public boolean hasOrder() {
        return order != null;
    }

    public Order getOrder() {
        return order;
    }
}
