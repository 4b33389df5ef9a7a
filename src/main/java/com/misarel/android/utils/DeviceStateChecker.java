package com.misarel.android.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;

/**
 * Radio and SIM state, read through the application context.
 */
public class DeviceStateChecker {

    private static final DeviceStateChecker instance = new DeviceStateChecker();

    public static DeviceStateChecker getInstance() {
        return instance;
    }

    public boolean isAirPlaneModeOn() {
        return Settings.Global.getInt(MainActivityHolder.CONTEXT.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * True when a SIM is ready and its operator code is one of the given carrier's.
     */
    public boolean isSimCardAlready(MetaInfo.NetOperatorType operatorType) {
        TelephonyManager tm = (TelephonyManager) MainActivityHolder.CONTEXT
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY
                && operatorType.isOperatorOf(tm.getSimOperator());
    }
}
