/*
 * Shows one content item's location on a Google map. onCreate reads a content id from the
 * launching intent, attaches the shared map fragment and asks for the map asynchronously, and
 * separately requests the content. The map and content callbacks can arrive in either order, so
 * both call fillMarker, which works only once the map exists and markerLoaded is still false. For
 * a point-of-interest content with coordinates, fillMarker places a marker, sets an optional
 * thumbnail icon, wires a directions button, frames the camera and loads map overlays.
 */
package com.lorvimex.libraryview;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.libraryview.map.ImageUrl;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.listeners.ContentRequestListener;
import com.lorvimex.restlibrary.listeners.OverlaysRequestListener;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.MapOverlay;
import com.lorvimex.restlibrary.object.Media;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Intent extra key carrying the int id of the content to display; an absent or negative id
     * makes the activity close at once.
     */
    public static final String EXTRA_CONTENT = "EXTRACONTENT";

    private TextView title;
    private Content content;
    private ImageView menuButton;
    private ImageView actionButton;
    private TextView indicazioniButton;
    private GoogleMap map;
    /**
     * -1 means no id was supplied; it is also the default read from the intent.
     */
    private int contentId = -1;
    /**
     * Turns true the first time fillMarker runs with a ready map, so the marker, button listener
     * and overlays are added once although two callbacks reach fillMarker.
     */
    private boolean markerLoaded = false;
    /**
     * Kept so anonymous listeners can pass the activity where this would refer to the listener.
     */
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_map);
        MapFragment mapFragment = baseApp.getDefaultMap();
        FragmentTransaction fragmentTransaction =
                getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_container, mapFragment);
        fragmentTransaction.commit();
        // onMapReady is delivered later, possibly before or after the content request completes.
        mapFragment.getMapAsync(this);
        title = findViewById(R.id.title);
        menuButton = findViewById(R.id.titlebar_menu_button);
        actionButton = findViewById(R.id.titlebar_action_button);
        indicazioniButton = findViewById(R.id.indicazioni_button);
        actionButton.setVisibility(View.INVISIBLE);
        title.setTypeface(getTypeface(TYPEFACE_SECONDARY));
        contentId = getIntent().getIntExtra(EXTRA_CONTENT, -1);
        // A missing extra yields -1; after the toast and finish, return skips the content request
        // and the menu listener setup.
        if(contentId < 0){
            Toast.makeText(MapActivity.this, getString(R.string.missing_id), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Starts the loader at 0 until onProgress reports real values.
        showLoader(0);
        baseApp.getContent(this, new ContentRequestListener() {

            @Override
            public void onRequestComplete(Content result) {
                content = result;
                hideLoader();
                // A null result means the content could not be obtained, so the screen closes
                // instead of showing an empty map.
                if(content == null){
                    Toast.makeText(MapActivity.this, getString(R.string.missing_content), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                title.setText(content.get_name());
                // If the map is not ready yet this call does nothing and onMapReady repeats it
                // later.
                fillMarker();

            }

            @Override
            public void onProgress(double progress, String message) {
                // The cast truncates, so a progress of 42.7 shows as 42.
                showLoader((int)progress);
            }

            @Override
            public void onError() {
                // On error only the loader is hidden; the activity stays open with no title text
                // and no marker.
                hideLoader();
            }

        }, contentId);


        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });


    }


    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        this.map.getUiSettings().setZoomControlsEnabled(false);
        // The my-location layer is enabled only when both fine and coarse location are already
        // granted; no permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            this.map.setMyLocationEnabled(true);
        this.map.getUiSettings().setMapToolbarEnabled(false);
        // Covers the order where content arrived before the map, since the earlier fillMarker call
        // had no map to draw on.
        if(content != null && !markerLoaded){
            fillMarker();
        }
    }


    public void fillMarker() {
        if(map != null && !markerLoaded) {

            markerLoaded = true; // evita di aggiungere il marker due volte
            // Setting the flag before this check means non-POI content, or a POI lacking either
            // coordinate, gets no marker, no camera move and no overlays, and is never retried.
            if(content instanceof ContentPoi){
                if(((ContentPoi) content).getLatitude() != null && ((ContentPoi) content).getLongitude() != null) {
                    final LatLng position = new LatLng(((ContentPoi) content).getLatitude(), ((ContentPoi) content).getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(position);
                    markerOptions.title(content.get_name());
                    // Dimension values are in pixels and truncated to int for the icon view size
                    // and padding.
                    final int size = (int) getResources().getDimension(R.dimen.custom_profile_image);
                    final int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
                    final Marker marker = map.addMarker(markerOptions);
                    indicazioniButton.setTypeface(getTypeface(TYPEFACE_TERTIARY));
                    indicazioniButton.setVisibility(View.VISIBLE);
                    indicazioniButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?daddr="+position.latitude+","+position.longitude));
                            startActivity(intent);
                        }
                    });

                    // Thumbnail markers are a settings option; without it the marker keeps the
                    // map's default pin.
                    if(baseApp.getSettings().isThumbMarker()) {
                        final ImageView imageView;
                        imageView = new ImageView(this);
                        final IconGenerator iconGenerator = new IconGenerator(this);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                        imageView.setPadding(padding, padding, padding, padding);
                        iconGenerator.setContentView(imageView);
                        // An icon rendered from the still-empty padded ImageView is set first, so
                        // the marker shows a blank frame until the thumbnail loads.
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
                        Media[] medias = content.getMediasFromDatabase(activity);
                        if (medias != null && medias.length > 0) {
                            // Only the first media's thumbnail is used for the icon.
                            String url = medias[0].get_thumb();
                            Glide.with(getBaseContext())
                                    .asBitmap()
                                    .load(url)
                                    .into(new SimpleTarget<Bitmap>() {

                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                            // makeIcon re-renders the same ImageView now holding
                                            // the bitmap; any exception is printed and the marker
                                            // keeps its previous icon.
                                            try {
                                                imageView.setImageBitmap(resource);
                                                Bitmap icon = iconGenerator.makeIcon();
                                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    });

                        } else {
                            // With no media the blank placeholder is replaced by the default pin.
                            marker.setIcon(BitmapDescriptorFactory.defaultMarker());
                        }
                    }

                    Location lastPosition = baseApp.getLastPosition();
                    List<LatLng> boundsList = new ArrayList<>();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(position);
                    boundsList.add(position);
                    // The last known position, when available, is added to the bounds and the two
                    // points are passed to drawPath.
                    if(lastPosition != null){
                        LatLng current = new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude());
                        builder.include(current);
                        boundsList.add(current);
                        drawPath(map, boundsList);
                    }

                    // With two points the camera fits both with 300 px padding; with only the
                    // content position it centres there at the configured default zoom.
                    if(boundsList.size() > 1){
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 300));
                    }else{
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, baseApp.getSettings().getDefaultZoom()));
                    }

                    // Each overlay is handed to its own ImageUrl task and not tracked afterwards;
                    // progress and error callbacks are ignored, so a failed request simply adds no
                    // overlays.
                    baseApp.getOverlays(activity, new OverlaysRequestListener() {
                        @Override
                        public void onRequestComplete(List<MapOverlay> result) {
                            for(MapOverlay overlay : result){
                                new ImageUrl(activity, map, overlay).runForgetAsync();
                            }
                        }

                        @Override
                        public void onProgress(double progress, String message) {

                        }

                        @Override
                        public void onError() {

                        }
                    });


                }

            }

        }

    }


}
