// Stand-in for Google Play Services maps (not served): a marker image; it keeps its bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in read-back: the bitmap this descriptor was made from. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
