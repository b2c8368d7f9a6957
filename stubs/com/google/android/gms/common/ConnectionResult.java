// Stand-in for Google Play services (host service): the outcome of a failed client connection,
// handed to OnConnectionFailedListener. The GoogleApiClient stand-in connects to the platform and
// never fails, so none is ever built; the type is all the app needs.
package com.google.android.gms.common;

public class ConnectionResult {
}
