/*
 * Drives the detail screens as a user would. openFromHome starts the test CMS, launches Home with
 * the launcher intent, shows a category, scrolls to and taps a content's row, and returns the
 * intent Home started. start() then turns that intent into the detail activity. Tests check the
 * detail's views and menu items, the slideshow reached by swiping and tapping the cover, a URL
 * content's page, the share intents, and the calendar and reminder paths through the alarm and
 * notification shadows. Some tests change stored medias between getting the intent and starting
 * the detail, so the detail is built on the changed rows.
 */
package com.lorvimex;

import static com.lorvimex.AppTestSupport.clickText;
import static com.lorvimex.AppTestSupport.start;
import static com.lorvimex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.libraryview.DetailFragment;
import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.libraryview.base.lorvimexGraphicalSettings;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.models.MediaTypes;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Jobs 5, 6, 7, 9 and 10: a content opened from Home, its detail, slideshow, page, share and reminder. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Test
    public void detailShowsTheContentAndMarksItSeen() throws Exception {
        // Passing true gives the host a location fix, which the distance row needs. The pattern
        // accepts either decimal separator.
        Activity detail = start(openFromHome("Places", "City museum", true));
        View root = detail.getWindow().getDecorView();

        assertEquals("City museum", text(root, R.id.content_title));
        assertEquals("City museum", text(root, R.id.detail_header_title));
        // The body text reaches a WebView as HTML, so the test reads the data of the last load
        // with a base URL and looks for the paragraph in it.
        String html = shadowOf((WebView) root.findViewById(R.id.content_text)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>Art and archaeology from the Roman town to today.</p>"));
        assertEquals("1 Museum street", text(root, R.id.content_address));
        assertTrue(text(root, R.id.content_distance).matches("0[.,]3 Km"));
        // The flipper has one child per page shown, two for this content.
        assertEquals(2, ((ViewFlipper) root.findViewById(R.id.content_adapterviewflipper)).getChildCount());
        for (int id : new int[]{R.id.menu_item_chiama, R.id.menu_item_web, R.id.menu_item_email, R.id.menu_item_add_favourite, R.id.menu_item_share})
            assertNotEquals(View.GONE, root.findViewById(id).getVisibility());
        for (int id : new int[]{R.id.menu_item_calendar, R.id.menu_item_alarm, R.id.menu_item_remove_favourite})
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        // Tags are rendered as child views of the flow layout and read back in order.
        assertEquals(List.of("museum", "history"), AppTestSupport.texts(root.findViewById(R.id.tags_flow_layout)));

        // Opening the detail must make 301 the last entry of the app's last-seen list. It must
        // also log an analytics event carrying that id, found in Robolectric's captured log.
        List<Content> seen = ((baseApp) detail.getApplication()).getLastSeenContents();
        assertEquals(301, seen.get(seen.size() - 1).get_id());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("logEvent android_detail_opened") && log.msg.contains("ID: 301")));
    }

    @Test
    public void slideshowOpensOnThePickedImage() throws Exception {
        Intent intent = openFromHome("News", "Welcome to the city guide", false);
        // The CMS may list a content's video before its images: store 101's video 1003 first.
        Context app = RuntimeEnvironment.getApplication();
        // Reads 1003 back from the provider so it keeps its stored fields. Only the position is
        // then changed before it is inserted again.
        Media video = storedMedia(app, 1003);
        video.set_position(-1);
        app.getContentResolver().insert(DatabaseContract.getMediasUri(app), video.getContentValues());
        // Started only after the insert, so the detail reads the changed medias.
        Activity detail = start(intent);

        // Two swipes to the left pass the video and the first image; then a tap on the cover.
        View scroll = detail.findViewById(R.id.content_scrollview);
        swipeLeft(scroll);
        swipeLeft(scroll);
        // After two swipes the flipper shows child 2. Child 0 is the video and child 1 the first
        // image, so the cover now shows the second image, and the tap must open it as media 1002.
        assertEquals(2, ((ViewFlipper) detail.findViewById(R.id.content_adapterviewflipper)).getDisplayedChild());
        assertEquals(1002, imageShownByTap(detail));
    }

    @Test
    public void slideshowOpensOnThePickedImageAfterAnImageWithoutFile() throws Exception {
        Intent intent = openFromHome("News", "Welcome to the city guide", false);
        // The CMS may list an image without a file, which gets no cover page: store 101's media 1003
        // as one, first.
        Context app = RuntimeEnvironment.getApplication();
        Media empty = storedMedia(app, 1003);
        empty.set_type(MediaTypes.image);
        empty.set_url("");
        empty.set_position(-1);
        // As in the video case, the changed row is stored before the detail is started.
        app.getContentResolver().insert(DatabaseContract.getMediasUri(app), empty.getContentValues());
        Activity detail = start(intent);

        // One swipe to the left passes the first image; then a tap on the cover.
        swipeLeft(detail.findViewById(R.id.content_scrollview));
        // With the fileless image giving no page, a single swipe reaches child 1, and the
        // slideshow must still open on 1002.
        assertEquals(1, ((ViewFlipper) detail.findViewById(R.id.content_adapterviewflipper)).getDisplayedChild());
        assertEquals(1002, imageShownByTap(detail));
    }

    /** A media as the app stored it. */
    private static Media storedMedia(Context app, int id) {
        // Appending the id to the medias URI selects one row, and the Media is built from it after
        // moveToNext.
        Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(DatabaseContract.getMediasUri(app), String.valueOf(id)), null, null, null, null);
        cursor.moveToNext();
        Media media = new Media(cursor);
        cursor.close();
        return media;
    }

    /** Taps the detail's cover; gives the id of the image the slideshow it starts shows. */
    private static int imageShownByTap(Activity detail) throws Exception {
        View scroll = detail.findViewById(R.id.content_scrollview);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart, with no move between, make a tap rather
        // than a swipe.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 50, 0));

        // The tap starts the slideshow. Its EXTRA_IMAGES list indexed by its flipper's displayed
        // child gives the id of the image on screen.
        Activity slideshow = start(shadowOf(detail).getNextStartedActivity());
        List<Media> images = (List<Media>) slideshow.getIntent().getSerializableExtra(DetailFragment.EXTRA_IMAGES);
        int shown = ((ViewFlipper) slideshow.findViewById(R.id.slideshow_flipper)).getDisplayedChild();
        return images.get(shown).get_id();
    }

    @Test
    public void contentWithoutMediaOpensWhenTheFirstMediaIsHidden() throws Exception {
        // An app built with hideFirstMedia on.
        lorvimexGraphicalSettings.setInstance(new lorvimexGraphicalSettings(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean hideFirstMedia() {
                return true;
            }
        });
        try {
            AppTestSupport.startCms();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
            AppTestSupport.showCategory(home, "Events");
            View root = home.getWindow().getDecorView();
            // The list opens on the next day with events; the past lecture is above it.
            ((RecyclerView) root.findViewById(R.id.recyclerview)).scrollToPosition(0);
            // The row's text must be present before clickText can find it, so the test waits for
            // it after scrolling.
            waitUntil(() -> AppTestSupport.findText(root, "History lecture") != null);
            clickText(root, "History lecture");
            Activity detail = start(shadowOf(home).getNextStartedActivity());
            assertEquals("History lecture", text(detail.getWindow().getDecorView(), R.id.content_title));
            // This content has only one media, so with the first media hidden nothing remains, and
            // the gallery container must be GONE while the detail still opens.
            assertEquals(View.GONE, detail.findViewById(R.id.content_gallery_container).getVisibility());
        } finally {
            // Runs even when an assertion fails, so the override never reaches other tests.
            lorvimexGraphicalSettings.setInstance(null);
        }
    }

    @Test
    public void urlContentOpensItsPage() throws Exception {
        Activity page = start(openFromHome("News", "Tourist office website", false));
        // Tapping this row starts an activity with a web view instead of the usual detail. Its
        // last loaded URL must be the content's page.
        assertEquals("http://127.0.0.1:8089/files/office.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void shareStartsAChooserWithTheTextAndTheImage() throws Exception {
        // A host with Facebook and Twitter installed, both taking shared text.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each package gets a share activity whose filter takes ACTION_SEND of text/plain in the
        // default category, so resolving a share intent finds both.
        for (String app : new String[]{"com.facebook.katana", "com.twitter.android"}) {
            ComponentName share = new ComponentName(app, app + ".ShareActivity");
            packages.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            packages.addIntentFilterForActivity(share, filter);
        }
        Activity detail = start(openFromHome("News", "Welcome to the city guide", false));
        // Expected share text: the title, the app's suffix, three newlines, then the content's
        // link, all as one string.
        String text = "Welcome to the city guide, seen on LorviMex\n\n\nhttp://127.0.0.1:8089/files/office.html";

        detail.findViewById(R.id.generic_share_button).performClick();
        // The chooser may not be started within the click itself, so the test waits until one is.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lorvimex.fileprovider", image.toString().substring(0, 35));
        assertTrue(detail.getContentResolver().openInputStream(image).read() != -1);

        // The first targeted button must send only the app URL from the settings, not the
        // content's text.
        detail.findViewById(R.id.facebook_share_button).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent facebook = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(baseApp.getSettings().getAppUrl(), facebook.getStringExtra(Intent.EXTRA_TEXT));

        // The second targeted button must send the same text and the same image URI as the generic
        // share.
        detail.findViewById(R.id.twitter_share_button).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent twitter = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals(text, twitter.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(image, twitter.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareOfAContentWithOnlyAVideoWithoutThumbnailSharesTheText() throws Exception {
        Activity detail = start(openFromHome("Events", "History lecture", false));

        detail.findViewById(R.id.generic_share_button).performClick();
        // The chooser's wrapped SEND intent must carry the text but no EXTRA_STREAM, since this
        // content has no image to attach.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("History lecture, seen on LorviMex"));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eventGoesToTheCalendarAndItsReminderNotifies() throws Exception {
        Activity detail = start(openFromHome("Events", "Jazz night", false));

        detail.findViewById(R.id.calendar_button).performClick();
        // An ACTION_EDIT on the calendar's event item type. The event begins at 21:00 local time
        // and ends two hours later, 2 × 3,600,000 ms after the begin time.
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Jazz night", calendar.getStringExtra(CalendarContract.Events.TITLE));
        long begin = calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertEquals("21:00", new SimpleDateFormat("HH:mm").format(new Date(begin)));
        assertEquals(begin + 2 * 3600000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // The one-hour option must schedule an alarm at begin − 3,600,000 ms and change the
        // reminder label to match.
        detail.findViewById(R.id.container_reminder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reminder_1_hour).performClick();
        AlarmManager alarms = (AlarmManager) detail.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(begin - 3600000, alarm.getTriggerAtMs());
        assertEquals(detail.getString(R.string.one_hour_before), text(detail.getWindow().getDecorView(), R.id.reminder_textview));

        // Fires the alarm's PendingIntent, then idles the main looper so that what it triggers
        // runs and posts its notification before it is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        // Android 8 and later show a notification only on a channel the app has created.
        assertNotNull(notifications.getNotificationChannel(String.valueOf(reminder.getChannelId())));
        assertEquals("Jazz night", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent can hold several intents. The last one is the activity to open, and
        // it must show the event again.
        Intent[] opens = shadowOf(reminder.contentIntent).getSavedIntents();
        Activity opened = start(opens[opens.length - 1]);
        assertEquals("Jazz night", text(opened.getWindow().getDecorView(), R.id.content_title));

        // A custom reminder with no value entered is refused.
        detail.findViewById(R.id.container_reminder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reminder_custom_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_end).performClick();
        assertEquals(detail.getString(R.string.no_value_inserted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customRemindersFollowTheirRules() throws Exception {
        Activity detail = start(openFromHome("Events", "Jazz night", false));
        detail.findViewById(R.id.calendar_button).performClick();
        // The begin time comes from the calendar intent, so the reminder times below can be
        // checked against it.
        long begin = shadowOf(detail).getNextStartedActivity().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) detail.getSystemService(Context.ALARM_SERVICE));

        // Zero is refused as not valid and 666 gets its own toast. Together with the week case,
        // none of these may leave an alarm scheduled.
        assertEquals(detail.getString(R.string.value_not_valid), customReminder(detail, R.id.minutes_before, "0"));
        assertEquals(detail.getString(R.string.satan_easter_egg), customReminder(detail, R.id.minutes_before, "666"));
        // The event is two days ahead: a week before is already past.
        assertEquals(detail.getString(R.string.value_too_late), customReminder(detail, R.id.weeks_before, "1"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Three hours is accepted: the alarm triggers at begin − 10,800,000 ms and the label
        // changes to the custom text.
        assertEquals(detail.getString(R.string.reminder_set), customReminder(detail, R.id.hours_before, "3"));
        assertEquals(begin - 3 * 3600000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(detail.getString(R.string.custom_notification), text(detail.getWindow().getDecorView(), R.id.reminder_textview));

        // Choosing no reminder must cancel the scheduled alarm and restore the button's original
        // label.
        detail.findViewById(R.id.container_reminder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_reminder).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(detail.getString(R.string.reminder_button), text(detail.getWindow().getDecorView(), R.id.reminder_textview));
    }

    /** Asks for a custom reminder of value units before the event; gives the toast it shows. */
    private static String customReminder(Activity detail, int unit, String value) {
        // Opens the reminder dialog and then its custom option, which shows a second dialog. The
        // unit is picked before the value is typed, and the toast shown after alert_end is the
        // outcome.
        detail.findViewById(R.id.container_reminder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reminder_custom_time).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        custom.findViewById(unit).performClick();
        ((EditText) custom.findViewById(R.id.edit_text_alert)).setText(value);
        custom.findViewById(R.id.alert_end).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void swipeLeft(View view) {
        // DOWN at x 300, moves to 200 and 100, and UP at 50, all within 50 ms on the line y 50: a
        // fast 250-pixel leftward fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /** Starts Home as a launcher (on a host with a location fix if asked), shows the category, taps the content's row. */
    private static Intent openFromHome(String category, String content, boolean located) throws Exception {
        // Permissions and the GPS provider are set before Home is built, and the fix is simulated
        // only after setup() returns.
        AppTestSupport.startCms();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (located) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        if (located) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            // This fix lies about 0.27 km from the museum stored at 45.4385, 10.9945 (roughly 256
            // m north–south and 70 m east–west). The detail shows this rounded as 0.3 Km.
            here.setLatitude(45.4408);
            here.setLongitude(10.9936);
            shadowOf(locations).simulateLocation(here);
        }
        AppTestSupport.showCategory(home, category);
        View root = home.getWindow().getDecorView();
        // An event list opens on the next day with an event: go back to its top first.
        ((RecyclerView) root.findViewById(R.id.recyclerview)).scrollToPosition(0);
        AppTestSupport.scrollToText(root, content);
        clickText(root, content);
        // Returns the started intent without starting it, so a test can change stored data before
        // the detail is built.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view isn't a TextView, and NullPointerException if the
        // id isn't in the tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
