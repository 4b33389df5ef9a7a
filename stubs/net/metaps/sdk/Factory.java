/*
 * Stand-in for the Metaps offer-wall SDK, which can't be had here, nor can its server. It keeps
 * what initialize is given and refuses every other call before that.
 */
package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

public class Factory {

    private static final String TAG = "Metaps";
    private static String apiKey;

    public static void initialize(Activity activity, Receiver receiver, String metapsApiKey, int testMode) {
        if (metapsApiKey == null || metapsApiKey.length() == 0) {
            throw new IllegalArgumentException("no Metaps api key");
        }
        apiKey = metapsApiKey;
        Log.i(TAG, "initialized, test mode " + testMode);
    }

    public static void runInstallReport() {
        checkInitialized();
        Log.i(TAG, "install report for " + apiKey);
    }

    public static void launchOfferWall(Activity activity, String userId, String scenario) {
        checkInitialized();
        Log.i(TAG, "offer wall for user " + userId + ", scenario " + scenario);
    }

    private static void checkInitialized() {
        if (apiKey == null) {
            throw new IllegalStateException("Metaps is not initialized");
        }
    }
}
