/*
 * Applies a newer order to the activity: it replaces activity.order, notifies the user, clears the
 * map, and redraws the route, markers and details in the same order as
 * OrderStateActivity.applyUpdatedOrder.
 */
package com.tx.passenger.ui.activities;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Order;
import com.tx.passenger.utils.Croutons;

import rx.functions.Action1;

class OrderStateActivity$18 implements Action1 {
    final OrderStateActivity activity;

    OrderStateActivity$18(OrderStateActivity orderstateactivity) {
        activity = orderstateactivity;
    }

    public void call(Object obj) {
        applyUpdatedOrder((Order)obj);
    }

    public void applyUpdatedOrder(Order order) {
        activity.order = order;
        Croutons.create(activity, activity.getString(R.string.order_updated)).show();
        activity.showNotification();
        // The clear must come before the redraw, or the new markers would be removed along with
        // the old ones.
        activity.clearMarkers();
        activity.loadRoute();
        activity.showAddressMarkers();
        activity.showOrderDetails();
    }
}
