/*
 * Binds the launch screen's spinner, company row, progress bar and save button to
 * LaunchingFragment's fields, and routes save clicks to onSaveClick; reset clears the same four
 * fields so the fragment keeps no view references after its view goes.
 */
package com.tx.passenger.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

public class LaunchingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LaunchingFragment target, Object source) {
    // Each lookup is required, so a layout lacking one of these ids fails here with a message
    // naming the field.
    target.companySpinner = (Spinner) finder.findRequiredView(source, R.id.launching_spinner_company, "field 'companySpinner'");
    target.companyLayout = (LinearLayout) finder.findRequiredView(source, R.id.launching_layout_company, "field 'companyLayout'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.launching_progressBar, "field 'progressBar'");
    View view;
    view = finder.findRequiredView(source, R.id.launching_button_save, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = (Button) view;
    // The debouncing listener drops a click that follows another too closely, so one double tap
    // does not run onSaveClick twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onSaveClick();
        }
      });
  }

  public static void reset(LaunchingFragment target) {
    target.companySpinner = null;
    target.companyLayout = null;
    target.progressBar = null;
    target.saveButton = null;
  }
}
