/*
 * Stand-in for the OneSignal push SDK's OneSignal class (com.onesignal, not served here; the push
 * service is a server). idsAvailable hands the handler this install's player id: a UUID made once
 * and kept in the application's SharedPreferences (or, when no application can be found, for the
 * life of the process). The stand-in holds no push token, so registrationId is null. The handler is
 * called on the main thread, after the caller returns.
 * Written from the app's calls only.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static final String PREFS = "com.onesignal";
    private static final String KEY_PLAYER_ID = "playerId";
    private static String sPlayerId;

    private OneSignal() {
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        if (handler == null) {
            return;
        }
        final String playerId = playerId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(playerId, null);
            }
        });
    }

    private static synchronized String playerId() {
        if (sPlayerId != null) {
            return sPlayerId;
        }
        Context app = currentApplication();
        SharedPreferences prefs = app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs == null ? null : prefs.getString(KEY_PLAYER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            if (prefs != null) {
                prefs.edit().putString(KEY_PLAYER_ID, id).commit();
            }
        }
        sPlayerId = id;
        return id;
    }

    /** The running application (the caller passes no context), or null if it cannot be had. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
