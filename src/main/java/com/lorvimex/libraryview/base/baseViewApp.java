/*
 * Application class that, when settings enable it, starts the proximity (beacon) library once and
 * reacts to its lifecycle callbacks. onCreate calls setupProximityLib. The library's
 * initialSetupDone callback then starts the notification download, and
 * finishDownloadingNotification registers a local broadcast receiver. Each beacon broadcast
 * reaches manageBeacon, which drops a repeated notification id and otherwise shows the matching
 * detail.
 */
package com.lorvimex.libraryview.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBean;
import com.lorvimex.appandmapproximitylibrary.helper.AndroidVersionHelper;
import com.lorvimex.appandmapproximitylibrary.listener.ProximityLifecycle;
import com.lorvimex.appandmapproximitylibrary.proximity.ProximitySupport;
import com.lorvimex.libraryview.proximity.helper.ShowProximityDetailHelper;
import com.lorvimex.libraryview.proximity.helper.UserPrefsHelper;
import com.lorvimex.libraryview.proximity.setup.ProximityAppConstant;
import com.lorvimex.libraryview.proximity.setup.ProximityListenerManager;
import com.lorvimex.restlibrary.base.baseApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class baseViewApp extends com.lorvimex.restlibrary.base.baseApp implements ProximityLifecycle {

    /**
     * Read from settings in onCreate before setup, because setupProximityLib passes it to the
     * listener manager.
     */
    private int beaconExpireTimeout;
    private BroadcastReceiver mProximityBroadcastReceiver;
    /**
     * Id of the last notification-triggered beacon handled; it starts at 0 and each new id is
     * compared against it to skip repeats.
     */
    private int lastNotificationId;
    public boolean proximity_started = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // setto prop
        UserPrefsHelper.setDetailCurrentlyShown(this, false);

        if (getSettings().EnableProximityLibrary()) {

            beaconExpireTimeout = getSettings().getBeaconExpireTimeout();
            setupProximityLib();
        } else
            Log.d("PROXY", "NO PROXY FOR THIS APP");
    }

    public void setupProximityLib() {
        // The started flag turns repeated calls into no-ops. It is set only after the setup call,
        // so on a device without compatible BLE it stays false and nothing is started.
        if (!isProximity_started()) {
            if (AndroidVersionHelper.checkIfAndroidVersionIsCompatibleWithBLE()) {
                ProximitySupport.setup(
                        getApplicationContext(),
                        ProximityListenerManager.getInstance(getApplicationContext(), beaconExpireTimeout),
                        this,
                        getSettings().getApiKey(),
                        getSettings().getBeaconRadius(),
                        3000,
                        1000,
                        3000,
                        1000,
                        true,
                        baseApp.getSettings().getAnalyticId());


                Log.d("PROXY", "STARTED");
                setProximity_started(true);
            }
        } else
            Log.d("PROXY", "ALREADY STARTED");
    }

    @Override
    public void downloadNotificationError() {

        Log.d(TAG, "downloadNotificationError");

    }

    @Override
    public void initialSetupDone() {
        Log.d(TAG, "setup configurazione effettuato...procediamo con il download del json delle notifiche utilizzando server API");
        // A failure to start the download is caught and logged so it cannot escape this callback.
        try {
            ProximitySupport.startNotificationDownload();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "eccezione nella partenza del d/l del notification json utilizzando server API");
        }

    }

    @Override
    public void errorNotificationDataFromServerAPI() {
        Log.d(TAG, "errorNotificationDataFromServerAPI");
    }

    @Override
    public void bleNotAvailable() {
        Log.d(TAG, "bleNotAvailable");
    }

    private void setupBeaconReceiver() {
        Log.d(TAG, "setupBeaconReceiver");

        // The null check registers at most one receiver even if the download finishes more than
        // once.
        if (mProximityBroadcastReceiver == null) {
            mProximityBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    manageBeacon(intent);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mProximityBroadcastReceiver,
                    new IntentFilter("APP_AND_MAP_BEACON_FOUND_LOCAL_NOTIFICATION_NAME"));
        }
    }

    private void manageBeacon(Intent intent) {

        // Notification-triggered intents carry an API id, -1 when missing. Two broadcasts with id
        // 7 in a row show the detail once, while ids 7, 8, 7 show it three times, because only the
        // last id is remembered. Plain beacon intents skip this check.
        boolean mustManageANotification= intent.getBooleanExtra(ProximityAppConstant.FROM_BEACON_NOTIFICATION_PARAM_NAME,false);
        int notificationId=intent.getIntExtra(ProximityAppConstant.NOTIFICATION_API_ID_PARAM_NAME,-1);

        if (mustManageANotification){
            if (lastNotificationId==notificationId){

                Log.d(TAG, String.format("notifica beacon gia' gestita [%d]",notificationId));
                return;
            }else{
                lastNotificationId=notificationId;
            }
        }

        // Intents without decodable notification data are logged and ignored.
        NotificationBean nb = ProximityAppConstant.getNotificationBeanData(intent);

        if (nb == null){
            Log.d("PROXY", "manageBeacon - nb is null ");
            return;
        }

        String result = String.format("\n--------------\n%s\n%s\n",
                new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()),
                nb.name);

        if (mustManageANotification)
            result=String.format("%s FROM NOTIFICATION [%d]\n\n",result,intent.getIntExtra(ProximityAppConstant.NOTIFICATION_API_ID_PARAM_NAME,-1));

        Log.d(TAG, result);

        ShowProximityDetailHelper.showDetailForNotification(this,nb);

    }

    @Override
    public void finishDownloadingNotification() {
        setupBeaconReceiver();

    }

    public boolean isProximity_started() {
        return proximity_started;
    }

    public void setProximity_started(boolean proximity_started) {
        this.proximity_started = proximity_started;
    }
}
