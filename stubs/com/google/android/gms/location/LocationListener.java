/*
 * Stand-in for Google Play services (com.google.android.gms.location.LocationListener), as
 * KMGetLocationActivity uses it: receives the fixes FusedLocationProviderApi forwards.
 * Written from the app's calls only.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
