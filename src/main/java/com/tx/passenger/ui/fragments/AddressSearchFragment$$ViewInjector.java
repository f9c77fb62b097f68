/*
 * Binds the address-search fragment's header views: inject stores the header container and the
 * empty-recents label in the fragment's fields and makes the point-on-map label call pointOnMap
 * when clicked; reset nulls the two stored fields.
 */
package com.tx.passenger.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

@SuppressWarnings("ALL")
public class AddressSearchFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tx.passenger.ui.fragments.AddressSearchFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_layout_container, "field 'headerView'");
    target.headerView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.search_textView_recents_empty, "field 'recentsEmptyTextView'");
    target.recentsEmptyTextView = (TextView) view;
    // This view is only given a click listener and is never stored, which is why reset has no
    // field to clear for it.
    view = finder.findRequiredView(source, R.id.search_textView_point_on_map, "method 'pointOnMap'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.pointOnMap();
        }
      });
  }

  public static void reset(com.tx.passenger.ui.fragments.AddressSearchFragment target) {
    target.headerView = null;
    target.recentsEmptyTextView = null;
  }
}
