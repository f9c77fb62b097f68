/*
 * Supplies the rows of a list of extras, each bound to whether the extra is in a selected list.
 * Row text comes from the extra's name. setExtras and setChecked store the caller's lists by
 * reference and redraw. Because of that, later changes to those lists appear on the next redraw
 * without another call. Membership uses List.contains, so it follows Extra.equals rather than
 * identity.
 */
package com.tx.passenger.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.db.Extra;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is a CheckBox labelled with the extra's name, checked when setChecked's list holds it.
 */
public class ExtrasAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    private List<Extra> extras = new ArrayList<>();
    /**
     * Starts empty, so every box is unchecked until setChecked is called.
     */
    private List<Extra> checked = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getExtra(position);
    }

    public ExtrasAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    public void setExtras(List<Extra> extras) {
        this.extras = extras;
        notifyDataSetChanged();
    }

    /**
     * Expects a non-null list, because getView calls contains on it for every row.
     */
    public void setChecked(List<Extra> checked) {
        this.checked = checked;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return extras.size();
    }

    public Extra getExtra(int position) {
        return extras.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The row layout's root must be a CheckBox, because the view is cast to one.
        if (view == null)
            view = inflater.inflate(R.layout.option_list_item, viewGroup, false);
        CheckBox checkBox = (CheckBox) view;
        Extra extra = getExtra(position);
        checkBox.setText(extra.getName());
        // Sets the checked state on every bind, so a recycled row does not keep its old state.
        checkBox.setChecked(checked.contains(extra));
        return view;
    }
}
