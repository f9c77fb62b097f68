/*
 * Asks whether to repeat a trip: yes hands the order stored in the arguments back to the host
 * activity, and no does nothing.
 */
package com.tx.passenger.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Order;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class RepeatOrderDialog extends SimpleDialogFragment {

  public static final String TAG = RepeatOrderDialog.class.getSimpleName();
  static final String ARG_ORDER = "arg_order";

  /**
   * The order is passed as a parcelable argument, so it is still there if the dialog is recreated.
   */
  public static RepeatOrderDialog newInstance(Order order) {
    RepeatOrderDialog fragment = new RepeatOrderDialog();
    Bundle args = new Bundle();
    args.putParcelable(ARG_ORDER, order);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected Builder build(Builder builder) {
    builder.setTitle(getString(R.string.repeat_trip));
    builder.setPositiveButton(R.string.yes, new OnDialogClickListener() {

      // The host activity must implement OrderListener, or this cast fails when yes is pressed.
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        ((OrderListener) getActivity()).onRepeatOrder((Order) getArguments().getParcelable(ARG_ORDER));
      }
    });
    builder.setNegativeButton(R.string.no, new OnDialogClickListener() {

      @Override
      public void onClick(DialogInterface dialogInterface, int i) {

      }
    });
    return builder;
  }
}
