/*
 * Shows a category's contents, or a list passed in, as clustered markers on a Google map, with a
 * list panel for the spot the user taps. onCreate reads the arguments and registers for bus
 * events. onCreateView loads rows from the content provider when no list was passed, and fillMap
 * sorts them. fillMarker draws only once both the list and the map from onMapReady exist, and
 * markerLoaded keeps it to one render per list. A render builds a ClusterManager, spreads markers
 * that share a coordinate onto a small circle, fits the camera and may add image overlays. Marker,
 * cluster and map taps drive the two RecyclerViews through openList, and a filter event swaps the
 * list and redraws.
 */
package com.lorvimex.libraryview;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.libraryview.adapters.LinearLayoutManagerWithSmoothScroller;
import com.lorvimex.libraryview.adapters.RecyclerContentAdapter;
import com.lorvimex.libraryview.base.BaseFragment;
import com.lorvimex.libraryview.event.SendContentsToMapFilterEvent;
import com.lorvimex.libraryview.map.ContentClusterItem;
import com.lorvimex.libraryview.map.ContentClusterRenderer;
import com.lorvimex.libraryview.map.ImageUrl;
import com.lorvimex.libraryview.map.MarkerType;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.listeners.OverlaysRequestListener;
import com.lorvimex.restlibrary.location.MyLocation;
import com.lorvimex.restlibrary.models.SortDirections;
import com.lorvimex.restlibrary.models.SortTypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentNews;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.ContentUrl;
import com.lorvimex.restlibrary.object.MapOverlay;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * Needs arguments from one of the newInstance factories, since onCreate reads getArguments()
 * without a null check.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback {

    private GoogleMap map;
    private View view;
    private RelativeLayout rootLayout;
    private List<Content> contents = new ArrayList<>();
    /**
     * Set true when fillMarker queues a render and cleared by onEvent; while it is true,
     * fillMarker calls do nothing, so onMapReady and fillMap cannot queue two renders of the same
     * list.
     */
    private boolean markerLoaded = false;
    /**
     * Cluster items that passed the coordinate checks in the last render; spreading changes the
     * positions of these same objects.
     */
    private List<ContentClusterItem> mapPosition;
    private RecyclerView recyclerViewUnderMap, recyclerViewOnMap;
    Category currentSelectedCat;
    /**
     * Every marker the cluster renderer has drawn for clusters or items, used to reset marker
     * colours on taps; emptied at the start of each render together with the map.
     */
    private ArrayList<com.google.android.gms.maps.model.Marker> markersList=new ArrayList<com.google.android.gms.maps.model.Marker>();
    /**
     * Set by onEvent so the queued render restores contents from the snapshot fillMarker took when
     * it was called.
     */
    private boolean fromDate = false;
    /**
     * Whether the GPS provider was on when the view was built or the last filter event arrived;
     * when true, renders sort by distance and frame the user plus the nearest few items.
     */
    boolean gps_enabled=false;
    private ProgressBar progressBarMap;
    /**
     * Whether the bounds builder has received at least one point; LatLngBounds.Builder.build()
     * throws when nothing was included, so the camera code checks this first.
     */
    boolean hasPoints =false;
    /**
     * first_positions counts items already added to the camera bounds, and max_size caps that
     * count when GPS is on; onEvent resets first_positions to 0, fillMarker does not.
     */
    int first_positions, max_size;
    private static final float BYTES_PER_PX = 4;
    // Earth radius in metres
    private static final double EARTH_RADIUS = 6378100;

    /**
     * Category mode: onCreate keeps the category, and onCreateView loads its contents through the
     * content provider.
     */
    public static MapFragment newInstance(Category cat) {
        Bundle args = new Bundle();
        args.putSerializable("category", cat);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * List mode: the contents are shown as given with no category, so fillMap sorts them by name
     * ascending and no markers are spread apart.
     */
    public static MapFragment newInstance(ArrayList<Content> contents) {
        Bundle args = new Bundle();
        args.putSerializable("contents", contents);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; while registered, onEvent receives
        // SendContentsToMapFilterEvent posts.
        EventBus.getDefault().register(this);
        // Without a category key, currentSelectedCat stays null, which later selects name sorting
        // and skips both spreading and path drawing.
        if (getArguments().containsKey("category"))
            currentSelectedCat = (Category) getArguments().getSerializable("category");
        else
            currentSelectedCat = null;

        // A passed list replaces the empty default, so onCreateView skips the database query
        // unless that list is empty.
        if (getArguments().containsKey("contents"))
            contents = (List<Content>) getArguments().getSerializable("contents");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(com.lorvimex.R.layout.fragment_map, container, false);

        rootLayout = (RelativeLayout) view.findViewById(com.lorvimex.R.id.map_fragment_root);
        progressBarMap = (ProgressBar) view.findViewById(com.lorvimex.R.id.pb_loader_map);
        // Posted with zero delay, so the loader becomes visible on the next pass of this thread's
        // message loop; fillMarker hides it again in its own posted render.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBarMap.setVisibility(View.VISIBLE);
            }
        }, 0);
        recyclerViewUnderMap = (RecyclerView) view.findViewById(com.lorvimex.R.id.list_under_map);
        recyclerViewOnMap = (RecyclerView) view.findViewById(com.lorvimex.R.id.list_on_map);
        recyclerViewUnderMap.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
        recyclerViewOnMap.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
        recyclerViewUnderMap.addOnScrollListener(new RecyclerView.OnScrollListener() {
        });
        recyclerViewOnMap.addOnScrollListener(new RecyclerView.OnScrollListener() {
        });

        // Only the GPS provider is checked; with it off, renders skip distance sorting and fit the
        // camera to every placed item.
        LocationManager locationManager = (LocationManager) getBaseActivity().getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The shared map fragment is placed in the map container, and getMapAsync later calls
        // onMapReady, which stores the map that fillMarker needs.
        com.google.android.gms.maps.MapFragment fragment = baseApp.getDefaultMap();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(com.lorvimex.R.id.map, fragment);
        fragmentTransaction.commit();
        fragment.getMapAsync(this);

        // Each row from the category's content URI becomes a typed Content chosen by its subtype
        // column, and unknown subtypes are read as news.
        if (contents.size() == 0) {
            Cursor cur = getBaseActivity().getContentResolver().query(DatabaseContract.getContentUri(getBaseActivity(), currentSelectedCat),
                    null,
                    null,
                    null,
                    null);

            while (cur.moveToNext()) {
                switch (Content.getEnumFromString(cur.getString(cur.getColumnIndex("subtype")))) {
                    case News:
                        contents.add(new ContentNews(cur));
                        break;
                    case Event:
                        contents.add(new ContentEvent(cur));
                        break;
                    case Poi:
                        contents.add(new ContentPoi(cur));
                        break;
                    case Path:
                        contents.add(new ContentPath(cur));
                        break;
                    case Url:
                        contents.add(new ContentUrl(cur));
                        break;
                    default:
                        contents.add(new ContentNews(cur));
                        break;
                }
            }
            cur.close();
        }

        // Runs on every layout pass and caps both lists at two thirds of the root height; with a
        // 1200 px root, a list taller than 800 px is set to 800 px.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerViewUnderMap.getHeight() > rootLayout.getHeight() / 1.5) {
                    ViewGroup.LayoutParams params = recyclerViewUnderMap.getLayoutParams();
                    params.height = (int) (rootLayout.getHeight() / 1.5);
                    recyclerViewUnderMap.setLayoutParams(params);
                }
                if (recyclerViewOnMap.getHeight() > rootLayout.getHeight() / 1.5) {
                    ViewGroup.LayoutParams params = recyclerViewOnMap.getLayoutParams();
                    params.height = (int) (rootLayout.getHeight() / 1.5);
                    recyclerViewOnMap.setLayoutParams(params);
                }
            }
        });

        // If the map is not ready yet, fillMarker does nothing here and onMapReady renders
        // instead.
        fillMap(contents);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Chooses the order of contents before the first render. With a category, it uses the
     * category's own key and direction, or distance from the last known position when the category
     * sorts by distance. With no category, no activity or a null list, it sorts by name ascending.
     * When a distance sort has no position yet and a location permission is granted, it asks the
     * activity for an update and re-sorts when the fix arrives. Until then, contents keeps its
     * current order.
     */
    private void fillMap(List<Content> cat_content) {
        if (currentSelectedCat != null && getActivity() != null && cat_content != null) {
            if (currentSelectedCat.get_sort() == SortTypes.distance) {
                lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "sorting by distance, devo acquisire la posizione");
                if (baseApp.getLastPosition() != null) {
                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "posizione utente disponibile ordina per distanza");
                    contents = lorvimexUtils.sortContentByKey(cat_content, baseApp.getLastPosition(), currentSelectedCat.get_sort(), SortDirections.ASC);
                } else {
                    lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "posizione utente NON disponibile richiedi update...");
                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        getBaseActivity().updateUserLocation(new MyLocation.LocationResult() {
                            @Override
                            public void gotLocation(Location myLocation) {
                                // The fix can arrive after the fragment is detached; returning
                                // then keeps the code away from a missing activity.
                                if (getActivity() == null)
                                    return;

                                lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "nuova posizione utente ottenuta...riaggiorna le liste...");
                                // Re-sorts using the fresh fix rather than baseApp's last
                                // position, then asks for a render again.
                                orderContentByDistance(cat_content, myLocation);
                                fillMarker();
                            }
                        });

                        lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "CAT", "in attesa della posizione, ordina per nome...");
                    }
                }
            } else {
                // Sorts that are not by distance use the category's configured key and direction.
                this.contents = lorvimexUtils.sortContentByKey(cat_content, currentSelectedCat.get_sort(), currentSelectedCat.get_sortdirection());
            }
        } else {
            this.contents = lorvimexUtils.sortContentByKey(cat_content, SortTypes.name, SortDirections.ASC);
        }
        fillMarker();
    }


    /**
     * Stores the map that gates fillMarker, configures its UI, and renders if contents were
     * already loaded.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.getUiSettings().setZoomControlsEnabled(false);
        // The my-location layer is turned on only when both fine and coarse permissions are
        // granted.
        if (ActivityCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            map.setMyLocationEnabled(true);

        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        // Covers the case where fillMap ran before the map existed.
        if (contents != null && !markerLoaded)
            fillMarker();
    }

    /**
     * Queues one full render of contents onto the map. It does nothing until onMapReady has set
     * map, or while an earlier render is pending or done. markerLoaded is set before posting, so
     * repeated calls cannot queue a second render.
     */
    public void fillMarker() {

        if (map != null && !markerLoaded) {
            markerLoaded = true;
            // Snapshot of the list at call time; the posted render switches to it only after a
            // filter event has set fromDate.
            final List<Content> copiaContents = new ArrayList<>(contents);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBarMap.setVisibility(View.GONE);
                        // Removes markers, polylines and overlays from the previous render;
                        // markersList is emptied with it so taps do not recolour removed markers.
                        map.clear();
                        markersList.clear();

                    if (fromDate)
                        contents = copiaContents;

                    // With GPS on, the list is re-sorted nearest first from the last known
                    // position, and max_size becomes the smaller of the size and 3; with 7 items
                    // it is 3, with 2 it is 2.
                    if (gps_enabled) {
                        contents = lorvimexUtils.sortContentByKey(MapFragment.this.contents, baseApp.getLastPosition(), SortTypes.distance);
                        max_size = contents.size() <= 3 ? contents.size() : 3;
                    }
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    hasPoints = false;
                    // The user's position joins the camera bounds when GPS is on and a last
                    // position also exists.
                    if (gps_enabled && baseApp.getLastPosition() != null) {
                        builder.include(new LatLng(baseApp.getLastPosition().getLatitude(), baseApp.getLastPosition().getLongitude()));
                        hasPoints = true;
                    }
                    mapPosition = new ArrayList<>();

                    // A new manager and renderer are built for each render, and the renderer's
                    // hooks add each drawn cluster or item marker to markersList.
                    final ClusterManager<ContentClusterItem> manager = new ClusterManager<ContentClusterItem>(getActivity(), map);
                    final ContentClusterRenderer renderer = new ContentClusterRenderer(getActivity(), map, manager, 20) {
                        @Override
                        protected void onClusterRendered(Cluster<ContentClusterItem> cluster, com.google.android.gms.maps.model.Marker marker) {
                            super.onClusterRendered(cluster, marker);
                            markersList.add(marker);
                        }

                        @Override
                        protected void onClusterItemRendered(ContentClusterItem clusterItem, com.google.android.gms.maps.model.Marker marker) {
                            super.onClusterItemRendered(clusterItem, marker);
                            markersList.add(marker);
                        }
                    };
                    manager.setRenderer(renderer);
                    // A cluster tap hides both lists and zooms to fit the cluster's items with 50
                    // px padding; returning true marks the tap as handled.
                    manager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ContentClusterItem>() {
                        @Override
                        public boolean onClusterClick(Cluster<ContentClusterItem> cluster) {
                            recyclerViewUnderMap.setVisibility(View.GONE);
                            recyclerViewOnMap.setVisibility(View.GONE);

                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (ClusterItem item : cluster.getItems()) {
                                builder.include(item.getPosition());
                                hasPoints = true;
                            }

                            // Get the LatLngBounds
                            final LatLngBounds bounds = builder.build();
                            // Animate camera to the bounds
                            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            return true;
                        }
                    });
                    // An item tap resets every tagged non-Custom marker to red and turns the
                    // tapped marker yellow if it is Standard. It then gathers the tapped item plus
                    // every other POI in contents at the same latitude and longitude, and shows
                    // them in a list.
                    manager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener() {
                        @Override
                        public boolean onClusterItemClick(ClusterItem clusterItem) {
                            for (com.google.android.gms.maps.model.Marker marker : markersList) {
                                if (marker.getTag() != null && !marker.getTag().equals(MarkerType.Custom)) {
                                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                }
                            }

                            recyclerViewUnderMap.setVisibility(View.GONE);
                            recyclerViewOnMap.setVisibility(View.GONE);

                            ArrayList<Content> related = new ArrayList<>();
                            boolean isEvent = false;
                            if (clusterItem instanceof ContentClusterItem) {
                                if (renderer.getMarker((ContentClusterItem) clusterItem).getTag() != null) {
                                    if (renderer.getMarker((ContentClusterItem) clusterItem).getTag().equals(MarkerType.Standard)) {
                                        renderer.getMarker((ContentClusterItem) clusterItem).setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                                    }
                                }

                                related.add((ContentClusterItem) clusterItem);

                                LatLng position = new LatLng(((ContentClusterItem) clusterItem).getLatitude(), ((ContentClusterItem) clusterItem).getLongitude());
                                // Matching needs exact double equality, so POIs a tiny distance
                                // apart are not grouped; the id check keeps the tapped item from
                                // being listed twice.
                                for (Content otherContent : MapFragment.this.contents) {
                                    if (otherContent instanceof ContentPoi) {
                                        if (otherContent.get_id() != ((ContentClusterItem) clusterItem).get_id()) {
                                            if (((ContentPoi) otherContent).getLatitude() != null && ((ContentPoi) otherContent).getLongitude() != null) {
                                                LatLng currentPosition = new LatLng(((ContentPoi) otherContent).getLatitude(), ((ContentPoi) otherContent).getLongitude());

                                                if (position.latitude == currentPosition.latitude && position.longitude == currentPosition.longitude) {
                                                    related.add(otherContent);
                                                    // A single event among the matches switches the
                                                    // whole list from name order to ascending date
                                                    // order.
                                                    if (otherContent instanceof ContentEvent)
                                                        isEvent = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Centres on the tapped item at the zoom level from the app settings.
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(clusterItem.getPosition(), baseApp.getSettings().getMapZoom()));
                            ArrayList<Content> filteredList = isEvent ? (ArrayList<Content>) lorvimexUtils.sortContentByKey(related, SortTypes.date, SortDirections.ASC) : (ArrayList<Content>) lorvimexUtils.sortContentByKey(related, SortTypes.name);

                            openList(filteredList);
                            // Returning false leaves the map's default marker handling in place,
                            // such as showing the info window.
                            return false;
                        }
                    });
                    // The manager receives marker taps and dispatches them to the cluster and item
                    // listeners above.
                    map.setOnMarkerClickListener(manager);
                    // Also with no placed item, so the previous load's manager no longer clusters
                    // its items back onto the cleared map.
                    map.setOnCameraIdleListener(manager);
                    // A tap on the empty map resets marker colours and hides both lists.
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            for (com.google.android.gms.maps.model.Marker marker : markersList) {
                                if (marker.getTag() != null && !marker.getTag().equals(MarkerType.Custom)) {
                                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                }
                            }
                            recyclerViewUnderMap.setVisibility(View.GONE);
                            recyclerViewOnMap.setVisibility(View.GONE);
                        }
                    });

                    // Looks up the item behind the tapped info window and opens its detail in the
                    // hosting HomeActivity; windows with no matching item do nothing.
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(com.google.android.gms.maps.model.Marker clickedMarker) {
                            ContentClusterItem content = renderer.getContentForMarker(clickedMarker);
                            if (content != null) {
                                ((HomeActivity) getBaseActivity()).openDetail(content, false);
                            }
                        }
                    });
                    // Only POIs become map items; a POI whose location is NaN, or has a latitude
                    // or longitude of exactly 0, stays off the map and out of the bounds.
                    for (Content one_content : contents) {
                        Log.d("POSITION", "content name=" + one_content.get_name());
                        if (one_content instanceof ContentPoi) {
                            ContentClusterItem content = new ContentClusterItem((ContentPoi) one_content);
                            Location loc = content.getContentLocation();
                            if (!Double.isNaN(loc.getLatitude()) && !Double.isNaN(loc.getLongitude()) && loc.getLatitude() != 0 && loc.getLongitude() != 0) {
                                LatLng position = new LatLng(loc.getLatitude(), loc.getLongitude());
                                mapPosition.add(content);
                                map.setOnCameraIdleListener(manager);
                                manager.addItem(content);

                                // With GPS on, only the first max_size placed items widen the
                                // camera bounds, and continue skips the rest of the loop for later
                                // ones. With max_size 3, the fourth placed POI is still clustered
                                // but not framed.
                                if (gps_enabled) {
                                    if (first_positions < max_size) {
                                        builder.include(position);
                                        hasPoints = true;
                                    } else
                                        continue;
                                } else {
                                    builder.include(position);
                                    hasPoints = true;
                                }

                                first_positions++;

                                builder.include(position);
                                hasPoints = true;
                            }
                        }
                    }

                    // Items sharing a coordinate are spread apart unless the category sorts by
                    // position; with no category, nothing is spread.
                    if (currentSelectedCat != null && currentSelectedCat.get_sort() != SortTypes.position) {
                        mapPosition = mutateCoordinatesOfClashingAnnotations(groupAnnotationsByLocationValue((ArrayList<ContentClusterItem>) mapPosition));
                    }

                    // Replaces the items added one by one in the loop with mapPosition, so the
                    // manager clusters the possibly moved positions.
                    manager.clearItems();
                    manager.addItems(mapPosition);

                    // Items left off the map above, for NaN or zero coordinates, are also absent
                    // from the path.
                    if (currentSelectedCat != null && currentSelectedCat.get_sort() == SortTypes.position) {
                        List<LatLng> my_positions = new ArrayList<>();
                        for (Content item : lorvimexUtils.sortContentByKey(new ArrayList<Content>(mapPosition), currentSelectedCat.get_sort(), currentSelectedCat.get_sortdirection())) {
                            my_positions.add(((ContentClusterItem) item).getPosition());
                        }
                        // The path follows the category's position order, whatever order the
                        // distance sort above left contents in.
                        drawPath(map, my_positions);
                    }
                    // Fits the camera to the collected bounds with padding of 35% of the shorter
                    // screen side; on a 1080 by 1920 screen that is 378 px. If that call throws,
                    // the same bounds are applied again with no padding.
                    if (hasPoints) {
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        int minMetric = Math.min(width, height);

                        CameraUpdate cu = null;
                        try {
                            cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, (int) (minMetric * 0.35));
                            map.moveCamera(cu);
                        } catch (Exception e) {
                            cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
                            map.moveCamera(cu);
                        }
                        hasPoints = false;
                    }
                    else {
                        // With nothing to frame, the map is cleared and shows the whole world at
                        // zoom 2 around latitude and longitude 0.
                        map.clear();
                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(0,0), 2);
                        map.moveCamera(cu);
                    }

                    // Image overlays are fetched only when the app setting enables them, and each
                    // one is loaded by its own ImageUrl task.
                    if (!baseApp.getSettings().EnableImageOverlay())
                        return;

                    baseApp.getOverlays(getBaseActivity(), new OverlaysRequestListener() {
                        @Override
                        public void onRequestComplete(List<MapOverlay> mapOverlays) {
                            // The request may finish after the fragment is gone; its overlays are
                            // then dropped.
                            if (getBaseActivity() == null)
                                return;
                            for (MapOverlay mapOverlay : mapOverlays) {
                                new ImageUrl(getActivity(), map, mapOverlay).runForgetAsync();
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
            }, 0);

        }
    }

    // bearing is in radians, distance in metres
    private LatLng calculateCoordinateFrom(LatLng original, double bearing, double distance){
        // Great-circle destination formula: the angular distance is distance divided by
        // EARTH_RADIUS, with degrees converted to radians and back. Example: bearing 0 and 6378.1
        // m give an angle of 0.001 rad, so latitude rises by about 0.0573 degrees and longitude
        // stays the same.
        double radianBearing = bearing;
        double originLatitude = original.latitude * PI / 180.0;
        double originLongitude = original.longitude * PI / 180.0;

        double newLatitude = asin(sin(originLatitude)*cos(distance/ EARTH_RADIUS) + cos(originLatitude)*sin(distance/ EARTH_RADIUS)*cos(radianBearing));
        double newLongitude = originLongitude + atan2(sin(radianBearing)*sin(distance/ EARTH_RADIUS)*cos(originLatitude), cos(distance/ EARTH_RADIUS) - sin(originLatitude)*sin(newLatitude));
        return new LatLng(newLatitude * 180.0 / PI, newLongitude * 180.0 / PI);
    }

    /**
     * Lays each group of more than one item on a circle around their shared point. The radius is
     * half the configured marker distance times the group size, and the bearing steps by 2π over
     * the size. Example: four items with marker distance D sit 2D metres away at bearings 0, π/2,
     * π and 3π/2. Single items keep their position. Positions change on the items themselves, and
     * the result follows the map's iteration order rather than the input order.
     */
    private ArrayList<ContentClusterItem> mutateCoordinatesOfClashingAnnotations(Map<LatLng, ArrayList<ContentClusterItem>> groupedAnnotations) {
        ArrayList<ContentClusterItem> placedAnnotations = new ArrayList<>();
        for (Map.Entry<LatLng, ArrayList<ContentClusterItem>> entry :
                groupedAnnotations.entrySet()) {
            for (ContentClusterItem annotation : entry.getValue()) {
                if (entry.getValue().size() > 1) {
                    double distance = baseApp.getSettings().getDistanceMarker() * entry.getValue().size();
                    // indexOf finds the item's slot in its group using equals, and that slot sets
                    // its angle.
                    double bearing = (2 * PI) / (double) (entry.getValue().size()) * (double) (entry.getValue().indexOf(annotation));
                    annotation.setPosition(calculateCoordinateFrom(annotation.getPosition(), bearing, distance / 2.0));
                }
                placedAnnotations.add(annotation);
            }
        }
        return placedAnnotations;
    }

    /**
     * Groups items by their exact position; LatLng compares latitude and longitude by value, so
     * identical coordinates fall into one group.
     */
    private Map<LatLng, ArrayList<ContentClusterItem>> groupAnnotationsByLocationValue(ArrayList<ContentClusterItem> annotations) {
        Map<LatLng, ArrayList<ContentClusterItem>> collections = new HashMap<>();
        for (ContentClusterItem annotation : annotations) {
            if (collections.containsKey(annotation.getPosition())) {
                ArrayList<ContentClusterItem> group = collections.get(annotation.getPosition());
                group.add(annotation);
                collections.put(annotation.getPosition(), group);
            } else {
                ArrayList<ContentClusterItem> newList = new ArrayList<>();
                newList.add(annotation);
                collections.put(annotation.getPosition(), newList);
            }
        }
        return collections;
    }

    /**
     * Three or more items go to the list under the map, and one or two go to the list on the map.
     * The other list keeps its state, because the tap handler hides both lists before calling
     * this.
     */
    public void openList(ArrayList<Content> filteredList) {

        if (filteredList.size() > 2) {
            recyclerViewUnderMap.setAdapter(null);
            recyclerViewUnderMap.setAdapter(new RecyclerContentAdapter(getBaseActivity(), filteredList, RecyclerContentAdapter.TYPE_LIST, true));
            recyclerViewUnderMap.setVisibility(View.VISIBLE);
        } else {
            recyclerViewOnMap.setAdapter(null);
            recyclerViewOnMap.setAdapter(new RecyclerContentAdapter(getBaseActivity(), filteredList, RecyclerContentAdapter.TYPE_LIST, true));
            recyclerViewOnMap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bus handler for filter results: swaps in the event's list and redraws from scratch. It
     * resets the bounds counter, re-reads the GPS state, hides the lists and clears the map. It
     * also clears markerLoaded so fillMarker can run again, and sets fromDate so the render uses
     * the list captured at this call.
     */
    public void onEvent(SendContentsToMapFilterEvent event) {
        first_positions = 0;
        LocationManager locationManager = (LocationManager) getBaseActivity().getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        recyclerViewOnMap.setVisibility(View.GONE);
        recyclerViewUnderMap.setVisibility(View.GONE);
        contents = event.contentList;
        if (map != null)
            map.clear();
        markerLoaded = false;
        fromDate = true;
        fillMarker();
    }

    /**
     * Called from fillMap's location callback, where currentSelectedCat is non-null and sorts by
     * distance; the result is ordered nearest first from myLocation.
     */
    public void orderContentByDistance(List<Content> cat_content, Location myLocation) {
        contents = lorvimexUtils.sortContentByKey(cat_content, myLocation, currentSelectedCat.get_sort(), SortDirections.ASC);
    }
}
