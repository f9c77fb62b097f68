package com.tx.passenger.ui.adapters;

import com.tx.passenger.data.Address;

/**
 * Told when the suggest button of a search row is tapped.
 */
public interface SearchAdapter$OnSuggestListener {
    void onSuggestClick(Address suggest);
}
