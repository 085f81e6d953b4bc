/*
 * Opens the detail screen tied to a proximity notification by building an explicit Intent and
 * firing it through a PendingIntent. showDetailForNotification does nothing while UserPrefsHelper
 * reports a detail already shown. Otherwise it opens the content screen when link_content is set,
 * falls back to the URL screen when only link_url is set, and does nothing when neither is set.
 * Both screens receive the from-beacon-notification flag from ProximityAppConstant.
 */
package com.lorvimex.libraryview.proximity.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBean;
import com.lorvimex.libraryview.DetailActivity;
import com.lorvimex.libraryview.proximity.setup.ProximityAppConstant;
import com.lorvimex.libraryview.proximity.support.url.ShowUrlActivity;

public class ShowProximityDetailHelper {

    public static final String LOG_TAG = "PROXY";

    public static void showDetailForNotification(Context context, NotificationBean notification) {
        // The answer comes from UserPrefsHelper's in-memory counter, so it is true only while
        // calls to setDetailCurrentlyShown with true outnumber those with false.
        if (UserPrefsHelper.getDetailCurrentlyShown(context)) {
            Log.d(LOG_TAG, "Non e' possibile mostrare il dettaglio assocaito al beacon in quanto se ne sta mostrando gia' una");
            return;
        }

        // When both links are set, the content wins and the URL is ignored.
        if (notification.link_content != null)
            showDetailForContentId(context, notification.link_content.id);
        else if (notification.link_url != null)
            showDetailForUrl(context, notification.link_url);
    }

    private static void showDetailForUrl(Context context, String url) {
        Intent intent = new Intent(context, ShowUrlActivity.class);
        intent.putExtra("url", url);
        intent.putExtra(ProximityAppConstant.FROM_BEACON_NOTIFICATION_PARAM_NAME, true);
        sendUsingPendingIntent(context, intent);
    }

    private static void showDetailForContentId(Context context, int contentId) {
        Intent intent = new Intent(context, DetailActivity.class);
        // The content id goes under EXTRACONTENT, the same key NotificationHelper uses for its
        // content notifications.
        intent.putExtra("EXTRACONTENT", contentId);
        intent.putExtra("EXTRANOTIFICATION", true);
        intent.putExtra("EXTRABEACON", true);
        intent.putExtra("is_poi", false);
        intent.putExtra("search", true);
        intent.putExtra(ProximityAppConstant.FROM_BEACON_NOTIFICATION_PARAM_NAME, true);
        sendUsingPendingIntent(context, intent);
    }

    /**
     * The fixed request code 22 with FLAG_UPDATE_CURRENT gives an existing matching PendingIntent
     * this intent's extras. Any failure to create or send it is only logged.
     */
    private static void sendUsingPendingIntent(Context context, Intent intent){
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 22, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (Exception e) {
            Log.d(LOG_TAG, "MOSTRIAMO Exception "+e.getMessage());
            e.printStackTrace();
        }
    }
}
