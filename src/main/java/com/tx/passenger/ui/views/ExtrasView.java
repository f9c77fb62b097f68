/*
 * A vertical LinearLayout that turns each item of an ExtrasAdapter into a CheckBox and rebuilds
 * them all when the adapter reports a change. Each box's listener captures its own Extra. Every
 * check change is forwarded to the hosting context, provided the context implements
 * OnOptionCheckedListener.
 */
package com.tx.passenger.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tx.passenger.data.db.Extra;
import com.tx.passenger.ui.adapters.ExtrasAdapter;

/**
 * Check boxes for the extras of an ExtrasAdapter; check changes go to the context's listener.
 */
public class ExtrasView extends LinearLayout {

    public interface OnOptionCheckedListener {
        void onOptionChecked(Extra extra, boolean isChecked);
    }

    private ExtrasAdapter adapter;

    public ExtrasView(Context context) {
        super(context);
        // Both constructors set vertical orientation, so the boxes stack one per row.
        setOrientation(VERTICAL);
    }

    public ExtrasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ExtrasAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }
        });
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final Extra extra = adapter.getExtra(i);
            // The adapter's views must be CheckBox instances, or this cast throws.
            CheckBox checkBox = (CheckBox) adapter.getView(i, null, this);
            addView(checkBox);
            // The listener is attached after the box is built, so a box that starts checked
            // reports nothing; only later changes reach the context.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The context is tested on each change, so when it does not implement the
                    // interface, changes are simply dropped.
                    if (getContext() instanceof OnOptionCheckedListener) {
                        ((OnOptionCheckedListener) getContext()).onOptionChecked(extra, isChecked);
                    }
                }
            });
        }
    }
}
