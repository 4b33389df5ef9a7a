package com.misarel.android.utils;

import android.util.Log;

/**
 * android.util.Log behind a switch: info and debug lines are written only while logging is
 * enabled, errors always.
 */
public class LogUtils {

    private static boolean logEnable = true;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void i(String tag, String msg) {
        if (logEnable) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logEnable) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
