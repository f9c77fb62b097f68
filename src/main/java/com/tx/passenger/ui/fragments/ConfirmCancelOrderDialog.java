/*
 * Asks the user to confirm cancelling an order, then lets them pick one of the given cancel
 * reasons and sends the cancellation to the api. The order id and reasons are stored in the
 * fragment arguments by newInstance and read back in onCreate, so build and cancelOrder depend on
 * onCreate having run. Yes opens a plain list of the reasons, and tapping one calls cancelOrder.
 * On success both dialogs close and the host activity finishes; on error only the progress dialog
 * closes and this dialog stays open.
 */
package com.tx.passenger.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.CancelReason;
import com.tx.passenger.rx.actions.OnErrorAction;

import eu.inmite.android.lib.dialogs.BaseDialogFragment.Builder;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.Arrays;

import javax.inject.Inject;

import rx.android.observables.AndroidObservable;
import rx.functions.Action1;

/**
 * Dialog to confirm Order Cancellation
 */

public class ConfirmCancelOrderDialog extends SimpleDialogFragment {

    private static final String TAG = ConfirmCancelOrderDialog.class.getSimpleName();

    /**
     * Set by App's injector in onCreate; null before that runs.
     */
    @Inject Api api;
    /**
     * Both are filled only in onCreate, from the arguments.
     */
    CancelReason[] reasons;
    int orderId;

    /**
     * Use this instead of the constructor: orderId and reasons go into the arguments bundle, which
     * the framework keeps when it recreates the fragment.
     */
    public static ConfirmCancelOrderDialog newInstance(int orderId, CancelReason[] reasons) {
        ConfirmCancelOrderDialog dialog = new ConfirmCancelOrderDialog();
        Bundle args = new Bundle();
        args.putParcelableArray("arg_reasons", reasons);
        args.putInt("arg_order_id", orderId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens before any click can reach cancelOrder, which needs api.
        App.get(getActivity()).inject(this);
        // The keys read here must match the ones written in newInstance, or reasons and orderId
        // come back null and zero.
        // A bundle restored from a parcel holds a plain Parcelable[], so it is copied into a
        // typed one.
        Parcelable[] parcelables = getArguments().getParcelableArray("arg_reasons");
        reasons = Arrays.copyOf(parcelables, parcelables.length, CancelReason[].class);
        orderId = getArguments().getInt("arg_order_id");
    }

    @Override
    protected Builder build(Builder builder) {
        builder.setTitle(R.string.action_cancel_order)
                .setMessage(R.string.order_cancel_confirmation)
                .setPositiveButton(R.string.yes, new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Let the user pick a reason, then cancel with it
                String[] titles = new String[reasons.length];
                for (int i = 0; i < reasons.length; i++) {
                    titles[i] = reasons[i].toString();
                }
                new AlertDialog.Builder(getActivity())
                        .setItems(titles, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // which is the row index in titles, so tapping the third row picks
                                // reasons[2].
                                int reasonId = reasons[which].getId();
                                cancelOrder(reasonId);
                            }
                        })
                        .show();
            }
        }).setNegativeButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A View.OnClickListener button leaves the dialog open, so No closes it here
                dismiss();
            }
        });
        return builder;
    }

    private void cancelOrder(int reasonId) {
        // The progress dialog is built non-cancelable, so it stays up until the success or error
        // callback dismisses it.
        final DialogFragment fragment = Dialog.createProgressBuilder(getFragmentManager(), getActivity()).show();
        // The request is bound to the host activity. Any emitted value counts as success, and its
        // content is ignored.
        AndroidObservable.bindActivity(getActivity(), api.cancelOrder(orderId, reasonId))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        // Success closes the progress dialog, then this dialog, then the activity
                        // that showed them.
                        fragment.dismiss();
                        dismiss();
                        getActivity().finish();
                    }
                }, new OnErrorAction(getActivity(), "Cancel order", TAG) {
                    // Errors are passed on to handleError, so the override below also closes the
                    // progress dialog.
                    @Override public void call(Throwable o) {
                        handleError(o);
                    }

                    @Override public void handleError(Throwable error) {
                        super.handleError(error);
                        fragment.dismiss();
                    }
                });
    }

    /**
     * Shows the dialog under TAG, so the fragment manager can find it by that tag.
     */
    public void presentOn(FragmentManager fm) {
        super.show(fm, TAG);
    }
}
