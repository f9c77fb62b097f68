package com.tx.passenger.location;

import android.content.Context;

import com.tx.passenger.data.db.Database;

/**
 * Prepares the local store of geo data (car types, extras, recent addresses) before the
 * company's settings are imported into it.
 */
public class GeoImporter {

    private final Context context;

    public GeoImporter(Context context) {
        this.context = context;
    }

    public void importData() {
        Database.init(context);
    }
}
