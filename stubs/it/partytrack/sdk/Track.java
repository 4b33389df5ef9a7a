/*
 * Stand-in for the Partytrack SDK, which can't be had here, nor can its server. It logs the
 * events it is given once started.
 */
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {

    private static final String TAG = "Partytrack";
    private static int appId;

    public static void start(Context context, int id, String appToken) {
        appId = id;
        Log.i(TAG, "started for app " + id);
    }

    /**
     * A payment before start is dropped.
     */
    public static void payment(String itemName, float price, String currency, int count) {
        if (appId == 0) {
            Log.w(TAG, "payment before start dropped: " + itemName);
            return;
        }
        Log.i(TAG, "payment of app " + appId + ": " + count + " x " + itemName + " for " + price + " " + currency);
    }
}
