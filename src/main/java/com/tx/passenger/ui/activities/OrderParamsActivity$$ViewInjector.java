/*
 * Binds the car types view, extras view and extras layout by id, and makes the done button call
 * done through a debouncing listener so a quick double tap returns a single result. reset nulls
 * the three view fields, but the button listener remains.
 */
package com.tx.passenger.ui.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife.Finder;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.ui.views.CarTypesView;
import com.tx.passenger.ui.views.ExtrasView;

public class OrderParamsActivity$$ViewInjector {
  public static void inject(Finder finder, final com.tx.passenger.ui.activities.OrderParamsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_params_carTypesView, "field 'carTypesView'");
    target.carTypesView = (CarTypesView)view;
    view = finder.findRequiredView(source, R.id.order_params_extrasView, "field 'extrasView'");
    target.extrasView = (ExtrasView)view;
    view = finder.findRequiredView(source, R.id.order_params_layout_extras, "field 'extrasLayout'");
    target.extrasLayout = (LinearLayout)view;
    view = finder.findRequiredView(source, R.id.params_button_done, "method 'done'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.done();
        }
      }
    );
  }
  public static void reset(com.tx.passenger.ui.activities.OrderParamsActivity target) {
    target.carTypesView = null;
    target.extrasView = null;
    target.extrasLayout = null;
  }
}
