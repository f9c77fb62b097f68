/*
 * Binds each view field of an AddressesAdapter row holder to its view in the inflated row, looking
 * each one up by resource id through ButterKnife's finder, and clears those fields again in reset.
 * The holder's constructor runs inject, so every field is set before getView touches it. The
 * quoted text in each lookup names the field in the error ButterKnife raises when a required view
 * is missing.
 */
package com.tx.passenger.ui.adapters;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

// Generated code from Butter Knife. Do not modify!
public class AddressesAdapter$ViewHolder$$ViewInjector {
  /**
   * Casts each found view to the field's declared type, so the row layout must use those widget
   * types for these ids.
   */
  public static void inject(ButterKnife.Finder finder, final AddressesAdapter.ViewHolder target, Object source) {
    target.addressLayout = (LinearLayout) finder.findRequiredView(source, R.id.address_layout_address, "field 'addressLayout'");
    target.emptyLayout = (LinearLayout) finder.findRequiredView(source, R.id.address_layout_empty, "field 'emptyLayout'");
    target.emptyTextView = (TextView) finder.findRequiredView(source, R.id.address_textView_empty, "field 'emptyTextView'");
    target.notRequiredTextView = (TextView) finder.findRequiredView(source, R.id.address_textView_not_required, "field 'notRequiredTextView'");
    target.nameTextView = (TextView) finder.findRequiredView(source, R.id.address_textView_name, "field 'nameTextView'");
    target.descriptionTextView = (TextView) finder.findRequiredView(source, R.id.address_textView_description, "field 'descriptionTextView'");
    target.positionTextView = (TextView) finder.findRequiredView(source, R.id.address_textView_position, "field 'positionTextView'");
    target.deleteButton = (ImageButton) finder.findRequiredView(source, R.id.address_button_delete, "field 'deleteButton'");
    target.deleteLayout = (LinearLayout) finder.findRequiredView(source, R.id.address_layout_delete, "field 'deleteLayout'");
  }

  /**
   * Nulls all nine fields that inject sets, dropping the holder's references to the row's views.
   */
  public static void reset(AddressesAdapter.ViewHolder target) {
    target.addressLayout = null;
    target.emptyLayout = null;
    target.emptyTextView = null;
    target.notRequiredTextView = null;
    target.nameTextView = null;
    target.descriptionTextView = null;
    target.positionTextView = null;
    target.deleteButton = null;
    target.deleteLayout = null;
  }
}
