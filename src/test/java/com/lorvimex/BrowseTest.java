package com.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvimex.libraryview.CategoryMenuFragment;
import com.lorvimex.libraryview.DetailFragment;
import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.libraryview.ListFragment;
import com.lorvimex.libraryview.SettingsActivity;
import com.lorvimex.libraryview.base.baseViewApp;
import com.lorvimex.libraryview.event.ScrollDateFilterEvent;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.listeners.SettingsRequestListener;
import com.lorvimex.restlibrary.models.SortTypes;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Settings;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import cmsstub.CmsServer;
import de.greenrobot.event.EventBus;

/**
 * Jobs 1-4, 21 and 22 from the app's start: categories, a category's list, the subcategory strip, the
 * event calendar, the settings switches and the preview settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Shared by every test, because AppTestSupport.startCms creates the server only once per JVM.
     * Its recorded requests and devices therefore pile up across tests, so counts taken from it
     * must be compared with a count taken earlier.
     */
    private static CmsServer cms;
    /**
     * JUnit makes a new instance for each test, so this list holds only the controllers built by
     * the current test, including the one for SettingsActivity.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startCms() throws Exception {
        // Up before the Application's onCreate, which registers the device.
        cms = AppTestSupport.startCms();
    }

    /**
     * Controllers built with setup() are resumed, so each one is walked back down the lifecycle.
     * Otherwise an activity from one test would stay live while the next test runs against the
     * same singletons.
     */
    @After
    public void closeActivities() {
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
    }

    /**
     * Checks the settings the app loaded at start, the six main tiles in the grid, the same names
     * stored in the category table, and the device registration the CMS received.
     */
    @Test
    public void startShowsCategoriesStoresThemAndRegistersDevice() throws Exception {
        HomeActivity home = startHome();

        assertTrue(home.getApplication() instanceof baseViewApp);
        assertEquals("http://127.0.0.1:8089", baseApp.getSettings().getApiUrl());
        assertEquals(1, baseApp.getSettings().getApiVersion());
        assertTrue(baseApp.getSettings().getCacheEnabled());

        List<String> names = Arrays.asList("News", "Events", "Places", "Trails", "Photo frame", "About");
        // texts walks the grid depth first and collects every shown, non-empty TextView, so only
        // the first six texts are compared and any later text in the grid is ignored.
        assertEquals(names, AppTestSupport.texts(grid(home)).subList(0, 6));

        List<String> stored = new ArrayList<>();
        // The selection keeps only main categories and sorts them by their position column, so the
        // stored order has to match the order of the grid's tiles.
        try (Cursor c = home.getContentResolver().query(DatabaseContract.getCategoryUri(home), null, "is_main = 1", null, "position")) {
            while (c.moveToNext())
                stored.add(c.getString(c.getColumnIndex("name")));
        }
        assertEquals(names, stored);

        // Registration completes on its own schedule, so the test polls the CMS's device map
        // instead of reading it at once.
        AppTestSupport.waitUntil(() -> cms.getDevices().containsKey("robolectric-device"));
        Map<String, Object> device = cms.getDevices().get("robolectric-device");
        assertEquals("android", device.get("device_type"));
        assertTrue(String.valueOf(device.get("token")).length() > 0);
    }

    /**
     * News shows three rows in a linear list with an image shadow, a pull refetches the contents,
     * and About, which holds a single content, opens straight in a DetailFragment instead of a
     * list.
     */
    @Test
    public void categoryListsItsContentsRefreshesAndOneContentOpensInPlace() throws Exception {
        HomeActivity home = startHome();
        tapCategory(home, "News");
        RecyclerView list = waitForRows(home, 3);
        assertEquals(Arrays.asList("Welcome to the city guide", "New bike lanes downtown", "Tourist office website"), titles(list));
        assertNotNull(row(list, 0).findViewById(R.id.imageShadow));
        assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager));

        // The CMS log is shared, so the number of content GETs made so far is the baseline the
        // refresh has to exceed.
        int before = contentRequests();
        // The cast depends on the list sitting directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        pull(swipe);
        // Both conditions are needed: the new request shows that the refresh started, and the
        // stopped spinner shows that its answer was handled.
        AppTestSupport.waitUntil(() -> contentRequests() > before && !swipe.isRefreshing());
        assertEquals(3, titles(list(home)).size());

        // Back leaves the list for the category grid, and the test waits for all six tiles again,
        // because tapCategory only searches children that are already laid out.
        home.onBackPressed();
        AppTestSupport.waitUntil(() -> grid(home) != null && grid(home).getChildCount() >= 6);
        tapCategory(home, "About");
        AppTestSupport.waitUntil(() -> home.getFragmentManager().findFragmentById(R.id.container) instanceof DetailFragment
                && AppTestSupport.texts(home.getWindow().getDecorView()).contains("About this guide"));
    }

    /**
     * CategoryMenuFragment.newInstance, given an explicit list of categories, shows only those, in
     * that order, instead of the main ones.
     */
    @Test
    public void gridMadeForAListOfCategoriesShowsThatList() throws Exception {
        HomeActivity home = startHome();
        // Rows 2 and 4 of the category table are read from the database; the assertion below shows
        // that they are Events and Trails.
        ArrayList<Category> picked = new ArrayList<>(Arrays.asList(category(home, 2), category(home, 4)));
        home.getFragmentManager().beginTransaction().replace(R.id.container, CategoryMenuFragment.newInstance(picked)).commit();
        AppTestSupport.waitUntil(() -> grid(home) != null && grid(home).getChildCount() > 0);
        assertEquals(Arrays.asList("Events", "Trails"), AppTestSupport.texts(grid(home)));
    }

    /**
     * Places shows its two contents in a two-column grid, with a strip of two subcategories above
     * it, and tapping the second subcategory narrows the list to that subcategory's contents.
     */
    @Test
    public void subcategoryStripShowsOnlyThePickedChildsContents() throws Exception {
        HomeActivity home = startHome();
        tapCategory(home, "Places");
        RecyclerView list = waitForRows(home, 2);
        assertEquals(Arrays.asList("City museum", "Castle museum"), titles(list));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        RecyclerView strip = home.findViewById(R.id.subcategory_container).findViewById(R.id.rv_subcategory);
        AppTestSupport.waitUntil(() -> strip.getChildCount() == 2);
        assertEquals(Arrays.asList("Museums", "Parks"), AppTestSupport.texts(strip));
        // Child 1 is the second chip in layout order, Parks, as the assertion on the strip's texts
        // shows.
        strip.getChildAt(1).performClick();
        // Filtering is asynchronous, so the titles are polled on a fresh lookup of the list.
        AppTestSupport.waitUntil(() -> titles(list(home)).equals(Arrays.asList("Botanical garden", "River park")));
    }

    /**
     * Events shows six rows with day headers, a calendar with one chip per event day, the next day
     * still to come picked, and the list scrolling when a chip is picked or an EventBus event
     * names a day.
     */
    @Test
    public void eventCalendarShowsDaysAndPickingOneScrollsTheList() throws Exception {
        HomeActivity home = startHome();
        tapCategory(home, "Events");
        RecyclerView list = waitForRows(home, 6);
        assertEquals(Arrays.asList("History lecture", "Farmers market", "Jazz night", "Open-air cinema",
                "Orchestra concert", "Harbour festival"), titles(list));
        // Unlike News, Events rows have no imageShadow view.
        assertNull(row(list, 0).findViewById(R.id.imageShadow));
        assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager));
        // A day header over each day's first event, also for the 15th of two different months.
        List<Integer> headers = new ArrayList<>();
        for (int i = 0; i < 6; i++)
            headers.add(row(list, i).findViewById(R.id.date_header_layout).getVisibility());
        // Rows 1 and 2 (Farmers market and Jazz night) share a day, so row 2 hides its header.
        // Rows 4 and 5 are both on the 15th but in different months, so both show a header.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE), headers);

        AppTestSupport.waitUntil(() -> home.findViewById(R.id.rv_calendar) != null);
        RecyclerView calendar = home.findViewById(R.id.rv_calendar);
        AppTestSupport.waitUntil(() -> calendar.getAdapter() != null && calendar.getChildCount() > 0);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < calendar.getAdapter().getItemCount(); i++)
            days.add(((TextView) row(calendar, i).findViewById(R.id.num_day)).getText().toString());
        // The chips are built from today's date shifted by each offset, so the fixture's events
        // must be placed relative to the current day. dayOfMonth gives no leading zero, for
        // example "5".
        assertEquals(Arrays.asList(dayOfMonth(-3), dayOfMonth(2), dayOfMonth(5), "15", "15"), days);
        // The next day with an event still to come is picked, and the list is at its first event.
        assertEquals(1, selectedChip(calendar));
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // Row 1, Farmers market, is the first event on chip 1's day. History lecture, three days
        // back, is past and is skipped.
        AppTestSupport.waitUntil(() -> rows.findFirstVisibleItemPosition() == 1);

        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the calendar is scrolled to position 3 and the looper is idled to let the layout run
        // before the click.
        calendar.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        calendar.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, selectedChip(calendar));
        // Chip 3 is the first 15th, and its first event, Orchestra concert, is at row 4.
        assertEquals(4, rows.findFirstVisibleItemPosition());

        // The list, scrolled by hand to a day, tells the calendar, which marks that day's chip.
        EventBus.getDefault().post(new ScrollDateFilterEvent(new SimpleDateFormat("yyyyMMdd").format(day(5).getTime())));
        // day(5) formatted as yyyyMMdd names the same day as chip 2. The assertion follows the
        // post directly, with no looper idle in between.
        assertEquals(2, selectedChip(calendar));

        // A date_desc category takes the date path too: the list opens on its first event's day.
        Category events = category(home, 2);
        // Only this in-memory Category is changed to date_desc; the stored row is left as it was.
        events.set_sort(SortTypes.date_desc);
        home.openList(events, false);
        assertTrue(home.getCurrentSelectedDate() != 0);
    }

    /**
     * Binding one holder twice imitates RecyclerView reusing a row, which checks that the row
     * drops the first content's image when bound to a content that has no thumbnail.
     */
    @Test
    public void aRowRecycledForAContentWithoutImageDropsTheEarlierImage() throws Exception {
        HomeActivity home = startHome();
        tapCategory(home, "Events");
        RecyclerView list = waitForRows(home, 6);
        // One row shows Farmers market's image, then is recycled for History lecture, whose only
        // media is a video without a thumbnail.
        RecyclerView.Adapter adapter = list.getAdapter();
        // A single holder is created by hand so the same views can be bound first to position 1
        // and then to position 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        ImageView image = holder.itemView.findViewById(R.id.image);
        // The row counts as having a real image once its drawable no longer comes from the
        // img_default resource, which means Glide has delivered Farmers market's picture.
        AppTestSupport.waitUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.img_default);
        adapter.bindViewHolder(holder, 0);
        assertEquals(R.drawable.img_default, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /**
     * With both switches on, list images use Glide's memory cache and a push is stored. After both
     * are turned off, a new row's load skips the memory and disk caches and a second push is
     * stored nowhere.
     */
    @Test
    public void settingsSwitchesAreWhatListsAndThePushReceiverRead() throws Exception {
        HomeActivity home = startHome();
        tapCategory(home, "News");
        RecyclerView list = waitForRows(home, 3);
        assertTrue(imageOptions(row(list, 0)).isMemoryCacheable());
        push(home, "push-1");
        assertEquals(1, storedPushes(home));

        home.findViewById(R.id.drawer_settings_button).performClick();
        // Robolectric only records activities that an activity starts, so the test takes the
        // recorded intent and builds SettingsActivity from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        started.add(controller);
        Switch offline = controller.get().findViewById(R.id.switch_offline_mode);
        Switch pushes = controller.get().findViewById(R.id.switch_push_notifications);
        assertTrue(offline.isChecked() && pushes.isChecked());
        // performClick toggles each Switch from on to off, just as a tap would.
        offline.performClick();
        pushes.performClick();

        // Off: list images skip Glide's caches, and a push is dropped.
        BaseRequestOptions<?> options = imageOptions(row(list, 0));
        assertTrue(!options.isMemoryCacheable() && options.getDiskCacheStrategy() == DiskCacheStrategy.NONE);
        push(home, "push-2");
        assertEquals(1, storedPushes(home));
        // Only the first push produced a notification.
        assertEquals(1, shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void previewSettingsComeFromTheCmsAndAnUnknownCodeFails() throws Exception {
        HomeActivity home = startHome();
        // Each answer is either a Settings object or the string "error", so every call is awaited
        // by the list's size and then checked by its type.
        List<Object> answers = new ArrayList<>();
        SettingsRequestListener listener = new SettingsRequestListener() {
            @Override
            public void onRequestComplete(Settings settings) {
                answers.add(settings);
            }

            @Override
            public void onProgress(double percentage, String identifier) {
            }

            @Override
            public void onError() {
                answers.add("error");
            }
        };
        baseApp.getSettings(home, "demo-preview", listener);
        AppTestSupport.waitUntil(() -> answers.size() == 1);
        Settings preview = (Settings) answers.get(0);
        assertEquals("#303F9F", preview.getNavBarBackgroundColor());
        assertEquals("#FF4081", preview.getMenuHighlightColor());
        assertEquals("sans-serif-condensed", preview.getFontFamily());
        assertEquals("Demo city guide", preview.getName());

        // Fonts and project left null: the colours still come.
        baseApp.getSettings(home, "colours-only", listener);
        AppTestSupport.waitUntil(() -> answers.size() == 2);
        assertEquals("#000000", ((Settings) answers.get(1)).getNavBarBackgroundColor());

        // An unknown code ends in onError instead of onRequestComplete.
        baseApp.getSettings(home, "no-such-code", listener);
        AppTestSupport.waitUntil(() -> answers.size() == 3);
        assertEquals("error", answers.get(2));
    }

    // ---- helpers ----

    private HomeActivity startHome() throws InterruptedException {
        // setup() takes Home through create, start and resume. The categories arrive
        // asynchronously, so the test waits for all six tiles before returning.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup();
        started.add(controller);
        HomeActivity home = controller.get();
        AppTestSupport.waitUntil(() -> grid(home) != null && grid(home).getChildCount() >= 6);
        return home;
    }

    /**
     * Returns null while the container holds another fragment or the fragment has no view yet, so
     * callers can poll it. The grid and the list share the id recyclerview and are told apart only
     * by the fragment's type.
     */
    private static RecyclerView grid(HomeActivity home) {
        Fragment f = home.getFragmentManager().findFragmentById(R.id.container);
        return f instanceof CategoryMenuFragment && f.getView() != null ? f.getView().findViewById(R.id.recyclerview) : null;
    }

    private static RecyclerView list(HomeActivity home) {
        Fragment f = home.getFragmentManager().findFragmentById(R.id.container);
        return f instanceof ListFragment && f.getView() != null ? f.getView().findViewById(R.id.recyclerview) : null;
    }

    /** Taps the grid tile with that name; the drawer hands the choice on after 350 ms. */
    private static void tapCategory(HomeActivity home, String name) {
        // Only children that are already laid out are searched, so a tile outside the visible grid
        // is reported as missing.
        RecyclerView grid = grid(home);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (AppTestSupport.texts(grid.getChildAt(i)).contains(name)) {
                grid.getChildAt(i).performClick();
                // Moving the looper's clock on by 400 ms carries it past the 350 ms hand-off.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                return;
            }
        throw new AssertionError("no tile " + name);
    }

    /**
     * Waits for at least the given number of adapter items, not laid-out children, and then looks
     * the list up again.
     */
    private static RecyclerView waitForRows(HomeActivity home, int rows) throws InterruptedException {
        AppTestSupport.waitUntil(() -> list(home) != null && list(home).getAdapter() != null
                && list(home).getAdapter().getItemCount() >= rows);
        return list(home);
    }

    /** The row the list's adapter makes for that position, on screen or not. */
    private static View row(RecyclerView list, int position) {
        // The holder is built and bound outside the RecyclerView and then thrown away, so any
        // position can be read whether it is visible or not.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Assumes every view type in the adapter has a TextView with the id title.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /**
     * Returns -1 when no chip shows its selected_date view.
     */
    private static int selectedChip(RecyclerView calendar) {
        for (int i = 0; i < calendar.getAdapter().getItemCount(); i++)
            if (row(calendar, i).findViewById(R.id.selected_date).getVisibility() == View.VISIBLE)
                return i;
        return -1;
    }

    /**
     * The offset is applied to the device clock's current day, and Calendar rolls it over into the
     * next or previous month or year as needed.
     */
    private static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    private static String dayOfMonth(int offset) {
        return String.valueOf(day(offset).get(Calendar.DAY_OF_MONTH));
    }

    private static Category category(HomeActivity home, long id) {
        // Builds the Category from the first row whose _id matches.
        try (Cursor c = home.getContentResolver().query(DatabaseContract.getCategoryUri(home), null, "_id = " + id, null, null)) {
            c.moveToNext();
            return new Category(c);
        }
    }

    /** The options of the Glide load the row started for its image. */
    private static BaseRequestOptions<?> imageOptions(View row) throws Exception {
        // Glide stores its Request on the view under this tag. requestOptions is a private field
        // of the concrete request class, so it is read through reflection.
        Object request = row.findViewById(R.id.image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field options = request.getClass().getDeclaredField("requestOptions");
        options.setAccessible(true);
        return (BaseRequestOptions<?>) options.get(request);
    }

    /** A push as the push service delivers it: a broadcast to the app with its payload. */
    private static void push(HomeActivity home, String id) {
        // The custom extra is JSON: "i" carries the push id that tells pushes apart, and "a"
        // carries a content_id.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(home.getPackageName())
                .setPackage(home.getPackageName())
                .putExtra("title", "City guide").putExtra("alert", "Jazz night tonight")
                .putExtra("custom", "{\"i\": \"" + id + "\", \"a\": {\"content_id\": \"201\"}}");
        home.sendBroadcast(push);
        // Idling runs the receiver before the caller counts stored pushes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int storedPushes(HomeActivity home) {
        // Counts every stored notification row, with no filter.
        try (Cursor c = home.getContentResolver().query(DatabaseContract.getNotificationsUri(home), null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Counts only GETs on the contents path for API version 1 and the key demo-key.
     */
    private static int contentRequests() {
        int n = 0;
        for (String r : cms.getRequests())
            if (r.startsWith("GET /api/v1/demo-key/contents"))
                n++;
        return n;
    }

    /** A pull let go past the threshold: the layout starts spinning and calls the app's listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // A real pull only reaches the listener through touch handling, so the private mListener
        // is read through reflection. setRefreshing(true) comes first, so that isRefreshing turns
        // false only once the app has finished.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
