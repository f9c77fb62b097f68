/*
 * Supplies one RadioButton row per car type, with the row's label set from the type's name.
 * setChecked stores the selected type, and each bind checks only the row whose type equals it.
 * Both setters redraw the list. setCarTypes expects a non-null list, because getCount reads its
 * size.
 */
package com.tx.passenger.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.db.CarType;

import java.util.ArrayList;
import java.util.List;

public class CarTypesAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    private List<CarType> carTypes = new ArrayList<>();
    /**
     * No row is checked until setChecked is called.
     */
    private CarType checked;

    @Override
    public Object getItem(int position) {
        return getCarType(position);
    }

    public CarTypesAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    public void setCarTypes(List<CarType> carTypes) {
        this.carTypes = carTypes;
        notifyDataSetChanged();
    }

    public void setChecked(CarType carType) {
        checked = carType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return carTypes.size();
    }

    public CarType getCarType(int position) {
        return carTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The row layout's root must be a RadioButton, because the view is cast to one.
        if (view == null)
            view = inflater.inflate(R.layout.car_type_list_item, viewGroup, false);
        RadioButton button = (RadioButton) view;
        CarType carType = getCarType(position);
        button.setText(carType.getName());
        // The row's view id is set to the car type's id, so each row's id follows the type it
        // shows and changes when a recycled row is rebound.
        button.setId(carType.getCarTypeId());
        // Matching uses CarType.equals against the stored selection, not the row's position.
        button.setChecked(carType.equals(checked));
        return view;
    }
}
