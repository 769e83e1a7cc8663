/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions), as
 * KMGetLocationActivity uses it: the position and title of a marker to add to a GoogleMap.
 * Written from the app's calls only.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
