/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm, not served
 * here). An IntentService that turns the intents GCMRegistrar (registration) and a push delivery
 * (action com.google.android.c2dm.intent.RECEIVE, the message in the extras) start it with into
 * the app's callbacks: onRegistered / onUnregistered / onError / onMessage.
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
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (unregistered != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, old);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (GCMRegistrar.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent);
        } else {
            Log.w(GCMRegistrar.TAG, "Unknown intent for " + java.util.Arrays.toString(mSenderIds) + ": " + intent);
        }
    }
}
