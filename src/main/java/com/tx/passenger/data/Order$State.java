package com.tx.passenger.data;

import android.content.Context;

import com.taxi.passenger.pokicab.accra.R;

import java.util.Arrays;

/**
 * Order states keyed by integer codes 0 to 8; get() maps a code back to its constant, and
 * getStateName() gives a localized label.
 */
public enum Order$State {

    CREATED(0),
    SEARCHING_DRIVER(1),
    ACCEPTED(2),
    WAIT_CLIENT(3),
    WITH_CLIENT(4),
    DONE(5),
    CANCELED(6),
    EXPIRED(7),
    RESERVED(8),;

    private int code;

    Order$State(int code) {
        this.code = code;
    }

    public static Order$State get(int code) {
        for (Order$State state : Order$State.values()) {
            if (state.code == code) {
                return state;
            }
        }
        // An unknown code yields null, so callers must check before switching on or calling
        // methods of the result.
        return null;
    }

    /**
     * With no arguments this is always false; a null entry in the list never matches.
     */
    public boolean in(Order$State... states) {
        return Arrays.asList(states).contains(this);
    }

    public String getStateName(Context context) {
        // RESERVED has no case, so it gets this empty string.
        String status = "";
        switch (this) {
            case CREATED:
                status = context.getString(R.string.order_created);
                break;
            case SEARCHING_DRIVER:
                status = context.getString(R.string.driver_search);
                break;
            case WAIT_CLIENT:
                status = context.getString(R.string.auto_wait);
                break;
            case WITH_CLIENT:
                status = context.getString(R.string.on_route);
                break;
            case DONE:
                status = context.getString(R.string.trip_finished);
                break;
            case ACCEPTED:
                status = context.getString(R.string.driver_on_route);
                break;
            case CANCELED:
                status = context.getString(R.string.order_canceled);
                break;
            case EXPIRED:
                status = context.getString(R.string.car_not_found);
                break;
        }
        return status;
    }

}
