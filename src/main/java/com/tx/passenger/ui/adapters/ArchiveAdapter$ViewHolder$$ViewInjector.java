/*
 * Binds the pickup time, price and addresses views of an ArchiveAdapter row holder by resource id
 * when its constructor runs, and nulls them in reset. Lookups fail with an error naming the field
 * when the row layout lacks one of these ids.
 */
package com.tx.passenger.ui.adapters;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.ui.views.ArchiveAddressesView;

// Generated code from Butter Knife. Do not modify!
public class ArchiveAdapter$ViewHolder$$ViewInjector {
  /**
   * The addresses view must be an ArchiveAddressesView, because the found view is cast to that
   * type.
   */
  public static void inject(ButterKnife.Finder finder, final ArchiveAdapter.ViewHolder target, Object source) {
    target.pickupTimeTextView = (TextView) finder.findRequiredView(source, R.id.archive_textView_pickup_time, "field 'pickupTimeTextView'");
    target.priceTextView = (TextView) finder.findRequiredView(source, R.id.archive_textView_price, "field 'priceTextView'");
    target.archiveAddressesView = (ArchiveAddressesView) finder.findRequiredView(source, R.id.archive_archiveAddressesView, "field 'archiveAddressesView'");
  }

  public static void reset(ArchiveAdapter.ViewHolder target) {
    target.pickupTimeTextView = null;
    target.priceTextView = null;
    target.archiveAddressesView = null;
  }
}
