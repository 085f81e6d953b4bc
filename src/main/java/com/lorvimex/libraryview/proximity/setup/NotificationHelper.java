package com.lorvimex.libraryview.proximity.setup;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvimex.R;
import com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification.NotificationBeanInternal;
import com.lorvimex.libraryview.NotificationReceiver;

import java.util.Random;

public class NotificationHelper {

    static public String LOG_TAG = ProximityAppConstant.PROXIMITY_LOG_TAG;

    private static int staticNotificationId;


    /**
     * Posts a system notification that opens the given activity. The request code is the
     * notification's id, so each posted notification keeps its own PendingIntent and opens its
     * own content.
     */
    public static void sendBeaconFoundLocalNotification(Context context, NotificationBeanInternal notificationBeanInternal, Class<Activity> activityToLaunch, boolean isUrl) {
        Log.d(LOG_TAG, "sendBeaconFoundNotification");

        final Intent intent = new Intent(context, activityToLaunch);
        ProximityAppConstant.setNotificationData(intent, notificationBeanInternal);

        //TODO va comunicato che la activity deve trattare i 3 parametri seguenti
        intent.putExtra(ProximityAppConstant.FROM_BEACON_NOTIFICATION_PARAM_NAME, true);
        // mostra la notifica piu' recente
        Log.d(LOG_TAG, String.format("notification id -> %d", staticNotificationId));
        staticNotificationId++;
        // The caller decides isUrl. A URL bean must have link_url, and otherwise link_content must
        // be non-null or this throws.
        if (isUrl) {
            String url = notificationBeanInternal.notificationBean.link_url;
            intent.putExtra("url", url);
        } else {
            int id = notificationBeanInternal.notificationBean.link_content.id;
            intent.putExtra("EXTRACONTENT", id);
            intent.putExtra("EXTRABEACON", true);
        }

        /*************************************************
         * each notification opens its own content or url: the request code is the
         * notification's id, with FROM_BEACON_NOTIFICATION_PARAM_NAME = true
         ***************************************************/
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notificationBeanInternal.notificationBean.id, // request code
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);

        String messageTitle = notificationBeanInternal.notificationBean.name;
        String message = notificationBeanInternal.notificationBean.description;

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //l'id della notifica indica che se lanciamo piu' notifiche,
        // questa notifica rimuovera' (senza avvisare l'utente) il banner di una precedente notifica con lo stesso id
        Random rand = new Random();
        // nextInt(8999) + 1000 gives ids 1000 to 9998. Two notifications drawing the same id
        // replace each other silently.
        int notificationID = rand.nextInt(9999 - 1000) + 1000;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationReceiver.createNotificationChannel(context);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.pushApiKey));
        //TODO id di una categoria registata
        notificationBuilder.setCategory("msg");
        notificationBuilder.setContentTitle(messageTitle);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSound(notificationSound);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationID, notification);
    }


    /**
     * Used while the app is in the foreground. Only the notification's API id travels in the
     * intent, and receivers resolve the bean from it.
     */
    public static void sendBeaconFoundBroadcast(Context context, NotificationBeanInternal notificationBeanInternal) {
        Log.d(LOG_TAG, "sendBeaconFoundBroadcast");
        final Intent intent = new Intent();
        //TODO centralizzare questo valore (vengono utilizzati 2 costanti molto simili)
        intent.setAction(ProximityAppConstant.APP_AND_MAP_BEACON_FOUND_LOCAL_NOTIFICATION_NAME);
        ProximityAppConstant.setNotificationData(intent, notificationBeanInternal);
        intent.putExtra(ProximityAppConstant.FROM_BEACON_NOTIFICATION_PARAM_NAME, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Lollipop and later get the separate lollipop drawable; earlier releases use the regular
     * round icon.
     */
    private static int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        if (useWhiteIcon == false)
            return R.drawable.notification_round_icon;
        else
            return R.drawable.notification_round_icon_lollipop;
    }
}
