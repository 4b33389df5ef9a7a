/*
 * Stand-in for the Tapjoy SDK, which can't be had here, nor can its server. A connect with an
 * app id and key succeeds; there is no instance before one.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {

    private static final String TAG = "Tapjoy";
    private static TapjoyConnect instance;

    private final String appId;
    private String userId;
    private boolean paused;

    private TapjoyConnect(String appId) {
        this.appId = appId;
    }

    public static void requestTapjoyConnect(Context context, String appId, String appKey,
                                            Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
        if (appId == null || appId.length() == 0 || appKey == null || appKey.length() == 0) {
            notifier.connectFail();
            return;
        }
        instance = new TapjoyConnect(appId);
        notifier.connectSuccess();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void appResume() {
        paused = false;
    }

    public void appPause() {
        paused = true;
    }

    public void showOffers() {
        Log.i(TAG, "offers of " + appId + " for user " + userId);
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }
}
