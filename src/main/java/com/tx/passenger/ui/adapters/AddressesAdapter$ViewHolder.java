package com.tx.passenger.ui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The views of one address row, bound by AddressesAdapter$ViewHolder$$ViewInjector.
 */
class AddressesAdapter$ViewHolder {
    LinearLayout addressLayout;
    LinearLayout emptyLayout;
    TextView emptyTextView;
    TextView notRequiredTextView;
    TextView nameTextView;
    TextView descriptionTextView;
    TextView positionTextView;
    ImageButton deleteButton;
    LinearLayout deleteLayout;

    AddressesAdapter$ViewHolder(View view) {
        ButterKnife.inject(this, view);
    }
}
