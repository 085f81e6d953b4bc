/*
 * Posts a local reminder notification when a broadcast arrives, using the name, content id and
 * notification id that the sender put on the intent as extras. Tapping it opens DetailActivity for
 * that content with HomeActivity beneath it, so Back leads to the home screen. The channel is
 * registered first through NotificationReceiver.createNotificationChannel, and the builder uses
 * the same string resource as channel id.
 */
package com.lorvimex.libraryview;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.lorvimex.R;

import java.util.Random;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra keys that whoever schedules this broadcast must put on the intent; onReceive reads
     * them by exactly these names.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String CONTENT_ID = "content-id";
    public static String NOTIFICATION_NAME = "notification-name";

    @Override
    public void onReceive(Context context, Intent intent) {
        String name= intent.getStringExtra(NOTIFICATION_NAME);
        // A missing content id yields -1, which is passed on unchanged to DetailActivity under
        // EXTRACONTENT.
        int content_id=intent.getIntExtra(CONTENT_ID,-1);
        // Request code for the PendingIntent, from 1000 to 9998 inclusive because nextInt(8999)
        // returns 0..8998; distinct codes keep FLAG_UPDATE_CURRENT from overwriting the extras of
        // another reminder's PendingIntent.
        int id_intent = new Random().nextInt(8999) + 1000;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent mainIntent = new Intent(context, HomeActivity.class);
        Intent detailIntent = new Intent(context, DetailActivity.class);
        detailIntent.putExtra("EXTRACONTENT", content_id);
        detailIntent.putExtra("EXTRANOTIFICATION", true);
        detailIntent.putExtra("EXTRAALARM", true);
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Home is added before detail, so the built stack places HomeActivity under
        // DetailActivity.
        stackBuilder.addNextIntent(mainIntent);
        stackBuilder.addNextIntent(detailIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(id_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On API 26+ a notification is shown only on a channel that exists: the app's one.
        NotificationReceiver.createNotificationChannel(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.pushApiKey));
        mBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
        mBuilder.setContentTitle(context.getString(R.string.promemoria));
        mBuilder.setContentText(name);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setVibrate(new long[]{1000, 1000});
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.ic_action_reminder);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        // The notify id comes from the sender and is 0 when absent; posting again with the same id
        // replaces the earlier notification instead of adding a second one.
        int id = intent.getIntExtra(NOTIFICATION_ID , 0);
        notificationManager.notify(id, mBuilder.build());
    }
}
