// Stand-in for Google Play services maps' BitmapDescriptorFactory (host app, not served here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * This stub needs no maps initialization first, unlike Play services, which throws until maps are
 * initialized.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;
    public static final float HUE_YELLOW = 60.0f;

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, Float.NaN);
    }

    private BitmapDescriptorFactory() {
    }
}
