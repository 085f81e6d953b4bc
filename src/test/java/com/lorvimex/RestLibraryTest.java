/*
 * Robolectric tests of restlibrary parts that need no screen: the Serializer model and KMLParser
 * reading KML, MyLocation's one-shot callback, and baseApp's request queue with its per-URL cache.
 * One CmsServer serves the whole class. Its request log, counted by asked, tells an answer from
 * the network apart from one out of the cache. Each test gets a FreshCache application, which
 * drops the cache before the host application starts. The request helper blocks the test until the
 * queued request has answered, so the checks after it see the finished cache.
 */
package com.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.android.volley.Request;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.ekito.simpleKML.Serializer;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Document;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Folder;
import com.lorvimex.restlibrary.ekito.simpleKML.model.LineString;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Placemark;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Point;
import com.lorvimex.restlibrary.ekito.simpleKML.model.Style;
import com.lorvimex.restlibrary.location.MyLocation;
import com.lorvimex.restlibrary.models.ApiType;
import com.lorvimex.restlibrary.parser.KMLParser;
import com.lorvimex.restlibrary.rest.LorviMexJsonRequest;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cmsstub.CmsServer;

/** The restlibrary's own KML readers, one-shot location and URL cache */
@RunWith(RobolectricTestRunner.class)
@Config(application = RestLibraryTest.FreshCache.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestLibraryTest {

    /**
     * Shared by every test of the class. Its log keeps earlier tests' requests, so the tests
     * compare counts taken before and after rather than absolute counts.
     */
    private static CmsServer cms;

    /** The manifest's Application in a new process: the cache an earlier test's Application made is dropped. */
    public static class FreshCache extends HostApplication {
        @Override
        public void onCreate() {
            try {
                // Runs before super.onCreate, so the host's own start-up runs with the earlier
                // cache already gone.
                AppTestSupport.dropCache();
            } catch (ReflectiveOperationException e) {
                // onCreate can't throw a checked exception, so a reflection failure is rethrown
                // unchecked and stops the test instead of leaving the old cache in place.
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startCms() throws Exception {
        cms = AppTestSupport.startCms();
    }

    @Test
    public void kmlGivesCoordinatesAndLineStyleOfAStyledLineStringAndAPointInAFolder() throws Exception {
        // read gives the kml root, and getFeature its top-level feature, here the Document. The
        // second coordinate tuple has no altitude, and the tuples are wrapped in spaces and a
        // newline.
        Document document = (Document) new Serializer().read("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<name>Walk</name><Style id=\"line\"><LineStyle><color>ff0000ff</color><width>4</width></LineStyle></Style>"
                + "<Placemark><styleUrl>#line</styleUrl><LineString><tessellate>1</tessellate>"
                + "<coordinates> 10.1,45.1,0\n 10.2,45.2 </coordinates></LineString></Placemark>"
                + "<Folder><name>Stops</name><Placemark><name>Mill</name><Point><coordinates>10.3,45.3,0</coordinates></Point>"
                + "</Placemark></Folder></Document></kml>").getFeature();

        // The Style with id line is the Document's first style selector; the placemark points at
        // it through the url #line.
        Style style = (Style) document.getStyleSelector().get(0);
        assertEquals("line", style.getId());
        assertEquals("ff0000ff", style.getLineStyle().getColor());
        // The width text 4 becomes the float 4; a delta of 0 asks for an exact value.
        assertEquals(4f, style.getLineStyle().getWidth(), 0f);
        Placemark path = (Placemark) document.getFeatureList().get(0);
        assertEquals("#line", path.getStyleUrl());
        LineString line = (LineString) path.getGeometryList().get(0);
        // The whitespace between and around tuples is skipped, and a tuple without altitude still
        // counts, so the list holds exactly 2 coordinates.
        assertEquals(2, line.getCoordinates().getList().size());
        // KML tuples are longitude,latitude[,altitude], so in 10.2,45.2 the latitude is 45.2 and
        // the longitude is 10.2.
        assertEquals(45.2, line.getCoordinates().getList().get(1).getLatitude(), 0);
        assertEquals(10.2, line.getCoordinates().getList().get(1).getLongitude(), 0);
        // Features keep document order: the styled Placemark is first, the Folder second, and Mill
        // is the first feature inside the Folder.
        Placemark mill = (Placemark) ((Folder) document.getFeatureList().get(1)).getFeatureList().get(0);
        assertEquals("Mill", mill.getName());
        assertEquals(45.3, ((Point) mill.getGeometryList().get(0)).getCoordinates().getLatitude(), 0);
    }

    @Test
    public void kmlThatIsNotXmlOrHasNoFeatureThrows() {
        // Any Exception type passes. Plain text is not XML, and a kml element without a Feature
        // must fail as well.
        assertThrows(Exception.class, () -> new Serializer().read("not xml"));
        assertThrows(Exception.class, () -> new Serializer().read("<kml xmlns=\"http://www.opengis.net/kml/2.2\"></kml>"));
    }

    @Test
    public void kmlParserKeepsTheWholeTextOfEachPlacemark() throws Exception {
        String walk;
        // The walk comes from the server's files endpoint and is read as UTF-8 text.
        try (InputStream in = new URL("http://127.0.0.1:8089/files/riverside-walk.kml").openStream()) {
            walk = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Placemarks come back in file order, and getCoordinates gives the coordinates as one
        // string rather than as separate points.
        List<KMLParser.Placemark> marks = new KMLParser().parseKML(walk).getPlacemarks();
        assertEquals(3, marks.size());
        assertEquals("10.9968,45.4412,0 10.9940,45.4431,0 10.9912,45.4446,0 10.9889,45.4459,0 10.9871,45.4468,0",
                marks.get(0).getCoordinates());
        // The third placemark's coordinates hold a single tuple.
        assertEquals("10.9871,45.4468,0", marks.get(2).getCoordinates());

        // A last placemark with no coordinates keeps none; names and descriptions keep their entities.
        marks = new KMLParser().parseKML("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>Gate</name><Point><coordinates>10.99,45.44,0</coordinates></Point></Placemark>"
                + "<Placemark><name>Mill &amp; bridge</name><description>Bread &amp; flour</description></Placemark>"
                + "</Document></kml>").getPlacemarks();
        assertEquals("10.99,45.44,0", marks.get(0).getCoordinates());
        // The &amp; entity comes back as a plain & in both the name and the description.
        assertEquals("Mill & bridge", marks.get(1).getTitle());
        assertEquals("Bread & flour", marks.get(1).getDescription());
        assertNull(marks.get(1).getCoordinates());
    }

    @Test
    public void myLocationAnswersTheLastKnownFixElseTheNextOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<Location> answers = new ArrayList<>();
        MyLocation.LocationResult result = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                answers.add(location);
            }
        };
        // Enabled in the shadow so the GPS provider is available to MyLocation, whatever state it
        // starts in.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        new MyLocation().getLocation(app, result);
        // With no last known fix, the call returns without answering; the answer has to wait for a
        // new fix.
        assertEquals(0, answers.size());
        Location next = location(45.44, 10.99);
        // simulateLocation hands the fix to registered listeners and also records it as GPS's last
        // known location, which the second call below relies on.
        shadowOf(manager).simulateLocation(next);
        // The answer may be delivered through a posted message, so the test waits rather than
        // checking at once.
        AppTestSupport.waitUntil(() -> answers.size() == 1);
        assertEquals(45.44, answers.get(0).getLatitude(), 0);

        new MyLocation().getLocation(app, result);
        // The second call answers from the last known fix before it returns, so no wait is needed
        // and the count is already 2.
        assertEquals(2, answers.size());
        assertEquals(10.99, answers.get(1).getLongitude(), 0);
    }

    @Test
    public void requestTextIsCachedForItsUrlAndASecondRequestIsAnsweredFromTheCache() throws Exception {
        // Built from ApiType.Category with no parameters, so both cache tests ask for the same
        // URL.
        String url = categoriesUrl();
        // Baseline taken from the shared log, which may already hold this URL from earlier tests.
        int asked = asked(url);
        JSONArray served = request(url);
        // Exactly one GET for the URL reached the server.
        assertEquals(asked + 1, asked(url));
        // Both sides are parsed and rewritten by JSONArray, so spacing in the cached text doesn't
        // matter.
        assertEquals(served.toString(), new JSONArray(baseApp.getCacheUtils().getCacheContent(url)).toString());

        assertEquals(served.toString(), request(url).toString());
        // Still one more than the baseline, so the second answer came from the cache.
        assertEquals(asked + 1, asked(url));
    }

    @Test
    public void cacheOlderThanCacheTimeoutIsFetchedAgain() throws Exception {
        String url = categoriesUrl();
        int asked = asked(url);
        request(url);
        Context app = RuntimeEnvironment.getApplication();
        // The test assumes cachePreferences keeps the cache time in milliseconds, under the URL as
        // its key. Moving that time back by cache_timeout plus one second gives an age of T + 1000
        // ms for a timeout of T ms, so the entry is stale.
        app.getSharedPreferences("cachePreferences", 0).edit()
                .putLong(url, System.currentTimeMillis() - app.getResources().getInteger(R.integer.cache_timeout) - 1000).commit();
        // With true as its second argument, cacheExists treats this aged entry as missing.
        assertFalse(baseApp.getCacheUtils().cacheExists(url, true));

        request(url);
        // Two requests over the baseline: the first fetch and the refetch of the stale entry.
        assertEquals(asked + 2, asked(url));
    }

    private static String categoriesUrl() {
        return baseApp.getUtils().getUrlByRequestandParams(ApiType.Category, new HashMap<>());
    }

    private static int asked(String url) {
        // The log holds "METHOD /path?query", so the scheme, host and port are cut off. This
        // relies on url starting with exactly the local server's origin, whose length sets the
        // cut.
        String request = "GET " + url.substring("http://127.0.0.1:8089".length());
        // Only exact matches count, so the same path with other query parameters is not counted.
        return (int) cms.getRequests().stream().filter(request::equals).count();
    }

    /** One request through baseApp's request path; returns its answer. */
    private static JSONArray request(String url) throws Exception {
        List<JSONArray> answers = new ArrayList<>();
        // The error listener throws an AssertionError, so a failed request fails the test instead
        // of just leaving answers empty.
        baseApp.addToRequestQueue(RuntimeEnvironment.getApplication(), new LorviMexJsonRequest<JSONArray>(Request.Method.GET, url,
                answers::add, error -> { throw new AssertionError(error); }, null));
        // Blocks until the single answer arrives; answers is filled only by the success listener.
        AppTestSupport.waitUntil(() -> answers.size() == 1);
        return answers.get(0);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A Location's time is 0 unless it is set; here the fix carries the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
