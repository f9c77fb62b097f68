/*
 * Binds the pickup time footer's text view into a PickupTimeHolder from the inflated footer view.
 * reset clears the field so the holder no longer refers to it.
 */
package com.tx.passenger.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.taxi.passenger.pokicab.accra.R;

public class OrderActivity$PickupTimeHolder$$ViewInjector {
  public static void inject(Finder finder, final com.tx.passenger.ui.activities.OrderActivity.PickupTimeHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_textView_pickup_time, "field 'pickupTimeTextView'");
    target.pickupTimeTextView = (TextView)view;
  }
  public static void reset(com.tx.passenger.ui.activities.OrderActivity.PickupTimeHolder target) {
    target.pickupTimeTextView = null;
  }
}
