// Stand-in for Google Play services' LocationSettingsStates (host app, not served here): the app reads none of it.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
