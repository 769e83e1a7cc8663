/*
 * Stand-in for Google Play services (com.google.android.gms.location.FusedLocationProviderApi), as
 * KMGetLocationActivity uses it: with no Google Play services app, the "fused" location is the
 * device's own android.location.LocationManager. getLastLocation gives the most recent last known
 * fix of the GPS, network and fused providers; requestLocationUpdates forwards the updates of the
 * providers the request's priority calls for (high accuracy: GPS and network; otherwise network),
 * on the main thread, asking the providers for the request's interval; removeLocationUpdates
 * stops them. Providers the app has no permission for are skipped.
 * Written from the app's calls only.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String TAG = "FusedLocationApi";
    private static final String FUSED = "fused";

    private final Map<LocationListener, Forwarder> mForwarders = new HashMap<LocationListener, Forwarder>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        Location best = null;
        for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, FUSED)) {
            Location loc;
            try {
                loc = lm.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                continue;
            }
            if (loc != null && (best == null
                    || loc.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos()
                    || (loc.getElapsedRealtimeNanos() == best.getElapsedRealtimeNanos() && loc.getTime() > best.getTime()))) {
                best = loc;
            }
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager lm = locationManager(client);
        synchronized (mForwarders) {
            Forwarder old = mForwarders.remove(listener);
            if (old != null) {
                lm.removeUpdates(old);
            }
            Forwarder forwarder = new Forwarder(listener);
            List<String> providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                    : Arrays.asList(LocationManager.NETWORK_PROVIDER);
            List<String> present = lm.getAllProviders();
            for (String provider : providers) {
                if (!present.contains(provider)) {
                    continue;
                }
                try {
                    lm.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
                } catch (SecurityException e) {
                    Log.w(TAG, "No permission for provider " + provider);
                }
            }
            mForwarders.put(listener, forwarder);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager lm = locationManager(client);
        synchronized (mForwarders) {
            Forwarder forwarder = mForwarders.remove(listener);
            if (forwarder != null) {
                lm.removeUpdates(forwarder);
            }
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Hands the device's updates on to the app's listener. */
    private static final class Forwarder implements android.location.LocationListener {
        private final LocationListener mListener;

        Forwarder(LocationListener listener) {
            mListener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            mListener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
