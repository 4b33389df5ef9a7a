/*
 * Answers questions about the device, the install and the APK through static methods that share
 * one application Context. init stores that context, and getInstallKey, getUdid, getMacAddress and
 * the package-info readers all read it, so init has to run before any of them. The package-info
 * readers share getPackageInfo and fall back to 0 or null when the lookup fails. The install key
 * lives in its own private preferences file and is created once, under a class-wide lock.
 */
package com.misarel.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.misarel.gsp.android.GspMetaInfo;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Facts about the device, the install and the APK, for the data-collection reports and order ids.
 */
public class MetaInfo {

    /**
     * Preferences file for the install key, kept apart from the "application_helper" file
     * ApplicationHelper uses.
     */
    private static final String PREFS = "meta_info";
    private static final String KEY_INSTALL = "install_key";

    /**
     * The Google advertising id, or ANDROID_ID where Play Services can't give it; set by
     * MainApplication.
     */
    public static String idfa;

    /**
     * Holds the application context rather than an activity, so keeping it in a static field keeps
     * no activity alive; it is null until init runs.
     */
    private static Context context;

    /**
     * Carrier recognised by the operator codes a SIM reports; DeviceStateChecker checks the SIM's
     * operator code against one of these.
     */
    public enum NetOperatorType {
        CHINA_UNICOM("46001", "46006", "46009");

        private final String[] operatorCodes;

        NetOperatorType(String... operatorCodes) {
            this.operatorCodes = operatorCodes;
        }

        /**
         * Exact string match against each code; a null simOperator matches none, since
         * code.equals(null) is false.
         */
        public boolean isOperatorOf(String simOperator) {
            for (String code : operatorCodes) {
                if (code.equals(simOperator)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * A UUID made on the first call after install and kept from then on.
     */
    public static synchronized String getInstallKey() {
        // The method is synchronized, so two first calls can't each make and store a different
        // UUID.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String installKey = prefs.getString(KEY_INSTALL, null);
        if (installKey == null) {
            installKey = UUID.randomUUID().toString();
            // commit writes synchronously, so the key is stored before it is returned, and every
            // later call reads the same value.
            prefs.edit().putString(KEY_INSTALL, installKey).commit();
        }
        return installKey;
    }

    /**
     * Looks for an su file in three system directories; only whether it exists is checked, and the
     * file is never run.
     */
    public static boolean isRoot() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceSerialNumber() {
        return Build.SERIAL;
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the static idfa field, which is null until it has been set.
     */
    public static String getGoogleAdId(Context ctx) {
        return idfa;
    }

    /**
     * The udid is the ANDROID_ID read through the application context from init.
     */
    public static String getUdid() {
        return getAndroidId(context);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The first IPv4 address that is not a loopback one, or null.
     */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so
            // "first" means first in that order; IPv6 and loopback addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces reads the same as having no address.
            return null;
        }
        return null;
    }

    /**
     * The Wi-Fi MAC address, or null where the device does not tell it.
     */
    public static String getMacAddress() {
        return GspMetaInfo.getMacAddress(context);
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss" in Beijing time (GMT+8).
     */
    public static String getBeijingTimeStr() {
        // Locale.US keeps the digits ASCII whatever the device locale, and the fixed GMT+8 zone
        // gives the same string on every device at a given moment.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    /**
     * The device's offset from GMT in whole hours.
     */
    public static int getTimeZone() {
        // getRawOffset leaves out daylight saving, and integer division drops the minutes: +5:30
        // is 19800000 ms, which gives 5, and -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    public static int getApkVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Looks up this app's own package with no flags; NameNotFoundException gives null, which
     * getApkVersionCode turns into 0, getApkVersion into null and ApplicationHelper's apkUUid into
     * "".
     */
    static PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
