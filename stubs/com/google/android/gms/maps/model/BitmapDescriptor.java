// Stand-in for Google Play services maps: a marker image, from a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The image as a drawable, for the map view to draw. */
    public Drawable getDrawable(Resources resources) {
        return bitmap != null ? new BitmapDrawable(resources, bitmap)
                : resources.getDrawable(resourceId, null);
    }
}
