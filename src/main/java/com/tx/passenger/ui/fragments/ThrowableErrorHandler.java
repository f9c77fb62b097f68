/*
 * Splits failures in two. A RetrofitError with no HTTP response goes to the subclass's
 * onWarnThrowable. Anything else, including errors that do carry a server response, goes to
 * OnErrorAction's handling.
 */
package com.tx.passenger.ui.fragments;

import android.content.Context;

import com.tx.passenger.rx.actions.OnErrorAction;

import retrofit.RetrofitError;

/**
 * OnErrorAction that hands a failure with no HTTP response to onWarnThrowable.
 */
public abstract class ThrowableErrorHandler extends OnErrorAction {

    public ThrowableErrorHandler(Context context, String message, String tag) {
        super(context, message, tag);
    }

    protected abstract void onWarnThrowable(Throwable t);

    @Override
    public void handleError(Throwable t) {
        if (t instanceof RetrofitError && ((RetrofitError) t).getResponse() == null) onWarnThrowable(t);
        else super.handleError(t);
    }
}
