// Stand-in for the Google Maps SDK (it needs Google Play services, which the host lacks, and is a renderer).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker's image.
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
