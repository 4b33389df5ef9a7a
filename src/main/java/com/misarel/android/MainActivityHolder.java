/*
 * Keeps process-wide static references to the current activity, a context, the platform type and a
 * few flags, so that other classes can reach them.
 */
package com.misarel.android;

import android.content.Context;
import android.content.res.Resources;

import com.misarel.android.platform.PlatformType;

public class MainActivityHolder {

    /**
     * LogService uploads logs only while this is null. The three resource getters below
     * dereference it, so they throw if setActivity has not been called.
     */
    public static BaseActivity ACTIVITY;
    /**
     * DcSender.sendInstall reads this, so it must be set before that call.
     */
    public static Context CONTEXT;
    /**
     * Defaults to HE until setPlatformType replaces it.
     */
    public static PlatformType PLATFORM = PlatformType.HE;
    public static String AppNameType = "normal";

    public static void setActivity(BaseActivity act) {
        ACTIVITY = act;
    }

    public static void setPlatformType(PlatformType pf) {
        PLATFORM = pf;
    }

    public static String getAppName() {
        Resources resources = ACTIVITY.getResources();
         return resources.getString(R.string.animal_app_name);
    }

    public static String getProviderName() {
        Resources resources = ACTIVITY.getResources();
         return resources.getString(R.string.animal_company_name);
    }

    public static String getFCTel() {
        Resources resources = ACTIVITY.getResources();
         return resources.getString(R.string.animal_fc_tel);
    }

    public static boolean cmgame = false;

    public static boolean isCmgame() {
        return cmgame;
    }

    public static void setCmgame(boolean cmgame) {
        MainActivityHolder.cmgame = cmgame;
    }
}
