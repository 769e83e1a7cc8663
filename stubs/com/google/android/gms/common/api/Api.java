/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.Api), as
 * KMGetLocationActivity uses it (LocationServices.API given to GoogleApiClient.Builder.addApi):
 * an API whose service the stand-in client checks for on connect.
 * Written from the app's calls only.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class Api {

    /** Whether the device offers what this API needs; checked by GoogleApiClient.connect. */
    protected boolean isAvailable(Context context) {
        return true;
    }
}
