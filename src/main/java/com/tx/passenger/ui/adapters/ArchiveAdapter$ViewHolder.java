package com.tx.passenger.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tx.passenger.ui.views.ArchiveAddressesView;

/**
 * The views of one archive row, bound by ArchiveAdapter$ViewHolder$$ViewInjector.
 */
class ArchiveAdapter$ViewHolder {
    TextView pickupTimeTextView;
    TextView priceTextView;
    ArchiveAddressesView archiveAddressesView;

    ArchiveAdapter$ViewHolder(View view) {
        ButterKnife.inject(this, view);
    }
}
