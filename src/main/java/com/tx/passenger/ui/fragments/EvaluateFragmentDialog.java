package com.tx.passenger.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment.Builder;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * Evaluate ride DialogFragment
 */

public class EvaluateFragmentDialog extends SimpleDialogFragment {

    public static final String TAG = EvaluateFragmentDialog.class.getSimpleName();
    RatingBar ratingBar;
    EditText commentEditText;

    /**
     * Inflates with no parent because the dialog builder attaches the view.
     */
    private View createContentView() {
        LayoutInflater inflater = (LayoutInflater) l().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.evaluate_dialog, null);
        ButterKnife.a(this, view);
        return view;
    }


    @Override public Builder a(Builder builder) {
        builder.a(R.string.thanks_for_the_ride);
        builder.a( createContentView());
        // The done button has no handler of its own, so the rating and comment are not read here.
        builder.a(R.string.button_done_text, new View.OnClickListener() {
            @Override public void onClick(View view) {

            }
        });
        return builder;
    }
}
