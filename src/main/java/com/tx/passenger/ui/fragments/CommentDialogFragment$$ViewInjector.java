/*
 * Finds the comment field in the dialog's inflated view and stores it in commentEditText; reset
 * nulls it again.
 */
package com.tx.passenger.ui.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

@SuppressWarnings("ALL")
public class CommentDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tx.passenger.ui.fragments.CommentDialogFragment target, Object source) {
    View view;
    // The lookup fails when comment_editText is missing from the layout.
    view = finder.findRequiredView(source, R.id.comment_editText, "field 'commentEditText'");
    target.commentEditText = (EditText) view;
  }

  public static void reset(com.tx.passenger.ui.fragments.CommentDialogFragment target) {
    target.commentEditText = null;
  }
}
