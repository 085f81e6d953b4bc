/*
 * Records whether a proximity detail screen is on show. The setter writes the flag to the default
 * SharedPreferences and moves a counter; the getter answers from the counter alone, so the stored
 * flag is never read back here.
 */
package com.lorvimex.libraryview.proximity.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class UserPrefsHelper {
    private static final String DETAIL_CURRENTLY_SHOWN_KEY = "DETAIL_CURRENTLY_SHOWN_KEY";
    private static int numberOfNotificationShown = 0;

    public static synchronized void setDetailCurrentlyShown(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DETAIL_CURRENTLY_SHOWN_KEY, value);
        editor.commit();

        if (value) numberOfNotificationShown++;
        else numberOfNotificationShown--;
        // Clamping keeps an extra false from going negative: from 0, two false calls leave 0, and
        // one true then makes the getter return true.
        if (numberOfNotificationShown < 0) numberOfNotificationShown = 0;
        Log.d(ShowProximityDetailHelper.LOG_TAG, String.format("setDetailCurrentlyShown -> %d", numberOfNotificationShown));
    }

    public static synchronized boolean getDetailCurrentlyShown(Context context) {
        Log.d(ShowProximityDetailHelper.LOG_TAG, String.format("getDetailCurrentlyShown -> %d", numberOfNotificationShown));
        return numberOfNotificationShown > 0;
    }
}
