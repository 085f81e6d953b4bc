/*
 * Keeps one shared instance that finds iBeacon-style beacons near the device and passes them to
 * notification logic. setup() replaces that instance with one holding the caller's settings and
 * checks BLE support, reporting through ProximityLifecycle. startNotificationDownload(), which
 * throws unless setup() ran first, fetches notification JSON through HttpDownloader. On failure it
 * falls back to a stored copy. manageJsonString() parses the JSON, registers one monitored region
 * per distinct beacon UUID and binds the BeaconManager. Entering a region starts ranging, and each
 * ranging result goes, nearest beacon first, to NotificationSenderAsynch together with the parsed
 * notification list.
 */
package com.lorvimex.appandmapproximitylibrary.proximity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.lorvimex.R;
import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBean;
import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBeanInternal;
import com.lorvimex.appandmapproximitylibrary.db.DaoNotificationLastSentDate;
import com.lorvimex.appandmapproximitylibrary.helper.ApplicationLifecycleHelper;
import com.lorvimex.appandmapproximitylibrary.helper.BLEHelper;
import com.lorvimex.appandmapproximitylibrary.helper.FileHelper;
import com.lorvimex.appandmapproximitylibrary.helper.HttpDownloader;
import com.lorvimex.appandmapproximitylibrary.helper.ServerApiHelper;
import com.lorvimex.appandmapproximitylibrary.json.JsonParser;
import com.lorvimex.appandmapproximitylibrary.listener.ProximityLifecycle;
import com.lorvimex.appandmapproximitylibrary.listener.ProximityListener;
import com.lorvimex.appandmapproximitylibrary.tracker.TrackerHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONException;

/**
 * Acts as its own region notifier, range notifier, beacon consumer and download delegate, so every
 * library and download callback arrives on this one object.
 */
public class ProximitySupport implements BootstrapNotifier, RangeNotifier, BeaconConsumer, HttpDownloader.HttpDownloaderDelegate {

    private static String LOG_TAG = "ProximitySupport";
    private static String TRACKID = "UA-00000000-0";
    /**
     * Static methods read this field, and each setup() call replaces it with a fresh object.
     */
    private static ProximitySupport instance;
    private BackgroundPowerSaver mBackgroundPowerSaver;
    private RegionBootstrap regionBootstrap;
    private BeaconManager mBeaconManager;
    // The Android Context in which we operate.
    private Context mContext;
    private ApplicationLifecycleHelper applicationLifecycleHelper;
    private ProximityListener mProximityListener;
    private String mApiKey;
    private ProximityLifecycle mProximityLifecycle;
    /**
     * Stays null until the first successful parse, and is then replaced as a whole on each later
     * parse. Ranging and getNotificationBeanUsingApiId() read it.
     */
    private List<NotificationBeanInternal> mNotificationBeanInternalList;
    /**
     * Not used here; it is passed unchanged to NotificationSenderAsynch with every ranging result.
     */
    private float mMinDistanceBeacon;
    private DaoNotificationLastSentDate mDao;

    /**
     * These four periods are stored by setup() and applied only in onBeaconServiceConnect(), after
     * the manager has been bound.
     */
    private int mBackgroundRangingTimeMilliseconds;
    private int mBackgroundIntervalBetweenRangingTimeMilliseconds;
    private int mForegroundRangingTimeMilliseconds;
    private int mForegroundIntervalBetweenRangingTimeMilliseconds;


    /**
     * Private so that instances are created only by setup().
     */
    private ProximitySupport() {

    }

    /**
     * App-mode setup. Tracking starts only when pSendTrack is true, using the caller's trackerId,
     * and a tracker failure is only logged.
     */
    public static void setup(Context context,
                             ProximityListener pProximityListener,
                             ProximityLifecycle pProximityLifecycle,
                             String pApiKey,
                             float minDistanceBeacon,
                             final int pBackgroundRangingTimeMilliseconds,
                             final int pBackgroundIntervalBetweenRangingTimeMilliseconds,
                             final int foregroundRangingTimeMilliseconds,
                             final int foregroundIntervalBetweenRangingTimeMilliseconds,
                             boolean pSendTrack, String trackerId) {


        Log.d(LOG_TAG, "setup proximity - app mode");

        if (pSendTrack) {
            try {
                TrackerHelper.setupTracker(trackerId, context);
            } catch (Exception e) {
                Log.e(LOG_TAG, "problemi con il setup di google analytics");
            }
        }

        // The instance is filled before the BLE check, so even without BLE a later
        // startNotificationDownload() finds a non-null instance and does not throw.
        ProximitySupport.instance = new ProximitySupport();
        ProximitySupport.instance.mDao = new DaoNotificationLastSentDate(context);
        ProximitySupport.instance.mContext = context;
        ProximitySupport.instance.mProximityListener = pProximityListener;
        ProximitySupport.instance.mProximityLifecycle = pProximityLifecycle;
        ProximitySupport.instance.mApiKey = pApiKey;
        ProximitySupport.instance.mMinDistanceBeacon = minDistanceBeacon;

        instance.mBackgroundRangingTimeMilliseconds = pBackgroundRangingTimeMilliseconds;
        instance.mBackgroundIntervalBetweenRangingTimeMilliseconds = pBackgroundIntervalBetweenRangingTimeMilliseconds;
        instance.mForegroundRangingTimeMilliseconds = foregroundRangingTimeMilliseconds;
        instance.mForegroundIntervalBetweenRangingTimeMilliseconds = foregroundIntervalBetweenRangingTimeMilliseconds;

        //verifica supporto bluetooth LOW ENERGY dalla versione 4.3 di android
        if (!BLEHelper.checkIfCanUseProximityFeatures(context)) {
            // Without BLE support the caller gets bleNotAvailable() and never gets
            // initialSetupDone().
            Log.w(LOG_TAG, "BLE non supportato e/o andoid version < 4.3");
            instance.mProximityLifecycle.bleNotAvailable();
            return;
        }


        // Nothing is downloaded yet: the caller must still call startNotificationDownload() to
        // start monitoring.
        pProximityLifecycle.initialSetupDone();


    }

    /**
     * SDK-mode setup. It always tries to start the tracker with the class's fixed TRACKID before
     * any field is set, and otherwise matches the app-mode overload.
     */
    public static void setup(Context context, ProximityListener pProximityListener,
                             ProximityLifecycle pProximityLifecycle,
                             String pApiKey, float minDistanceBeacon, final int pBackgroundRangingTimeMilliseconds, final int pBackgroundIntervalBetweenRangingTimeMilliseconds, final int foregroundRangingTimeMilliseconds, final int foregroundIntervalBetweenRangingTimeMilliseconds) {

        try {
            TrackerHelper.setupTracker(TRACKID, context);

        } catch (Exception e) {
            Log.e(LOG_TAG, "problemi con il setup di google analytics");
        }


        Log.d(LOG_TAG, "setup proximity - SDK mode");

        ProximitySupport.instance = new ProximitySupport();
        ProximitySupport.instance.mDao = new DaoNotificationLastSentDate(context);
        ProximitySupport.instance.mContext = context;
        ProximitySupport.instance.mProximityListener = pProximityListener;
        ProximitySupport.instance.mProximityLifecycle = pProximityLifecycle;
        ProximitySupport.instance.mApiKey = pApiKey;
        ProximitySupport.instance.mMinDistanceBeacon = minDistanceBeacon;
        instance.mBackgroundRangingTimeMilliseconds = pBackgroundRangingTimeMilliseconds;
        instance.mBackgroundIntervalBetweenRangingTimeMilliseconds = pBackgroundIntervalBetweenRangingTimeMilliseconds;
        instance.mForegroundRangingTimeMilliseconds = foregroundRangingTimeMilliseconds;
        instance.mForegroundIntervalBetweenRangingTimeMilliseconds = foregroundIntervalBetweenRangingTimeMilliseconds;

        //verifica supporto bluetooth LOW ENERGY dalla versione 4.3 di android
        if (!BLEHelper.checkIfCanUseProximityFeatures(context)) {
            Log.d(LOG_TAG, "BLE non supportato e/o andoid version < 4.3");
            instance.mProximityLifecycle.bleNotAvailable();
            return;
        }


        pProximityLifecycle.initialSetupDone();


    }

    public static void startNotificationDownload() throws Exception {

        if (ProximitySupport.instance == null)
            throw new Exception("Must call ProximitySupport.setup() first");

        // The base URL comes from a string resource, so each build can point at its own server.
        String url = ServerApiHelper.getProximityNotificationUrl(ProximitySupport.instance.mContext.getString(R.string.proximity_url), ProximitySupport.instance.mApiKey);

        // This instance is the delegate, so the result comes back in httpDownloaderFinish() or
        // httpDownloaderFail().
        HttpDownloader downloader = new HttpDownloader(ProximitySupport.instance.mContext, ProximitySupport.instance);
        downloader.execute(url);
    }

    @Override
    public void didEnterRegion(Region region) {
        Log.d(LOG_TAG, "Got a didEnterRegion call" + region.getUniqueId() + " " + region.toString());

        // The notifier is set again on every entry, which makes sure ranging results reach
        // didRangeBeaconsInRegion(). A RemoteException is only logged, and that region is then
        // left unranged.
        mBeaconManager.setRangeNotifier(this);
        try {
            mBeaconManager.startRangingBeaconsInRegion(region);

        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, String.format("Problemi con il ranging -> %s", e.getMessage()));
        }

    }

    @Override
    public void didExitRegion(Region region) {
        // Ranging started on entry is not stopped here.
        Log.d(LOG_TAG, "Got a didExitRegion call");

    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {

        Log.d(LOG_TAG, "didRangeBeaconsInRegion-" + region.getUniqueId());
        Log.d(LOG_TAG, "Beacons ranged size-" + collection.size());

        // The collection is copied so it can be sorted. Beacons at 4.0 m, 0.8 m and 2.5 m end up
        // as 0.8, 2.5, 4.0, nearest first.
        List<Beacon> lst = new ArrayList(collection);
        Collections.sort(lst, new Comparator<Beacon>() {
            public int compare(Beacon o1, Beacon o2) {
                return Double.compare(o1.getDistance(), o2.getDistance());
            }
        });

        // The task gets the list reference current at this moment. A later parse assigns a new
        // list to the field and does not change this one.
        NotificationSenderAsynch asyncTask = new NotificationSenderAsynch(mDao, mProximityListener, lst, mNotificationBeanInternalList, mMinDistanceBeacon);
        asyncTask.execute();
    }

    @Override
    public void onBeaconServiceConnect() {

        // The power saver is created with the stored context, and the four scan periods are then
        // taken from setup().
        mBackgroundPowerSaver = new BackgroundPowerSaver(this.mContext);

        mBeaconManager.setBackgroundBetweenScanPeriod(mBackgroundIntervalBetweenRangingTimeMilliseconds);
        mBeaconManager.setBackgroundScanPeriod(mBackgroundRangingTimeMilliseconds);
        mBeaconManager.setForegroundBetweenScanPeriod(mForegroundIntervalBetweenRangingTimeMilliseconds);
        mBeaconManager.setForegroundScanPeriod(mForegroundRangingTimeMilliseconds);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        // The binding asked for by BeaconConsumer goes through the Context given to setup().
        return this.mContext.bindService(intent, serviceConnection, i);
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        this.mContext.unbindService(serviceConnection);
    }

    @Override
    public Context getApplicationContext() {
        return this.mContext.getApplicationContext();
    }

    @Override
    public void httpDownloaderFinish(String result) {
        manageJsonString(result);
    }

    @Override
    public void httpDownloaderFail() {

        // Only the stored JSON file is read here. Null means it was never saved or could not be
        // read.
        String storedJson = FileHelper.readStringFromPrivateFile(ProximitySupport.instance.mContext, FileHelper.PROXIMITY_JSON_FILENAME);

        if (storedJson == null) {

            // se null il file json non e' mai stato scaricato
            // oppure la lettura dal file e' fallita
            Log.e(LOG_TAG, "Json non scaricato e non e' possibile caricare json locale..non e' possibile abilitare le funzionalita' di proximity");
            // Proximity stays off. No regions are registered and no parse is attempted.
            this.mProximityLifecycle.downloadNotificationError();
        } else {
            manageJsonString(storedJson);
        }

    }

    /**
     * The list is stored before monitoring starts, so the ranging callbacks already have
     * notifications to match against. The beacon layout is added before the region bootstrap
     * binds, as the scanner takes the parsers it has then. Binding the beacon manager leads to
     * onBeaconServiceConnect(), which applies the scan periods. A parse
     * failure leaves the previous list and regions untouched.
     */
    private void manageJsonString(String result) {

        try {
            // If parsing throws, the assignment below is skipped, so the earlier list, if any, is
            // kept.
            List<NotificationBeanInternal> lst = JsonParser.parseNotificationJson(result);

            this.mNotificationBeanInternalList = lst;

            // Duplicate UUIDs are merged first, so there is exactly one region per distinct UUID.
            List<Region> regionList = this.getRegionsToRegister(this.getBeaconsFromNotifications(lst));

            instance.mBeaconManager = BeaconManager.getInstanceForApplication(this.mContext);

            //parser per gestire il beacon ibeacon
            instance.mBeaconManager.getBeaconParsers().add(new BeaconParser().
                    setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

            // On a repeat run the old bootstrap is disabled, so regions from the previous JSON
            // stop being monitored.
            if (instance.regionBootstrap != null)
                instance.regionBootstrap.disable();
            instance.regionBootstrap = new RegionBootstrap(instance, regionList);

            instance.mBeaconManager.bind(instance);

            // Created only after a successful parse. It is not created when BLE is missing or the
            // JSON is bad.
            instance.applicationLifecycleHelper = new ApplicationLifecycleHelper(this.mContext);

            this.mProximityLifecycle.finishDownloadingNotification();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "errore:" + e.getMessage());
            Log.e(LOG_TAG, "errore:" + e.getCause());
            Log.e(LOG_TAG, "errore:" + e.getLocalizedMessage());
            Log.e(LOG_TAG, "errore:" + e.fillInStackTrace());
            Log.e(LOG_TAG, "errore:" + e.toString());

            Log.e(LOG_TAG, "errore parsing json notifche");
            this.mProximityLifecycle.errorNotificationDataFromServerAPI();
        } catch (ParseException e) {
            // A date-format problem inside the JSON is reported to the caller the same way as
            // malformed JSON.
            this.mProximityLifecycle.errorNotificationDataFromServerAPI();
            e.printStackTrace();
        }
    }

    /**
     * Does a linear search of the last parsed list and returns the first bean whose id matches. It
     * returns null if nothing has been parsed yet or no id matches.
     */
    public static NotificationBean getNotificationBeanUsingApiId(int pId) {

        if (instance.mNotificationBeanInternalList == null)
            return null;

        for (NotificationBeanInternal t : instance.mNotificationBeanInternalList) {

            if (t.notificationBean.id == pId)
                return t.notificationBean;

        }

        return null;
    }

    /**
     * Removes duplicate UUIDs while keeping the order in which each first appears. Notifications
     * with UUIDs A, B, A give [A, B].
     */
    private List<String> getBeaconsFromNotifications(List<NotificationBeanInternal> lst) {

        List<String> beacons = new ArrayList<String>();

        for (NotificationBeanInternal n : lst) {

            if (beacons.contains(n.notificationBean.beacon.uuid) == false)
                beacons.add(n.notificationBean.beacon.uuid);

        }

        return beacons;
    }

    /**
     * Region ids are the app name plus a 1-based index, for example "App1" and "App2". Major and
     * minor are left null, so any beacon with that UUID matches. Identifier.parse() is given each
     * UUID exactly as it appears in the JSON.
     */
    private List<Region> getRegionsToRegister(List<String> beacons) {

        Context context = this.mContext.getApplicationContext();
        String appName = context.getResources().getString(R.string.app_name);

        List<Region> ret = new ArrayList<Region>();

        int i = 1;

        for (String uuid : beacons) {

            Region tmpRegion = new Region(appName + i, Identifier.parse(uuid), null, null);


            Log.d(LOG_TAG, "tmpRegion uuid=" + tmpRegion.getId1());
            ret.add(tmpRegion);
            i++;
        }

        return ret;
    }
}
