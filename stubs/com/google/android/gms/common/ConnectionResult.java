/*
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), as
 * KMGetLocationActivity uses it: the outcome handed to OnConnectionFailedListener when the stand-in
 * client cannot connect (an API it was built with has no service on this device).
 * Written from the app's calls only.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
