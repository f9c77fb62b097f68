/*
 * Copies AboutActivity's text view and progress bar from the source into its fields by view id,
 * and fails through findRequiredView if either view is missing. reset sets both fields back to
 * null.
 */
package com.tx.passenger.ui.activities;

import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tx.passenger.ui.activities.AboutActivity target, Object source) {
    target.contentTextView = (TextView) finder.findRequiredView(source, R.id.about_textView_content, "field 'contentTextView'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.about_progressBar, "field 'progressBar'");
  }

  public static void reset(com.tx.passenger.ui.activities.AboutActivity target) {
    target.contentTextView = null;
    target.progressBar = null;
  }
}
