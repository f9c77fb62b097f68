/*
 * Shortens a DriverInfo's name when the show_driver_second_name resource is false, keeping the
 * word at driver_name_index, and returns the same DriverInfo object.
 */
package com.tx.passenger.ui.activities;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.DriverInfo;

import rx.functions.Func1;

class OrderStateActivity$19 implements Func1 {
    final OrderStateActivity activity;

    OrderStateActivity$19(OrderStateActivity orderstateactivity) {
        activity = orderstateactivity;
    }

    public Object call(Object obj)
    {
        return trimDriverName((DriverInfo)obj);
    }

    public DriverInfo trimDriverName(DriverInfo driverinfo) {
        if(!activity.getResources().getBoolean(R.bool.show_driver_second_name))
        {
            // Splits on single spaces. A name with no space gives one element, so any index other
            // than 0 falls back to split[0] and the name is left as it was.
            String split[] = driverinfo.getName().split(" ");
            int index = activity.getResources().getInteger(R.integer.driver_name_index);
            if (index < split.length) {
                driverinfo.setName(split[index]);
            } else {
                driverinfo.setName(split[0]);
            }
        }
        return driverinfo;
    }
}
