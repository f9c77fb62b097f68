/*
 * Binds the comment footer's text view into a CommentHolder by id, and reset clears it. The source
 * is the footer view inflated in OrderActivity.onCreate, not the activity.
 */
package com.tx.passenger.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.taxi.passenger.pokicab.accra.R;

public class OrderActivity$CommentHolder$$ViewInjector {
  public static void inject(Finder finder, final com.tx.passenger.ui.activities.OrderActivity.CommentHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_textView_comment, "field 'commentTextView'");
    target.commentTextView = (TextView)view;
  }
  public static void reset(com.tx.passenger.ui.activities.OrderActivity.CommentHolder target) {
    target.commentTextView = null;
  }
}
