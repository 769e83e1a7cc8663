/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.CameraPosition): where
 * the stand-in GoogleMap's camera is (target and zoom), read through GoogleMap.getCameraPosition.
 * The app does not call it: it is here so tests can read where the map was moved.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
