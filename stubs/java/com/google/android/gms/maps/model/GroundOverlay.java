// Stand-in for Google Play services maps' GroundOverlay (host app, not served here): an image laid on bounds, kept
// by its map.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final BitmapDescriptor image;
    private final LatLngBounds bounds;

    /**
     * Made by GoogleMap.addGroundOverlay.
     */
    public GroundOverlay(GroundOverlayOptions options) {
        this.image = options.image;
        this.bounds = options.bounds;
    }

    /** The image; for a run to read. */
    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
