/*
 * Sends analytics events to Firebase Analytics through static methods that share one lazily
 * created FirebaseAnalytics handle. getInstance or setupTracker must run before any trackData
 * call, because trackData uses that handle without a null check. setupTracker also rejects any
 * Context that is not the Application. Every trackData overload funnels into the four-argument
 * form. That form packs screen name, category, action and label into a Bundle and logs it under an
 * event name derived from the action.
 */
package com.lorvimex.appandmapproximitylibrary.tracker;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class TrackerHelper {
    /**
     * Shared by all callers and set at most once, by whichever of getInstance or setupTracker runs
     * first.
     */
    private static FirebaseAnalytics analytics;
    private static TrackerHelper instance;

    private static final String PROXIMITY_CATEGORY_NAME = "ProximityTracking";

    public enum TrackerName{
        PROXIMITY_LIB_TRACKER_NAME
    }

    private TrackerHelper(Context cxt){

    }

    public static TrackerHelper getInstance(Context ctx){
        if (instance == null){
            instance = new TrackerHelper(ctx);
            if(analytics == null)
                analytics = FirebaseAnalytics.getInstance(ctx);
        }

        return instance;
    }

    public static synchronized void setupTracker(String trackingId, Context ctx) throws Exception {

        // If context is not Application Context throw exception on initialization
        if (!(ctx instanceof Application))
            throw new Exception("Context deve essere di tipo Application Context");

        if(analytics == null)
            analytics = FirebaseAnalytics.getInstance(ctx);
    }

    public void sendEvent(String screenName, String category, String action, String label)
    {
        trackData(screenName, category,action,label);
    }

    public static synchronized void trackData(String action, String label) {
        // Uses "ProximityTracking" as the default category.
        trackData(PROXIMITY_CATEGORY_NAME,action, label);
    }

    public static synchronized void trackData(String category, String action, String label) {
        // A null screen name leaves the "screen_name" key out of the bundle.
        trackData(null,
                category,   // Event category (required)
                action,     // Event action (required)
                label);     // Event label
    }

    public static synchronized void trackData(
            String screenName,
            String category,
            String action,
            String label) {
        Bundle bundle = new Bundle();

        if (screenName != null)
            bundle.putString("screen_name", screenName);

        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        // The action must be non-null. Spaces become underscores and the text is lower-cased with
        // Locale.ROOT, so the name does not depend on the device language; for example "Open Map"
        // is logged as "open_map".
        analytics.logEvent(action.replaceAll(" ", "_").toLowerCase(Locale.ROOT), bundle);
    }
}
