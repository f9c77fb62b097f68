/*
 * Binds the rating bar and the comment field of an EvaluateFragmentDialog layout to its fields in
 * inject, throwing if either id is missing from source, and sets both back to null in reset.
 */
package com.tx.passenger.ui.fragments;

import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

public class EvaluateFragmentDialog$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final EvaluateFragmentDialog target, Object source) {
        target.ratingBar = (RatingBar) finder.findRequiredView(source, R.id.evaluate_ratingBar_starts, "field 'ratingBar'");
        target.commentEditText = (EditText) finder.findRequiredView(source, R.id.evaluate_editText_comment, "field 'commentEditText'");
    }

    public static void reset(EvaluateFragmentDialog target) {
        target.ratingBar = null;
        target.commentEditText = null;
    }
}
