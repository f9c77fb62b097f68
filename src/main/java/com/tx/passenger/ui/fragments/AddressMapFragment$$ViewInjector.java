/*
 * Wires the address-map fragment to its layout: inject looks up four views by id, casts each into
 * the fragment's matching field and attaches click listeners that call submitAddress on the done
 * button and openAddressSearch on the address field; reset nulls the same four fields once the
 * fragment's view is gone.
 */
package com.tx.passenger.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;
import com.taxi.passenger.pokicab.accra.R;

@SuppressWarnings("ALL")
public class AddressMapFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tx.passenger.ui.fragments.AddressMapFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, naming the field and method
    // in the quoted description, so each of these ids must exist in the layout passed in.
    view = finder.findRequiredView(source, R.id.address_map_button_done, "field 'doneButton' and method 'submitAddress'");
    target.doneButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.submitAddress();
        }
      });
    view = finder.findRequiredView(source, R.id.address_map_editText_address, "field 'addressTextView' and method 'openAddressSearch'");
    target.addressTextView = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openAddressSearch();
        }
      });
    view = finder.findRequiredView(source, R.id.address_map_editText_comment, "field 'commentEditText'");
    target.commentEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.map, "field 'mapView'");
    target.mapView = (MapView) view;
  }

  /**
   * Only the field references are cleared; the click listeners set in inject stay on the views.
   */
  public static void reset(com.tx.passenger.ui.fragments.AddressMapFragment target) {
    target.doneButton = null;
    target.addressTextView = null;
    target.commentEditText = null;
    target.mapView = null;
  }
}
