/*
 * Holds the log tag, broadcast action and Intent extra keys shared by the proximity code, and
 * passes a notification between components as only its API id.
 */
package com.lorvimex.libraryview.proximity.setup;

import android.content.Intent;

import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBean;
import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBeanInternal;
import com.lorvimex.appandmapproximitylibrary.proximity.ProximitySupport;

public class ProximityAppConstant {
    public static final String PROXIMITY_LOG_TAG = "PROXY";

    final public static String APP_AND_MAP_BEACON_FOUND_LOCAL_NOTIFICATION_NAME = "APP_AND_MAP_BEACON_FOUND_LOCAL_NOTIFICATION_NAME";
    final public static String NOTIFICATION_API_ID_PARAM_NAME = "NOTIFICATION_API_ID_PARAM_NAME";
    final public static String FROM_BEACON_NOTIFICATION_PARAM_NAME = "FROM_BECON_NOTIFICATION_PARAM_NAME";

    public static Intent setNotificationData(Intent intent, NotificationBeanInternal notificationBeanInternal) {
        // Only the id travels in the Intent; receivers rebuild the bean with
        // getNotificationBeanData.
        intent.putExtra(ProximityAppConstant.NOTIFICATION_API_ID_PARAM_NAME, notificationBeanInternal.notificationBean.id);
        return intent;
    }
    public static NotificationBean getNotificationBeanData(Intent intent) {
        // -1 doubles as the missing-extra marker, so an Intent without the id, or with an id of
        // -1, yields null instead of a lookup.
        int id = intent.getIntExtra(ProximityAppConstant.NOTIFICATION_API_ID_PARAM_NAME, -1);
        if (id == -1)
            return null;
        else
            return ProximitySupport.getNotificationBeanUsingApiId(id);
    }

}
