package com.lorvimex;

import android.provider.Settings;

import com.lorvimex.libraryview.base.baseViewApp;

/** The manifest's Application, on a device that has what every device gives its apps: an ANDROID_ID. */
public class HostApplication extends baseViewApp {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        super.onCreate();
    }
}
