/*
 * Robolectric tests of received pushes, in two payload shapes: a "custom" extra holding JSON with
 * "i" and "a", or the "p" and "u" extras. Each push is broadcast to the app's receiver, then the
 * tests read its stored row through the content provider, the unread counter from shared
 * preferences, and the tap intents of the posted notification. Those intents are then started as
 * activities, checking where they lead and that opening marks rows as seen and lowers the counter.
 * Every test starts with a fresh cache and its own CMS server and drops the cache afterwards, so
 * stored rows and counters do not carry over between tests.
 */
package com.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.libraryview.DetailActivity;
import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.libraryview.NotificationActivity;
import com.lorvimex.libraryview.UrlDetailActivity;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.models.NotificationType;
import com.lorvimex.restlibrary.object.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import cmsstub.CmsServer;

/** Jobs 15-16: pushes received (both payload kinds), stored, notified and opened; the notifications list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobsTest {

    private Application app;
    private CmsServer cms;

    @Before
    public void freshProcess() throws Exception {
        // The cache is reset before the server starts, so nothing from an earlier test is stored
        // or counted.
        AppTestSupport.freshCache();
        app = RuntimeEnvironment.getApplication();
        cms = AppTestSupport.startCms();
    }

    @After
    public void endProcess() throws Exception {
        AppTestSupport.dropCache();
    }

    /** A OneSignal push naming a category: stored, notified, and its tap opens Home on that category, tracked. */
    @Test
    public void categoryPushIsStoredNotifiedAndOpensTheCategoryTracked() throws Exception {
        // The category id arrives as the string "3" inside "a" and is stored as the integer link
        // 3.
        receive(oneSignal("os-cat", "{\"category_id\":\"3\"}", "New places to visit"));

        Notification stored = stored("os-cat");
        assertEquals(NotificationType.Category, stored.getType());
        assertEquals(3, stored.get_link());
        assertFalse(stored.isSeen());
        assertEquals("New places to visit", stored.getText());

        // shownIntents first asserts that exactly one notification was posted.
        Intent open = shownIntents().get(0);
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra(HomeActivity.EXTRA_CATEGORY, -1));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        // Waits both for Home to show the category title and for the server to record the open of
        // "os-cat"; only then is the row stored as seen.
        AppTestSupport.settle(() -> home.title.isShown() && "Places".contentEquals(home.title.getText())
                && cms.getOpenedPushIds().contains("os-cat"));
        assertTrue(stored("os-cat").isSeen());
    }

    /** A push carrying only a URL: Home opens the URL's page. */
    @Test
    public void urlPushOpensItsPageFromHome() throws Exception {
        String offer = "http://127.0.0.1:8089/files/offer.html";
        // A payload with only a URL is stored with the Home type; the URL and its title travel on
        // to the page.
        receive(oneSignal("os-url", "{\"url_to_open\":\"" + offer + "\",\"url_title\":\"Offer\"}", "A special offer"));
        assertEquals(NotificationType.Home, stored("os-url").getType());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shownIntents().get(0)).setup().get();
        Intent[] page = new Intent[1];
        // The lambda cannot assign a local variable, so the array holds the intent; it loops until
        // the next start is UrlDetailActivity.
        AppTestSupport.settle(() -> (page[0] = shadowOf(home).getNextStartedActivity()) != null
                && page[0].getComponent().getClassName().equals(UrlDetailActivity.class.getName()));
        assertEquals(offer, page[0].getStringExtra(HomeActivity.EXTRA_URL_TO_OPEN));
        assertEquals("Offer", page[0].getStringExtra(HomeActivity.EXTRA_URL_TITLE));
    }

    /** A Pushwoosh push naming a content: its tap opens Home and over it the content's Detail, read. */
    @Test
    public void pushwooshContentPushOpensTheDetail() throws Exception {
        receive(pushwoosh("pw-301", "{\"content_id\":\"301\"}", "Visit the City museum"));
        assertEquals(NotificationType.Content, stored("pw-301").getType());
        // Receiving raises the unread counter to 1.
        assertEquals(1, unread());

        // The tap's PendingIntent holds two intents: Home at the bottom and Detail on top of it.
        List<Intent> stack = shownIntents();
        assertEquals(HomeActivity.class.getName(), stack.get(0).getComponent().getClassName());
        Intent detail = stack.get(1);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(301, detail.getIntExtra("EXTRACONTENT", -1));

        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        AppTestSupport.settle(() -> AppTestSupport.texts(activity.getWindow().getDecorView()).contains("City museum"));
        assertTrue(stored("pw-301").isSeen());
        // Opening the content marks its row seen and brings the counter back to 0.
        assertEquals(0, unread());
    }

    /**
     * Pushes the receiver must drop without storing or notifying: malformed OneSignal JSON, a
     * Pushwoosh push without title, and an intent of neither kind; a good one after them is kept.
     */
    @Test
    public void malformedOrUntitledPushesAreNeitherStoredNorNotified() throws Exception {
        // "custom" that is not JSON.
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("custom", "{not json")
                .putExtra("title", "Broken").putExtra("alert", "Broken"));
        // The "p"/"u" shape without a title.
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("p", "pw-untitled")
                .putExtra("u", "{\"content_id\":\"301\"}"));
        // A title but neither payload key, so neither shape applies.
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "No payload"));
        receive(pushwoosh("pw-301", "{\"content_id\":\"301\"}", "Visit the City museum"));

        // Queries the whole table: only the last, valid push may have a row.
        Cursor rows = app.getContentResolver().query(DatabaseContract.getNotificationsUri(app), null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
        assertEquals(1, shown().size());
        assertEquals(1, unread());
    }

    /**
     * Home, launched with unread pushes, opens the list: newest first, unread rows bold and the seen
     * one plain; the list clears the badge count and the shown notifications; a
     * tap on the content row opens its Detail, back from it all rows are stored as read, and a tap
     * on the category row brings Home to it.
     */
    @Test
    public void notificationsListShowsReadStateClearsBadgeAndOpens() throws Exception {
        receive(pushwoosh("pw-301", "{\"content_id\":\"301\"}", "Visit the City museum"));
        receive(oneSignal("os-cat", "{\"category_id\":\"3\"}", "New places to visit"));
        receive(oneSignal("os-home", "{}", "Welcome"));
        // Marking the row seen directly leaves the counter at 3, so the counter is kept apart from
        // the rows' seen state.
        stored("os-home").saveContentAsSeen(app, true);
        assertEquals(3, unread());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        // With unread pushes, Home starts the list for a result, so the intent is taken from the
        // started-for-result record.
        Intent list = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(NotificationActivity.class.getName(), list.getComponent().getClassName());
        ActivityController<NotificationActivity> listScreen = Robolectric.buildActivity(NotificationActivity.class, list).setup();
        NotificationActivity notifications = listScreen.get();

        // Opening the list zeroes the counter and cancels the posted notifications.
        assertEquals(0, unread());
        assertEquals(0, shown().size());
        RecyclerView rows = notifications.findViewById(R.id.notification_recyclerview);
        // Newest first: "Welcome", received last, is row 0 and plain because it was marked seen.
        assertEquals(3, rows.getChildCount());
        assertEquals(Typeface.NORMAL, rowText(rows, 0, "Welcome").getTypeface().getStyle());
        assertEquals(Typeface.BOLD, rowText(rows, 1, "New places to visit").getTypeface().getStyle());
        assertEquals(Typeface.BOLD, rowText(rows, 2, "Visit the City museum").getTypeface().getStyle());

        rows.getChildAt(2).performClick();
        Intent detail = shadowOf(notifications).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(301, detail.getIntExtra("EXTRACONTENT", -1));
        // Back from the detail, every row is read, in the database too.
        listScreen.pause().stop().restart().start().resume();
        assertTrue(stored("os-cat").isSeen());
        // The list rebinds after the return, so the test waits until all three rows are laid out
        // again.
        AppTestSupport.waitUntil(() -> rows.getChildCount() == 3);

        // A category row finishes the list with RESULT_OK rather than starting a screen.
        rows.getChildAt(1).performClick();
        assertTrue(notifications.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notifications).getResultCode());
        // The result is handed to Home by hand, since Robolectric does not return it between the
        // two activities.
        shadowOf(home).receiveResult(list, Activity.RESULT_OK, shadowOf(notifications).getResultIntent());
        AppTestSupport.settle(() -> "Places".contentEquals(home.title.getText()) && home.title.isShown());
    }

    /** As the GCM host delivers a push: a broadcast to the app's receiver. */
    private void receive(Intent push) {
        // Category and package are the app's own, so the broadcast reaches only its receiver.
        // Idling the main looper runs the receiver before the caller asserts.
        app.sendBroadcast(push.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent oneSignal(String id, String data, String alert) {
        // "i" carries the push id and "a" the payload JSON, inserted raw so that data must be a
        // JSON object.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("custom", "{\"i\":\"" + id + "\",\"a\":" + data + "}")
                .putExtra("title", "City guide").putExtra("alert", alert);
    }

    private static Intent pushwoosh(String id, String user, String title) {
        // "p" is the push id and "u" the payload; the title extra is the notification text.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("p", id).putExtra("u", user)
                .putExtra("title", title);
    }

    private Notification stored(String id) {
        // Queries the row for one push id; a missing row fails with the id named.
        Cursor cursor = app.getContentResolver().query(DatabaseContract.getNotificationsUri(app, id), null, null, null, null);
        assertTrue("no stored notification " + id, cursor.moveToNext());
        Notification notification = new Notification(cursor);
        cursor.close();
        return notification;
    }

    private int unread() {
        // The unread badge counter; 0 when it was never written.
        return app.getSharedPreferences("notificationPreferences", Context.MODE_PRIVATE).getInt("unreadNotifications", 0);
    }

    /** The intents of the one shown notification's tap. */
    private List<Intent> shownIntents() {
        assertEquals(1, shown().size());
        PendingIntent tap = shown().getAllNotifications().get(0).contentIntent;
        // A PendingIntent made from several intents has a saved intent array, while a
        // single-intent one has only getSavedIntent; either way a list is returned in stack order.
        return shadowOf(tap).getSavedIntents() != null ? List.of(shadowOf(tap).getSavedIntents()) : List.of(shadowOf(tap).getSavedIntent());
    }

    private ShadowNotificationManager shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static TextView rowText(RecyclerView rows, int position, String text) {
        // Asserts the row's text before returning the view, so the position checks the list order
        // as well.
        TextView view = rows.getChildAt(position).findViewById(R.id.notification_textview);
        assertEquals(text, view.getText().toString());
        return view;
    }
}
