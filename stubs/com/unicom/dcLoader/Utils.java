/*
 * Stand-in for China Unicom's payment SDK, which can't be had here. Every payment answers unpaid
 * (result code 2, failed); only a test's own call to setResultCode makes it answer otherwise.
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {

    public interface UnipayPayResultListener {
        void PayResult(String orderNo, int resultCode, String payType);
    }

    private static final Utils instance = new Utils();
    private static int resultCode = 2;

    private boolean initialized;

    public static Utils getInstances() {
        return instance;
    }

    /**
     * For tests only.
     */
    public static void setResultCode(int code) {
        resultCode = code;
    }

    public void initSDK(Context context, int mode) {
        initialized = true;
    }

    public void pay(Context context, String payCode, UnipayPayResultListener listener) {
        if (!initialized) {
            throw new IllegalStateException("initSDK was not called");
        }
        listener.PayResult(payCode, resultCode, "unicom sms");
    }
}
