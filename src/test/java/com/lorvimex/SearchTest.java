/*
 * UI tests of search, run under Robolectric against the CMS server from AppTestSupport. They cover
 * opening a tag from a content's detail, typing a word on the search screen, a ListFragment made
 * for a term, an offline word search, and SearchActivity's recently seen list. Several tests share
 * app-wide state: baseApp.contents, the seen list and the URL cache. For that reason some tests
 * wrap their work in freshCache and dropCache, and some compare against the list object held
 * before. titles turns the rows on screen into a sorted set, so the checks ignore row order.
 */
package com.lorvimex;

import static com.lorvimex.AppTestSupport.clickText;
import static com.lorvimex.AppTestSupport.start;
import static com.lorvimex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.libraryview.ListFragment;
import com.lorvimex.libraryview.SearchActivity;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.listeners.ContentsRequestListener;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.parser.ContentsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import cmsstub.CmsServer;

/** Job 11: search by a tag and by a word; an empty query shows the recently seen contents. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFindsByTagAndWordAndShowsTheRecentlySeen() throws Exception {
        AppTestSupport.startCms();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        AppTestSupport.showCategory(home, "Places");
        // Opening City museum from the list makes it recently seen, which the empty search further
        // down shows.
        clickText(home.getWindow().getDecorView(), "City museum");
        // getNextStartedActivity gives the intent the click fired; start brings that activity up
        // for the test.
        Activity detail = start(shadowOf(home).getNextStartedActivity());

        // A tag of the detail searches for it.
        clickText(detail.findViewById(R.id.tags_flow_layout), "history");
        Activity byTag = start(shadowOf(detail).getNextStartedActivity());
        // Results posted to the main looper run and are laid out before the titles are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Every content tagged history must appear, whatever order the rows take.
        assertEquals(Set.of("City museum", "Old mill", "History lecture"), titles(byTag));

        home.findViewById(R.id.search_content_button).performClick();
        Activity search = start(shadowOf(home).getNextStartedActivity());
        // Nothing is typed yet, and the only seen content is City museum, opened above.
        assertEquals(Set.of("City museum"), titles(search));
        ((EditText) search.findViewById(R.id.search)).setText("museum");
        shadowOf(Looper.getMainLooper()).idle();
        // The word matches the two titles that contain museum.
        assertEquals(Set.of("City museum", "Castle museum"), titles(search));
    }

    @Test
    public void listMadeForASearchTermShowsWhatTheSearchFinds() throws Exception {
        AppTestSupport.startCms();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        View root = home.getWindow().getDecorView();
        // The fragment is swapped in only after Places appears, once the home's first load is on
        // screen.
        AppTestSupport.settle(() -> AppTestSupport.findText(root, "Places") != null);
        // Uses the activity's platform FragmentManager and ListFragment's term constructor.
        home.getFragmentManager().beginTransaction().replace(R.id.container, ListFragment.newInstance("museum")).commit();
        // Waits rather than idling, because the fragment's results may come from a background
        // request.
        waitUntil(() -> AppTestSupport.findText(root, "City museum") != null && AppTestSupport.findText(root, "Castle museum") != null);
    }

    @Test
    public void wordSearchOfflineWithNothingStoredIsAnError() throws Exception {
        // freshCache before the test and dropCache in finally bracket its cache, so nothing stored
        // by other tests can answer the search.
        AppTestSupport.freshCache();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // A null active network is how the shadow reports the device as offline.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            List<String> answers = new ArrayList<>();
            baseApp.getContentBySearch(activity, new ContentsRequestListener() {
                @Override
                public void onRequestComplete(List<Content> contents) {
                    answers.add("contents");
                }

                @Override
                public void onProgress(double progress, String message) {
                }

                @Override
                public void onError() {
                    answers.add("error");
                }
            }, "museum");
            waitUntil(() -> !answers.isEmpty());
            // There is exactly one answer, and it is the error: the offline search gives no
            // contents, not even an empty list.
            assertEquals(List.of("error"), answers);
        } finally {
            AppTestSupport.dropCache();
        }
    }

    /**
     * Asked in French: the app's URL cache (a singleton) outlives a test, and no other test asks
     * for French contents, so here they arrive from the network after the screen is up.
     */
    @Test
    @Config(qualifiers = "fr")
    public void recentlySeenStaysWhenTheContentsArrive() throws Exception {
        CmsServer cms = AppTestSupport.startCms();
        // Seen in an earlier session; no contents are stored yet, so the search loads them.
        String json;
        // This direct GET carries no locale, so contentRequests, which counts only French content
        // requests, leaves it out.
        try (InputStream in = new URL("http://127.0.0.1:8089/api/v1/demo-key/contents").openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Content 301 is taken from the server's own list; get fails the test if it is missing.
        Content museum = ContentsParser.parseJson(json).stream().filter(c -> c.get_id() == 301).findFirst().get();
        ((baseApp) RuntimeEnvironment.getApplication()).addSeen(museum);

        long asked = contentRequests(cms);
        List<Content> before = baseApp.contents;
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Waits for a new French contents request and for baseApp.contents to be a different list
        // object, compared by reference.
        waitUntil(() -> contentRequests(cms) > asked && baseApp.contents != before);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("City museum"), titles(search));
        // The recently seen header stays visible after the loaded contents arrive.
        assertEquals(View.VISIBLE, search.findViewById(R.id.last_seen).getVisibility());
    }

    /** Two letters typed while the contents load only fade the list out: their arrival searches nothing. */
    @Test
    public void twoLettersTypedWhileTheContentsLoadSearchNothing() throws Exception {
        AppTestSupport.startCms();
        AppTestSupport.freshCache();
        try {
            List<Content> before = baseApp.contents;
            ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class);
            // Holding the main queue keeps the contents' answer behind the typing.
            synchronized (Looper.getMainLooper().getQueue()) {
                controller.setup();
                ((EditText) controller.get().findViewById(R.id.search)).setText("mu");
            }
            // Reference check: the wait ends once the loaded list has replaced the old one.
            waitUntil(() -> baseApp.contents != before);
            shadowOf(Looper.getMainLooper()).idle();
            // No rows at all: neither results for mu nor the recently seen list.
            assertEquals(Set.of(), titles(controller.get()));
        } finally {
            AppTestSupport.dropCache();
        }
    }

    @Test
    public void recentlySeenListsTheTenLatestNewestFirst() throws Exception {
        AppTestSupport.startCms();
        StringBuilder json = new StringBuilder("[");
        for (int id = 1; id <= 12; id++)
            json.append(id > 1 ? "," : "").append("{\"id\": ").append(id).append(", \"name\": \"Seen ").append(id).append("\"}");
        List<Content> seen = ContentsParser.parseJson(json.append("]").toString());
        baseApp app = (baseApp) RuntimeEnvironment.getApplication();
        for (Content content : seen)
            app.addSeen(content);
        // Seeing content 1 again makes it the newest.
        app.addSeen(seen.get(0));

        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.search_recyclerview);
        // Only ten rows remain. Newest first, they are 1, then 12, 11 and so on down to 4, so 2
        // and 3 drop out.
        assertEquals(10, list.getAdapter().getItemCount());
        // Rows are read by child position, so this checks the order on screen.
        assertEquals("Seen 1", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Seen 12", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    private static long contentRequests(CmsServer cms) {
        // Matches by prefix, so French contents requests with more parameters count too.
        return cms.getRequests().stream().filter(request -> request.startsWith("GET /api/v1/demo-key/contents?locale=fr")).count();
    }

    /** The titles of the result rows on screen. */
    private static Set<String> titles(Activity search) {
        RecyclerView list = search.findViewById(R.id.search_recyclerview);
        Set<String> titles = new TreeSet<>();
        // getChildCount counts the rows that are laid out, not the adapter's items, so only what
        // is on screen is read.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }
}
