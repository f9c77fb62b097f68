package com.tx.passenger.ui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tx.passenger.data.Address;

/**
 * The views of one search row; its suggest button hands the row's address to the listener.
 */
class SearchAdapter$ViewHolder {
    TextView nameTextView;
    TextView descriptionTextView;
    ImageButton suggestButton;
    ImageView iconImageView;
    private final SearchAdapter$OnSuggestListener listener;

    SearchAdapter$ViewHolder(View view, SearchAdapter$OnSuggestListener listener) {
        this.listener = listener;
        ButterKnife.inject(this, view);
    }

    void suggestClick(View v) {
        listener.onSuggestClick((Address) v.getTag());
    }
}
