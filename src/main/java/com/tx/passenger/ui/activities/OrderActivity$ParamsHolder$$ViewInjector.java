/*
 * Binds the car type and extras text views of the params footer into a ParamsHolder, and reset
 * nulls both fields. Both ids are required, so the footer layout must contain them or binding
 * fails.
 */
package com.tx.passenger.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.taxi.passenger.pokicab.accra.R;

public class OrderActivity$ParamsHolder$$ViewInjector {
  public static void inject(Finder finder, final com.tx.passenger.ui.activities.OrderActivity.ParamsHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_textView_car_type, "field 'carTypeTextView'");
    target.carTypeTextView = (TextView)view;
    view = finder.findRequiredView(source, R.id.order_textView_extras, "field 'extrasTextView'");
    target.extrasTextView = (TextView)view;
  }
  public static void reset(com.tx.passenger.ui.activities.OrderActivity.ParamsHolder target) {
    target.carTypeTextView = null;
    target.extrasTextView = null;
  }
}
