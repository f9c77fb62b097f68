/*
 * Handles a created order: it opens the order state screen for that order and, for a pre-order,
 * also shows a long toast.
 */
package com.tx.passenger.ui.activities;

import android.widget.Toast;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Order;
import com.tx.passenger.utils.Orders;

import rx.functions.Action1;

class OrderCreatedAction implements Action1<Order> {
  final OrderActivity activity;

  OrderCreatedAction(OrderActivity activity) {
    this.activity = activity;
  }

  @Override
  public void call(Order order) {
    onOrderCreated(order);
  }

  public void onOrderCreated(Order order) {
    OrderStateActivity.start(activity, order);
    // Reads the activity's injected preferences field, so the activity must already have been
    // injected.
    if (Orders.isPreOrder(order, activity.preferences)) {
      Toast.makeText(activity, R.string.pre_order_notification, Toast.LENGTH_LONG).show();
    }
  }
}
