// Stand-in for Google Play services Maps (no map can load on a JVM): a marker image, kept as the
// bitmap or drawable resource it was made from so a test can read it back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** For tests: the bitmap copy, or null for a resource icon. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** For tests: the drawable resource id, or 0 for a bitmap icon. */
    public int getResourceId() {
        return resourceId;
    }
}
