/*
 * Wraps ArchiveAdapter in the CWAC EndlessAdapter, which shows a pending row at the list's end and
 * calls cacheInBackground to load more. The call starts an Api request for the next page of 10
 * orders, starting at the number already shown, and returns the value allLoaded held before that
 * request. The response arrives on the main thread and is appended straight into ArchiveAdapter,
 * so appendCachedData has nothing left to do. An empty page sets allLoaded, and that page or a
 * failed request switches run-in-background back on.
 */
package com.tx.passenger.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.Order;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class EndlessArchiveAdapter extends EndlessAdapter {

    private Api api;
    final ArchiveAdapter archiveAdapter;
    /**
     * Becomes true the first time the server returns an empty page, and stops any further
     * requests.
     */
    boolean allLoaded;

    public EndlessArchiveAdapter(Context context, ArchiveAdapter adapter, Api api) {
        super(context, adapter, 0);
        this.archiveAdapter = adapter;
        this.api = api;
        // Switched off at the start; only the callbacks below switch it back on.
        setRunInBackground(false);
    }

    @Override
    protected View getPendingView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_pending_view, null);
    }

    @Override
    protected boolean cacheInBackground() {
        // If 20 orders are already shown, for example, the next request asks for 10 starting at
        // offset 20.
        int offset = archiveAdapter.getCount();
        // Captured before subscribing, so this call returns the state from before the request, not
        // its result.
        boolean result = allLoaded;
        if (!allLoaded) {
            // Loads the next page of 10 orders starting after the ones already shown
            api.getArchive(10, offset).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Order>>() {
                @Override
                public void call(List<Order> orders) {
                    // Appending comes before the empty check, so an empty page triggers only a
                    // redraw.
                    archiveAdapter.addOrders(orders);
                    if (orders.size() == 0) {
                        allLoaded = true;
                        setRunInBackground(true);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A failed request leaves allLoaded false, so later calls request the same
                    // offset again.
                    setRunInBackground(true);
                }
            });
        }
        return result;
    }

    @Override
    protected void appendCachedData() {
    }
}
