/*
 * Opens the Info page from Home's drawer and checks the HTML its WebView loads. The customer_text
 * string must be present, an @font-face rule must declare a family and an asset path, the body
 * rule must use that same family, and the asset must open. The drawer is an ExpandableListView
 * whose groups are Category objects: group() finds the Info entry by name, and the click is sent
 * at its flat position.
 */
package com.lorvimex;

import static com.lorvimex.AppTestSupport.start;
import static com.lorvimex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.libraryview.InfoActivity;
import com.lorvimex.restlibrary.object.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 20: the Info page, picked in Home's drawer, shows customer_text in the font it declares. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void infoPageShowsTheCustomerTextInItsFont() throws Exception {
        AppTestSupport.startCms();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        // The drawer's Info entry, picked.
        ExpandableListView menu = home.findViewById(R.id.menu_list);
        String info = home.getString(R.string.title_informazioni);
        // The drawer's adapter or its groups may not be in place yet, so the test waits until a
        // group with the Info title exists.
        waitUntil(() -> group(menu, info) >= 0);
        // A group index isn't a list position. getFlatListPosition maps the packed group position
        // to the row the click goes to.
        int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(menu, info)));
        menu.performItemClick(null, position, menu.getItemIdAtPosition(position));
        // Home acts on a menu pick 350 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        Activity page = start(shadowOf(home).getNextStartedActivity());
        assertEquals(InfoActivity.class, page.getClass());
        String html = shadowOf((WebView) page.findViewById(R.id.info_text)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(page.getString(R.string.customer_text)));
        // Group 1 captures the family name and group 2 the url. The body's family must equal group
        // 1, and opening group 2 as an asset throws IOException if the file is missing.
        Matcher face = Pattern.compile("@font-face \\{font-family: '([^']+)'; src: url\\('([^']+)'\\);\\}").matcher(html);
        assertTrue(html, face.find());
        Matcher body = Pattern.compile("body \\{font-family: '([^']+)'").matcher(html);
        assertTrue(html, body.find());
        assertEquals(face.group(1), body.group(1));
        page.getAssets().open(face.group(2)).close();
    }

    /** The menu's group of that name, or -1. */
    private static int group(ExpandableListView menu, String name) {
        // The adapter is read again on each pass and may be null, in which case the loop stops and
        // -1 is returned.
        for (int i = 0; menu.getExpandableListAdapter() != null && i < menu.getExpandableListAdapter().getGroupCount(); i++)
            if (name.equals(((Category) menu.getExpandableListAdapter().getGroup(i)).get_name()))
                return i;
        return -1;
    }
}
