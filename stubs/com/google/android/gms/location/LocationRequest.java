/*
 * Stand-in for Google Play services (com.google.android.gms.location.LocationRequest), as
 * KMGetLocationActivity uses it: the interval and priority that
 * FusedLocationProviderApi.requestLocationUpdates applies to the device's location providers.
 * Written from the app's calls only.
 */
package com.google.android.gms.location;

public class LocationRequest {

    /** Most accurate fixes: satellite and network providers. */
    public static final int PRIORITY_HIGH_ACCURACY = 1;
    /** Coarser fixes: network provider only (the default). */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 2;

    private long mInterval = 60 * 1000L;
    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("interval " + millis);
        }
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("fastest interval " + millis);
        }
        return this;
    }

    public LocationRequest setPriority(int priority) {
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY) {
            throw new IllegalArgumentException("priority " + priority);
        }
        mPriority = priority;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public int getPriority() {
        return mPriority;
    }
}
