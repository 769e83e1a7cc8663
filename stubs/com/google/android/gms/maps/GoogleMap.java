/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap), as
 * KMGetLocationActivity uses it: there is no map renderer here, so the map draws nothing and only
 * keeps its markers and camera (target and zoom), which can be read back.
 * Written from the app's calls only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mZoom = 2f;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.target;
        mZoom = update.zoom;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mCameraTarget, mZoom);
    }

    /** The markers added so far, oldest first (stand-in only: lets tests read the map). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }
}
