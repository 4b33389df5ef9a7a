/*
 * init loads StartupConfig.plist into a static dictionary that every getter reads, so init must
 * run before any getter.
 */
package com.misarel.hellolua;

import android.content.Context;
import android.util.Log;

import com.misarel.android.PlistDictionary;

/**
 * The settings of StartupConfig.plist, read from the copy the start extracted into the files dir.
 */
public class StartupConfig {

    static final String TAG = "StartupConfig";

    private static PlistDictionary config;

    public static void init(Context context) {
        try {
            // On failure the error is logged and config keeps its previous value, which is null if
            // no load has succeeded.
            config = PlistDictionary.mapFromAssetsFile(context, "StartupConfig.plist");
        } catch (Exception e) {
            Log.e(TAG, "unable to read StartupConfig.plist", e);
        }
    }

    public static boolean isExternalLibLoaderEnabled() {
        // Each getter returns PlistDictionary's value for a fixed key name, so a key renamed in
        // the plist needs the matching string changed here.
        return config.getBool("ExternalLibLoaderEnabled");
    }

    public static String getDcUrl() {
        return config.getString("DcUrl");
    }

    public static String getDcUniqueKey() {
        return config.getString("DcUniqueKey");
    }

    public static String getPlatformName() {
        return config.getString("PlatformName");
    }

    public static boolean isLocalDevelopMode() {
        return config.getBool("LocalDevelopMode");
    }

    public static String getGspAppId() {
        return config.getString("GspAppId");
    }

    public static String getGspSecretKey() {
        return config.getString("GspSecretKey");
    }
}
