/*
 * Tracks whether the host app is in the foreground by counting activity resumes against pauses.
 * The constructor registers this object with the Application, after which the system drives
 * onActivityResumed and onActivityPaused. A pause that brings the count below 1 sets background
 * mode, and any resume clears it. getBackgroundMode reads that flag, which stays false if
 * registration never happened (API below 18 or a non-Application context).
 */
package com.lorvimex.appandmapproximitylibrary.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 *  -- ANDROID >= 4.3 --> in grado di intercettare quando l'applicazione è in background
 */
@SuppressLint("NewApi")
public class ApplicationLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "ApplicationLifecycle";
    /**
     * Resumed activities not yet paused; it can go negative if pauses arrive for activities whose
     * resume was not observed.
     */
    private int activeActivityCount = 0;
    private boolean mBackgroundMode;
    /**
     * Starts true so the first resume logs the enable message; here it only affects logging.
     */
    private boolean canEnableBLE = true;
    
public ApplicationLifecycleHelper(Context context, boolean isApplicationRunning) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.w(LOG_TAG, "BackgroundPowerSaver requires SDK 18 or higher.");
           // Returning early leaves the callbacks unregistered, so background mode is never
           // updated and getBackgroundMode keeps returning false.
           return;
        }
        if (context instanceof Application) {
            ((Application)context).registerActivityLifecycleCallbacks(this);
        }
        else {
            Log.e(LOG_TAG, "Context is not an application instance, so we cannot use the BackgroundPowerSaver");
        }
    }
    
  
    public ApplicationLifecycleHelper(Context context) {
    	this(context, false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}
  
    @Override
    public void onActivityResumed(Activity activity) {
    	
        this.activeActivityCount++;
        // Guards against a count driven negative by unmatched pauses: from -1 the increment gives
        // 0, which is reset to 1 because this activity is now visible.
        if (this.activeActivityCount < 1) {
            Log.d(LOG_TAG, "reset active activity count on resume.  It was " + this.activeActivityCount);
            this.activeActivityCount = 1;
        }    
        Log.d(LOG_TAG,"activity resumed: "+activity+"  active activities: "+this.activeActivityCount);      	
        if (canEnableBLE)
        	Log.v(LOG_TAG,"Abilitazione BLE perche' app in foreground e prima era in background");
        mBackgroundMode = false;
        canEnableBLE = false;
    }
    
    
    @Override
    public void onActivityPaused(Activity activity) {
        this.activeActivityCount--;

        Log.d(LOG_TAG,"activity paused: "+activity+"  active activities: "+this.activeActivityCount);      	

        // When switching activities the outgoing one pauses before the next resumes, so the count
        // briefly hits 0 and background mode is true until that resume.
        if (this.activeActivityCount < 1) {
            Log.d(LOG_TAG, "setting background mode");
            mBackgroundMode = true;
            Log.v(LOG_TAG,"Disabilitazione BLE perche' app in background");
            canEnableBLE = true;
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    public boolean getBackgroundMode() {
        return this.mBackgroundMode;
    }

    

    
}
