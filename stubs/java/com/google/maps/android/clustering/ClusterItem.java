// Stand-in for android-maps-utils' ClusterItem (built against Play services maps, not served here): an item placed
// on the map by a ClusterManager.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
