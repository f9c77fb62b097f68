/*
 * Shows a dialog listing cancellation reasons for one order and sends the picked reason to the
 * API. newInstance stores the order id and reason array in the arguments; onCreate reads them back
 * after injection, build fills a CancelReasonsAdapter with the reasons, and a tap calls
 * requestCancel with the item id as the reason. requestCancel shows a progress dialog while the
 * cancel request runs and dismisses it on success.
 */
package com.tx.passenger.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.CancelReason;
import com.tx.passenger.ui.adapters.CancelReasonsAdapter;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.util.Arrays;

import javax.inject.Inject;

import rx.android.observables.AndroidObservable;
import rx.functions.Action1;

public class CancelReasonsDialog extends ListDialogFragment {
    public static final String TAG = CancelReasonsDialog.class.getSimpleName();
    @Inject
    Api api;

    /**
     * Order to cancel, read from arg_order in onCreate.
     */
    private int orderId;

    /**
     * Typed copy of the arguments' reasons, set in onCreate before build reads it.
     */
    CancelReason[] reasons;

    /**
     * Both values travel in the arguments, so they survive the dialog being recreated.
     */
    public static CancelReasonsDialog newInstance(int orderId, CancelReason[] reasons) {
        CancelReasonsDialog dialog = new CancelReasonsDialog();
        Bundle args = new Bundle();
        args.putParcelableArray("arg_reasons", reasons);
        args.putInt("arg_order", orderId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.get(getActivity()).inject(this);
        // The reasons array comes from the arguments and must not be null, because Arrays.asList
        // follows.
        // A bundle restored from a parcel holds a plain Parcelable[], so it is copied into a
        // typed one.
        Parcelable[] parcelables = getArguments().getParcelableArray("arg_reasons");
        reasons = Arrays.copyOf(parcelables, parcelables.length, CancelReason[].class);
        orderId = getArguments().getInt("arg_order");
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        CancelReasonsAdapter adapter = new CancelReasonsAdapter(getActivity());
        adapter.setReasons(Arrays.asList(reasons));
        builder.setTitle(R.string.cancel_reason);
        // The reason sent is the list item's id, not its index, so it depends on the ids
        // CancelReasonsAdapter reports; the long id is narrowed to int.
        builder.setItems(adapter, 0, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                requestCancel((int) id);
            }
        });
        return builder;
    }

    /**
     * Shows under TAG, so callers need no tag of their own.
     */
    public void show(FragmentManager fm) {
        super.show(fm, TAG);
    }

    private void requestCancel(final int reason) {
        final DialogFragment progressDialog = Dialog
                .createProgressBuilder(getFragmentManager(), getActivity())
                .show();
        // The request is bound to the activity rather than to this dialog, and the progress dialog
        // is passed to the error handler as well.
        AndroidObservable.bindActivity(getActivity(), api.cancelOrder(orderId, reason))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        progressDialog.dismiss();

                    }
                }, new ErrorHandler(getActivity(), "Cancel order", TAG, progressDialog));
    }
}
