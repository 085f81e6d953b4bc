/*
 * Drives the app's map screens under Robolectric against the local CMS server from
 * AppTestSupport.startCms, and checks what they draw on the in-memory GoogleMap: markers and
 * clusters, a ground overlay, route polylines and KML layers. Each test builds activities, waits
 * with AppTestSupport.settle for the asynchronous map and network work, then reads the map that
 * mapIn returns and the request log the server keeps. freshProcess and endProcess put
 * AppTestSupport.freshCache before every test and dropCache after it. The helpers requested, count
 * and near turn logged request lines and decoded route points into plain yes or no answers and
 * counts.
 */
package com.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.lorvimex.libraryview.DetailActivity;
import com.lorvimex.libraryview.FavouriteActivity;
import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.libraryview.KMLDetailActivity;
import com.lorvimex.libraryview.KmlMapActivity;
import com.lorvimex.libraryview.MapActivity;
import com.lorvimex.libraryview.event.SendContentsToMapFilterEvent;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.object.Content;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cmsstub.CmsServer;
import de.greenrobot.event.EventBus;

/** Jobs 12-14: contents on a map, one place on a map, a path's KML; and the KML drawing rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {

    /**
     * The two placed contents of Museums. Marker positions are compared with them exactly, route
     * points only within 1e-5 degrees through near, because an encoded polyline rounds its
     * coordinates.
     */
    private static final LatLng CITY_MUSEUM = new LatLng(45.4385, 10.9945);
    private static final LatLng CASTLE_MUSEUM = new LatLng(45.4397, 10.9878);
    /**
     * Cache key used by the two KML style tests: the text they put under it is what they expect
     * KmlMapActivity and KMLDetailActivity to draw for content 401.
     */
    private static final String RIVER_KML = "http://127.0.0.1:8089/files/riverside-walk.kml";

    /**
     * JUnit runs this before each test, so every test begins with AppTestSupport.freshCache.
     */
    @Before
    public void freshProcess() throws Exception {
        AppTestSupport.freshCache();
    }

    /**
     * JUnit runs this after each test, failed ones included, so dropCache follows every
     * freshCache.
     */
    @After
    public void endProcess() throws Exception {
        AppTestSupport.dropCache();
    }

    @Test
    public void categoryMapShowsMarkersListsASpotOverlaysAndRoute() throws Exception {
        // The returned server is kept because its getRequests log is where the directions request
        // is checked.
        CmsServer cms = AppTestSupport.startCms();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        View root = home.getWindow().getDecorView();
        // The grid loads its categories asynchronously; clicking before "Places" is found would
        // have no row to click.
        AppTestSupport.settle(() -> AppTestSupport.findText(root, "Places") != null);
        AppTestSupport.row(root, "Places").performClick();
        // Places sorts by position; its list opens on its first child, Museums (301 and 303).
        AppTestSupport.settle(() -> AppTestSupport.findText(root, "Castle museum") != null && home.actionButton.hasOnClickListeners());
        // The wait above also requires the action button to have a click listener; performClick on
        // a button without one does nothing and no map would open.
        home.actionButton.performClick();
        // mapIn waits for the map fragment in R.id.map and hands back its GoogleMap once its ready
        // callback has run.
        GoogleMap map = mapIn(home, R.id.map);
        // The assertions below need the route and the overlay, so the wait holds until there is
        // exactly one of each rather than reading a map still being drawn.
        AppTestSupport.settle(() -> map.getPolylines().size() == 1 && map.getGroundOverlays().size() == 1);

        // Two placed contents, fewer than the clustering size: one marker each, no cluster marker.
        List<LatLng> markers = new ArrayList<>();
        // Positions are gathered so the checks that follow do not depend on the order getMarkers
        // returns.
        for (Marker m : map.getMarkers())
            markers.add(m.getPosition());
        assertEquals(2, markers.size());
        assertTrue(markers.contains(CITY_MUSEUM) && markers.contains(CASTLE_MUSEUM));

        GroundOverlay overlay = map.getGroundOverlays().get(0);
        // LatLng equality compares both coordinates exactly, so the overlay must be placed on
        // precisely these southwest and northeast corners.
        assertEquals(new LatLng(45.4370, 10.9850), overlay.getBounds().southwest);
        assertEquals(new LatLng(45.4470, 11.0050), overlay.getBounds().northeast);

        // The route between the two museums, decoded from the stand-in's overview_polyline.
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // Only two points: the route runs straight from one museum to the other, with no points
        // between.
        assertEquals(2, route.size());
        assertTrue(near(route, CITY_MUSEUM) && near(route, CASTLE_MUSEUM));
        // requested matches GET lines beginning with the directions path that also carry the mode,
        // so this proves a walking route was asked for.
        assertTrue(requested(cms, "/maps/api/directions/json?", "mode=walking"));

        // The marker is picked by its index in markers, which was filled in the same order as
        // getMarkers.
        map.performMarkerClick(map.getMarkers().get(markers.indexOf(CASTLE_MUSEUM)));
        RecyclerView onMap = home.findViewById(R.id.list_on_map);
        // The list under the map fills asynchronously; once Castle museum shows, it must be the
        // only item, the tapped place.
        AppTestSupport.settle(() -> AppTestSupport.findText(onMap, "Castle museum") != null);
        assertEquals(1, onMap.getAdapter().getItemCount());
    }

    /**
     * More than map_clustering_size (3) places close together show as one cluster marker; a tap on
     * it zooms to them, and they come apart into one marker each.
     */
    @Test
    public void nearPlacesClusterAndATapOnTheClusterSplitsThem() throws Exception {
        AppTestSupport.startCms();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        // Contents 301 to 304 become favourites, four places, one more than the clustering size of
        // 3.
        List<Content> contents = AppTestSupport.allContents(home);
        for (Content content : contents)
            if (content.get_id() >= 301 && content.get_id() <= 304)
                home.getBaseApplication().addFavourite(content);

        // FavouriteActivity is built after the favourites were added, so its map starts from these
        // four.
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        favourites.findViewById(R.id.titlebar_action_button).performClick();
        GoogleMap map = mapIn(favourites, R.id.map);
        // Four close places must collapse into a single cluster marker.
        AppTestSupport.settle(() -> map.getMarkers().size() == 1);
        // One more second of looper time gives any delayed clustering work a chance to run; the
        // count must still be one, so the cluster is not a passing state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, map.getMarkers().size());

        // The tap on the cluster must be reported as handled.
        assertTrue(map.performMarkerClick(map.getMarkers().get(0)));
        // After the zoom the four places stand apart: one marker each.
        AppTestSupport.settle(() -> map.getMarkers().size() == 4);

        // Then contents with no place (a news item) are sent to the map: it shows the whole world.
        for (Content content : contents)
            if (content.get_id() == 101)
                EventBus.getDefault().post(new SendContentsToMapFilterEvent(new ArrayList<>(List.of(content))));
        // A camera target of (0, 0) is the whole-world view; the wait ends only once the camera
        // has moved there.
        AppTestSupport.settle(() -> new LatLng(0, 0).equals(map.getCameraPosition().target));
        // The only content sent has no place, so nothing is left to mark.
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void routeKeepsThePlacesOrderWithGpsOn() throws Exception {
        // The server is kept to read which directions request the map makes.
        CmsServer cms = AppTestSupport.startCms();
        Application app = RuntimeEnvironment.getApplication();
        // The host gives a position next to Castle museum, the second place of Museums.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider enabled, the fix simulated below reaches the app's listener.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.4400);
        here.setLongitude(10.9870);
        // The fix is stamped with the current time rather than left at zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // The route must be asked for with the position already known, so the wait holds until the
        // app's stored fix is this exact latitude.
        AppTestSupport.settle(() -> baseApp.getLastPosition() != null && baseApp.getLastPosition().getLatitude() == 45.4400);
        View root = home.getWindow().getDecorView();
        AppTestSupport.settle(() -> AppTestSupport.findText(root, "Places") != null);
        AppTestSupport.row(root, "Places").performClick();
        AppTestSupport.settle(() -> AppTestSupport.findText(root, "Castle museum") != null && home.actionButton.hasOnClickListeners());
        // The request count before the tap; the loop below looks only at requests logged after it.
        int asked = cms.getRequests().size();
        home.actionButton.performClick();
        GoogleMap map = mapIn(home, R.id.map);
        AppTestSupport.settle(() -> map.getPolylines().size() == 1);

        // From City museum (position 1) to Castle museum (position 3), not nearest first.
        List<String> routes = new ArrayList<>();
        // subList from asked to the end keeps only the requests caused by opening the map; exactly
        // one must be a directions request.
        for (String request : cms.getRequests().subList(asked, cms.getRequests().size()))
            if (request.startsWith("GET /maps/api/directions/json?"))
                routes.add(request);
        assertEquals(1, routes.size());
        // Origin City museum, destination Castle museum, in list order, although the user stands
        // next to Castle museum; the first argument prints the request if the check fails.
        assertTrue(routes.get(0), routes.get(0).contains("origin=45.4385,10.9945&destination=45.4397,10.9878"));
    }

    @Test
    public void placeMapShowsMarkerRouteFromUserAndDirections() throws Exception {
        CmsServer cms = AppTestSupport.startCms();
        Application app = RuntimeEnvironment.getApplication();
        // The host gives a position: permission granted, then a GPS fix for the app's request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Running the looper after the grant lets queued work finish before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.4700);
        here.setLongitude(11.0300);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The place map is opened only once the app holds a position, so its route can start from
        // the user.
        AppTestSupport.settle(() -> baseApp.getLastPosition() != null);

        // Baseline count, so the screen's own fetch of content 301 can be told apart from earlier
        // ones.
        int contentRequests = count(cms, "GET /api/v1/demo-key/contents");
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                new Intent(app, MapActivity.class).putExtra(MapActivity.EXTRA_CONTENT, 301));
        // Holding the main queue keeps any network answer behind the map's ready callback: the
        // content arrives after the map is ready.
        synchronized (Looper.getMainLooper().getQueue()) {
            // Only create and start run while the queue is held; posted work waits for the lock to
            // be released.
            controller.create().start();
        }
        // The rest of the lifecycle runs after the lock is released, when queued network answers
        // can be handled.
        MapActivity activity = controller.postCreate(null).resume().visible().get();
        // The place map lives in content_container, not in R.id.map as on the category map.
        GoogleMap map = mapIn(activity, R.id.content_container);
        AppTestSupport.settle(() -> map.getPolylines().size() == 1);

        // Exactly one more contents request: the screen fetched content 301 once.
        assertEquals(contentRequests + 1, count(cms, "GET /api/v1/demo-key/contents"));
        assertEquals(1, map.getMarkers().size());
        assertEquals(CITY_MUSEUM, map.getMarkers().get(0).getPosition());
        assertEquals("City museum", map.getMarkers().get(0).getTitle());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // The route joins the place and the user's fix, each within the polyline's precision.
        assertTrue(near(route, CITY_MUSEUM) && near(route, new LatLng(45.4700, 11.0300)));
        // About 4 km apart, beyond map_direction_type_limit: driving, with no waypoints.
        assertTrue(requested(cms, "/maps/api/directions/json?origin=45.4385,10.9945&destination=45.47,11.03", "mode=driving"));

        // The directions button hands the place to an outside maps viewer.
        activity.findViewById(R.id.indicazioni_button).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The intent carries only a destination, the place's own coordinates, and no start.
        assertEquals("http://maps.google.com/maps?daddr=45.4385,10.9945", directions.getDataString());
    }

    @Test
    public void placeMapOfflineWithNothingStoredDropsItsLoader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network means no connection; with the cache fresh, nothing for content 301
        // is stored either.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class).putExtra(MapActivity.EXTRA_CONTENT, 301)).setup();
        // Lets the screen's queued work run so the loader can be shown and then dropped.
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog returns the last dialog created: it must be the ProgressDialog loader,
        // and it must no longer be showing.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader instanceof ProgressDialog);
        assertFalse(loader.isShowing());
    }

    @Test
    public void pathDetailOpensKmlMapWithStyledLineAndPoints() throws Exception {
        AppTestSupport.startCms();
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        View root = home.getWindow().getDecorView();
        AppTestSupport.settle(() -> AppTestSupport.findText(root, "Trails") != null);
        AppTestSupport.row(root, "Trails").performClick();
        AppTestSupport.settle(() -> AppTestSupport.findText(root, "Easy walks") != null);
        AppTestSupport.row(root, "Easy walks").performClick();
        AppTestSupport.settle(() -> AppTestSupport.findText(root, "Riverside walk") != null);
        AppTestSupport.row(root, "Riverside walk").performClick();
        // The row click started DetailActivity; its intent is reused to build that screen.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GoogleMap preview = mapIn(detail, R.id.content_map_container);
        // A tap anywhere on the detail's map preview must open KmlMapActivity.
        preview.performMapClick(new LatLng(45.4412, 10.9968));
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(KmlMapActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the very intent DetailActivity started, so it gets the same extras.
        KmlMapActivity kmlMap = Robolectric.buildActivity(KmlMapActivity.class, opened).setup().get();
        GoogleMap map = mapIn(kmlMap, R.id.content_map_container);
        AppTestSupport.settle(() -> map.getPolylines().size() == 1);
        assertRiverside(map);

        // Nothing in the app starts KMLDetailActivity; it opens by intent with EXTRACONTENT.
        KMLDetailActivity kmlDetail = Robolectric.buildActivity(KMLDetailActivity.class,
                new Intent(app, KMLDetailActivity.class).putExtra(KMLDetailActivity.EXTRA_CONTENT, 401)).setup().get();
        // KMLDetailActivity keeps its map in content_map_container, as KmlMapActivity does.
        GoogleMap detailMap = mapIn(kmlDetail, R.id.content_map_container);
        AppTestSupport.settle(() -> detailMap.getPolylines().size() == 1);
        assertRiverside(detailMap);
        // Unlike the other KML screen, the detail map must be in satellite mode.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, detailMap.getMapType());
        TextView kmlTitle = kmlDetail.findViewById(R.id.content_title);
        TextView kmlAddress = kmlDetail.findViewById(R.id.content_address);
        assertEquals("Riverside walk", kmlTitle.getText().toString());
        // isShown holds only if the view and all its ancestors are visible, so text set on a
        // hidden view would fail.
        assertTrue(kmlTitle.isShown());
        assertEquals("Stone bridge", kmlAddress.getText().toString());
        assertTrue(kmlAddress.isShown());
        // The path's website: a button that opens it.
        View website = kmlDetail.findViewById(R.id.content_web);
        // The website button must be visible, since the content has a web address.
        assertTrue(website.isShown());
        website.performClick();
        // The started intent carries the path's web address as its data.
        assertEquals("http://127.0.0.1:8089/files/office.html", shadowOf(kmlDetail).getNextStartedActivity().getDataString());
    }

    /**
     * A KML with only a LineString, whose style is not in the document: drawn with the default
     * style, and the camera frames the line: no Points must not throw.
     */
    @Test
    public void kmlWithOnlyALineIsDrawnAndFramed() throws Exception {
        AppTestSupport.startCms();
        Application app = RuntimeEnvironment.getApplication();
        // The app's own KML cache, as an earlier download of this URL would have left it.
        baseApp.getCacheUtils().putCache(RIVER_KML, "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><styleUrl>#missing</styleUrl><LineString><coordinates>"
                + "10.9900,45.4400,0 11.0100,45.4500,0</coordinates></LineString></Placemark></Document></kml>");
        // Content 401's KML address is the cache key above, so this screen must draw the cached
        // line.
        KmlMapActivity kmlMap = Robolectric.buildActivity(KmlMapActivity.class,
                new Intent(app, KmlMapActivity.class).putExtra(KmlMapActivity.EXTRA_CONTENT, 401)).setup().get();
        GoogleMap map = mapIn(kmlMap, R.id.content_map_container);
        AppTestSupport.settle(() -> map.getPolylines().size() == 1);

        // The KML has no Points, so nothing becomes a marker, and drawing must not fail for lack
        // of them.
        assertEquals(0, map.getMarkers().size());
        Polyline line = map.getPolylines().get(0);
        // #missing names no style in the document, so the line takes the default: blue, width 5.
        assertEquals(Color.BLUE, line.getColor());
        assertEquals(5f, line.getWidth(), 0f);
        // The target is the middle of the line's extent; KML lists longitude first, so latitude is
        // (45.4400 + 45.4500) / 2 = 45.4450 and longitude (10.9900 + 11.0100) / 2 = 11.0000.
        LatLng target = map.getCameraPosition().target;
        assertEquals(45.4450, target.latitude, 1e-6);
        assertEquals(11.0000, target.longitude, 1e-6);
    }

    /** A line with no style reference is drawn in the default style on both KML screens. */
    @Test
    public void kmlLineWithoutAStyleTakesTheDefault() throws Exception {
        AppTestSupport.startCms();
        Application app = RuntimeEnvironment.getApplication();
        // Same line as above, without any styleUrl element.
        baseApp.getCacheUtils().putCache(RIVER_KML, "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><LineString><coordinates>10.9900,45.4400,0 11.0100,45.4500,0</coordinates></LineString></Placemark>"
                + "</Document></kml>");
        // Both KML screens are built fresh in turn and must draw the unstyled line blue.
        for (Class<? extends Activity> screen : List.of(KmlMapActivity.class, KMLDetailActivity.class)) {
            // Both screens are given content 401 under the extra key of KmlMapActivity.
            Activity kmlScreen = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(KmlMapActivity.EXTRA_CONTENT, 401)).setup().get();
            GoogleMap map = mapIn(kmlScreen, R.id.content_map_container);
            AppTestSupport.settle(() -> map.getPolylines().size() == 1);
            assertEquals(Color.BLUE, map.getPolylines().get(0).getColor());
        }
    }

    /** The sample KML: the Points (one inside a Folder) as markers, the line in #riverLine's style. */
    private static void assertRiverside(GoogleMap map) {
        // Titles are collected in getMarkers order, so the list check below also fixes the order:
        // Stone bridge first.
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers())
            titles.add(m.getTitle());
        assertEquals(List.of("Stone bridge", "Old mill"), titles);
        Polyline line = map.getPolylines().get(0);
        // The line must keep all five of the sample's coordinates.
        assertEquals(5, line.getPoints().size());
        // 0xFFFF0000 is opaque red in ARGB, the colour #riverLine gives the line, and its width is
        // 4.
        assertEquals(0xFFFF0000, line.getColor());
        assertEquals(4f, line.getWidth(), 0f);
        // The camera frames the line: the centre of its extent.
        LatLng target = map.getCameraPosition().target;
        // Worked out: latitude (45.4412 + 45.4468) / 2 = 45.4440 and longitude (10.9871 + 10.9968)
        // / 2 = 10.99195.
        assertEquals((45.4412 + 45.4468) / 2, target.latitude, 1e-6);
        assertEquals((10.9871 + 10.9968) / 2, target.longitude, 1e-6);
    }

    /**
     * True when any logged request starts with "GET " followed by start and also contains part
     * anywhere, so start carries the path and part can be any fragment such as the mode.
     */
    private static boolean requested(CmsServer cms, String start, String part) {
        for (String request : cms.getRequests())
            if (request.startsWith("GET " + start) && request.contains(part))
                return true;
        return false;
    }

    /**
     * Unlike requested, start is matched as given, so callers put the method in it themselves.
     */
    private static int count(CmsServer cms, String start) {
        int n = 0;
        for (String request : cms.getRequests())
            if (request.startsWith(start))
                n++;
        return n;
    }

    /** Within the polyline format's precision (1e-5 degrees). */
    private static boolean near(List<LatLng> points, LatLng wanted) {
        // True as soon as one point lies within 1e-5 degrees of wanted in both latitude and
        // longitude.
        for (LatLng p : points)
            if (Math.abs(p.latitude - wanted.latitude) < 1e-5 && Math.abs(p.longitude - wanted.longitude) < 1e-5)
                return true;
        return false;
    }

    /** The in-memory map of the Play services map fragment the screen put in that container. */
    private static GoogleMap mapIn(Activity activity, int container) throws InterruptedException {
        // A one-element array holds the map, because the callback lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        // The fragment may be added later, so the wait holds until the container has one.
        AppTestSupport.settle(() -> activity.getFragmentManager().findFragmentById(container) != null);
        ((com.google.android.gms.maps.MapFragment) activity.getFragmentManager().findFragmentById(container))
                .getMapAsync(m -> map[0] = m);
        // getMapAsync answers through a callback, so the wait holds until it has stored the map.
        AppTestSupport.settle(() -> map[0] != null);
        return map[0];
    }
}

