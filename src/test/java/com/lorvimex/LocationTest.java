package com.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.libraryview.EnableGPSActivity;
import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.libraryview.ListFragment;
import com.lorvimex.restlibrary.base.baseApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 18: the distance-sorted Parks (category 32) asks for the position, then lists the nearest first. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @BeforeClass
    public static void startCms() throws Exception {
        AppTestSupport.startCms();
    }

    @Test
    public void distanceSortedListOffersEnableGpsThenListsNearestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        AppTestSupport.showCategory(home, "Places");
        RecyclerView strip = home.findViewById(R.id.subcategory_container).findViewById(R.id.rv_subcategory);
        AppTestSupport.waitUntil(() -> strip.getChildCount() == 2);
        strip.getChildAt(1).performClick();

        // No permission, no position: by name for now, and EnableGPSActivity is offered for a result.
        AppTestSupport.waitUntil(() -> titles(home).equals(Arrays.asList("Botanical garden", "River park")));
        Intent offered = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EnableGPSActivity.class.getName(), offered.getComponent().getClassName());

        // The user enables it; the host grants location and has a GPS fix near River park.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EnableGPSActivity gps = Robolectric.buildActivity(EnableGPSActivity.class, offered).setup().get();
        gps.findViewById(R.id.enable_gps_button).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(gps).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(gps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gps).getResultCode());
        shadowOf(home).receiveResult(offered, Activity.RESULT_OK, null);
        // The app connects its location client on the next pass of the looper and listens to the GPS provider.
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.4460);
        here.setLongitude(10.9950);
        shadowOf(locations).simulateLocation(here);

        // About 0.1 km from River park, 0.7 km from Botanical garden: nearest first, unlike name and position order.
        List<String> nearestFirst = Arrays.asList("River park", "Botanical garden");
        AppTestSupport.waitUntil(() -> titles(home).equals(nearestFirst));
        assertEquals(45.4460, baseApp.getLastPosition().getLatitude(), 0);

        // With the position known, the list opens sorted by distance and nothing more is asked.
        shadowOf(home).clearNextStartedActivities();
        strip.getChildAt(0).performClick();
        AppTestSupport.waitUntil(() -> titles(home).contains("City museum"));
        strip.getChildAt(1).performClick();
        AppTestSupport.waitUntil(() -> titles(home).equals(nearestFirst));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void approximateLocationAloneIsEnoughToListNearestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user has allowed approximate location only; the host has a GPS fix near River park.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        AppTestSupport.showCategory(home, "Places");
        RecyclerView strip = home.findViewById(R.id.subcategory_container).findViewById(R.id.rv_subcategory);
        AppTestSupport.waitUntil(() -> strip.getChildCount() == 2);
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.4460);
        here.setLongitude(10.9950);
        shadowOf(locations).simulateLocation(here);
        AppTestSupport.waitUntil(() -> titles(home).equals(Arrays.asList("River park", "Botanical garden")));
    }

    /** The titles of the shown list's rows, as its adapter makes them. */
    private static List<String> titles(HomeActivity home) {
        List<String> titles = new ArrayList<>();
        Fragment f = home.getFragmentManager().findFragmentById(R.id.container);
        if (!(f instanceof ListFragment) || f.getView() == null)
            return titles;
        RecyclerView list = f.getView().findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
