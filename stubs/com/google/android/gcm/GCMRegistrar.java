/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm, not served here).
 * There is no Google push service on this machine: this class plays both the client library and
 * the registration server. register issues this install a registration id (made once from a
 * random UUID and kept in the app's SharedPreferences) and reports it to the app's service that
 * extends GCMBaseIntentService, found among the services the manifest declares, by starting it
 * with a registration intent, as the library's broadcast receiver would.
 * Written from the app's calls only.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

    static final String TAG = "GCMRegistrar";
    static final String PREFS = "com.google.android.gcm";
    static final String KEY_REG_ID = "regId";
    static final String KEY_ISSUED_ID = "issuedId";

    /** Intent action and extras of the registration and message intents handed to the service. */
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    /** Push needs API level 8 or later; the stand-in service itself is always present. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The manifest must declare a service extending GCMBaseIntentService to receive the intents. */
    public static void checkManifest(Context context) {
        if (findServiceClass(context) == null) {
            throw new IllegalStateException("No service extending " + GCMBaseIntentService.class.getName()
                    + " is declared in the manifest of " + context.getPackageName());
        }
    }

    /** The registration id kept for this app, or "" when it has none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /**
     * Registers the app: the id is issued once per install and kept; the app's GCM service is then
     * started with it and calls onRegistered.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_ISSUED_ID, "");
        if (id.length() == 0) {
            id = "gcm-" + UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ISSUED_ID, id).commit();
        }
        setRegistrationId(context, id);

        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        deliver(context, intent);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId == null ? "" : regId).commit();
    }

    /** Starts the app's GCM service with the intent; false when the manifest declares none. */
    static boolean deliver(Context context, Intent intent) {
        String service = findServiceClass(context);
        if (service == null) {
            Log.w(TAG, "No GCM service declared; intent dropped: " + intent);
            return false;
        }
        intent.setClassName(context.getPackageName(), service);
        return context.startService(intent) != null;
    }

    /** Name of the first manifest-declared service of this package that extends GCMBaseIntentService. */
    static String findServiceClass(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info.services == null) {
            return null;
        }
        for (ServiceInfo service : info.services) {
            try {
                Class<?> c = Class.forName(service.name, false, context.getClassLoader());
                if (GCMBaseIntentService.class.isAssignableFrom(c)) {
                    return service.name;
                }
            } catch (ClassNotFoundException e) {
                // declared but not in this build: not ours
            }
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
