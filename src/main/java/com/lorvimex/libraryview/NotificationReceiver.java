/*
 * Handles incoming push messages: unless the user turned push off in settings, it parses the
 * extras as a OneSignal payload, falls back to a Pushwoosh one, and records which service
 * delivered it. A parsed message that has a title is tracked through the application, stored as a
 * Notification row through the ContentResolver, and shown as a system notification. The tap target
 * depends on whether the message points to a content, a category or neither. An unread counter in
 * preferences is raised and drives the launcher badge. createNotificationChannel is static and
 * also called by NotificationPublisher, so both post to the same channel.
 */
package com.lorvimex.libraryview;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.lorvimex.R;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.models.NotificationType;
import com.lorvimex.restlibrary.object.Notification;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context,Intent intent ){

        intent.setPackage( context.getApplicationContext().getPackageName());

        lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, "NOTIFICATION", context.getApplicationContext().getPackageName());


        // Push counts as enabled when the setting was never saved; when the user disabled it, the
        // message is dropped before parsing, so it is neither stored, shown nor counted.
        boolean pushEnabled= context.getSharedPreferences("settingsPreferences", Context.MODE_PRIVATE).getBoolean("enablePushNotifications",true);

        if(!pushEnabled) {

            Log.v("Push", "Notification disabled");
            return;
        }

        GoogleCloudMessaging gcm=GoogleCloudMessaging.getInstance(context);

        // Null only when neither parser recognised the payload, that is when there is no OneSignal
        // "custom" extra and no Pushwoosh "p" extra; the extras are then logged.
        HashMap<String,String> notification_content=manageNotification(context,intent);

        if(notification_content==null){

            Log.e("ERROR", "Unable to parse notification content");
            dumpIntent(intent);
            return;
        }

        String title= notification_content.get("title");
        String alert= notification_content.get("alert");
        String content_id=notification_content.get("content_id");
        String category=notification_content.get("category_id");
        String urltoopen=notification_content.get("url_to_open");
        String urltitle=notification_content.get("url_title");
        String idnotification=notification_content.get("notification_id");
        // The body prefers the alert, falls back to the title, and is empty when both are missing;
        // an alert-only message is still dropped further down because its title is null.
        String text="";
        if(alert!=null) { text = alert; }
        else if(title!=null)
        {  text=title;

        }

        // The GCM message type separates send errors and deleted-message notices, which are
        // ignored here, from ordinary messages; only ordinary ones reach tracking and display.
        String messageType = gcm.getMessageType(intent);

        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) { // send error


        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) { // message not delivered


        } else {

            // A message without a title is discarded entirely, even if it carries an alert or a
            // content id.
            if(title==null)
                return;

            // Track the received push
            ((baseApp) context.getApplicationContext()).sendPage("Push Notification",
                    "Push Notification",
                    "Android Push Notification Received",
                    "ID: "+content_id);

            // All payload values are passed as strings; sendNotification parses the numeric ones
            // itself.
            sendNotification(context, text, content_id,category,idnotification,urltoopen,urltitle);
        }
    }



    /**
     * Stores the notification, shows it and raises the unread badge, in that order. The content id
     * wins over the category id: content "42" with category "7" becomes a Content notification
     * linking 42. Ids that are empty, not numeric or not above zero keep the default -1 and fall
     * through to the next case, ending at Home.
     */
    private void sendNotification(Context context,String content,String id,String category,String notification_id,String url,String urltitle) {



        // Random value in 1000..9998, used both as the PendingIntent request code and as the
        // notification id, so successive messages normally show as separate notifications instead
        // of replacing each other.
        int id_intent = new Random().nextInt(8999) + 1000;
        int id_content=-1;
        int id_category=-1;


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A parse failure is only logged and leaves id_content at -1, which then selects a
        // different notification type below.
        if (!TextUtils.isEmpty(id)) {
            try {
                id_content= Integer.parseInt(id);
            }
            catch(Exception e){
                Log.d("ERROR","Notification Error:"+e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(category)) {
            try {
                id_category= Integer.parseInt(category);
            }
            catch(Exception e){
                Log.d("ERROR","Notification Error:"+e.getMessage());
            }
        }
        PendingIntent pendingIntent;
        Notification notification= new Notification();
        notification.setText(content);
        notification.set_id(notification_id);
        if(id_content>0) {
            notification.set_link(id_content);
            notification.setType(NotificationType.Content);
        }
        else if(id_category>0){
            notification.set_link(id_category);
            notification.setType(NotificationType.Category);
        }
        else{
            notification.set_link(-1);
            notification.setType(NotificationType.Home);
        }
        notification.set_date(System.currentTimeMillis());
        notification.setSeen(false);
        ContentResolver resolver=context.getContentResolver();

        // The row is written with seen set to false before the system notification is posted, so
        // it is stored whether or not the user taps the notification.
        resolver.insert(DatabaseContract.getNotificationsUri(context), notification.getContentValues());


        Log.v("NOTIFICA", "Sono passato dal notification receiver");

        // Content opens DetailActivity above HomeActivity through a built back stack; Category and
        // Home open HomeActivity alone, and only Home also carries the payload's URL and URL
        // title. Every branch passes the notification id under the key EXTRANOTIDICATIONID,
        // spelled as here.
        if(notification.getType().equals(NotificationType.Content)) {
            Log.v("NOTIFICA", "Ho creato l'intent per il DetailActivity");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            Intent homeIntent = new Intent(context, HomeActivity.class);
            Intent detailIntent = new Intent(context, DetailActivity.class);
            detailIntent.putExtra("EXTRACONTENT", id_content);
            detailIntent.putExtra("EXTRANOTIFICATION", true);
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            detailIntent.putExtra("EXTRANOTIDICATIONID", notification_id);
            stackBuilder.addNextIntent(homeIntent);
            stackBuilder.addNextIntent(detailIntent);
            pendingIntent = stackBuilder.getPendingIntent(id_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else if (notification.getType().equals(NotificationType.Category)){
            Intent i = new Intent(context, HomeActivity.class);
            i.putExtra("EXTRANOTIFICATION", true);
            i.putExtra("EXTRACATEGORY", id_category);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("EXTRANOTIDICATIONID", notification_id);
            pendingIntent = PendingIntent.getActivity(context, id_intent, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            Intent i = new Intent(context, HomeActivity.class);
            i.putExtra("EXTRANOTIFICATION", true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("EXTRANOTIDICATIONID", notification_id);
            i.putExtra("EXTRAURLTOOPEN", url);
            i.putExtra("EXTRAURLTITLE", urltitle);
            pendingIntent = PendingIntent.getActivity(context, id_intent, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Called for every message; registering a channel id that already exists does not create a
        // second channel.
        createNotificationChannel(context);

        // BigTextStyle lets a long body expand beyond the single line of content text.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, context.getString(R.string.pushApiKey))
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setSmallIcon(getNotificationIcon())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[] {1000, 1000})
                        .setContentIntent(pendingIntent)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                        .setContentText(content);

        notificationManager.notify(id_intent, mBuilder.build());

        // Segnalo la presenza di una notificazione non ancora vista
        SharedPreferences preferences= context.getSharedPreferences("notificationPreferences",Context.MODE_PRIVATE);
        // The counter starts at 0 when absent and grows by one per shown message, e.g. a stored 3
        // becomes 4 and the badge shows 4.
        int count=preferences.getInt("unreadNotifications",0)+1;
        SharedPreferences.Editor prefsEditor=preferences.edit();
        prefsEditor.putInt("unreadNotifications",count);
        // commit writes synchronously, so the new count is saved before the badge is updated.
        prefsEditor.commit();
        if(count>0)
            ShortcutBadger.applyCount(context,count);
        else
            ShortcutBadger.removeCount(context);
    }

    /**
     * From Lollipop (API 21) on the lollipop drawable is used; older versions get the other round
     * icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_round_icon_lollipop : R.drawable.notification_round_icon;
    }

    /**
     * OneSignal is tried first and only a null result (no "custom" extra) triggers the Pushwoosh
     * parser. The service name is saved in either case, so a Pushwoosh attempt that also returns
     * null still records "pushwoosh".
     */
    private HashMap<String,String> manageNotification(Context context,Intent intent){


        HashMap<String,String> res=parseOneSignal(intent);
        if(res==null)
        {
            res=parsePushWoosh(intent);
            setPushService(context,"pushwoosh");
        }
        else
            setPushService(context,"one_signal");

        return res;

    }



    /**
     * OneSignal layout: a "custom" JSON string whose "i" holds the notification id and whose
     * optional "a" object holds the app fields, with title and alert as plain extras. Returns null
     * only when "custom" is absent. A JSON error can come only from parsing "custom", before any
     * put, so it returns an empty map. optString gives "" for a missing key, so when "a" exists
     * every field is put, possibly as "", and notification_id is always put.
     */
    private HashMap parseOneSignal(Intent intent) {
        HashMap<String,String> result=new HashMap<>();
        try {
        // OneSignal
        String custom = intent.getExtras().getString("custom");

        String  content_id=null;
        String  urltitle=null;
        String  urltopen=null;
        String  category=null ;
        String  action=null;

        if (custom == null) {
            return null;
        }
        JSONObject js = new JSONObject(custom);
        JSONObject additionalData = js.optJSONObject("a");
        if (additionalData != null) {
            content_id = additionalData.optString("content_id");
            urltopen = additionalData.optString("url_to_open");
            urltitle = additionalData.optString("url_title");
            category = additionalData.optString("category_id");
            action = additionalData.optString("action");
        }
        String idnotification = js.optString("i");


        String title = intent.getExtras().getString("title");
        String alert = intent.getExtras().getString("alert");
        if(title!=null){result.put("title",title);}
        if(alert!=null){result.put("alert",alert);}
        if(content_id!=null){result.put("content_id",content_id);}
        if(urltopen!=null){result.put("url_to_open",urltopen);}
        if(urltitle!=null){result.put("url_title",urltitle);}
        if(idnotification!=null){result.put("notification_id",idnotification);}
        if(category!=null){result.put("category_id",category);}
        if(action!=null){result.put("action",action);}
    } catch (JSONException e) {
        e.printStackTrace();
        Log.e("Notif Json","Error:"+e.getLocalizedMessage());
    }

    return result;
    }


    /**
     * Pushwoosh layout: title and the notification id "p" are plain extras, and "u" is a JSON
     * string with the app fields. Returns null when "p" is missing, a check made after "u" is
     * parsed; a malformed "u" throws before any put and yields an empty map, which
     * manageNotification treats as parsed.
     */
    private HashMap parsePushWoosh(Intent intent){
        HashMap<String,String> result=new HashMap<>();

        String content_id = null;
        String title = null;
        String usertitle = null;
        String urltitle = null;
        String urltopen = null;

        try {

            // If intent is PushWoosh
            title = intent.getExtras().getString("title");
            usertitle = intent.getExtras().getString("u");
            String idnotification = intent.getExtras().getString("p");


            if (usertitle != null) {
                JSONObject js2 = new JSONObject(usertitle);
                content_id = js2.optString("content_id");
                urltopen = js2.optString("url_to_open");
                urltitle = js2.optString("url_title");
            }


            if (idnotification == null) {
                return null;
            }
            if(title!=null){result.put("title",title);}
            if(content_id!=null){result.put("content_id",content_id);}
            if(idnotification!=null){result.put("notification_id",idnotification);}
            if(urltopen!=null){result.put("url_to_open",urltopen);}
            if(urltitle!=null){result.put("url_title",urltitle);}

        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.e("Notif Json","Errore:"+e.getLocalizedMessage());
        }

        return result;
    }



    /**
     * Stored in the default shared preferences under a key prefixed with the package name and
     * ending in "_AM_push_service".
     */
    private void setPushService(Context context,String application){
        // Setting Push Service
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getPackageName() + "_AM_push_service", application);
        editor.commit();


    }

    /**
     * Unlike parseOneSignal, getJSONObject throws when "a" is missing, and that exception is only
     * printed.
     */
    private void logOneSignalPayload(String custom) {
        try {
            JSONObject jObject = new JSONObject(custom);
            // Additional data
            String contentId = jObject.getJSONObject("a").optString("content_id");
            Log.e("DEBUG", "content_id=" + contentId);
            Log.e("DEBUG", "notification_id=" + jObject.optString("i"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void printHashMap(HashMap<String, String> res) {
        for (Map.Entry<String,String> pair : res.entrySet()) {
            Log.d("HASH","key="+pair.getKey()+ " - value="+pair.getValue());
        }
    }


    /**
     * Logs every extra key and value at error level; does nothing when the intent has no extras.
     */
    private void dumpIntent(Intent i){

        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e("DEBUG","Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e("DEBUG","["+key+"=" + bundle.get(key)+"]");
            }
            Log.e("DEBUG","Dumping Intent end");
        }
    }


    /**
     * Create the NotificationChannel, but only on API 26+ because
     * the NotificationChannel class is new and not in the support library
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id must equal the id given to NotificationCompat.Builder in
            // sendNotification, NotificationPublisher and NotificationHelper, otherwise
            // notifications posted there are not shown on API 26+.
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.pushApiKey), name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
