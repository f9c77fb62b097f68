package com.tx.passenger.ui.adapters;

import android.view.View;

import com.tx.passenger.ui.activities.OrderActivity;

/**
 * Removes the address at one position from the adapter's list, which is the order's own list, and
 * has the order screen reprice it.
 */
class AddressesAdapter$DeleteButtonClickListener implements View.OnClickListener {
    private final AddressesAdapter adapter;
    private final int position;

    AddressesAdapter$DeleteButtonClickListener(AddressesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.addresses.remove(position);
        adapter.notifyDataSetChanged();
        ((OrderActivity) adapter.getContext()).fetchPrice();
    }
}
