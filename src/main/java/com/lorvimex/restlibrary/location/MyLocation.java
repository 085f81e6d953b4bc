package com.lorvimex.restlibrary.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

/**
 * One-shot position from Android's LocationManager, used when the fused provider is not.
 */
public class MyLocation {

    /**
     * Answers at once with the newest last known location of the enabled providers. With none
     * known, asks an enabled provider (other than passive) for one update, delivered on the main
     * thread. With no provider enabled, answers null.
     */
    public void getLocation(Context context, final LocationResult result) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        Location newest = null;
        for (String provider : providers) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime()))
                newest = l;
        }
        if (newest != null) {
            result.gotLocation(newest);
            return;
        }
        for (String provider : providers) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                lm.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        result.gotLocation(location);
                    }
                }, Looper.getMainLooper());
                return;
            }
        }
        result.gotLocation(null);
    }

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
