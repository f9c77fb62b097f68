/*
 * Binds OrderStateActivity's seven view fields by layout id, casting each to TextView or
 * LinearLayout. reset sets the same seven fields back to null, so the activity must not touch them
 * after a reset until inject runs again.
 */
package com.tx.passenger.ui.activities;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.taxi.passenger.pokicab.accra.R;

public class OrderStateActivity$$ViewInjector {
  public static void inject(Finder finder, final com.tx.passenger.ui.activities.OrderStateActivity target, Object source) {
    target.pickupTimeTextView = (TextView) finder.findRequiredView(source, R.id.order_status_textView_pickup_time, "field 'pickupTimeTextView'");
    target.priceTextView = (TextView) finder.findRequiredView(source, R.id.order_status_textView_price, "field 'priceTextView'");
    target.priceLayout = (LinearLayout) finder.findRequiredView(source, R.id.order_status_layout_price, "field 'priceLayout'");
    target.driverNameTextView = (TextView) finder.findRequiredView(source, R.id.order_status_textView_driver_name, "field 'driverNameTextView'");
    target.carTextView = (TextView) finder.findRequiredView(source, R.id.order_status_textView_car, "field 'carTextView'");
    target.driverLayout = (LinearLayout) finder.findRequiredView(source, R.id.order_status_layout_driver, "field 'driverLayout'");
    target.driverSearchLayout = (LinearLayout) finder.findRequiredView(source, R.id.order_status_layout_driver_search, "field 'driverSearchLayout'");
  }

  public static void reset(com.tx.passenger.ui.activities.OrderStateActivity target) {
    target.pickupTimeTextView = null;
    target.priceTextView = null;
    target.priceLayout = null;
    target.driverNameTextView = null;
    target.carTextView = null;
    target.driverLayout = null;
    target.driverSearchLayout = null;
  }
}
