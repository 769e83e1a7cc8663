/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), as
 * KMGetLocationActivity uses it: a marker kept by the stand-in GoogleMap, holding its position
 * and title (nothing is drawn).
 * Written from the app's calls only.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng mPosition;
    private String mTitle;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("MarkerOptions has no position");
        }
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        mPosition = position;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
