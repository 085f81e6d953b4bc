/*
 * Matches the beacons seen in one ranging pass against the downloaded notifications and reports
 * each hit to a ProximityListener, working on a background thread. The constructor takes the
 * beacon list, the notification list, the DAO holding last-use timestamps and a distance limit.
 * execute() then runs doInBackground, which keeps beacons no farther than the limit, converts each
 * to a PhysicalBeaconBean and asks getNotificationRelatedToPhysicalBeacon for a notification whose
 * identifiers and date window fit. Further private helpers throttle by last-use time, send a
 * tracking event and store a new last-use time through the DAO.
 */
package com.lorvimex.appandmapproximitylibrary.proximity;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvimex.appandmapproximitylibrary.bean.PhysicalBeaconBean;
import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBean;
import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBeanInternal;
import com.lorvimex.appandmapproximitylibrary.db.DaoNotificationLastSentDate;
import com.lorvimex.appandmapproximitylibrary.helper.DateHelper;
import com.lorvimex.appandmapproximitylibrary.listener.ProximityListener;
import com.lorvimex.appandmapproximitylibrary.tracker.TrackerHelper;

import java.util.Date;
import java.util.List;

import org.altbeacon.beacon.Beacon;

public class NotificationSenderAsynch extends AsyncTask<String , Integer, Integer>{

    private static String LOG_TAG = "NotificationSenderAsync";
    /**
     * Read while matching, and written by updateLastSeenDate, for each notification's last-use
     * timestamp.
     */
    private DaoNotificationLastSentDate mDao;
    private ProximityListener mProximityListener;
    private List<Beacon> mBeaconList;
    private List<NotificationBeanInternal> mNotificationInternalList;
	/**
	 * Largest distance, as estimated by AltBeacon's getDistance, at which a beacon still counts;
	 * compared with <=.
	 */
	private float mMinDistanceBeacon;

    public NotificationSenderAsynch(DaoNotificationLastSentDate dao, ProximityListener proximityListener,
                                     List<Beacon> beaconList, List<NotificationBeanInternal> notificationInternalList, float minDistanceBeacon){
        super();
        this.mDao = dao;
        this.mProximityListener = proximityListener;
        this.mBeaconList = beaconList;
        this.mNotificationInternalList = notificationInternalList;
        this.mMinDistanceBeacon = minDistanceBeacon;
    }
    @Override
    protected Integer doInBackground(String... strings) {
        Beacon beacon;
        Log.d("PROXY", "Beacon list size =" + mBeaconList.size());
        for (int j=0; j<mBeaconList.size();j++){
            beacon = mBeaconList.get(j);
            // Example: with a limit of 1.5, a beacon estimated at 1.2 is matched and one at 2.0 is
            // skipped.
            if (beacon.getDistance()<= mMinDistanceBeacon){
                Log.v(LOG_TAG, String.format("found beacon %s %s %s rssi[%d] distance[%f]", beacon.getId1().toString(),
                        beacon.getId2().toString(), beacon.getId3().toString(), beacon.getRssi(), beacon.getDistance()));
                PhysicalBeaconBean physicalBeaconBean = PhysicalBeaconBean
                        .fromBeaconObject(beacon);
                NotificationBeanInternal notificationBeanInternal = getNotificationRelatedToPhysicalBeacon(physicalBeaconBean);
                // A beacon with no matching or currently valid notification produces no callback,
                // and several beacons matching the same notification each trigger one.
                if (notificationBeanInternal!=null)
                    mProximityListener.beaconFound(notificationBeanInternal);
            }
        }
        return null;
    }

    /**
     * Recupera la notifica collegata al beacon fisico trovato
     * @param physicalBeaconBean
     * @return
     */
    private NotificationBeanInternal getNotificationRelatedToPhysicalBeacon (
                                        PhysicalBeaconBean physicalBeaconBean) {

        // The first notification whose uuid (case-insensitive), major and minor match decides the
        // result. If its dates are out of range, null is returned without looking at later
        // entries.
        for (NotificationBeanInternal notificationBeanInternal : mNotificationInternalList) {
            NotificationBean notificationBean = notificationBeanInternal.notificationBean;
            if (notificationBean.beacon.uuid
                    .equalsIgnoreCase(physicalBeaconBean.uuid)
                    && (notificationBean.beacon.major == physicalBeaconBean.major)
                    && (notificationBean.beacon.minor == physicalBeaconBean.minor)
                    && (physicalBeaconBean.distance <= mMinDistanceBeacon)) {

                // Dates compare strictly, so at exactly enabled_from or enabled_to the
                // notification is not valid. Example: a window from 09:00 to 18:00 accepts 12:00
                // but rejects 08:59 and 18:00.
                Date now = new Date();
                boolean dateValid = false;
                // controllo se la notifica è programmata con date
                if ((notificationBean.enabled_from != null)
                        && (notificationBean.enabled_to != null)) {
                    if (now.after(notificationBean.enabled_from)
                            && now.before(notificationBean.enabled_to)) {
                        dateValid = true;
                    }
                    // controllo se controllare solo in base a data minima
                } else if ((notificationBean.enabled_from != null)
                        && (notificationBean.enabled_to == null)) {
                    if (now.after(notificationBean.enabled_from)) {
                        dateValid = true;
                    }
                    // controllo il limite massimo di validità
                } else if ((notificationBean.enabled_from == null)
                        && (notificationBean.enabled_to != null)) {
                    if (now.before(notificationBean.enabled_to)) {
                        dateValid = true;
                    }
                } else if ((notificationBean.enabled_from == null)
                        && (notificationBean.enabled_to == null)) {
                    // nessun limite di date: sempre valida
                    dateValid = true;
                }

                // data dell'ultimo uso
                notificationBeanInternal.__internal_use_dateLastUse = mDao
                        .readNotificationTimestamp(notificationBeanInternal);

                // By this point the last-use timestamp has been loaded onto the wrapper from the
                // DAO, whether or not the dates are valid.
                if (dateValid == true) {
                    return notificationBeanInternal;
                } else {
                    return null;
                }

            }
        }
        return null;
    }
    /**
     * Returns true and stamps the current time as last use when more than 30 whole seconds have
     * passed since the stored last use, otherwise false. Example: 40 s gives true, exactly 30 s
     * gives false. The stored date must be non-null, since DateHelper calls getTime on it.
     */
    private Boolean checkIfNotificationAlreadyLauchedIn24Hours(
            NotificationBeanInternal notificationBeanInternal) {
        if (DateHelper
                .checkIfSomeSecondsSinceDate(
                        notificationBeanInternal.__internal_use_dateLastUse,
                        30)) {
            Log.d(LOG_TAG,
                    String.format(
                            "lancio della notifica id -> %d dopo il primo lancio. Data lancio precedente -> %s\n adesso -> %s",
                            notificationBeanInternal.notificationBean.id,
                            DateHelper
                                    .formatDateForPrinting(notificationBeanInternal.__internal_use_dateLastUse),
                            DateHelper.formatDateForPrinting(new Date())));
            // data notifica vecchia
            // aggiorno la data di uso
            notificationBeanInternal.__internal_use_dateLastUse = new Date();

            Log.d(LOG_TAG, "data valida per dnotifica:"
                    + notificationBeanInternal.notificationBean.id);
            return true;

        } else {
            return false;
        }

    }


    /**
     * Sends the same tracking event for every notification; any exception from TrackerHelper is
     * printed and ignored.
     */
    private void trackNotificationBeanSignaled(NotificationBean observedNotification) {
        try {
            TrackerHelper.trackData("ProximityTracking","NotificationFired"
                    ,"Android");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * aggiorno la data di ultimo uso nel database
     * @param notificationBeanInternal
     */
    private void updateLastSeenDate(NotificationBeanInternal notificationBeanInternal) {
        // A single Date goes to both the database and the wrapper, so both hold the identical
        // timestamp.
        Date now = new Date();
        mDao.updateNotificationTimestamp(notificationBeanInternal, now);

        // set it locale to the update
        notificationBeanInternal.__internal_use_dateLastUse = now;
    }
}
