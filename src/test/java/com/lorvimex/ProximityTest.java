/*
 * Robolectric tests of beacon proximity. Lists of AltBeacon Beacons are handed to the
 * RangeNotifier held in ProximitySupport's static "instance" field, and each test then checks
 * which screen starts or which notifications are posted. BleDevice clears four static singletons
 * before the normal Application start, so every test's process begins without an earlier test's
 * listener, DAO, broadcast or beacon manager. The CMS server is started once for the class, and
 * each test waits until the start-up download has loaded notification 2. Foreground tests keep
 * HomeActivity resumed, while background tests pause and stop it before ranging. The parsing and
 * matching tests call JsonParser and NotificationSenderAsynch directly with JSON built by
 * notification().
 */
package com.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBeanInternal;
import com.lorvimex.appandmapproximitylibrary.db.DaoNotificationLastSentDate;
import com.lorvimex.appandmapproximitylibrary.json.JsonParser;
import com.lorvimex.appandmapproximitylibrary.proximity.NotificationSenderAsynch;
import com.lorvimex.appandmapproximitylibrary.proximity.ProximitySupport;
import com.lorvimex.libraryview.DetailActivity;
import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.libraryview.proximity.setup.ProximityListenerManager;
import com.lorvimex.libraryview.proximity.support.url.ShowUrlActivity;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;
import org.altbeacon.beacon.service.ScanState;
import org.json.JSONException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cmsstub.CmsServer;

/**
 * Job 19, beacon proximity, and the rules it rests on. The beacons are a device: the tests hand
 * AltBeacon Beacons to ProximitySupport's own RangeNotifier, as the library's scanner would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProximityTest.BleDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProximityTest {

    /**
     * Every built beacon, the ranging region and the JSON fixtures share this uuid; the matching
     * test also passes it upper-cased.
     */
    private static final String UUID = "b722c95e-eb97-4a1e-b464-72eb0e3d5105";
    private static CmsServer cms;

    /**
     * The manifest's Application on a device with Bluetooth LE, started as a new process starts it:
     * the process-wide listener, broadcast and beacon managers an earlier test left are cleared.
     */
    public static class BleDevice extends HostApplication {
        @Override
        public void onCreate() {
            // The feature is set before super.onCreate, so anything the start-up checks about the
            // device already sees Bluetooth LE.
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            try {
                // The four fields are static, so they are set with a null receiver; a name that no
                // longer exists throws NoSuchFieldException, which the catch below turns into a
                // failing test.
                for (Field field : new Field[] {ProximityListenerManager.class.getDeclaredField("staticProximityManagerInstance"),
                        ProximityListenerManager.class.getDeclaredField("mDao"),
                        LocalBroadcastManager.class.getDeclaredField("mInstance"),
                        BeaconManager.class.getDeclaredField("sInstance")}) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Runs only after clearing, so the start-up builds new managers instead of reusing
            // those from the previous test.
            super.onCreate();
        }
    }

    /** The stand-in runs before the Application starts its download. */
    @BeforeClass
    public static void startCms() throws Exception {
        // Robolectric creates the Application for each test after @BeforeClass, so the server is
        // already listening when the start-up download begins.
        cms = AppTestSupport.startCms();
    }

    /** The Application downloads the notifications at start; each test goes on once it has them. */
    @Before
    public void notificationsDownloaded() throws Exception {
        // Polls until the notification with API id 2 can be looked up, which only happens once the
        // download has been parsed and stored.
        AppTestSupport.waitUntil(() -> ProximitySupport.getNotificationBeanUsingApiId(2) != null);
    }

    @Test
    public void nearBeaconOpensItsScreenOnceInTheForeground() throws Exception {
        // Confirms that the notifications list was actually requested from the server, not taken
        // from elsewhere.
        assertTrue(cms.getRequests().contains("GET /api/v1/demo-key/proximity/notifications"));
        // ScanState.restore reads the application's persisted scan state; a registered parser must
        // have exactly this layout string.
        assertTrue(ScanState.restore(RuntimeEnvironment.getApplication()).getBeaconParsers().stream()
                .anyMatch(parser -> "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24".equals(parser.getLayout())));
        // startHome has already cleared the activities started at launch, so every later
        // getNextStartedActivity sees only what ranging started.
        Application app = startHome().get().getApplication();

        // With a tx power of -59, a signal of -90 ranges too far away to match, so no screen
        // starts; at -59 the beacon is near.
        range(beacon(1, -90));
        assertNull(shadowOf(app).getNextStartedActivity());

        range(beacon(1, -59));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Builds the started DetailActivity and waits until the content it loads shows its title
        // text.
        DetailActivity detailActivity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(detailActivity.getWindow().getDecorView()).contains("City museum"));

        // Minor 2's notification opens a URL, which ShowUrlActivity loads into its WebView.
        range(beacon(2, -59));
        ShowUrlActivity showUrl = Robolectric.buildActivity(ShowUrlActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1:8089/files/offer.html",
                shadowOf((WebView) showUrl.findViewById(R.id.webview)).getLastLoadedUrl());

        // Minor 1 again, right after it has been sent, is inside beacon_timeout, so nothing is
        // reopened.
        range(beacon(1, -59));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nearBeaconInTheBackgroundPostsANotification() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        Application app = home.get().getApplication();
        // Pausing and stopping the only activity puts the app in the background, so ranging must
        // post instead of starting a screen.
        home.pause().stop();

        range(beacon(1, -59));
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: the beacon is ranged once and posts once.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Museum entrance", shadowOf(notification).getContentTitle());
        // On Android 8 and later a notification is shown only on a channel that exists: the app's.
        assertEquals(app.getString(R.string.pushApiKey), notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The shadow keeps the intent the PendingIntent was made from; its EXTRACONTENT carries
        // content id 301.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(301, open.getIntExtra("EXTRACONTENT", -1));
    }

    @Test
    public void twoContentsNearInTheBackgroundPostTwoNotificationsEachOpeningItsContent() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        Application app = home.get().getApplication();
        home.pause().stop();

        // Two near beacons in one cycle; each must get its own notification, not one replacing the
        // other.
        range(beacon(1, -59), beacon(3, -65));
        List<Integer> opened = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            opened.add(shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("EXTRACONTENT", -1));
        // Sorted because the order of posting is not part of the rule being checked.
        opened.sort(null);
        assertEquals(Arrays.asList(301, 302), opened);
    }

    @Test
    public void aBeaconWithNothingToOpenInTheBackgroundPostsNothingAndTheNextBeaconStillPosts() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        Application app = home.get().getApplication();
        home.pause().stop();

        // Beacon 4 is the nearer one and has nothing to open; the farther beacon 1 in the same
        // cycle must still post its notification.
        range(beacon(1, -65), beacon(4, -59));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Museum entrance", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void aSecondContentNearInTheForegroundOpensThatContent() throws Exception {
        Application app = startHome().get().getApplication();

        // Two different contents opened one after another; the second is not blocked by the
        // first's send time.
        range(beacon(1, -59));
        assertEquals(301, shadowOf(app).getNextStartedActivity().getIntExtra("EXTRACONTENT", -1));
        range(beacon(3, -59));
        assertEquals(302, shadowOf(app).getNextStartedActivity().getIntExtra("EXTRACONTENT", -1));
    }

    @Test
    public void nearestBeaconFirstAndARepeatAfterBeaconTimeoutOpensOnlyAfterAnotherNotification() throws Exception {
        Application app = startHome().get().getApplication();

        // getNextStartedActivity returns the most recently started activity first, so the nearer
        // beacon 1's Detail was started first and comes out second.
        range(beacon(2, -65), beacon(1, -59));
        assertEquals(ShowUrlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Beacon 2 was the last one opened, so even with its send record aged past beacon_timeout
        // it opens nothing again.
        sentBeaconTimeoutAgo(app, 2);
        range(beacon(2, -59));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Beacon 1 aged the same way does reopen, because another notification (2) was opened
        // after it.
        sentBeaconTimeoutAgo(app, 1);
        range(beacon(1, -59));
        assertEquals(301, shadowOf(app).getNextStartedActivity().getIntExtra("EXTRACONTENT", -1));
    }

    @Test
    public void matchingTakesUuidInAnyCaseMajorMinorDistanceAndEnabledDates() throws Exception {
        // These JSON literals go into the fixtures unquoted: an open bound, one in the past and
        // one in the future.
        String open = "null", past = "\"2000-01-01T00:00:00\"", future = "\"2999-01-01T00:00:00\"";
        // Expected outcomes: 1 matches despite its upper-case uuid, 2 has expired, 3 is not yet
        // enabled, 4 is inside its window, and 5's major 101 matches no beacon.
        List<NotificationBeanInternal> notifications = JsonParser.parseNotificationJson("["
                + notification(1, UUID.toUpperCase(), 100, 1, open, open) + ","
                + notification(2, UUID, 100, 2, open, past) + ","
                + notification(3, UUID, 100, 3, future, open) + ","
                + notification(4, UUID, 100, 4, past, future) + ","
                + notification(5, UUID, 101, 5, open, open) + ","
                + notification(6, UUID, 100, 6, open, open) + "]");
        List<Integer> sent = new ArrayList<>();
        // 3.0f is the distance limit passed to the sender; notification 6 fails only because its
        // beacon is ranged at -90. Beacon 7 has no notification at all. The callback records each
        // id it is handed.
        NotificationSenderAsynch sender = new NotificationSenderAsynch(new DaoNotificationLastSentDate(RuntimeEnvironment.getApplication()),
                found -> sent.add(found.notificationBean.id), Arrays.asList(beacon(1, -59), beacon(2, -59),
                beacon(3, -59), beacon(4, -59), beacon(5, -59), beacon(6, -90), beacon(7, -59)), notifications, 3.0f);
        sender.execute();
        // execute runs the task on AsyncTask's executor, so the test polls for FINISHED before
        // reading the list.
        AppTestSupport.waitUntil(() -> sender.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(Arrays.asList(1, 4), sent);
    }

    @Test
    public void aDateGivenAsTheTextNullIsNoDate() throws Exception {
        // The quoted text "null" in both dates must parse like a JSON null rather than fail as a
        // bad date.
        NotificationBeanInternal notification = JsonParser.parseNotificationJson("["
                + notification(1, UUID, 100, 1, "\"null\"", "\"null\"") + "]").get(0);
        assertNull(notification.notificationBean.enabled_from);
        assertNull(notification.notificationBean.enabled_to);
    }

    @Test
    public void badNotificationJsonThrows() {
        // An object where an array is expected throws JSONException.
        assertThrows(JSONException.class, () -> JsonParser.parseNotificationJson("{\"id\": 1}"));
        // replaceFirst cuts everything from the "beacon" key to the end and closes the object, so
        // a notification without a beacon throws JSONException.
        assertThrows(JSONException.class, () -> JsonParser.parseNotificationJson("["
                + notification(1, UUID, 100, 1, "null", "null").replaceFirst(", \"beacon\".*", "}") + "]"));
        // A date that is not in the ISO form the other fixtures use throws ParseException.
        assertThrows(ParseException.class, () -> JsonParser.parseNotificationJson("["
                + notification(1, UUID, 100, 1, "\"01/01/2000\"", "null") + "]"));
    }

    /**
     * from and to are inserted raw, so callers pass JSON literals: null or a quoted string. The id
     * also names the notification and its beacon.
     */
    private static String notification(int id, String uuid, int major, int minor, String from, String to) {
        return String.format("{\"id\": %d, \"name\": \"n%d\", \"description\": \"\", \"enabled\": true, "
                + "\"created_at\": null, \"updated_at\": null, \"link_type\": \"url\", \"link_url\": \"http://127.0.0.1:8089/\", "
                + "\"enabled_from\": %s, \"enabled_to\": %s, \"beacon\": {\"id\": %d, \"name\": \"b\", \"created_at\": null, "
                + "\"updated_at\": null, \"uuid\": \"%s\", \"major\": %d, \"minor\": %d, \"token\": \"t\"}}",
                id, id, from, to, id, uuid, major, minor);
    }

    /** The notification's last sending recorded as one beacon_timeout (and a second) ago. */
    private static void sentBeaconTimeoutAgo(Application app, int id) {
        // Wraps the downloaded bean so the DAO can key the timestamp by it; an id that was not
        // downloaded gives a null bean.
        NotificationBeanInternal notification = new NotificationBeanInternal();
        notification.notificationBean = ProximitySupport.getNotificationBeanUsingApiId(id);
        // The resource is multiplied by 1000 as a number of seconds, plus one second to pass it
        // strictly. For example, 60 becomes 61000 ms before now; the 1000L keeps the product long.
        new DaoNotificationLastSentDate(app).updateNotificationTimestamp(notification,
                new Date(System.currentTimeMillis() - (app.getResources().getInteger(R.integer.beacon_timeout) + 1) * 1000L));
    }

    private static ActivityController<HomeActivity> startHome() {
        // setup runs create, start and resume, and launching may itself start activities.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup();
        // Clears what the launch started, so the ranging tests see only their own starts.
        shadowOf(home.get().getApplication()).clearNextStartedActivities();
        return home;
    }

    /** A beacon of the sample's uuid and major, at the distance the library gives its signal. */
    private static Beacon beacon(int minor, int rssi) {
        // Beacon's distance calculator is static; it is set before each build so that a beacon's
        // distance is derived from its rssi and tx power.
        Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(RuntimeEnvironment.getApplication(), null));
        // Major is always 100 and only the minor varies; the tx power of -59 is the reference that
        // rssi is compared with.
        return new Beacon.Builder().setId1(UUID).setId2("100").setId3(String.valueOf(minor))
                .setTxPower(-59).setRssi(rssi).build();
    }

    /** One ranging cycle reported to ProximitySupport; waits for the sender task and its broadcasts. */
    private static void range(Beacon... beacons) throws Exception {
        Field field = ProximitySupport.class.getDeclaredField("instance");
        field.setAccessible(true);
        // The same listener the library registers for ranging, reached through reflection because
        // the field is private.
        RangeNotifier notifier = (RangeNotifier) field.get(null);
        notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), new Region("beacons", Identifier.parse(UUID), null, null));
        // execute uses AsyncTask's serial executor, so this empty task finishes only after any
        // sender task queued by the ranging call.
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        AppTestSupport.waitUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED);
        // Runs the main-thread work queued meanwhile, such as onPostExecute, broadcasts and
        // activity starts, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
