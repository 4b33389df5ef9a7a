/*
 * Maps the platform in MainActivityHolder.PLATFORM to a WeChat app id. Only four platforms get
 * their own id; all others, including ones such as HUAWEI_PRE that carry a specific id in
 * PlatformType, get the default.
 */
package com.misarel.android.platform;

import com.misarel.android.MainActivityHolder;

public class PlatformHelper {

    public static String getWXAppId() {
        switch (MainActivityHolder.PLATFORM) {
            case WANDOUJIA:
                return "YOUR_WX_APP_ID_2";
            case MIPAD:
                return "YOUR_WX_APP_ID_4";
            case QIHOO360:
                return "YOUR_WX_APP_ID_3";
            case QQ:
                return "YOUR_WX_APP_ID_1";
            default:
                return "YOUR_WX_APP_ID_DEFAULT";
        }
    }
}
