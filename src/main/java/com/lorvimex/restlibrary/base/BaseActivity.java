/*
 * Base activity on the YouTube player activity that ties analytics sessions, image cleanup and
 * location permission to the activity lifecycle. onStart and onStop open and close a Flurry
 * session when the app settings enable it, and onDestroy deletes images through lorvimexUtils.
 * updateUserLocation either asks baseApp for the position at once or queues the listener and
 * requests fine location permission. onRequestPermissionsResult then serves or drops every queued
 * listener and empties the queue.
 */
package com.lorvimex.restlibrary.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.lorvimex.restlibrary.location.MyLocation;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.youtube.player.YouTubeBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends YouTubeBaseActivity {

    public static final int REQUEST_POSITION_PERMISSION = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The same settings check guards onStop, so a session is ended only under the setting that
        // would have started it.
        if (baseApp.getSettings().isFlurryEnabled())
            FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        if (baseApp.getSettings().isFlurryEnabled())
            FlurryAgent.onEndSession(this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lorvimexUtils.deleteImgs(this);

        super.onDestroy();
    }

    /**
     * Forwards to the application object; the app's Application class must be a baseApp, or the
     * cast in getBaseApplication throws ClassCastException.
     */
    public void sendPage(String category, String action, String label, String parameters) {
        getBaseApplication().sendPage(category, action, label, parameters);
    }

    public void updateUserLocation(MyLocation.LocationResult listener) {
        // Location counts as available if either fine or coarse permission is granted; only when
        // both are missing is the listener queued and a request made.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Calls made before the answer arrives each add their listener, and all of them are
            // handled by the one result.
            pendingListeners.add(listener);

            // Need to request permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_POSITION_PERMISSION);
        } else {
            baseApp.updateUserPosition(this, listener);
        }
    }

    /**
     * Instance state: listeners queued on this activity object are not carried over to a recreated
     * activity.
     */
    List<MyLocation.LocationResult> pendingListeners = new ArrayList<>();
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is tested inside the loop, so for any other code nothing is called, yet
        // the queue is still cleared below. Only grantResults[0] is checked, which matches the
        // single fine-location permission that is requested.
        for (MyLocation.LocationResult listener : pendingListeners) {
            switch (requestCode) {
                case REQUEST_POSITION_PERMISSION:
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        baseApp.updateUserPosition(this, listener);
                    }
            }
        }

        // Cleared whether or not permission was granted, so listeners queued before a denial are
        // never called back.
        pendingListeners.clear();
    }

    public baseApp getBaseApplication() {
        return (baseApp) getApplication();
    }
}
