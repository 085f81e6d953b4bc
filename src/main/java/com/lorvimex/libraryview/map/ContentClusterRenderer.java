/*
 * Draws ContentClusterItem markers for the maps clustering library: groups become badges showing
 * their item count, and single items get either a thumbnail icon or the default pin, depending on
 * the app settings. Whether a group clusters depends on the clustering setting, the camera zoom
 * compared with maxClusterZoom, and a size threshold. Each rendered item marker is stored in
 * markerMap, so getContentForMarker can map a clicked marker back to its item. One ImageView and
 * one TextView are reused for every icon, so each icon is captured by makeIcon right after its
 * view is filled.
 */
package com.lorvimex.libraryview.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvimex.R;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.Media;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;
import java.util.Map;

public class ContentClusterRenderer extends DefaultClusterRenderer<ContentClusterItem> {

    private Context mContext;
    private IconGenerator mIconGenerator;
    private IconGenerator mClusterGenerator;
    private ImageView mImageView;
    private TextView clusterView;
    private GoogleMap map;
    private int maxClusterZoom;
    /**
     * Only put is ever called on this map, so it grows with each rendered item, and a reused
     * marker overwrites its earlier entry.
     */
    private Map<Marker, ContentClusterItem> markerMap = new HashMap<>();

    public ContentClusterRenderer(Context context, GoogleMap map, ClusterManager clusterManager){
        // By default, clustering stops once the zoom goes above 12.
        this(context, map, clusterManager, 12);
    }

    public ContentClusterRenderer(Context context, GoogleMap map, ClusterManager clusterManager,
                                  int maxClusterZoom) {
        super(context, map, clusterManager);

        this.map = map;

        mContext = context;
        mIconGenerator = new IconGenerator(mContext);
        mClusterGenerator = new IconGenerator(mContext);

        // Dimensions come back in pixels and are truncated to int.
        int pixels = (int) mContext.getResources().getDimension(R.dimen.custom_profile_image);
        int pixelsCluster = (int) mContext.getResources().getDimension(R.dimen.custom_cluster_dimen);
        int padding = (int) mContext.getResources().getDimension(R.dimen.custom_profile_padding);
        this.maxClusterZoom = maxClusterZoom;

        mImageView = new ImageView(mContext);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(pixels,pixels));
        mImageView.setPadding(padding, padding, padding, padding);
        mIconGenerator.setContentView(mImageView);

        clusterView = new TextView(mContext);
        clusterView.setLayoutParams(new ViewGroup.LayoutParams(pixelsCluster,pixelsCluster));
        clusterView.setTextColor(Color.WHITE);
        clusterView.setGravity(Gravity.CENTER);
        mClusterGenerator.setContentView(clusterView);
        mClusterGenerator.setBackground(mContext.getResources().getDrawable(R.drawable.clustering_icon));
    }

    @Override
    protected void onClusterRendered(Cluster<ContentClusterItem> cluster, Marker marker) {
        // The count is set on the shared TextView before the icon bitmap is drawn from it.
        clusterView.setText(cluster.getSize()+"");
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(mClusterGenerator.makeIcon(cluster.getSize()+"")));
    }

    @Override
    protected void onClusterItemRendered(ContentClusterItem item, Marker marker) {
        // With thumbnail markers on, the image loads asynchronously and is swapped in later; the
        // marker is recorded in markerMap either way.
        if(baseApp.getSettings().isThumbMarker()) {
            loadImageMarker(item, marker);
        }
        markerMap.put(marker, item);
    }

    @Override
    protected void onBeforeClusterItemRendered(ContentClusterItem item, MarkerOptions markerOptions) {
        if(baseApp.getSettings().isThumbMarker()) {
            // Until an image loads, the marker gets a snapshot of whatever the shared ImageView
            // shows now; with the setting off, the library's default options are kept.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
            markerOptions.position(item.getPosition());
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<ContentClusterItem> cluster) {
        // Example: with clustering on and maxClusterZoom 12, zoom 14 draws items singly; at zoom
        // 10 with clustering size 5, a group of 6 clusters but a group of 5 does not.
        if(baseApp.getSettings().isMapClustering()){

            if(map != null){
                try {
                    if(map.getCameraPosition().zoom > maxClusterZoom)
                        return false;
                }catch (Exception re){
                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"MAP", "error loading zoom");
                }
            }

            return cluster.getSize() > baseApp.getSettings().getClusteringSize();
        }

        return false;
    }


    /**
     * Uses the first media's thumbnail; Glide delivers the bitmap later, so the marker's icon
     * changes after it is first shown.
     */
    private void loadImageMarker(ContentPoi poi, final Marker marker){
            Media[] medias = poi.getMediasFromDatabase(mContext);
            if (medias != null && medias.length>0){
                String path = medias[0].get_thumb();
                Glide.with(mContext)
                        .asBitmap()
                        .load(path)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try {
                                    // The shared ImageView is filled and captured at once, so this
                                    // marker keeps this bitmap even if a later load replaces the
                                    // view's image.
                                    mImageView.setImageBitmap(resource);
                                    Bitmap icon = mIconGenerator.makeIcon();
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                                    // The tag records which kind of icon the marker now carries.
                                    marker.setTag(MarkerType.Custom);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
            }else{//load standard marker
                // Hidden markers are skipped and keep the placeholder icon from
                // onBeforeClusterItemRendered.
                if(marker.isVisible()) {
                    try {
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker());
                        marker.setTag(MarkerType.Standard);
                    }catch (Exception e){
                        Log.e("MAP","Eccezione marker mappa");
                    }
                }
            }
    }

    /**
     * Returns null for markers never rendered as single items, such as cluster markers.
     */
    public ContentClusterItem getContentForMarker(Marker marker){
        return markerMap.get(marker);
    }

}
