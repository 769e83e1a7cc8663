/*
 * Stand-in for Google Play services (com.google.android.gms.location.LocationServices), as
 * KMGetLocationActivity uses it: API (available when the device has a LocationManager) and
 * FusedLocationApi, which hands on the device's own fixes.
 * Written from the app's calls only.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api() {
        @Override
        protected boolean isAvailable(Context context) {
            return context.getSystemService(Context.LOCATION_SERVICE) != null;
        }
    };

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
