/*
 * Shows a route's time in whole minutes in the activity's pickup-time view. It divides getTime()
 * by 60 and truncates, so 125 is shown as 2 followed by the minutes label.
 */
package com.tx.passenger.ui.activities;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Route;

import rx.functions.Action1;

class OrderStateActivity$13 implements Action1 {
    final OrderStateActivity activity;

    OrderStateActivity$13(OrderStateActivity orderstateactivity) {
        activity = orderstateactivity;
    }

    public void call(Object obj) {
        showRouteTime((Route)obj);
    }

    public void showRouteTime(Route route) {
        int i = (int)((float)route.getTime() / 60F);
        activity.pickupTimeTextView.setText(String.format("%d %s", new Object[] {
            Integer.valueOf(i), activity.getString(R.string.minutes)
        }));
    }
}
