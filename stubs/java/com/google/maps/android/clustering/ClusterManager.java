// Stand-in for android-maps-utils' ClusterManager (built against Play services maps, not served here): keeps the
// items, groups nearby ones into clusters when the camera settles and hands them to its renderer, and routes marker
// clicks to the cluster or item listener.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    /** Items closer than this on screen (in pixels of a world 256 wide at zoom 0, scaled by the zoom) group together. */
    private static final double CLUSTER_DISTANCE = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    public boolean addItems(Collection<T> items) {
        return this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Groups the items at the current zoom: taking them in order, each item not yet grouped starts a cluster at its
     * position with every other ungrouped item within CLUSTER_DISTANCE of it on screen; the renderer gets them all.
     */
    public void cluster() {
        double scale = Math.pow(2, map.getCameraPosition().zoom);
        List<T> left = new ArrayList<>(items);
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        while (!left.isEmpty()) {
            T first = left.remove(0);
            double x = worldX(first.getPosition()) * scale;
            double y = worldY(first.getPosition()) * scale;
            List<T> members = new ArrayList<>();
            members.add(first);
            for (Iterator<T> it = left.iterator(); it.hasNext(); ) {
                T item = it.next();
                if (Math.abs(worldX(item.getPosition()) * scale - x) <= CLUSTER_DISTANCE
                        && Math.abs(worldY(item.getPosition()) * scale - y) <= CLUSTER_DISTANCE) {
                    members.add(item);
                    it.remove();
                }
            }
            clusters.add(new ItemCluster<>(first.getPosition(), members));
        }
        renderer.onClustersChanged(clusters);
    }

    private static double worldX(LatLng position) {
        return (position.longitude + 180) / 360 * 256;
    }

    private static double worldY(LatLng position) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(position.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    /**
     * A marker of a cluster goes to the cluster listener, a marker of a single item to the item listener; the answer
     * is theirs (false for markers of neither or without a listener).
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null)
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        T item = renderer.getClusterItem(marker);
        if (item != null)
            return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        return false;
    }

    private static final class ItemCluster<T extends ClusterItem> implements Cluster<T> {

        private final LatLng position;
        private final List<T> items;

        ItemCluster(LatLng position, List<T> items) {
            this.position = position;
            this.items = Collections.unmodifiableList(items);
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
