/*
 * On error, first dismisses the optional progress dialog, then runs OnErrorAction's handling with
 * the given message and tag; the three-argument constructor passes no dialog.
 */
package com.tx.passenger.ui.fragments;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.tx.passenger.rx.actions.OnErrorAction;

/**
 * OnErrorAction that also dismisses the given progress dialog on error.
 */
public class ErrorHandler extends OnErrorAction {
    private final DialogFragment progressDialog;

    public ErrorHandler(Context context, String message, String tag) {
        this(context, message, tag, null);
    }

    public ErrorHandler(Context context, String message, String tag, DialogFragment progressDialog) {
        super(context, message, tag);
        this.progressDialog = progressDialog;
    }

    @Override
    public void handleError(Throwable t) {
        // The dialog is null when the handler is built without one, and then the dismiss is
        // skipped.
        if (progressDialog != null) progressDialog.dismiss();
        super.handleError(t);
    }
}
