/*
 * Lists past orders and opens a repeat-order dialog for the one tapped. On first start it loads
 * orders from the archive API and shows them through an EndlessArchiveAdapter that wraps an
 * ArchiveAdapter; after recreation it reuses the saved list and loads again only if none was
 * saved. The list kept in orders is what onSaveInstanceState writes back.
 */
package com.tx.passenger.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.Order;
import com.tx.passenger.ui.adapters.ArchiveAdapter;
import com.tx.passenger.ui.adapters.EndlessArchiveAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.observables.AndroidObservable;
import rx.functions.Action1;

public class ArchiveFragment extends ListFragment {
    public static final String TAG = ArchiveFragment.class.getSimpleName();

    @Inject
    Api api;
    private ArchiveAdapter adapter;

    List<Order> orders;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        App.get(getActivity()).inject(this);
        adapter = new ArchiveAdapter(getActivity());
        setEmptyText(getString(R.string.no_data_to_display));
        if (savedInstanceState != null) {
            orders = savedInstanceState.getParcelableArrayList("state_archive");
            // A null saved list means nothing had loaded before the fragment was recreated, so the
            // archive is requested again.
            if (orders != null) {
                showOrders(orders);
            } else {
                loadArchive();
            }
        } else {
            loadArchive();
        }
    }

    private void loadArchive() {
        // The list shows its progress state until showOrders sets an adapter; the request passes
        // 10 and 0 to getArchive and is bound to this fragment.
        setListShown(false);
        AndroidObservable.bindFragment(this, api.getArchive(10, 0)).subscribe(
                new Action1<List<Order>>() {
                    @Override
                    public void call(final List<Order> loadedOrders) {
                        orders = loadedOrders;
                        showOrders(orders);
                    }
                },
                new ErrorHandler(getActivity(), "Get archive", TAG));
    }

    private void showOrders(List<Order> orders) {
        adapter.setOrders(orders);
        // A new wrapper is built on every call around the same ArchiveAdapter and is also given
        // api.
        EndlessArchiveAdapter wrapper = new EndlessArchiveAdapter(getActivity(), adapter, api);
        setListAdapter(wrapper);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The item comes from the list's own adapter, the wrapper, so its position mapping is the
        // one used.
        RepeatOrderDialog.newInstance((Order) l.getAdapter().getItem(position))
                .show(getFragmentManager(), RepeatOrderDialog.TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast needs orders to be an ArrayList; when nothing has loaded yet it is null, which
        // onActivityCreated handles by loading again.
        outState.putParcelableArrayList("state_archive", (ArrayList<Order>) orders);
    }
}
