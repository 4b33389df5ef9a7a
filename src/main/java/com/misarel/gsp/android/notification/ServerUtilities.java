package com.misarel.gsp.android.notification;

import android.content.Context;
import android.util.Log;

import com.misarel.android.utils.HttpUtil;
import com.misarel.gsp.android.GspMetaHive;

import java.io.IOException;

/**
 * Calls to the GSP server's notification service.
 */
public final class ServerUtilities {

    private static final String TAG = "ServerUtilities";

    /**
     * Registers the device's GCM registration id for the game user; true when the server took it.
     */
    public static boolean register(Context context, String gameUserId, String regId, String mac) {
        GspMetaHive hive = GspMetaHive.getInstance();
        String url = new HttpUtil.URLBuilder(hive.getServerUrl() + "/notification/register")
                .put("app_id", hive.getGspAppId())
                .put("game_user_id", gameUserId)
                .put("reg_id", regId)
                .put("mac", mac)
                .toString();
        try {
            HttpUtil.get(url);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "unable to register " + regId + " with the GSP server", e);
            return false;
        }
    }
}
