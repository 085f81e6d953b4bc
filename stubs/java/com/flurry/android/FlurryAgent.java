// Stand-in for the Flurry analytics agent (the served one lacks init(Context, String)): logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static FlurryEventRecordStatus logEvent(String eventId) {
        Log.i(TAG, "logEvent " + eventId);
        return FlurryEventRecordStatus.RECORDED;
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context.getClass().getName());
    }
}
