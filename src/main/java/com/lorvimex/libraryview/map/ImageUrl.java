/*
 * Loads an overlay image with Glide and, once the bitmap arrives, adds it to the map as a ground
 * overlay stretched over the rectangle set by the MapOverlay's north-west and south-east corners.
 * runForgetAsync starts the load and returns at once, and nothing is returned or kept, so the
 * caller can neither cancel the load nor learn when it finishes.
 */
package com.lorvimex.libraryview.map;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lorvimex.restlibrary.object.MapOverlay;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class ImageUrl {

    private Activity mMasterActivity;
    private GoogleMap mMap;
    private MapOverlay mapOverlay;


    public ImageUrl(Activity masterActivity, GoogleMap map, MapOverlay overlay) {
        mMasterActivity = masterActivity;
        mMap = map;
        mapOverlay = overlay;
    }

    public void runForgetAsync() {
        Glide.with(mMasterActivity)
                .asBitmap()
                .load(mapOverlay.getImagePath())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A null bitmap leaves the map unchanged.
                        if (resource == null) {
                            return;
                        }

                        LatLng NWLatLng = new LatLng(mapOverlay.getBoundNWlat(),mapOverlay.getBoundNWlon());
                        LatLng SELatLng = new LatLng(mapOverlay.getBoundSElat(), mapOverlay.getBoundSElon());

                        // Built from both corners, the bounds are the smallest box holding them;
                        // for example, NW latitude 45.1 and SE latitude 45.0 give south 45.0 and
                        // north 45.1.
                        LatLngBounds bounds = new LatLngBounds.Builder().include(NWLatLng).include(SELatLng).build();

                        GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                                .image(BitmapDescriptorFactory.fromBitmap(resource))
                                .positionFromBounds(bounds);
                        mMap.addGroundOverlay(overlayOptions);
                    }
                });


    }
}
