/*
 * Walks the favourites flow end to end. Hearts are tapped on a news row and a place row in Home,
 * and the drawer button opens the favourites activity. Its title-bar button switches to a map and
 * back, and hearts tapped there remove entries until the empty view shows. The GoogleMap from
 * MapFragment.getMapAsync is collected into a list so waitUntil can poll it for markers.
 */
package com.lorvimex;

import static com.lorvimex.AppTestSupport.findText;
import static com.lorvimex.AppTestSupport.row;
import static com.lorvimex.AppTestSupport.start;
import static com.lorvimex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorvimex.libraryview.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 8: contents made favourite from their rows are listed and mapped in FavouriteActivity, and removed again. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouriteIsListedAndMappedThenRemoved() throws Exception {
        AppTestSupport.startCms();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        // A featured news item and a place: the map sorts featured items apart.
        AppTestSupport.showCategory(home, "News");
        row(home.getWindow().getDecorView(), "Welcome to the city guide").findViewById(R.id.recycler_heart).performClick();
        // Leaves the News category before Places is shown.
        home.onBackPressed();
        AppTestSupport.showCategory(home, "Places");
        row(home.getWindow().getDecorView(), "City museum").findViewById(R.id.recycler_heart).performClick();

        home.findViewById(R.id.drawer_favourites_button).performClick();
        Activity favourites = start(shadowOf(home).getNextStartedActivity());
        View root = favourites.getWindow().getDecorView();
        waitUntil(() -> findText(root, "City museum") != null);

        favourites.findViewById(R.id.titlebar_action_button).performClick();
        List<GoogleMap> map = new ArrayList<>();
        // The map fragment appears only after the switch, so wait for it before asking it for the
        // map.
        waitUntil(() -> favourites.getFragmentManager().findFragmentById(R.id.map) != null);
        ((MapFragment) favourites.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::add);
        waitUntil(() -> !map.isEmpty() && !map.get(0).getMarkers().isEmpty());
        // Of the two favourites only the place gets a marker, placed at its stored coordinates.
        assertEquals(1, map.get(0).getMarkers().size());
        assertEquals(new LatLng(45.4385, 10.9945), map.get(0).getMarkers().get(0).getPosition());

        // The same button switches back to the list, and both rows are awaited before any heart is
        // tapped.
        favourites.findViewById(R.id.titlebar_action_button).performClick();
        waitUntil(() -> findText(root, "City museum") != null && findText(root, "Welcome to the city guide") != null);
        row(root, "City museum").findViewById(R.id.recycler_heart).performClick();
        // Idling the main looper lets the list update after each removal. Once both entries are
        // gone, the empty_favourite view must be visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findText(root, "City museum"));
        row(root, "Welcome to the city guide").findViewById(R.id.recycler_heart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty_favourite).getVisibility());
    }
}
