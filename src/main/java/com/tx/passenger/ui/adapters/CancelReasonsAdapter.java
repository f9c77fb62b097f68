/*
 * Keeps its own list of CancelReason rows instead of ArrayAdapter's storage, and getCount, getItem
 * and getItemId all read that list. Each row is the platform's one-line text layout showing the
 * reason's toString.
 */
package com.tx.passenger.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tx.passenger.data.CancelReason;

import java.util.ArrayList;
import java.util.List;

/**
 * Cancel reasons as plain text rows; an item's id is the reason's id.
 */
public class CancelReasonsAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    private List<CancelReason> reasons = new ArrayList<>();

    public CancelReasonsAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    public void setReasons(List<CancelReason> reasons) {
        // The list is held by reference, not copied; notifyDataSetChanged makes attached views
        // read it again.
        this.reasons = reasons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An AdapterView's item id is therefore the reason's id, so selection callbacks get it
        // directly as their id argument.
        return reasons.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is, and a new row is inflated only when none is passed in.
        if (view == null)
            view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        ((TextView) view).setText(reasons.get(position).toString());
        return view;
    }
}
