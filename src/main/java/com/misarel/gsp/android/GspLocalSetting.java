/*
 * Persists string values in the app-private shared preferences file named by PREFS, one entry per
 * KEY constant, through one shared instance; each value is stored under its constant's name().
 */
package com.misarel.gsp.android;

import android.content.Context;

/**
 * Values the GSP client keeps on the device between launches.
 */
public class GspLocalSetting {

    private static final String PREFS = "gsp_local_setting";

    public enum KEY {
        data_all_key
    }

    private static final GspLocalSetting instance = new GspLocalSetting();

    public static GspLocalSetting getInstance() {
        return instance;
    }

    public String getStringValueByKey(Context context, KEY key) {
        // Returns null when nothing was stored under this key.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key.name(), null);
    }

    public void setStringValueByKey(Context context, KEY key, String value) {
        // commit writes synchronously before returning.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key.name(), value).commit();
    }
}
