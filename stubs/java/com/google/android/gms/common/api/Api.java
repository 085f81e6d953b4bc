// Stand-in for Google Play services' Api (host app, not served here): a token naming an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
