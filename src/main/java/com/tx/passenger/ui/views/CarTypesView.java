/*
 * A RadioGroup whose buttons come from a CarTypesAdapter and are rebuilt whenever the adapter
 * reports a change. checkedId tracks the checked button. On each real change, the hosting context
 * is told which type was unchecked and which was checked, if it implements
 * OnCarTypeCheckedListener. Types are found by matching button ids against car type ids.
 */
package com.tx.passenger.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.tx.passenger.data.db.CarType;
import com.tx.passenger.ui.adapters.CarTypesAdapter;

/**
 * Radio buttons for the car types of a CarTypesAdapter; check changes go to the context's listener.
 */
public class CarTypesView extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    public interface OnCarTypeCheckedListener {
        void onCarTypeChecked(CarType type, boolean isChecked);
    }

    private CarTypesAdapter adapter;
    /**
     * -1 is RadioGroup's id for "nothing checked"; a change to the id already held here is
     * ignored.
     */
    private int checkedId = -1;

    public CarTypesView(Context context) {
        super(context);
    }

    public CarTypesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CarTypesAdapter adapter) {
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
        // The listener is detached while views are cleared and re-added, so clearCheck and
        // pre-checked buttons do not fire onCheckedChanged; checkedId is then synced to whatever
        // the new buttons have checked.
        setOnCheckedChangeListener(null);
        clearCheck();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        checkedId = getCheckedRadioButtonId();
        setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        if (id == checkedId) return;
        int oldId = checkedId;
        checkedId = id;
        if (!(getContext() instanceof OnCarTypeCheckedListener)) return;
        OnCarTypeCheckedListener listener = (OnCarTypeCheckedListener) getContext();
        for (int i = 0; i < adapter.getCount(); i++) {
            CarType type = adapter.getCarType(i);
            // Button ids are compared with car type ids, so only types whose id equals a button id
            // are reported. Example: going from id 1 to id 2 reports type 1 with false and type 2
            // with true.
            if (type.getCarTypeId() == oldId) listener.onCarTypeChecked(type, false);
            else if (type.getCarTypeId() == id) listener.onCarTypeChecked(type, true);
        }
    }
}
