/*
 * Binds the name, description and position text views of one archive address row to its
 * ViewHolder; reset nulls the same three fields.
 */
package com.tx.passenger.ui.views;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

public class ArchiveAddressesView$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ArchiveAddressesView.ViewHolder target, Object source) {
    // Each view is required, so a row layout without one of these ids fails at binding with a
    // message naming the field.
    target.nameTextView = (TextView) finder.findRequiredView(source, R.id.address_textView_name, "field 'nameTextView'");
    target.descriptionTextView = (TextView) finder.findRequiredView(source, R.id.address_textView_description, "field 'descriptionTextView'");
    target.positionTextView = (TextView) finder.findRequiredView(source, R.id.address_textView_position, "field 'positionTextView'");
  }

  public static void reset(ArchiveAddressesView.ViewHolder target) {
    target.nameTextView = null;
    target.descriptionTextView = null;
    target.positionTextView = null;
  }
}
