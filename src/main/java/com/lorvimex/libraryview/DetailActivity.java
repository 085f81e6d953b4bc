/*
 * Opens one content item by integer id and shows it in a DetailFragment placed in content_frame.
 * onCreate reads the id and the origin flags from the intent, then applies side effects for each
 * origin: a reminder reset for alarms, the unread counter and launcher badge for notifications,
 * and an analytics page for notifications and beacons. It then loads the item from the content
 * provider, choosing a Content subclass from the subtype column. A missing item triggers a
 * contents reload and a repeated lookup in the callback when opened from a notification; otherwise
 * it ends the activity with a toast. A found item marks the related notification as seen before
 * the fragment is committed.
 */
package com.lorvimex.libraryview;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.listeners.ContentsRequestListener;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentEvent;
import com.lorvimex.restlibrary.object.ContentNews;
import com.lorvimex.restlibrary.object.ContentPath;
import com.lorvimex.restlibrary.object.ContentPoi;
import com.lorvimex.restlibrary.object.ContentUrl;
import com.lorvimex.restlibrary.object.Notification;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class DetailActivity extends BaseActivity {

    /**
     * Intent extra keys that callers must use when starting this activity.
     */
    public static final String EXTRA_ALARM = "EXTRAALARM";
    public static final String EXTRA_BEACON = "EXTRABEACON";
    public static final String EXTRA_NOTIFICATION = "EXTRANOTIFICATION";
    public static final String EXTRA_CONTENT = "EXTRACONTENT";
    public static final String EXTRA_NOTIFICATION_ID = "EXTRANOTIDICATIONID";
    public static final String EXTRA_URL_TO_OPEN = "EXTRAURLTOOPEN";
    public static final String EXTRA_URL_TITLE = "EXTRAURLTITLE";

    /**
     * -1 is the no-id sentinel; any negative id read from the intent ends the activity in
     * onCreate.
     */
    private int contentId = -1;
    private boolean is_notification = false;
    private boolean is_beacon = false;
    private boolean is_favourite = false;
    private boolean is_alarm = false;

    /**
     * Set only when the intent carries EXTRA_NOTIFICATION_ID; a null or empty value skips the
     * mark-as-seen step.
     */
    private String notification_id;

    private Content content;

    /**
     * Kept so onBackPressed can let the fragment handle back first; stays null until a fragment is
     * committed.
     */
    private DetailFragment fragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_detail);

        contentId = getIntent().getIntExtra(EXTRA_CONTENT, -1);
        is_notification = getIntent().getBooleanExtra(EXTRA_NOTIFICATION, false);
        is_beacon = getIntent().getBooleanExtra(EXTRA_BEACON, false);
        is_alarm = getIntent().getBooleanExtra(EXTRA_ALARM, false);

        if (getIntent().hasExtra(EXTRA_NOTIFICATION_ID)) {
            notification_id = getIntent().getStringExtra(EXTRA_NOTIFICATION_ID);
        }

        SharedPreferences preferences = getSharedPreferences("reminderPreferences", MODE_PRIVATE);

        if (contentId < 0) {
            Toast.makeText(this, getString(R.string.missing_id), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // An alarm-opened detail stores -1 under the reminder entry keyed by the id as text, e.g.
        // key "42" for content 42; commit writes synchronously before onCreate continues.
        if(is_alarm){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(String.valueOf(contentId), -1);
            editor.commit();
        }

        // INIZIO NOTIFICA
        if (is_notification) {
            Log.v("NOTIFICA", "Sono passato dalla DetailActivity");
            sendPage("Push Notification", "Push Notification", "Android Push Notification Open", "ID: " + contentId);
            // The unread counter drops by one but never below zero: 3 becomes 2 and the badge
            // shows 2, while 1 or 0 become 0 and the badge is removed.
            SharedPreferences prefs = getSharedPreferences("notificationPreferences", MODE_PRIVATE);
            int number = prefs.getInt("unreadNotifications", 0);
            number--;
            if (number < 0)
                number = 0;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("unreadNotifications", number);
            editor.commit();
            if (number > 0) {
                ShortcutBadger.applyCount(this, number);
            } else {
                ShortcutBadger.removeCount(this);
            }
        }
        // FINE NOTIFICA

        if (is_beacon) {
            // A beacon-opened detail only sends an analytics page; no counters or preferences
            // change.
            sendPage("Proximity Notification", "PageView", "Android Proximity Notification Opened", "ID: " + contentId);
        }

        // Each row overwrites content, so with several rows the last one wins and with none
        // content stays null. Any subtype not matched by a case falls back to ContentNews.
        final Cursor cursor = getBaseContext().getContentResolver()
                .query(DatabaseContract.getContentUri(getBaseContext(), contentId),
                        null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                switch (Content.getEnumFromString(cursor.getString(cursor.getColumnIndex("subtype")))) {

                    case News:
                        content = new ContentNews(cursor);
                        break;
                    case Event:
                        content = new ContentEvent(cursor);
                        break;
                    case Poi:
                        content = new ContentPoi(cursor);
                        break;
                    case Path:
                        content = new ContentPath(cursor);
                        break;
                    case Url:
                        content = new ContentUrl(cursor);
                        break;
                    default:
                        content = new ContentNews(cursor);
                }

            }
            cursor.close();
        }

        // Only a notification-opened item gets a reload; for other origins a missing item ends the
        // activity in the else branch.
        if (content == null & is_notification) { //il contenuto della notifica può non essere presente nel db: lo si ricarica

            // The callback runs after the reload, so the lookup, the mark-as-seen step and the
            // fragment setup are repeated inside it rather than reused from onCreate.
            baseApp.getContents(this, new ContentsRequestListener() {
                @Override
                public void onRequestComplete(List<Content> contents) {

                    Log.v("NOTIFICA", "Non ho trovato il contenuto e l'ho ricaricato");

                    final Cursor cursor = getBaseContext().getContentResolver()
                            .query(DatabaseContract.getContentUri(getBaseContext(), contentId),
                                    null, null, null, null);
                    // This local shadows the field, so on this path the fragment is built from the
                    // local value and the field content keeps its earlier null.
                    Content content = null;
                    if (cursor != null) {
                        while (cursor.moveToNext()) {

                            switch (Content.getEnumFromString(cursor.getString(cursor.getColumnIndex("subtype")))) {

                                case News:
                                    content = new ContentNews(cursor);
                                    break;
                                case Event:
                                    content = new ContentEvent(cursor);
                                    break;
                                case Poi:
                                    content = new ContentPoi(cursor);
                                    break;
                                case Path:
                                    content = new ContentPath(cursor);
                                    break;
                                case Url:
                                    content = new ContentUrl(cursor);
                                    break;
                                default:
                                    content = new ContentNews(cursor);
                            }

                        }
                        cursor.close();
                    }

                    if (content == null) {
                        Toast.makeText(DetailActivity.this, getString(R.string.missing_content), Toast.LENGTH_LONG).show();
                        Log.v("NOTIFICA", "Non ho trovato il contenuto");
                        finish();
                        return;
                    } else {
                        //Notifica
                        if (!TextUtils.isEmpty(notification_id)) {
                            // Marks the first matching notification row as having its content
                            // seen; with no row, nothing is saved.
                            Cursor cursorNOT = getContentResolver().query(DatabaseContract.getNotificationsUri(getBaseContext(), notification_id), null, null, null, null);
                            if (cursorNOT.moveToNext()) {
                                Notification notification = new Notification(cursorNOT);
                                notification.saveContentAsSeen(getBaseContext(), true);
                            }
                            cursorNOT.close();
                        }
                        //Fine Notifica
                        Log.v("NOTIFICA", "Ho trovato il contenuto");
                        FragmentManager fragmentManager = getFragmentManager();
                        fragment = DetailFragment.getInstance(content);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment);
                        // commitAllowingStateLoss lets the callback commit even if it arrives
                        // after the activity has saved its state, where a plain commit would
                        // throw.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }

                @Override
                public void onProgress(double progress, String message) {

                }

                // A failed reload is not handled here, so no toast, finish or fragment follows.
                @Override
                public void onError() {

                }
            }, null, true);

        } else {

            if (content == null) {
                Toast.makeText(this, getString(R.string.missing_content), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            //Notifica
            if (!TextUtils.isEmpty(notification_id)) {
                Cursor cursorNOT = getContentResolver().query(DatabaseContract.getNotificationsUri(getBaseContext(), notification_id), null, null, null, null);
                if (cursorNOT.moveToNext()) {
                    Notification notification = new Notification(cursorNOT);
                    notification.saveContentAsSeen(getBaseContext(), true);
                }
                cursorNOT.close();
            }
            //Fine Notifica

            FragmentManager fragmentManager = getFragmentManager();
            fragment = DetailFragment.getInstance(content);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            // This runs synchronously inside onCreate, before any state can have been saved, so a
            // plain commit is enough.
            fragmentTransaction.commit();

        }

    }


    @Override
    public void onBackPressed() {
        // Back first closes the fragment's open FAB. If the fragment reports it can go back, the
        // empty branch consumes the press and the activity stays. Only otherwise does the default
        // back handling run.
        if (fragment != null && fragment.isFABOpen()) {
            fragment.closeFAB();
        } else if (fragment != null && fragment.canGoBack()) {
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Stores whether the current content is a favourite and sets RESULT_OK, so the caller sees a
     * successful result once this has run.
     */
    public void checkIfFavourite() {
        is_favourite = getBaseApplication().isFavourite(content);
        setResult(RESULT_OK);
    }

}
