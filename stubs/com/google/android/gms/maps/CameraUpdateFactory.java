/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdateFactory), as
 * KMGetLocationActivity uses it: makes the CameraUpdate that centres the camera on a point at a zoom.
 * Written from the app's calls only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) {
            throw new IllegalArgumentException("latLng must not be null");
        }
        return new CameraUpdate(latLng, zoom);
    }
}
