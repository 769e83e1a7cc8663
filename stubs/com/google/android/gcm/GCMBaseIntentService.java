/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm, not served
 * here). An IntentService that turns the intents GCMRegistrar (registration) and a push delivery
 * (action com.google.android.c2dm.intent.RECEIVE, the message in the extras) start it with into
 * the app's callbacks onRegistered and onMessage (nothing here unregisters or fails, so
 * onUnregistered and onError are only declared, for the app's service to override).
 * Written from the app's calls only.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds == null ? 0 : senderIds.length));
        mSenderIds = senderIds == null ? new String[0] : senderIds.clone();
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            }
        } else if (GCMRegistrar.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent);
        } else {
            Log.w(GCMRegistrar.TAG, "Unknown intent for " + java.util.Arrays.toString(mSenderIds) + ": " + intent);
        }
    }
}
