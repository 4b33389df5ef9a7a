/*
 * Stand-in for the GCM client library, which can't be had here, nor can the GCM server. It keeps
 * the registration id in the app's preferences; register asks Google Play services for an id with
 * the REGISTER intent and keeps the id that the REGISTRATION broadcast brings back.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private static BroadcastReceiver registrationReceiver;
    private static Context receiverContext;

    /**
     * Throws when the device has no Google services to register with.
     */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /**
     * Throws when the manifest lacks the app's C2D_MESSAGE permission.
     */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    /**
     * The kept registration id, or "" until registered.
     */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
    }

    public static synchronized void register(Context context, String... senderIds) {
        final Context app = context.getApplicationContext();
        if (registrationReceiver == null) {
            registrationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    String regId = intent.getStringExtra("registration_id");
                    if (regId != null) {
                        setRegistrationId(app, regId);
                    }
                }
            };
            app.registerReceiver(registrationReceiver, new IntentFilter(ACTION_REGISTRATION));
            receiverContext = app;
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(app, 0, new Intent(), 0));
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        app.startService(intent);
    }

    public static void unregister(Context context) {
        setRegistrationId(context, "");
        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage(GSF_PACKAGE);
        context.startService(intent);
    }

    /**
     * Stops listening for a registration answer.
     */
    public static synchronized void onDestroy(Context context) {
        if (registrationReceiver != null) {
            receiverContext.unregisterReceiver(registrationReceiver);
            registrationReceiver = null;
        }
    }

    private static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).commit();
    }
}
