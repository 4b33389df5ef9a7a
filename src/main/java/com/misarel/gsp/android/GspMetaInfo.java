package com.misarel.gsp.android;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Facts about the device and the app that GSP requests and notifications carry.
 */
public class GspMetaInfo {

    /**
     * The Wi-Fi MAC address, or null where the device does not tell it.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The app's icon, as its resource id.
     */
    public static int getIcon(Context context) {
        return context.getApplicationInfo().icon;
    }
}
