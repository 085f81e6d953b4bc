/*
 * Reacts to beacon detections and throttles them per notification through a stored last-sent time.
 * beaconFound lets a detection through only when no time is stored for it, or when DateHelper
 * reports that expired_beacon has passed since that time. It then stores the current time. In
 * background it posts a system notification that opens DetailActivity or ShowUrlActivity; in
 * foreground it sends a local broadcast. The singleton, the dao and expired_beacon are static, so
 * getInstance must run before beaconFound to create the dao.
 */
package com.lorvimex.libraryview.proximity.setup;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBeanInternal;
import com.lorvimex.appandmapproximitylibrary.db.DaoNotificationLastSentDate;
import com.lorvimex.appandmapproximitylibrary.helper.ApplicationLifecycleHelper;
import com.lorvimex.appandmapproximitylibrary.helper.DateHelper;
import com.lorvimex.appandmapproximitylibrary.listener.ProximityListener;

import java.util.Date;

public class ProximityListenerManager implements ProximityListener {

    private static String LOG_TAG = ProximityAppConstant.PROXIMITY_LOG_TAG;
    /**
     * Set only together with the lifecycle helper, when the application context is an Application;
     * both stay null otherwise.
     */
    private Context mApplicationContext;
    private static ProximityListenerManager staticProximityManagerInstance;
    /**
     * Created once from whichever context reaches getInstance first, and shared by every
     * throttling read and write.
     */
    private static DaoNotificationLastSentDate mDao;
    /**
     * Interval handed to DateHelper as the gap required before the same notification goes through
     * again.
     */
    private static int expired_beacon;
    private ApplicationLifecycleHelper applicationLifecycleHelper;


    /**
     * Process-wide singleton. Only the first call's context is used, through its Application. The
     * dao is built once from the first context. expired_beacon is overwritten on every call, so the
     * last caller's value applies to all.
     */
    public static synchronized ProximityListenerManager getInstance(Context context, int expired_beacon) {
        if (staticProximityManagerInstance == null) {
            staticProximityManagerInstance = new ProximityListenerManager();
            if (context.getApplicationContext() instanceof Application) {
                staticProximityManagerInstance.applicationLifecycleHelper = new ApplicationLifecycleHelper(context.getApplicationContext());
                staticProximityManagerInstance.mApplicationContext = context.getApplicationContext();
            } else {
                Log.w(LOG_TAG, "Il context passato non e' di tipo ApplicationContext e non sara' possibile determinare quando app passa da fg -> bg e viceversa");
            }
        }
        if (mDao == null) {
            mDao = new DaoNotificationLastSentDate(context);
        }
        ProximityListenerManager.expired_beacon = expired_beacon;
        return staticProximityManagerInstance;
    }

    private ProximityListenerManager() {
    }

    private Boolean isFirstTimeTodayForNotification(NotificationBeanInternal notificationBeanInternal) {
        Date dateLastPost = mDao.readNotificationTimestamp(notificationBeanInternal);
        boolean result;
        // A null date means no time was ever stored for this notification, so its first detection
        // always goes through.
        if (dateLastPost == null || DateHelper.checkIfSomeSecondsSinceDate(dateLastPost, expired_beacon)) {
            result = true;
            Log.d(LOG_TAG, "PRIMA VOLTA OGGI per idnotifica:" + notificationBeanInternal.notificationBean.name);
        } else {
            result = false;
            Log.d(LOG_TAG, "GIA' VISTA OGGI:" + notificationBeanInternal.notificationBean.id);
        }
        return result;
    }

    private void updateLastSeenDate(NotificationBeanInternal notificationBeanInternal) {
        Date now = new Date();
        mDao.updateNotificationTimestamp(notificationBeanInternal, now);
        // The stamp lands on the copy made by internalBeanFromBean, so the caller's bean keeps its
        // own dateLastUse.
        notificationBeanInternal.__internal_use_dateLastUse = now;
    }

    private NotificationBeanInternal internalBeanFromBean(NotificationBeanInternal bean) {
        NotificationBeanInternal notificationBeanInternal;
        notificationBeanInternal = new NotificationBeanInternal();
        // The copy shares the same notificationBean but starts with no last-use date.
        notificationBeanInternal.notificationBean = bean.notificationBean;
        notificationBeanInternal.__internal_use_dateLastUse = null;
        return notificationBeanInternal;
    }

    @Override
    public void beaconFound(NotificationBeanInternal internalBean) {
        if (!isFirstTimeTodayForNotification(internalBean)) {
            Log.d(LOG_TAG, "Ignoro notifica " + internalBean.notificationBean.name);
        } else {
            // The time is stored before routing, so this detection counts as sent even when there
            // is no link to open or the activity class cannot be loaded.
            updateLastSeenDate(internalBeanFromBean(internalBean)); //aggiorna a time attuale la notifica ricevuta

            if (applicationLifecycleHelper.getBackgroundMode()) {
                Log.d(LOG_TAG, "Background -> send notification");
                Class classToLaunch = null;
                try {
                    String nameOfClass = null;
                    boolean isUrl = false;
                    // link_content takes priority over link_url, as in ShowProximityDetailHelper.
                    if (internalBean.notificationBean.link_content != null) {
                        nameOfClass = "com.lorvimex.libraryview.DetailActivity";
                        isUrl = false;
                    } else if (internalBean.notificationBean.link_url != null) {
                        nameOfClass = "com.lorvimex.libraryview.proximity.support.url.ShowUrlActivity";
                        isUrl = true;
                    } else {
                        // With neither there is nothing to open, so nothing is posted.
                        return;
                    }
                    // Loading by name means a missing class surfaces as ClassNotFoundException,
                    // which is only logged, and no notification is posted.
                    classToLaunch = Class.forName(nameOfClass);

                    NotificationHelper.sendBeaconFoundLocalNotification(mApplicationContext, internalBean, classToLaunch, isUrl);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.e(LOG_TAG, String.format("non trovata la classe dell'activity, quini la notifica non verra' lanciata :( -> %s", e.getMessage()));
                }
            } else {
                Log.d(LOG_TAG, "Foreground -> send local broadcast");
                // The broadcast carries only the API id and the from-beacon flag; receivers
                // resolve the bean through ProximityAppConstant.getNotificationBeanData.
                NotificationHelper.sendBeaconFoundBroadcast(mApplicationContext, internalBean);
            }
        }
    }
}
