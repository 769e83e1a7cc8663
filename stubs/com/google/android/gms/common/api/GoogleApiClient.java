/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient), as
 * KMGetLocationActivity uses it: there is no Google Play services app here, so the client
 * "connects" to the device itself. connect() reports, on the main thread, onConnected(null) to the
 * connection callbacks when every added API is available on the device, otherwise
 * onConnectionFailed(SERVICE_MISSING) to the failure listeners.
 * Written from the app's calls only.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the builder's APIs and listeners, then connect posts one check to the main thread: the
 * first API whose isAvailable is false sends a failure to each failure listener, else each
 * connection callback gets onConnected(null).
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mConnected;
    private boolean mConnecting;

    private GoogleApiClient(Builder b) {
        mContext = b.mContext;
        mApis = new ArrayList<Api>(b.mApis);
        mCallbacks = new ArrayList<ConnectionCallbacks>(b.mCallbacks);
        mFailedListeners = new ArrayList<OnConnectionFailedListener>(b.mFailedListeners);
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                for (Api api : mApis) {
                    if (!api.isAvailable(mContext)) {
                        // This failure carries no error code, unlike Play services, whose
                        // ConnectionResult reports one such as SERVICE_MISSING.
                        ConnectionResult failure = new ConnectionResult();
                        for (OnConnectionFailedListener l : mFailedListeners) {
                            l.onConnectionFailed(failure);
                        }
                        return;
                    }
                }
                mConnected = true;
                for (ConnectionCallbacks c : mCallbacks) {
                    c.onConnected(null);
                }
            }
        });
    }
}
