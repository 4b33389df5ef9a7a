/*
 * Lists the distribution platforms, each pairing a platform name string with a WeChat app id.
 * platformTypeOf resolves a name by comparing it, ignoring case, against every constant in
 * declaration order. It falls back to HE when nothing matches.
 */
package com.misarel.android.platform;

public enum PlatformType {

    QQ("yingyongbao", "YOUR_WX_APP_ID_1"),
    MI("mi", "YOUR_WX_APP_ID_DEFAULT"),
    DUOKU("duoku", "YOUR_WX_APP_ID_DEFAULT"),
    WANDOUJIA("wandoujia", "YOUR_WX_APP_ID_2"),
    HE("he", "YOUR_WX_APP_ID_DEFAULT"),
    QIHOO360("360", "YOUR_WX_APP_ID_3"),
    CT_189STORE("189store", "YOUR_WX_APP_ID_DEFAULT"),
    CMGAME("cmgame", "YOUR_WX_APP_ID_DEFAULT"),
    BAIDUAPP("baiduapp", "YOUR_WX_APP_ID_DEFAULT"),
    MIPAD("mipad", "YOUR_WX_APP_ID_4"),
    BAIDU_91("91", "YOUR_WX_APP_ID_DEFAULT"),
    JINLI_PRE("jinli_pre", "YOUR_WX_APP_ID_5"),
    HUAWEI_PRE("huawei_pre", "YOUR_WX_APP_ID_6"),
    ZX_PRE("zte_pre", "YOUR_WX_APP_ID_7"),
    COOLPAD_PRE("coolpad_pre", "YOUR_WX_APP_ID_8"),
    LENOVO_PRE("lenovo_pre", "YOUR_WX_APP_ID_9"),
    DOOV_PRE("doov_pre", "YOUR_WX_APP_ID_10"),
    MITALK("mitalk", "YOUR_WX_APP_ID_DEFAULT"),
    GOOGLEPLAY("googleplay", "YOUR_FACEBOOK_APP_ID"),
    ;
    private String pfName;
    private String wXAppId;

    PlatformType(String pfName, String wXAppId) {
        this.pfName = pfName;
        this.wXAppId = wXAppId;
    }

    public boolean matchPfName(String pfName) {
        return this.pfName.equalsIgnoreCase(pfName);
    }

    public String getPfName() {
        return pfName;
    }

    public String getWXappId() {
        return wXAppId;
    }

    /**
     * Example: "MiPad" returns MIPAD; "unknown" or null matches no constant and returns HE, since
     * equalsIgnoreCase is false for null.
     */
    public static PlatformType platformTypeOf(String pfName) {
        for (PlatformType type : PlatformType.values()) {
            if (type.matchPfName(pfName)) {
                return type;
            }
        }
        return HE;
    }
}
