/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment), as
 * KMGetLocationActivity uses it: a support-v4 Fragment (declared in the layout with <fragment>)
 * whose view is a plain empty View, since there is no map renderer here. getMapAsync answers, on the
 * main thread, with the fragment's one GoogleMap, which keeps its markers and camera.
 * Written from the app's calls only.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
