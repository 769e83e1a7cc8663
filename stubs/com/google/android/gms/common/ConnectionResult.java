/*
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), as
 * KMGetLocationActivity uses it: the outcome handed to OnConnectionFailedListener when the stand-in
 * client cannot connect (an API it was built with has no service on this device).
 * Written from the app's calls only.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isSuccess() {
        return mErrorCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
