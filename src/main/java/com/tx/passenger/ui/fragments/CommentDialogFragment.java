/*
 * Shows a dialog where the user edits a comment and passes it to the hosting activity. build adds
 * a view whose text field is seeded from the arguments; the done button and the hardware Enter key
 * both send the text to OnCommentListener, which is called only when the activity implements it,
 * and then dismiss the dialog.
 */
package com.tx.passenger.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.utils.Strings;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class CommentDialogFragment extends SimpleDialogFragment {
    public static final String TAG = CommentDialogFragment.class.getSimpleName();

    /**
     * Optional for the host: both submit paths check instanceof first, so a host without it just
     * sees the dialog close.
     */
    public interface OnCommentListener {
        void onCommentSubmitted(String comment);
    }

    EditText commentEditText;

    /**
     * A null comment is accepted; createCommentView passes it through Strings.valueOrDefault with
     * an empty default.
     */
    public static CommentDialogFragment newInstance(String comment) {
        CommentDialogFragment f = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putString("arg_comment", comment);
        f.setArguments(args);
        return f;
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.comment);
        builder.setView(createCommentView());
        // The done button goes through submitComment, so it and the Enter key path behave the
        // same.
        builder.setPositiveButton(R.string.button_done_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        return builder;
    }

    /**
     * Reads the field's current text; the dialog is dismissed whether or not a listener received
     * it.
     */
    final void submitComment() {
        if (getActivity() instanceof CommentDialogFragment.OnCommentListener) {
            ((CommentDialogFragment.OnCommentListener) getActivity())
                    .onCommentSubmitted(commentEditText.getText().toString());
        }
        dismiss();
    }

    private View createCommentView() {
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.comment_dialog, null);
        // Injection must come before commentEditText is used below.
        ButterKnife.inject(this, view);
        String comment = getArguments().getString("arg_comment");
        comment = Strings.valueOrDefault(comment, "");
        commentEditText.setText(comment);
        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Catches the hardware Enter key, which arrives with IME_ACTION_UNSPECIFIED. Only
                // the key-up event submits, so one press does not submit twice; the soft
                // keyboard's action key sends no event and submits at once.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        if (getActivity() instanceof CommentDialogFragment.OnCommentListener) {
                            ((CommentDialogFragment.OnCommentListener) getActivity())
                                    .onCommentSubmitted(v.getText().toString());
                        }
                        dismiss();
                        return true;
                    }
                }
                // Claiming the Enter down is what makes the TextView pass its up here.
                return actionId == EditorInfo.IME_ACTION_UNSPECIFIED;
            }
        });
        return view;
    }
}
