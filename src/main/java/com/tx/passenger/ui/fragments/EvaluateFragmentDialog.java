/*
 * Asks for a star rating and a comment after a ride and passes them as an Evaluation to the host
 * activity, which must implement EvaluateListener. The content view is inflated and bound each
 * time build runs, so ratingBar and commentEditText are set before Done can be pressed.
 */
package com.tx.passenger.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Evaluation;

import eu.inmite.android.lib.dialogs.BaseDialogFragment.Builder;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * Evaluate ride DialogFragment
 */

public class EvaluateFragmentDialog extends SimpleDialogFragment {

    public static final String TAG = EvaluateFragmentDialog.class.getSimpleName();

    public interface EvaluateListener {
        void onEvaluate(Evaluation evaluation);
    }

    RatingBar ratingBar;
    EditText commentEditText;

    private View createContentView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.evaluate_dialog, null);
        ButterKnife.inject(this, view);
        return view;
    }


    @Override public Builder build(Builder builder) {
        builder.setTitle(R.string.thanks_for_the_ride);
        builder.setView( createContentView());
        // Done does not dismiss the dialog itself. onEvaluate receives the rating as a float and
        // the comment exactly as typed, which may be empty.
        builder.setPositiveButton(R.string.button_done_text, new View.OnClickListener() {
            @Override public void onClick(View view) {
                ((EvaluateListener) getActivity()).onEvaluate(new Evaluation(ratingBar.getRating(),
                        commentEditText.getText().toString()));
            }
        });
        return builder;
    }
}
