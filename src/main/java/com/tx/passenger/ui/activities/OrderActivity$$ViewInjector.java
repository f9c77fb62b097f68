/*
 * Binds OrderActivity's views by id: the address list with its item-click handler, the price text
 * and layout, and the submit button wired to createOrder. reset clears the view fields again, but
 * the listeners stay on the views.
 */
package com.tx.passenger.ui.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.taxi.passenger.pokicab.accra.R;

public class OrderActivity$$ViewInjector {
  public static void inject(Finder finder, final com.tx.passenger.ui.activities.OrderActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent. The description names the field and method
    // that need the view, for that error message.
    view = finder.findRequiredView(source, R.id.order_listView_addresses, "field 'addressesListView' and method 'onListItemClick'");
    target.addressesListView = (ListView)view;
    ((AdapterView<?>)view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          
          // The raw adapter position is passed on, footer rows included, which is why
          // OrderActivity maps positions past the addresses to footer actions.
          target.onListItemClick(position);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.order_textView_price, "field 'priceTextView'");
    target.priceTextView = (TextView)view;
    view = finder.findRequiredView(source, R.id.order_layout_price, "field 'priceLayout'");
    target.priceLayout = (LinearLayout)view;
    view = finder.findRequiredView(source, R.id.order_button_submit, "method 'createOrder'");
    // A debouncing listener, so a quick double tap does not submit the order twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.createOrder();
        }
      }
    );
  }
  public static void reset(com.tx.passenger.ui.activities.OrderActivity target) {
    target.addressesListView = null;
    target.priceTextView = null;
    target.priceLayout = null;
  }
}
