package com.tx.passenger.ui.views;

/**
 * Told when a finger goes down on or lifts from a TouchableWrapper.
 */
public interface TouchableWrapper$OnTouchedListener {
    void onTouchDown();

    void onTouchUp();
}
