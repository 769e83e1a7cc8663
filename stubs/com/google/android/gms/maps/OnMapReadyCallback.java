/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.OnMapReadyCallback), as
 * KMGetLocationActivity uses it: told the map once SupportMapFragment.getMapAsync has it ready.
 * Written from the app's calls only.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
